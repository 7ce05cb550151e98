// Stand-in for aliyun-oss-react-native's upload manager (npm-only, not served here): uploads over the served OSS SDK,
// reporting "uploadProgress" events {currentSize, totalSize} to JS.
package com.reactlibrary;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.AbortMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PartSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AliyunUploadManager {
    private final OSS oss;

    public AliyunUploadManager(OSS oss) { this.oss = oss; }

    /** options: request headers. Resolves the ETag. */
    public void asyncUpload(ReactContext context, String bucketName, String objectKey, String sourceFile, ReadableMap options, Promise promise) {
        Oss.run(promise, () -> {
            PutObjectRequest r = new PutObjectRequest(bucketName, objectKey, Oss.path(sourceFile), Oss.meta(Oss.map(options)));
            r.setProgressCallback((q, cur, total) -> Oss.progress(context, "uploadProgress", cur, total));
            return oss.putObject(r).getETag();
        });
    }

    /** options: appendPosition (default 0) plus request headers. Resolves the next append position. */
    public void asyncAppendObject(ReactContext context, String bucketName, String objectKey, String filePath, ReadableMap options, Promise promise) {
        Oss.run(promise, () -> {
            Map<String, Object> h = Oss.map(options);
            Object pos = h.remove("appendPosition");
            AppendObjectRequest r = new AppendObjectRequest(bucketName, objectKey, Oss.path(filePath), Oss.meta(h));
            if (pos instanceof Number) r.setPosition(((Number) pos).longValue());
            r.setProgressCallback((q, cur, total) -> Oss.progress(context, "uploadProgress", cur, total));
            return (double) oss.appendObject(r).getNextPosition();
        });
    }

    /** Keeps its resume record under the cache dir. Resolves the ETag. */
    public void asyncResumableUpload(ReactContext context, String bucketName, String objectKey, String filePath, ReadableMap options, Promise promise) {
        Oss.run(promise, () -> {
            File dir = new File(context.getCacheDir(), "oss_record");
            dir.mkdirs();
            ResumableUploadRequest r = new ResumableUploadRequest(bucketName, objectKey, Oss.path(filePath), Oss.meta(Oss.map(options)), dir.getPath());
            r.setProgressCallback((q, cur, total) -> Oss.progress(context, "uploadProgress", cur, total));
            return oss.resumableUpload(r).getETag();
        });
    }

    /** Resolves the upload id. */
    public void initMultipartUpload(String bucketName, String objectKey, Promise promise) {
        Oss.run(promise, () -> oss.initMultipartUpload(new InitiateMultipartUploadRequest(bucketName, objectKey)).getUploadId());
    }

    /** Uploads the file in parts of options.partSize bytes (default 256 KiB) and completes the upload; resolves the ETag. */
    public void multipartUpload(ReactContext context, String bucketName, String objectKey, String uploadId, String filePath, ReadableMap options, Promise promise) {
        Oss.run(promise, () -> {
            File f = new File(Oss.path(filePath));
            byte[] buf = new byte[options != null && options.hasKey("partSize") ? options.getInt("partSize") : 256 * 1024];
            List<PartETag> parts = new ArrayList<>();
            long done = 0;
            try (InputStream in = new FileInputStream(f)) {
                for (int n; (n = fill(in, buf)) > 0; ) {
                    UploadPartRequest r = new UploadPartRequest(bucketName, objectKey, uploadId, parts.size() + 1);
                    r.setPartContent(Arrays.copyOf(buf, n));
                    parts.add(new PartETag(parts.size() + 1, oss.uploadPart(r).getETag()));
                    Oss.progress(context, "uploadProgress", done += n, f.length());
                }
            }
            return oss.completeMultipartUpload(new CompleteMultipartUploadRequest(bucketName, objectKey, uploadId, parts)).getETag();
        });
    }

    private static int fill(InputStream in, byte[] buf) throws java.io.IOException {
        int n = 0;
        for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0; ) n += r;
        return n;
    }

    public void abortMultipartUpload(String bucketName, String objectKey, String uploadId, Promise promise) {
        Oss.run(promise, () -> {
            oss.abortMultipartUpload(new AbortMultipartUploadRequest(bucketName, objectKey, uploadId));
            return true;
        });
    }

    /** Resolves [{partNumber, eTag, size}]. */
    public void listParts(String bucketName, String objectKey, String uploadId, Promise promise) {
        Oss.run(promise, () -> {
            WritableArray a = Arguments.createArray();
            for (PartSummary s : oss.listParts(new ListPartsRequest(bucketName, objectKey, uploadId)).getParts()) {
                WritableMap m = Arguments.createMap();
                m.putInt("partNumber", s.getPartNumber());
                m.putString("eTag", s.getETag());
                m.putDouble("size", s.getSize());
                a.pushMap(m);
            }
            return a;
        });
    }
}
