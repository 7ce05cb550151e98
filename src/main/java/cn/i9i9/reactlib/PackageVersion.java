/*
 * Checks a server for a newer JS bundle, then downloads and verifies it, records it in
 * SharedPreferences and announces it over LiveEventBus for a reload. Both getPackageJson variants
 * POST an UpgradeEntity to the host's upgrade endpoint on a new thread and parse the reply as a
 * JsonResult<VersionEntity>. They drop the update when it equals the stored entity, or when the
 * file already on disk has the expected MD5. A downloaded file is kept only if its MD5 matches;
 * then the entity JSON is stored under the host's config key, upload registers the version, and
 * "reload2" is posted. getJsFile reads that stored entry back.
 */
package cn.i9i9.reactlib;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.i9i9.model.LiveEventBus;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zlc.season.rxdownload4.Progress;
import zlc.season.rxdownload4.RxDownloadKt;
import zlc.season.rxdownload4.task.Task;

public class PackageVersion {


    public static Disposable getPackageJsonWithProgress(RNReactNativeHost reactNativeHost, int count) {
        // Any error in the chain re-runs the whole check with count + 1, so this guard caps the
        // attempts; starting from 0, that is four tries. Filters that drop the item end the chain
        // without a retry.
        if (count > 3) {
            return null;
        }

        SharedPreferences shareJson = reactNativeHost.getCurrentPreferences();

        // Only IOException is caught here, but create also sends any other exception to onError
        // and so to the retry. Because of subscribeOn, the request, parsing, MD5 checks and
        // download all run on a fresh thread.
        return Observable.create(emitter -> {
            try {
                reactNativeHost.hasBundleFile();

                LogUtil.print("=========== start download");
                UpgradeEntity entity = new UpgradeEntity(reactNativeHost.getAppKey(), reactNativeHost.getAppSecret(), reactNativeHost.getAppVersion());
                entity.appVersion = reactNativeHost.getAppVersion();
                Call request = HttpUtils.post(reactNativeHost.getHost() + "upgrade?" + reactNativeHost.getCommonParameter().getQueryString(), entity);

                Response response = request.execute();
                emitter.onNext(response);
            } catch (IOException e) {
                emitter.onError(e);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .filter(o -> o != null)
                .filter(response -> ((Response) response).isSuccessful())
                .filter(response -> ((Response) response).body() != null)
                .map(response -> ((Response) response).body().string())
                .map(json -> {
                    LogUtil.print("=========== request " + json);
                    // The TypeToken from getType keeps the generic argument, so data is parsed as
                    // a VersionEntity.
                    return (JsonResult<VersionEntity>) HttpUtils.gson.fromJson(json, getType());

                })
                .filter(JsonResult::isOk)
                .map(jsonResult -> jsonResult.data)
                .filter(entity -> {
                    // The stored entity is the JSON saved after the last verified download. If the
                    // server entity equals it, there is no update and the chain ends here; with
                    // nothing stored, the update always goes ahead.
                    String json = shareJson.getString(reactNativeHost.getConfigFileKey(), "");
                    LogUtil.print("===========json " + json);
                    if (!TextUtils.isEmpty(json)) {
                        VersionEntity local = HttpUtils.gson.fromJson(json, VersionEntity.class);
                        if (entity.equals(local)) {
                            return false;
                        }

                    }
                    return true;
                })
                .filter(entity -> {
                    // Creates the version directory if it is missing. A file already there with
                    // the expected MD5 is reused by setting localPath and stopping, without
                    // posting reload2 in this variant.
                    String dir = reactNativeHost.getVersionPathDir(entity);
                    new File(dir).mkdirs();
                    File file = new File(dir, entity.getFileName());
                    if (file.exists()) {

                        String md5 = FileMD5.getMd5ByFile(file);
                        LogUtil.print("=========== start filter md5 " + entity.md5);
                        boolean downLoad = !entity.md5.equalsIgnoreCase(md5);
                        if (!downLoad) {
                            entity.localPath = file.getAbsolutePath();
                        }
                        return downLoad;
                    } else {
                        LogUtil.print("=========== start filter not exist ");
                        return true;
                    }
                })

                .flatMap(entity -> {
                    LogUtil.print("=========== start download " + entity.md5);
                    String fileDir = reactNativeHost.getVersionPathDir(entity);
                    // RxDownload4 reports each Progress on the "progress" channel. On completion,
                    // localPath is set to dir/fileName and the entity is emitted once; a download
                    // error goes to onError and triggers the retry.
                    return Observable.create((ObservableOnSubscribe<VersionEntity>) emitter
                            -> RxDownloadKt.download(new Task(entity.url, entity.getFileName(), entity.getFileName(), fileDir))
                            .subscribe(progress -> {
                                        LiveEventBus.get()
                                                .with("progress", Progress.class)
                                                .post(progress);
                                    }
                                    , emitter::onError, ()
                                            -> {
                                        entity.localPath = fileDir + "/" + entity.getFileName();
                                        emitter.onNext(entity);
                                        emitter.onComplete();
                                    }));
                })
                .filter(entity -> {
                    // The downloaded file must hash to the server's md5. A mismatch drops it
                    // silently, so the stored entry stays unchanged and no reload is posted.
                    String md5 = FileMD5.getMd5ByFile(new File(entity.localPath));
                    return md5.equalsIgnoreCase(entity.md5);
                })
                .subscribe(entity -> {
                    LogUtil.print("=========== reload ");
                    // The entity is saved before reload2 is posted, so getJsFile finds it after
                    // the reload; apply writes asynchronously.
                    shareJson.edit().putString(reactNativeHost.getConfigFileKey(), HttpUtils.gson.toJson(entity)).apply();
                    upload(reactNativeHost, 0);
                    LiveEventBus.get().with("reload2", VersionEntity.class).post(entity);
                }, throwable -> {
                    // Restarts the whole check, including the upgrade request.
                    getPackageJsonWithProgress(reactNativeHost, count + 1);
                    LogUtil.print("===========error all " + throwable);
                });
    }

    ;


    /**
     * Same pipeline as getPackageJsonWithProgress, except that the download is a blocking
     * DownloadUtils call with no progress events, and an existing file with a matching MD5 posts
     * reload2 at once.
     */
    public static void getPackageJson(RNReactNativeHost reactNativeHost, int count) {
        if (count > 3) {
            return;
        }

        SharedPreferences shareJson = reactNativeHost.getCurrentPreferences();

        Observable.create(emitter -> {
            try {

                UpgradeEntity entity = new UpgradeEntity(reactNativeHost.getAppKey(), reactNativeHost.getAppSecret(), reactNativeHost.getAppVersion());
                entity.appVersion = reactNativeHost.getAppVersion();
                String url = reactNativeHost.getHost() + "upgrade?" + reactNativeHost.getCommonParameter().getQueryString();
                LogUtil.print("=========== start download " + url);

                Call request = HttpUtils.post(url, entity);
                Response response = request.execute();
                emitter.onNext(response);
            } catch (IOException e) {
                emitter.onError(e);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .filter(o -> o != null)
                .filter(response -> ((Response) response).isSuccessful())
                .filter(response -> ((Response) response).body() != null)
                .map(response -> ((Response) response).body().string())
                .map(json -> {
                    LogUtil.print("=========== request " + json);
                    return (JsonResult<VersionEntity>) HttpUtils.gson.fromJson(json, getType());

                })
                .filter(JsonResult::isOk)
                .map(jsonResult -> jsonResult.data)
                .filter(entity -> {
                    String json = shareJson.getString(reactNativeHost.getConfigFileKey(), "");
                    LogUtil.print("===========json " + json);
                    if (!TextUtils.isEmpty(json)) {
                        VersionEntity local = HttpUtils.gson.fromJson(json, VersionEntity.class);
                        if (entity.equals(local)) {
                            return false;
                        }

                    }
                    return true;
                })
                .filter(entity -> {
                    String dir = reactNativeHost.getVersionPathDir(entity);
                    new File(dir).mkdirs();
                    File file = new File(dir, entity.getFileName());
                    if (file.exists()) {

                        String md5 = FileMD5.getMd5ByFile(file);
                        LogUtil.print("=========== start filter md5 " + entity.md5);
                        boolean downLoad = !entity.md5.equalsIgnoreCase(md5);
                        if (!downLoad) {
                            entity.localPath = file.getAbsolutePath();
                            // Unlike the progress variant, a reused file still triggers reload2,
                            // but the entity is not written to preferences.
                            LiveEventBus.get().with("reload2", VersionEntity.class).post(entity);
                        }
                        return downLoad;
                    } else {
                        LogUtil.print("=========== start filter not exist ");
                        return true;
                    }
                })

                .map(entity -> {

                    LogUtil.print("=========== start download " + entity.md5);
                    String fileDir = reactNativeHost.getVersionPathDir(entity);
                    // Runs on the subscribeOn thread. An HTTP or IO failure throws here and leads
                    // to the retry; the log line hashes the file a second time.
                    entity.localPath = DownloadUtils.downloadUrl(entity.url, fileDir, entity.getFileName());
                    LogUtil.print("=========== download " + entity.localPath + " " + FileMD5.getMd5ByFile(new File(entity.localPath)));
                    return entity;
                })
                .filter(entity -> {
                    String md5 = FileMD5.getMd5ByFile(new File(entity.localPath));
                    return md5.equalsIgnoreCase(entity.md5);
                })
                .subscribe(entity -> {
                    LogUtil.print("=========== reload ");
                    shareJson.edit().putString(reactNativeHost.getConfigFileKey(), HttpUtils.gson.toJson(entity)).apply();
                    upload(reactNativeHost, 0);
                    LiveEventBus.get().with("reload2", VersionEntity.class).post(entity);
                }, throwable -> {
                    getPackageJson(reactNativeHost, count + 1);
                    LogUtil.print("===========error all " + throwable);
                });
    }

    ;


    /**
     * Returns the stored entity only when its file exists, with localPath rebuilt as the version
     * directory joined directly to the file name; no separator is added here. Otherwise it returns
     * empty(host).
     */
    public static VersionEntity getJsFile(RNReactNativeHost host) {
        SharedPreferences pre = host.getCurrentPreferences();

        String json = pre.getString(host.getConfigFileKey(), "");
        if (!TextUtils.isEmpty(json)) {
            VersionEntity entity = HttpUtils.gson.fromJson(json, VersionEntity.class);
            entity.localPath = host.getVersionPathDir(entity) + entity.getFileName();
            if (new File(entity.localPath).exists()) {
                return entity;
            }
        }
        return empty(host);
    }


    public static void clear(RNReactNativeHost host) {
    }


    /**
     * An anonymous TypeToken subclass captures JsonResult<VersionEntity>. A plain class literal
     * would lose the VersionEntity argument, and Gson would then build data as a generic map.
     */
    private static Type getType() {
        return new TypeToken<JsonResult<VersionEntity>>() {
        }.getType();
    }


    /**
     * A placeholder with only name set, to the host's main component name, used when no downloaded
     * bundle is available.
     */
    private static VersionEntity empty(RNReactNativeHost host) {
        VersionEntity entity = new VersionEntity();
        entity.name = host.getMainComponentName();
        return entity;
    }

    /**
     * Registers the current app version at grayRegister asynchronously on OkHttp's dispatcher. Any
     * HTTP status reaches onResponse; only onFailure, which OkHttp calls for transport errors,
     * retries, up to count 3.
     */
    private static void upload(RNReactNativeHost reactNativeHost, int count) {
        if (count > 3) {
            return;
        }
        String router = reactNativeHost.getHost() + "grayRegister?" + reactNativeHost.getCommonParameter().getQueryString();

        HttpUtils.post(router, new UpgradeEntity(reactNativeHost.getAppKey(), reactNativeHost.getAppSecret(), reactNativeHost.getCommonParameter().appVersion))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        upload(reactNativeHost, count + 1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LogUtil.print("=======upload success");
                    }
                });
    }
}
