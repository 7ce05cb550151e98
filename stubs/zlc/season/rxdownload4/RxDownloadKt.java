// Stand-in for RxDownload4 (JitPack only, not served here): an OkHttp GET that writes savePath/saveName and emits
// Progress at each whole percent, then completes.
package zlc.season.rxdownload4;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zlc.season.rxdownload4.task.Task;

public final class RxDownloadKt {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Observable<Progress> download(Task task) {
        return Observable.<Progress>create(emitter -> {
            // This stub always fetches the whole file with one plain GET and never resumes a
            // partial download, unlike RxDownload4, which supports ranged, resumable downloads.
            Call call = CLIENT.newCall(new Request.Builder().url(task.url).build());
            emitter.setCancellable(call::cancel);
            try (Response r = call.execute()) {
                if (!r.isSuccessful() || r.body() == null) throw new IOException("HTTP " + r.code() + " " + task.url);
                File dir = new File(task.savePath), f = new File(dir, task.saveName), tmp = new File(dir, task.saveName + ".download");
                dir.mkdirs();
                long total = r.body().contentLength(), done = 0;
                try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    for (int n, last = -1; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        Progress p = new Progress(done += n, total);
                        if ((int) p.percent() != last) {
                            last = (int) p.percent();
                            emitter.onNext(p);
                        }
                    }
                }
                f.delete();
                if (!tmp.renameTo(f)) throw new IOException("cannot write " + f);
                if (total < 0) emitter.onNext(new Progress(done, done));
                emitter.onComplete();
            } catch (IOException e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}
