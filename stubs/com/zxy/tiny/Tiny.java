// Stand-in for Tiny 1.x (not served here): only the members this app calls.
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.callback.BitmapCallback;
import com.zxy.tiny.callback.FileBatchCallback;
import com.zxy.tiny.callback.FileCallback;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Decodes images, scales them down to fit the options' width/height (0 keeps the source size) and
 * writes JPEGs at the options' quality to new files in the cache dir (java.io.tmpdir, which Android
 * points at the app's cache dir). Work runs on the io scheduler; callbacks come on the main thread.
 */
public class Tiny {
    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public FileJob source(String path) {
        return new FileJob(new String[]{path});
    }

    public FileJob source(String[] paths) {
        return new FileJob(paths);
    }

    public static class BitmapCompressOptions {
        public int width, height;
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    }

    public static class FileCompressOptions extends BitmapCompressOptions {
        public int quality = 76;
        /** Keeps the power-of-two sampled size instead of scaling to the exact target. */
        public boolean isKeepSampling;
    }

    public static class BatchFileCompressOptions extends FileCompressOptions {
    }

    public static class BitmapJob {
        private final String path;
        private BitmapCompressOptions options = new BitmapCompressOptions();

        BitmapJob(String path) {
            this.path = path;
        }

        public BitmapJob withOptions(BitmapCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(BitmapCallback callback) {
            run(() -> decode(path, options), b -> callback.callback(b != null, b));
        }
    }

    public static class FileJob {
        private final String[] paths;
        private FileCompressOptions options = new FileCompressOptions();

        FileJob(String[] paths) {
            this.paths = paths;
        }

        public BitmapJob asBitmap() {
            return new BitmapJob(paths[0]);
        }

        public FileJob asFile() {
            return this;
        }

        public FileJob batchAsFile() {
            return this;
        }

        public FileJob withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(FileCallback callback) {
            compress((ok, bitmap, file) -> {
                if (bitmap != null) bitmap.recycle();
                callback.callback(ok, file);
            });
        }

        public void compress(FileWithBitmapCallback callback) {
            run(() -> {
                Bitmap b = decode(paths[0], options);
                return new Object[]{b, write(b, options.quality)};
            }, r -> callback.callback(r != null, r == null ? null : (Bitmap) r[0], r == null ? null : (String) r[1]));
        }

        public void batchCompress(FileBatchCallback callback) {
            run(() -> {
                String[] out = new String[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    Bitmap b = decode(paths[i], options);
                    out[i] = write(b, options.quality);
                    b.recycle();
                }
                return out;
            }, r -> callback.callback(r != null, r));
        }
    }

    /** Runs work off the main thread and delivers its result, or null if it failed, on the main thread. */
    private static <R> void run(Callable<R> work, Consumer<R> done) {
        Single.fromCallable(work).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(done, e -> done.accept(null));
    }

    static Bitmap decode(String path, BitmapCompressOptions o) throws IOException {
        BitmapFactory.Options b = new BitmapFactory.Options();
        b.inJustDecodeBounds = true;
        read(path, b);
        int w = b.outWidth, h = b.outHeight;
        if (w <= 0 || h <= 0) throw new IOException("Cannot decode " + path);
        float scale = Math.min(o.width > 0 ? (float) o.width / w : 1, o.height > 0 ? (float) o.height / h : 1);
        scale = Math.min(scale, 1);
        b.inSampleSize = 1;
        while (w / (b.inSampleSize * 2) >= w * scale && h / (b.inSampleSize * 2) >= h * scale) b.inSampleSize *= 2;
        b.inJustDecodeBounds = false;
        b.inPreferredConfig = o.config;
        Bitmap bitmap = read(path, b);
        if (bitmap == null) throw new IOException("Cannot decode " + path);
        int tw = Math.max(1, Math.round(w * scale)), th = Math.max(1, Math.round(h * scale));
        boolean keep = o instanceof FileCompressOptions && ((FileCompressOptions) o).isKeepSampling;
        if (keep || (bitmap.getWidth() == tw && bitmap.getHeight() == th)) return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, tw, th, true);
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    private static Bitmap read(String path, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    static String write(Bitmap bitmap, int quality) throws IOException {
        File file = File.createTempFile("tiny_", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) throw new IOException("Cannot write " + file);
        }
        return file.getAbsolutePath();
    }
}
