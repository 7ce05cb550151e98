#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path (target/classes for javac and surefire,
# target/aar-classes for Kotlin), has aapt make R for the app, its other R packages and each AAR package,
# plus the resource apk that Robolectric reads, and copies the sources (src/main/java and stubs/, less
# the files listed in build/excluded.txt) into the one source root that both compilers read.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; A=$T/aar; SRC=$T/generated-sources/app
mkdir -p $T/classes $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=(io.dcloud.H5F5B371D com.biz com.torrelin.videowatermark org.quanoria.reactnative.baidumap cn.i9i9.reactlib)
for aar in $A/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d $T/classes -x "META-INF/*" 2>/dev/null || true
    unzip -qo "$j" -d $T/aar-classes -x "META-INF/*" 2>/dev/null || true
  done
  [ -d "$d"/res ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.torrelin.partner
P
rm -rf $SRC; mkdir -p $SRC
excluded=$(grep -v '^\s*#' build/excluded.txt | sed '/^\s*$/d' || true)
for root in src/main/java stubs; do
  [ -d $root ] || continue
  (cd $root && find . \( -path ./server -o -path ./rnhost \) -prune -o \( -name "*.java" -o -name "*.kt" \) -print) | sed 's|^\./||' | while read -r f; do
    grep -qxF "$root/$f" <<<"$excluded" && continue
    mkdir -p "$SRC/$(dirname "$f")"; cp "$root/$f" "$SRC/$f"
  done
done
