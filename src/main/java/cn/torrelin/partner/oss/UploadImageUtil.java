/*
 * Uploads local images to OSS and resolves stored keys into usable URLs. Each upload builds a
 * fresh OssManager from an OssTokenEntity and reports through an UploadObserver. The Rx wrappers
 * turn that callback into a single emission of the URL followed by completion, and clean up the
 * local file through deleteFile once the upload succeeds. The Tiny helpers compress a source file
 * and hand the resulting Bitmap to a Consumer.
 */
package cn.torrelin.partner.oss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.torrelin.partner.app.PartnerApp;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.BitmapCallback;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 功能：上传文件跟图片<br/>
 */
public class UploadImageUtil {

    /**
     * Both sources are just(), so combineLatest fires once with the ImageCompressEntity the
     * handler builds from path and bucket. An empty src is reported as an error before any upload
     * starts. Progress callbacks are ignored, so subscribers see only the final URL or one error.
     */
    public static Observable<String> upload(String srcPath, final String bucket, final OssTokenEntity ossTokenEntity) {
        return Observable.create(subscriber -> Observable.combineLatest(Observable.just(srcPath)
                , Observable.just(bucket), new ImageCompressHandle())
                .subscribe((Consumer<ImageCompressEntity>) imageUploadEntity -> {
                    //回收垃圾
                    System.gc();
                    if (TextUtils.isEmpty(imageUploadEntity.src)) {
                        subscriber.onError(new UploadErrorException("图片处理失败！"));
                        return;
                    }
                    // The stored rotation degree is written into the file before upload so the
                    // uploaded copy carries it.
                    ExifInterfaceUtil.SavePictureDegree(imageUploadEntity.src, imageUploadEntity.degree);
                    uploadImage(bucket, imageUploadEntity.degree, imageUploadEntity.src, ossTokenEntity, new UploadObserver() {

                        @Override
                        public void onNext(int progress) {

                        }

                        @Override
                        public void onCompleted(String fileUrl) {
                            // Cleanup runs before onNext, so the local file may already be gone
                            // when subscribers receive the URL.
                            deleteFile(imageUploadEntity, fileUrl, bucket, ossTokenEntity);
                            subscriber.onNext(fileUrl);
                            subscriber.onComplete();
                        }

                        @Override
                        public void onError(String error) {
                            subscriber.onError(new UploadErrorException(error));
                        }
                    });

                }, throwable -> subscriber.onError(throwable)));
    }

