#!/usr/bin/env bash
# The app's start: the server stand-in on a port (default 8080), then the launcher under Robolectric
# (the host here) pointed at it; prints the texts on screen and writes target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${1:-8080}
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java -cp "target/test-classes:$(cat target/cp.txt)" stub.server.Server "$PORT" > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
until grep -qs listening target/server.log; do sleep 0.2; done
mvn -q surefire:test -Dtest=Start -Dhost="http://127.0.0.1:$PORT/"
