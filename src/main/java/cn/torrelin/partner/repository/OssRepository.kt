/*
 * Uploads files and bitmaps to Aliyun OSS and builds object URLs, using a bucket, endpoint and
 * credential provider that are replaced whenever an STS request succeeds. Every operation builds a
 * fresh OSSClient from the current field values, so a refresh takes effect on the next call.
 * Creating the instance starts a periodic STS refresh. Uploads are offered as blocking calls, Rx
 * wrappers that run putObject on subscription, and SDK async tasks with callbacks.
 */
package cn.torrelin.partner.repository

import android.graphics.Bitmap
import android.text.TextUtils

import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.http.RetrofitModule2

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.biz.util.LogUtil
import com.torrelin.videowatermark.gContext

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Repository that handles uploads to Aliyun OSS.
 */
@Suppress("unused")
class OssRepository {
    //阿里云的bucket
    private var bucket: String = ""
    /**
     * Used until a successful STS response replaces it.
     */
    private var endpoint: String = "https://oss-cn-beijing.aliyuncs.com"

    private val accessKeyId = ""
    private val accessKeySecret = ""

    /**
     * Replaced by an STS token provider once an STS request succeeds.
     */
    private var credentialProvider: OSSCredentialProvider =
            OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret)

    private val stsServer: String =
            RetrofitModule2.Singleton.retrofitModule.getHost() + "/rest/common/sts/getStsAccessKeyInfo"

    private val conf = ClientConfiguration()

    /**
     * The interval fires immediately and then every 10 minutes on the io scheduler. Each tick
     * starts an independent init() request. The Disposable is not kept, so nothing in this class
     * stops the timer.
     */
    init {
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2

        // 每10分钟刷新一次STS凭证
        Observable.interval(0L, 10L, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        { init() }, {
                    // 阿里oss更新失败，立即重新获取
                    init()
                }
                )
    }

    /**
     * Waits delay minutes, then requests STS info. On success it overwrites bucket, endpoint and
     * credentials. On failure it calls itself with a one-minute delay, so it retries every minute
     * until a request succeeds, independently of the interval ticks.
     */
    fun init(
            /**
             * 阿里oss更新失败，n分钟再执行下次更新，默认马上执行
             */
            delay: Long = 0
    ) {
        Observable.just(0).delay(delay, TimeUnit.MINUTES)
                .flatMap {
                    RetrofitModule2.Singleton.retrofitModule.userService.stsAccessKeyInfo
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    LogUtil.print("===${it.data!!.bucketName}")
                    bucket = it.data!!.bucketName
                    endpoint = it.data!!.endpoint.let { e -> if ("://" in e) e else "https://$e" }
                    credentialProvider = OSSStsTokenCredentialProvider(OSSFederationToken(
                            it.data!!.accessKeyId,
                            it.data!!.accessKeySecret,
                            it.data!!.securityToken,
                            it.data!!.expiration
                    ))
                }, { init(1) })
    }

    /**
     * Same update as the delayed init, but it runs at once and does not retry. action runs only
     * after the fields are set, and the error goes to e. Both callbacks run on the io scheduler.
     */
    fun init(action: Action, e: Consumer<Throwable>) {
        RetrofitModule2.Singleton.retrofitModule.userService.stsAccessKeyInfo
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    LogUtil.print("===${it.data!!.bucketName}")
                    bucket = it.data!!.bucketName
                    endpoint = it.data!!.endpoint.let { e -> if ("://" in e) e else "https://$e" }
                    credentialProvider = OSSStsTokenCredentialProvider(OSSFederationToken(
                            it.data!!.accessKeyId,
                            it.data!!.accessKeySecret,
                            it.data!!.securityToken,
                            it.data!!.expiration
                    ))
                    action.run()
                }, { e.accept(it) })
    }

    /**
     * No client is cached, so each call reads whatever endpoint and credentialProvider hold at
     * that moment.
     */
    private fun ossClient(): OSSClient =
            OSSClient(PartnerApp.getApplication(), endpoint, credentialProvider)

    /**
     * Returns the same value as publicUrl for the same object name.
     */
    fun url(objectName: String): String =
            ossClient().presignPublicObjectURL(bucket, objectName)

    fun publicUrl(objectName: String): String =
            ossClient().presignPublicObjectURL(bucket, objectName)

    /**
     * Returns an empty string for a null or empty name and for any exception while signing, so
     * callers never see an exception from here.
     */
    fun privateUrl(objectName: String?): String {
        if (TextUtils.isEmpty(objectName)) {
            return ""
        }
        return try {
            ossClient().presignConstrainedObjectURL(bucket, objectName, 60L * 60L * 100L * 600L)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * A failure triggers an STS refresh with no-op callbacks and rethrows at once. The refresh is
     * not awaited, so an immediate retry may still use the old credentials.
     */
    fun uploadTask(objectName: String, path: String): PutObjectResult =
            try {
                ossClient().putObject(PutObjectRequest(bucket, objectName, path))
            } catch (e: Exception) {
                // 上传失败时刷新凭证后再抛出
                init(Action { }, Consumer<Throwable> { })
                throw e
            }

    /**
     * Emits one result, then completes. An exception from putObject reaches the subscriber as
     * onError.
     */
    fun uploadTaskObserver(objectName: String, path: String): Observable<PutObjectResult> =
            Observable.create(ObservableOnSubscribe<PutObjectResult> { e ->
                e.onNext(ossClient().putObject(PutObjectRequest(bucket, objectName, path)))
                // This is reached only if putObject returned; a thrown exception skips it.
                e.onComplete()
            })

    /**
     * Writes the bitmap to a temp file in the external cache at JPEG quality 100, then uploads it
     * synchronously. gContext and its externalCacheDir must be available.
     */
    fun uploadTask(objectName: String, bmp: Bitmap): PutObjectResult {
        val file = File.createTempFile("output", "jpg", gContext!!.externalCacheDir)

        val fos = FileOutputStream(file)
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.flush()
        fos.close()
        return ossClient().putObject(PutObjectRequest(bucket, objectName, file.absolutePath))
    }

    /**
     * Emits one result, then completes; an exception from putObject reaches the observer as
     * onError.
     */
    fun uploadTaskObservableSource(objectName: String, path: String) =
            ObservableSource<PutObjectResult> { e ->
                Observable.fromCallable { ossClient().putObject(PutObjectRequest(bucket, objectName, path)) }.subscribe(e)
            }

    /**
     * Submits the upload without blocking; the returned task reports the result through
     * completedCallback.
     */
    fun uploadTask(
            objectName: String,
            path: String,
            completedCallback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>
    ): OSSAsyncTask<PutObjectResult> {
        val put = PutObjectRequest(bucket, objectName, path)
        return ossClient().asyncPutObject(put, completedCallback)
    }

    fun uploadTask(
            objectName: String,
            path: String,
            progressCallback: OSSProgressCallback<PutObjectRequest>,
            completedCallback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>
    ): OSSAsyncTask<PutObjectResult> {
        val put = PutObjectRequest(bucket, objectName, path)
        // The progress callback must be attached to the request before submission to receive
        // progress.
        put.progressCallback = progressCallback
        return ossClient().asyncPutObject(put, completedCallback)
    }

    /**
     * Kotlin initializes this object on first access, which constructs the shared repository and
     * starts its refresh timer.
     */
    object Singleton {
        val ossRepository = OssRepository()
    }
}