    /**
     * Nothing happens for a null entity or empty src. The degree is written back only when the
     * upload produced a URL, the entity is flagged isDisCache and the degree is non-zero. The file
     * is removed only when DeleteFile is set and the file still exists.
     */
    public static void deleteFile(ImageCompressEntity imageUploadEntity, String fileUrl, final String bucket, final OssTokenEntity ossTokenEntity) {
        if (imageUploadEntity == null || TextUtils.isEmpty(imageUploadEntity.src)) {
            return;
        }
        if (!TextUtils.isEmpty(fileUrl) && imageUploadEntity.isDisCache && imageUploadEntity.degree != 0) {
            ExifInterfaceUtil.SavePictureDegree(imageUploadEntity.src, imageUploadEntity.degree);
        }
        if (imageUploadEntity.DeleteFile) {
            File file = new File(imageUploadEntity.src);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static String getUriImage(String fileUrl, final String bucket, final OssTokenEntity ossTokenEntity) {
        if (fileUrl != null && (fileUrl.indexOf("http://") > -1 || fileUrl.indexOf("https://") > -1)) {
            return fileUrl;
        } else {
            // This variant takes the bucket from the argument and returns a public URL, while the
            // two-argument overload below uses the entity's bucket and a private URL.
            OssManager ossService = new OssManager(PartnerApp.getApplication(), bucket,
                    ossTokenEntity.accessKeyId, ossTokenEntity.accessKeySecret, ossTokenEntity.securityToken, ossTokenEntity.endPoint);
            return ossService.getPublicURL(fileUrl);
        }
    }

    public static String getUriImage(String url, final OssTokenEntity ossTokenEntity) {
        if (url != null && (url.indexOf("http://") > -1 || url.indexOf("https://") > -1)) {
            return url;
        } else {
            OssManager ossService = new OssManager(PartnerApp.getApplication(), ossTokenEntity.bucket,
                    ossTokenEntity.accessKeyId, ossTokenEntity.accessKeySecret, ossTokenEntity.securityToken, ossTokenEntity.endPoint);
            return ossService.getPrivateURL(url);
        }
    }

    /**
     * @param bucket        :仓库
     * @param fileUrl       :需要上床文件地址
     * @param ossTokenEntity :OSS 凭证
     */
    public static void uploadImage(String bucket, int degree, String fileUrl, final OssTokenEntity ossTokenEntity, final UploadObserver observer) {
        // A missing file reports its error once to the observer, when one is given, and returns
        // before any OssManager is built.
        File file = new File(fileUrl);
        if (!file.exists()) {
            if (observer != null) {
                observer.onError("上传文件不存在！");
            }
            return;
        }
        OssManager ossService = new OssManager(PartnerApp.getApplication(), bucket,
                ossTokenEntity.accessKeyId, ossTokenEntity.accessKeySecret, ossTokenEntity.securityToken, ossTokenEntity.endPoint);
        ossService.uploadImage(bucket, degree, fileUrl, observer);
    }

    public static void uploadImage(String bucket, String filePath, OssTokenEntity entity, UploadObserver observer) {
        // Same flow as the overload above, but without a rotation degree.
        File file = new File(filePath);
        if (!file.exists()) {
            if (observer != null) {
                observer.onError("上传文件不存在！");
            }
            return;
        }
        OssManager ossService = new OssManager(PartnerApp.getApplication(), bucket,
                entity.accessKeyId, entity.accessKeySecret, entity.securityToken, entity.endPoint);
        ossService.uploadImage(bucket, filePath, observer);
    }

    ////////////////////////////////Tiny//////////////////////////////////////


    /**
     * @param filePath       picture path
     * @param bucket        bucket name
     * @param ossTokenEntity oss entity
     * @return return picture http address
     */
    public static Observable<String> uploadImageWithTiny(String filePath, String bucket, OssTokenEntity ossTokenEntity) {
        // No compression happens here, because the caller passes an already compressed file. The
        // upload starts when the Observable is subscribed, and each subscription starts another
        // upload.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                final ImageCompressEntity entity = new ImageCompressEntity();
                entity.isDisCache = true;
                // Marks the local file for deletion after a successful upload, so callers should
                // pass a temporary copy.
                entity.DeleteFile = true;
                // The EXIF degree is read before upload so deleteFile can restore it once the
                // upload succeeds.
                entity.degree = ExifInterfaceUtil.readPictureDegree(filePath);
                entity.src = filePath;
                UploadImageUtil.uploadImage(bucket, filePath, ossTokenEntity, new UploadObserver() {

                    @Override
                    public void onNext(int progress) {
                    }

                    @Override
                    public void onCompleted(String fileUrl) {
                        deleteFile(entity, fileUrl, bucket, ossTokenEntity);
                        e.onNext(fileUrl);
                        e.onComplete();
                    }

                    @Override
                    public void onError(String error) {
                        // A failure that arrives after the subscriber disposed is dropped rather
                        // than delivered.
                        if (e.isDisposed()) return;
                        e.onError(new UploadErrorException(error));
                    }
                });
            }
        });
    }

    /**
     * @param index          image index
     * @param filePath      picture path
     * @param bucket        bucket name
     * @param ossTokenEntity oss entity
     * @return return index + picture http address
     */
    public static Observable<UploadEntity> uploadImageWithTiny(int index, String filePath, String bucket, OssTokenEntity ossTokenEntity) {
        // The index goes into the result so merged batch uploads, which finish in any order, can
        // be matched to their source positions.
        return Observable.create(new ObservableOnSubscribe<UploadEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UploadEntity> e) throws Exception {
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
                        deleteFile(entity, fileUrl, bucket, ossTokenEntity);
                        e.onNext(new UploadEntity(index, fileUrl));
                        e.onComplete();
                    }

                    @Override
                    public void onError(String error) {
                        if (e.isDisposed()) return;
                        e.onError(new UploadErrorException(error));
                    }
                });
            }
        });
    }

    ////////////////////////////// 功能性函数 //////////////////////////////

    public static void compressImageWithTinyBitmap(String filePath, final Consumer<WeakReference<Bitmap>> subscriber) {
        Tiny.BitmapCompressOptions options
                = new Tiny.FileCompressOptions();
        // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight without allocating
        // pixels, and Tiny is then asked for the original dimensions.
        final BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, op);
        options.width = op.outWidth;
        options.height = op.outHeight;
        Tiny.getInstance().source(filePath).asBitmap().withOptions(options).compress(new BitmapCallback() {
            @Override
            public void callback(boolean isSuccess, Bitmap bitmap) {
                // The consumer is called only on success, and any exception it throws is
                // swallowed.
                if (isSuccess) {
                    try {
                        subscriber.accept(new WeakReference<>(bitmap));
                    } catch (Exception e) {
                    }//不处理
                }
            }
        });
    }

    /**
     * Quality steps down as length grows; for example 12000 gives 1, 9000 gives 3, and 8000 or
     * below gives 5.
     */
    public static void compressImageWithTinyFile(int length, String filePath, final Consumer<WeakReference<Bitmap>> subscriber) {
        Tiny.FileCompressOptions options
                = new Tiny.FileCompressOptions();
        options.isKeepSampling = true;
        options.config = Bitmap.Config.RGB_565;

        //按图片大小自由调整压缩比
        if (length > 10000) {
            options.quality = 1;
        } else if (length > 8000) {
            options.quality = 3;
        } else {
            options.quality = 5;
        }
        Tiny.getInstance().source(filePath).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
            @Override
            public void callback(boolean isSuccess, Bitmap bitmap, String destFilePath) {
                // The consumer is called whatever isSuccess is, and destFilePath is not passed on.
                try {
                    subscriber.accept(new WeakReference<>(bitmap));
                } catch (Exception e) {
                }//不处理
            }
        });
    }
}
