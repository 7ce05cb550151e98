// Stand-in for aliyun-oss-react-native's download manager (npm-only, not served here): downloads over the served
// OSS SDK into the cache dir, reporting "downloadProgress" events to JS.
package com.reactlibrary;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AliyunDownloadManager {
    private final OSS oss;

    public AliyunDownloadManager(OSS oss) { this.oss = oss; }

    /**
     * options: optional "x-oss-process". The file is kept per (updateDate, process, key), so a new
     * updateDate fetches again. Resolves the local path.
     */
    public void asyncDownload(ReactContext context, String bucketName, String ossFile, String updateDate, ReadableMap options, Promise promise) {
        Oss.run(promise, () -> {
            String process = options != null && options.hasKey("x-oss-process") ? options.getString("x-oss-process") : null;
            File f = new File(context.getCacheDir(), "oss/" + updateDate + "_" + (process == null ? "" : Integer.toHexString(process.hashCode()) + "_") + ossFile.replace('/', '_'));
            if (f.exists()) return f.getPath();
            GetObjectRequest r = new GetObjectRequest(bucketName, ossFile);
            if (process != null) r.setxOssProcess(process);
            r.setProgressListener((q, cur, total) -> Oss.progress(context, "downloadProgress", cur, total));
            f.getParentFile().mkdirs();
            File tmp = new File(f.getPath() + ".tmp");
            try (InputStream in = oss.getObject(r).getObjectContent(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            if (!tmp.renameTo(f)) throw new IOException("cannot write " + f);
            return f.getPath();
        });
    }
}
