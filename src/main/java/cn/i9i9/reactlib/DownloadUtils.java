/*
 * Downloads a URL to a file with a blocking OkHttp call on the shared HttpUtils client. It can be
 * called directly, or wrapped in an Observable that emits the saved absolute path.
 */
package cn.i9i9.reactlib;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

class DownloadUtils {

    public static String downloadUrl(String url, String dir, String name) throws Exception {
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = HttpUtils.okHttpClient.newCall(request).execute();
        // A non-2xx response is closed and turned into an IOException that names the status code
        // and the URL.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }

        byte[] buf = new byte[2048];
        int len = 0;
        InputStream inputStream = response.body().byteStream();
        File file = getFile(dir, name);
        // Any existing file at the target is removed first, so the download replaces it rather
        // than appending to it.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();

        FileOutputStream fileOutputStream = new FileOutputStream(file);

        while ((len = inputStream.read(buf)) != -1) {
            fileOutputStream.write(buf, 0, len);
        }
        fileOutputStream.flush();

        fileOutputStream.close();
        inputStream.close();

        return file.getAbsolutePath();
    }

    public static Observable<String> download(String url, String dir, String name) {

        return Observable.create(emitter -> {
            // downloadUrl runs on whichever thread subscribes, and create routes any exception it
            // throws to onError.
            emitter.onNext(downloadUrl(url, dir, name));
        });
    }

    public static String getNameFromUrl(String url) {
        // Returns the text after the last slash, so "a/b.zip" gives "b.zip". With no slash,
        // lastIndexOf gives -1, so the whole string comes back.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static File getFile(String dir, String name) {
        return new File(dir + "/" + name);
    }
}
