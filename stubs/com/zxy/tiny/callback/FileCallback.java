// Stand-in for Tiny 1.x (not served here): only the members this app calls.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile);
}
