/*
 * Android ViewModel that compresses picked images with Tiny, uploads them to OSS and passes each
 * resulting URL to a caller-supplied Consumer. The token set through setTokenEntity supplies
 * bucket and credentials for every upload, so it must be set first. Work starts through
 * submitRequest on a one-item Observable and hands off through Tiny's compression callback to the
 * upload Observables from UploadImageUtil. Every failure is posted as a message on the error event
 * rather than thrown.
 */
package cn.torrelin.partner.oss;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.biz.base.BaseViewModel;
import com.biz.base.SingleLiveEvent;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileBatchCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class UploadImageViewModel extends BaseViewModel {
    /**
     * Request code checked by the callback overload of onActivityResult.
     */
    public static final int REQUEST_IMAGE = 2;
    private OssTokenEntity mTokenEntity;

    /**
     * postValue lets Tiny and upload callbacks report from any thread.
     */
    public SingleLiveEvent<String> error = new SingleLiveEvent<>();

    public UploadImageViewModel(Application application) {
        super(application);
    }

    public void setTokenEntity(OssTokenEntity mTokenEntity) {
        this.mTokenEntity = mTokenEntity;
    }

    /**
     * just(0) starts the compression from inside the request pipeline; uploadImageWidthTiny below
     * does the same.
     */
    public void uploadImage(String filePath, Consumer<String> onNext) {
        Observable<Integer> observable = Observable.just(0);
        submitRequest(observable, integer -> uploadImageTiny(filePath, mTokenEntity, onNext)
                , err -> throwError(err.getMessage()), () -> {
                });
    }

    public void uploadImageWidthTiny(String filePath, Consumer<String> onNext) {
        Observable<Integer> observable = Observable.just(0);
        submitRequest(observable, integer -> uploadImageTiny(filePath, mTokenEntity, onNext)
                , err -> throwError(err.getMessage()), () -> {
                });
    }

    private void uploadImageTiny(String filePath, OssTokenEntity ossTokenEntity, Consumer<String> onNext) {
        final Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        // Tiny is given default options, and only the compressed output path is uploaded.
        Tiny.getInstance().source(filePath).asFile().withOptions(options).compress((isSuccess, outfile) -> {
            // return the compressed file path
            if (!isSuccess) {
                throwError("图片处理失败！");
                return;
            }
            Observable<String> observable = UploadImageUtil.uploadImageWithTiny(outfile, ossTokenEntity.bucket, ossTokenEntity);
            submitRequest(observable, onNext, err -> throwError(err.getMessage()), () -> {
            });
        });
    }

    /**
     * 多张图片同时上传
     */
    public void uploadMultiImageWithTiny(String[] srcPath, Consumer<String> onNext, Action action) {
        Observable<Integer> observable = Observable.just(0);
        submitRequest(observable, integer -> compressMultiImageWithTiny(srcPath, onNext, action)
                , err -> throwError(err.getMessage()), () -> {
                });
    }

    public void uploadMultiIndexImageWithTiny(String[] srcPath, Consumer<UploadEntity> onNext, Action action) {
        Observable<Integer> observable = Observable.just(0);
        submitRequest(observable, integer -> compressMultiIndexImageWithTiny(srcPath, onNext, action)
                , err -> throwError(err.getMessage()), () -> {
                });
    }

    /**
     * Compression failure, a null result or an empty result all post one error, and nothing is
     * uploaded.
     */
    private void compressMultiImageWithTiny(String[] srcPath, Consumer<String> onNext, Action onComplete) {
        Tiny.BatchFileCompressOptions options = new Tiny.BatchFileCompressOptions();
        Tiny.getInstance().source(srcPath).batchAsFile().withOptions(options).batchCompress(new FileBatchCallback() {
            @Override
            public void callback(boolean isSuccess, String[] outfile) {
                if (!isSuccess || outfile == null || outfile.length == 0) {
                    throwError("压缩图片失败, 请重新选择图片");
                    return;
                }
                ObservableSource[] tasks = new ObservableSource[outfile.length];
                for (int i = 0; i < outfile.length; i++) {
                    tasks[i] = UploadImageUtil.uploadImageWithTiny(outfile[i], mTokenEntity.bucket, mTokenEntity);
                }
                // mergeArrayDelayError runs all uploads together and emits URLs in completion
                // order. A failure does not cancel the others; the merged stream ends with an
                // error only after every upload has finished.
                Observable<String> observableList = Observable.mergeArrayDelayError(tasks);
                submitRequest(observableList, onNext, err -> throwError(err.getMessage()), onComplete);
            }
        });
    }

    private void compressMultiIndexImageWithTiny(String[] srcPath, Consumer<UploadEntity> onNext, Action onComplete) {
        Tiny.BatchFileCompressOptions options = new Tiny.BatchFileCompressOptions();
        Tiny.getInstance().source(srcPath).batchAsFile().withOptions(options).batchCompress(new FileBatchCallback() {
            @Override
            public void callback(boolean isSuccess, String[] outfile) {
                if (!isSuccess || outfile == null || outfile.length == 0) {
                    throwError("压缩图片失败, 请重新选择图片");
                    return;
                }
                ObservableSource[] tasks = new ObservableSource[outfile.length];
                for (int i = 0; i < outfile.length; i++) {
                    // i is the position in Tiny's output array, which the caller uses to match
                    // each result to its picked image.
                    tasks[i] = UploadImageUtil.uploadImageWithTiny(i, outfile[i], mTokenEntity.bucket, mTokenEntity);
                }
                Observable<UploadEntity> observableList = Observable.mergeArrayDelayError(tasks);
                submitRequest(observableList, onNext, err -> throwError(err.getMessage()), onComplete);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Consumer<String> onNext) {
        // Only a successful REQUEST_IMAGE result is handled, and only the first picked item is
        // uploaded.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            ArrayList<BaseMedia> medias = Boxing.getResult(data);
            if (medias != null && medias.size() > 0) {
                uploadImage(new File(medias.get(0).getPath()).getAbsolutePath(), onNext);
            } else {
                throwError("请重新选择图片");
            }
        }
    }

    /**
     * The request code is ignored. An empty string comes back when the result is not OK, or when
     * nothing was picked, in which case an error is also posted.
     */
    public String onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = "";
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<BaseMedia> medias = Boxing.getResult(data);
            if (medias != null && medias.size() > 0) {
                path = new File(medias.get(0).getPath()).getAbsolutePath();
            } else {
                throwError("请重新选择图片");
            }
        }
        return path;
    }

    /**
     * Same behaviour as UploadImageUtil.uploadImageWithTiny: reads the EXIF degree, uploads,
     * cleans up and then emits the URL.
     */
    public static Observable<String> uploadImageWithTiny(String filePath, String bucket, OssTokenEntity ossTokenEntity) {
        return Observable.create(e -> {
            final ImageCompressEntity entity = new ImageCompressEntity();
            entity.isDisCache = true;
            entity.DeleteFile = true;
            entity.degree = ExifInterfaceUtil.readPictureDegree(filePath);
            entity.src = filePath;
            UploadImageUtil.uploadImage(bucket, filePath, ossTokenEntity, new UploadObserver() {

                @Override
                public void onNext(int progress) {
                }

                @Override
                public void onCompleted(String fileUrl) {
                    UploadImageUtil.deleteFile(entity, fileUrl, bucket, ossTokenEntity);
                    e.onNext(fileUrl);
                    e.onComplete();
                }

                @Override
                public void onError(String error) {
                    if (e.isDisposed()) return;
                    e.onError(new UploadErrorException(error));
                }
            });
        });
    }

    private void throwError(String msg) {
        error.postValue(msg);
    }
}
