/*
 * Turns UI calls into LiveData-driven feedback requests. Most public methods set a private
 * MutableLiveData trigger, and a matching switchMap turns each new value into a FeedbackRepository
 * call whose Resource result reaches observers. The list queries share the key, type, storeCode
 * and page fields: set and refresh() reset page to 1 before firing data, while setMore increments
 * it before firing dataMore. Media uploads skip LiveData and go through submitRequest with an
 * Observable that pushes each file to OSS, then hands back the FeedbackContent with the uploaded
 * names attached.
 */
package cn.torrelin.partner.ui.feedback

import android.app.Application
import android.media.ThumbnailUtils
import android.provider.MediaStore

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.dao.UserInfo
import cn.torrelin.partner.model.FeedbackContent
import cn.torrelin.partner.model.FeedbackException
import cn.torrelin.partner.model.OrderFeedbackEntity
import cn.torrelin.partner.model.PageVo
import cn.torrelin.partner.model.UploadContent
import cn.torrelin.partner.model.UploadExceptionContent
import cn.torrelin.partner.repository.FeedbackRepository
import cn.torrelin.partner.repository.OssRepository
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData
import com.biz.util.Lists
import com.biz.util.Utils

import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class FeedbackViewModel(application: Application) : BaseViewModel(application) {

    private val feedbackRepository: FeedbackRepository = FeedbackRepository.Singleton.feedbackRepository
    private val ossRepository: OssRepository = OssRepository.Singleton.ossRepository

    /**
     * Last search text given to set; every list query reads it, not the trigger value.
     */
    private var key = ""
    var type: String = "WAIT_UPLOADED"
    var storeCode = ""
    /**
     * One-based page number shared by data and dataMore; only set, refresh() and setMore change
     * it.
     */
    private var page = 1L

    private val _upload = MutableLiveData<FeedbackContent?>()
    private val _detail = MutableLiveData<String?>()
    private val _refresh = MutableLiveData<String?>()
    private val _filter = MutableLiveData<String?>()
    private val _filterMore = MutableLiveData<String?>()
    private val _uploadException = MutableLiveData<UploadExceptionContent>() //缓解异常
    val delete = MutableLiveData<String>()
    private val _queryException = MutableLiveData<Any?>() //查询异常反馈

    /**
     * A null trigger maps to AbsentLiveData, so no request is made; setting a new value switches
     * to a fresh repository LiveData.
     */
    val upload: LiveData<Resource<Any>> = Transformations.switchMap(_upload) { content: FeedbackContent? ->
        if (content == null) AbsentLiveData.create() else feedbackRepository.uploadFeedback(
            content
        )
    }

    val detail: LiveData<Resource<Any>> = Transformations.switchMap(_detail) { id: String? ->
        if (id == null) AbsentLiveData.create() else feedbackRepository.feedDetail(id)
    }

    /**
     * Calls the same feedDetail as detail, but through its own trigger, so its observers are
     * separate from detail's.
     */
    val refresh: LiveData<Resource<Any>> = Transformations.switchMap(_refresh) { id: String? ->
        if (id == null) AbsentLiveData.create() else feedbackRepository.feedDetail(id)
    }

    val data: LiveData<Resource<PageVo<OrderFeedbackEntity>>> = Transformations.switchMap(_filter) { s: String? ->
            if (s == null) {
                AbsentLiveData.create()
            }
            else {
                // Fields are read when the trigger fires, so a later set or setMore changes what
                // the next query sends.
                feedbackRepository.feedQueryList(key, type, storeCode, page = page)
            }
        }

    val dataMore: LiveData<Resource<PageVo<OrderFeedbackEntity>>> = Transformations.switchMap(_filterMore) { s: String? ->
            if (s == null) {
                AbsentLiveData.create()
            }
            else {
                // By the time this runs, setMore has already advanced page, e.g. from 1 to 2.
                feedbackRepository.feedQueryList(key, type, storeCode, page = page)
            }
        }

    val uploadExceptionLiveData: LiveData<Resource<Any>> = Transformations.switchMap(_uploadException) {
        feedbackRepository.relieveException(it)
    }

    /**
     * The trigger value is ignored; every posted value re-runs queryException.
     */
    val queryException: LiveData<Resource<List<FeedbackException>>> = Transformations.switchMap(_queryException) { _ ->
        feedbackRepository.queryException()
    }

    fun upload(content: FeedbackContent) {
        this._upload.value = content
    }

    fun detail(id: String) {
        this._detail.value = id
    }

    fun refresh(id: String) {
        this._refresh.value = id
    }

    fun set(key: String) {
        this.key = key
        page = 1L
        _filter.value = key
    }

    fun refresh() {
        page = 1L
        // Reassigning the current value still notifies the switchMap and re-runs the query; if set
        // was never called, the value is null and nothing is loaded.
        _filter.value = _filter.value //手动刷新
    }

    fun setMore() {
        ++page
        // Reuses the current filter as the trigger; if it is null no request runs, though page has
        // still been incremented.
        _filterMore.value = _filter.value
    }

    fun queryEx() {
        // postValue lets this be called off the main thread.
        _queryException.postValue("")
    }

    /**
     * 解除异常上传状态
     */
    fun uploadException(ex: UploadExceptionContent) {
        // The user's name and id are written into ex before triggering, so the request carries
        // them.
        val userInfo: UserInfo = UserCache.Singleton.userCache.userInfo
        ex.userName = userInfo.userName
        ex.userId = userInfo.id.toString()
        _uploadException.value = ex
    }

    fun uploadImage(path: String) {
        // The same path serves as both the OSS object name and the local file; all callbacks are
        // empty.
        submitRequest(ossRepository.uploadTaskObserver(path, path), {}, {}, {})
    }

    /**
     * OSS图片上传
     */
    fun uploadImage(
        list: List<UploadContent>,
        content: FeedbackContent,
        onNext: Consumer<FeedbackContent>,
        onError: Consumer<Throwable>,
        onComplete: Action
    ) {
        // Each item is tried once; on any exception it is retried once after one second, but only
        // if the network is connected. A failed retry throws out of the emitter and reaches
        // onError. If the network is down, the first failure reaches onError.
        submitRequest(Observable.create<List<UploadContent>> { emitter ->

            val results = Lists.newArrayList<UploadContent>()
            for (uploadContent in list) {

                // Object name is the file name after the last slash, e.g. "/sdcard/a/b.mp4" gives
                // "b.mp4".
                val name = getNameFromUrl(uploadContent.path)

                var type = "PHOTO"
                var imgName = ""
                try {
                    if (uploadContent.type == "VIDEO") {
                        // For a video, a first-frame thumbnail is uploaded as "thumb_" plus the
                        // current milliseconds plus ".jpg" before the video itself; type becomes
                        // VIDEO only after that thumbnail upload returns.
                        val bitmap = ThumbnailUtils.createVideoThumbnail(uploadContent.path, MediaStore.Video.Thumbnails.MINI_KIND)
                        //截取第一帧作为视频的首页
                        imgName = ("thumb_" + System.currentTimeMillis() + ".jpg")
                        ossRepository.uploadTask(imgName, bitmap)
                        type = "VIDEO"
                    }

                    ossRepository.uploadTask(name, uploadContent.path)

                    results.add(UploadContent(name, type, imgName))

                    // Success skips the retry block below.
                    continue
                } catch (e: Exception) {
                    // Offline: the exception propagates and the whole batch fails.
                    if (!Utils.isNetworkConnected(getApplication<Application>())) throw e
                }

                // 上传失败且网络可用时重试一次
                if (Utils.isNetworkConnected(getApplication<Application>())) {
                    // Blocks whichever thread runs the Observable.
                    Thread.sleep(1000)

                    if (uploadContent.type == "VIDEO") {
                        val bitmap = ThumbnailUtils.createVideoThumbnail(uploadContent.path, MediaStore.Video.Thumbnails.MINI_KIND)
                        //截取第一帧作为视频的首页
                        imgName = ("thumb_" + System.currentTimeMillis() + ".jpg")
                        ossRepository.uploadTask(imgName, bitmap)
                        type = "VIDEO"
                    }
                    ossRepository.uploadTask(name, uploadContent.path)

                    results.add(UploadContent(name, type, imgName))
                }
            }

            // 抛给下一层
            emitter.onNext(results)
        }.map { uploadContents ->
            content.content = uploadContents
            // Mutates and returns the caller's own content object.
            content
        }, onNext, onError, onComplete)
    }

    /**
     * Without a slash the input is returned unchanged; a trailing slash yields an empty string.
     */
    fun getNameFromUrl(url: String): String {
        var netUrl = url
        if (netUrl.contains("/")) {
            netUrl = netUrl.substring(netUrl.lastIndexOf("/") + 1)
        }

        return netUrl
    }
}
