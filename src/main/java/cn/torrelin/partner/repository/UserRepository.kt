/*
 * Wraps the calls of PartnerService into per-request resource objects and applies what their
 * replies mean for the local session. Each public method builds an anonymous NetworkResource,
 * NetworkBoundResource or RxJavaNetworkResource, fills its request body through MapBuilder, and
 * returns LiveData or an RxJava Observable of Resource. Replies that change the session are
 * written in saveCallResult into the shared UserCache singleton, the ACache store and the DBHelper
 * tables. The init configuration is kept as one JSON cache row named "init" with user id 0;
 * saveInitCache writes it and the four dropdown loaders read it back. User info is stored with the
 * current auth token as its key, so the token must already be in UserCache before autoLogin,
 * userInfo or autoLoginObserver persist anything.
 */
package cn.torrelin.partner.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import cn.i9i9.man.PageHitBuilder
import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.api.ApiResponse
import cn.torrelin.partner.api.PartnerService
import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.dao.CacheEntity
import cn.torrelin.partner.dao.DBHelper
import cn.torrelin.partner.dao.FilterEntity
import cn.torrelin.partner.dao.NoteEntity
import cn.torrelin.partner.dao.UserInfo
import cn.torrelin.partner.http.CommonInterceptor
import cn.torrelin.partner.http.RetrofitModule
import cn.torrelin.partner.model.Captcha
import cn.torrelin.partner.model.Depot
import cn.torrelin.partner.model.InitEntity
import cn.torrelin.partner.model.PageSizeVo
import cn.torrelin.partner.model.UpgradeEntity
import cn.torrelin.partner.model.UserLoginResult
import cn.torrelin.partner.util.ACache
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource

import com.biz.util.GsonUtil
import com.biz.util.Lists
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Serializable
import java.net.HttpURLConnection

/**
 * Holds no state besides the executors and the service; each method creates a fresh resource
 * object, so two calls to the same method make two separate requests.
 */
class UserRepository(private val appExecutors: AppExecutors,
                     internal val userService: PartnerService) {
    /**
     * Process-wide instance built from the shared AppExecutors and the userService of the shared
     * RetrofitModule; as a Kotlin object it is created on first access to Singleton.
     */
    object Singleton{
        val userRepository:UserRepository = UserRepository(AppExecutors.Singleton.appExecutors, RetrofitModule.Singleton.retrofitModule.userService)
    }

    /**
     * Sends phone, code and uuid under the keys phoneNum, code and uuid. No saveCallResult is
     * overridden, so this method stores nothing from the reply.
     */
    fun sendSms(phone:String,code:String,uuid:String): LiveData<Resource<String>> {
        return object: NetworkResource<String>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<String>>{
                return userService.sendSms(MapBuilder().put("phoneNum", phone)
                    .put("code", code).put("uuid", uuid).build())
            }
        }.asLiveData()
    }


    /**
     * 阅读推送消息
     */
    fun readPushMessage(id:String): LiveData<Resource<Boolean>> {
        return object: NetworkResource<Boolean>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Boolean>>{
                return userService.readPushMessage(MapBuilder().put("id", id).build())
            }
        }.asLiveData()
    }
    /**
     * 发送验证码
     */
    fun sendSms(): LiveData<Resource<String>> {
        return object: NetworkResource<String>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<String>>{
                return userService.sendSms()
            }
        }.asLiveData()
    }

    /**
     * 忘记手势密码
     */
    fun forgetGesturePwd(code:String): LiveData<Resource<String>> {
        return object: NetworkResource<String>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<String>>{
                return userService.forgetGesturePwd(MapBuilder().put("authCode", code).build())
            }

        }.asLiveData()
    }

    /**
     * Login the user.
     */
    fun login(phone: String,code:String,loginSystem:String): LiveData<Resource<UserLoginResult>> {
        return object : NetworkResource<UserLoginResult>(appExecutors) {
            /**
             * Order matters: the token is saved under the CommonInterceptor.Token key, and the
             * user info JSON is then saved with the token value itself as key. A later lookup of
             * the user info therefore needs the token first. The phone as typed is kept under
             * "mobile".
             */
            override fun saveCallResult(item: UserLoginResult) {
                UserCache.Singleton.userCache.result = item
                ACache.get(PartnerApp.getApplication()).put(CommonInterceptor.Token,item.authToken)
                ACache.get(PartnerApp.getApplication()).put(item.authToken,GsonUtil.toJson(item.userInfo))
                ACache.get(PartnerApp.getApplication()).put("mobile",phone)
                   // Company accounts get the client timeout changed through modify with
                   // RetrofitModule.Singleton.TIMEOUT converted to Int; other accounts keep the
                   // current timeout.
                   if(UserCache.Singleton.userCache.userInfo.isCompany){
                   RetrofitModule.Singleton.retrofitModule.modify(RetrofitModule.Singleton.TIMEOUT.toInt())
               }
                // Reports the login with the user id as a string and the mobile from the reply,
                // not the phone parameter.
                PageHitBuilder().login(item.userInfo.id.toString(), item.userInfo.mobile)
            }

            override fun createCall(): LiveData<ApiResponse<UserLoginResult>>{
                // The body carries loginSystem, phoneNum and authCode; the code parameter travels
                // under authCode.
                return userService.login(MapBuilder().put("loginSystem", loginSystem)
                    .put("phoneNum", phone).put("authCode", code).build())
            }
        }.asLiveData()
    }

    /**
     * Logout the user.
     */
    fun logoutObserver(): Observable<Resource<String>> {
        return object : RxJavaNetworkResource<String>() {
            /**
             * The reply body is nullable here and is ignored; only local session state is cleared.
             */
            override fun saveCallResult(item: String?) {
                // The token-keyed user info entry is removed while authToken still holds the old
                // value. If the reset below ran first, the removal would target the key "" and
                // leave the old entry behind.
                ACache.get(PartnerApp.getApplication()).remove(UserCache.Singleton.userCache.authToken)
                ACache.get(PartnerApp.getApplication()).remove(CommonInterceptor.Token)
                UserCache.Singleton.userCache.authToken = ""
                // A fresh UserInfo replaces the old one rather than null, so readers of userInfo
                // such as the isCompany check still get an object.
                UserCache.Singleton.userCache.userInfo = UserInfo()
                PageHitBuilder().logout()
            }

            override fun createCall(): Observable<ApiResponse<String>>{
                return userService.logoutObserver()
            }

        }.asObserver()
    }

    /**
     * Logout the user.
     */
    fun logout(): LiveData<Resource<String>> {
        // LiveData counterpart of logoutObserver; it clears the same entries in the same order.
        return object : NetworkResource<String>(appExecutors) {
            override fun saveCallResult(item: String) {
                ACache.get(PartnerApp.getApplication()).remove(UserCache.Singleton.userCache.authToken)
                ACache.get(PartnerApp.getApplication()).remove(CommonInterceptor.Token)
                UserCache.Singleton.userCache.authToken = ""
                UserCache.Singleton.userCache.userInfo = UserInfo()
                PageHitBuilder().logout()
            }

            override fun createCall(): LiveData<ApiResponse<String>>{
                return userService.logout()
            }

        }.asLiveData()
    }


    /**
     * 我的库（仓）list
     */
    fun myDepot(page: Long = 1L, rows: Long = 20L): LiveData<Resource<PageSizeVo<Depot>>> {
        // page defaults to 1 and rows to 20, both sent as Long under "page" and "rows".
        return object: NetworkResource<PageSizeVo<Depot>>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<PageSizeVo<Depot>>>{
                return userService.myDepot(MapBuilder().put("page", page)
                    .put("rows", rows).build())
            }

        }.asLiveData()
    }

    /**
     * 所有通知
     * rows	integer	否	记录数
     * page	integer	否	页码
     */
    fun notice(title:String? = null,page: Long? = 1L, size: Long? = 20L): LiveData<Resource<PageSizeVo<NoteEntity>>> {
        // title, page and size are all nullable and are passed to put as they are; size travels
        // under the key "rows".
        return object: NetworkResource<PageSizeVo<NoteEntity>>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<PageSizeVo<NoteEntity>>>{
                return userService.noticeList(MapBuilder().put("page", page)
                    .put("rows", size).put("title",title).build())
            }

        }.asLiveData()
    }

    /**
     * 所有通知
     * rows	integer	否	记录数
     * page	integer	否	页码
     */
    fun notice(page: Long? = 1L, size: Long = 100L): Observable<Resource<PageSizeVo<NoteEntity>>> {
        // Besides returning the page, this overload inserts its rows into the note table. A null
        // reply or an empty row list leaves the table untouched. A call with a single Long
        // argument, such as notice(1L), resolves to notice(id), which needs no default arguments,
        // so a page-only call here needs a named argument or an explicit size.
        return object: RxJavaNetworkResource<PageSizeVo<NoteEntity>>() {
            override fun saveCallResult(item: PageSizeVo<NoteEntity>?) {
                if(item != null && Lists.isNotEmpty(item.rows)){
                    DBHelper.getInstance().noteDao.insert(item.rows)
                }
            }

            /**
             * size defaults to 100 here, against 20 in the LiveData overload.
             */
            override fun createCall(): Observable<ApiResponse<PageSizeVo<NoteEntity>>> {
                return userService.noticeListObserver(MapBuilder().put("page", page)
                    .put("rows", size).build())
            }

        }.asObserver()
    }

    /**
     * 通知count
     */
    fun noticeCount(userId: Long): LiveData<Resource<Int>> {
        // Reads the count only from the local note table through queryCount(userId). shouldFetch
        // is false for any value and shouldPostFromDb is true, so what the table holds is what is
        // posted.
        return object: NetworkBoundResource<Int,Int>(appExecutors) {
            override fun saveCallResult(item: Int) {
            }

            override fun shouldFetch(data: Int?): Boolean = false

            override fun shouldPostFromDb(data:Int?): Boolean = true

            override fun loadFromDb(): LiveData<Int> {
                return DBHelper.getInstance().noteDao.queryCount(userId)
            }

            /**
             * Returns a holder with no value set and no request behind it.
             */
            override fun createCall(): MutableLiveData<ApiResponse<Int>> {
                return MutableLiveData()
            }

        }.asLiveData()
    }

    /**
     * 通知详情
     */
    fun notice(id: Long? = null): LiveData<Resource<NoteEntity>> {
        // id defaults to null and is sent under "id"; this is the detail lookup, unlike the list
        // overloads of notice.
        return object: NetworkResource<NoteEntity>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<NoteEntity>>{
                return userService.notice(MapBuilder().put("id", id).build())
            }

        }.asLiveData()
    }

    /**
     * 意见反馈
     */
    fun feedback(content: String): LiveData<Resource<String>> {
        // The text is sent under "content"; nothing is stored from the reply.
        return object: NetworkResource<String>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<String>>{
                return userService.feedback(MapBuilder().put("content", content).build())
            }

        }.asLiveData()
    }

    /**
     * 参考报价反馈
     */
    fun priceFeedback(treminalCodeIso: String?,treminalCode:String?,treminalName:String?,alcohol:String?,specification:String?,quote:String?,priceSource:String?): LiveData<Resource<String>> {
        // All seven values may be null and are sent under keys spelled exactly as the parameter
        // names, treminal included.
        return object: NetworkResource<String>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<String>>{
                return userService.priceFeedback(MapBuilder().put("treminalCodeIso", treminalCodeIso).put("treminalCode",treminalCode)
                    .put("treminalName",treminalName).put("alcohol",alcohol).put("specification",specification).put("quote",quote)
                    .put("priceSource",priceSource).build())
            }

        }.asLiveData()
    }


    /**
     * 手势开关
     */
    fun gestureSwitch(switcher:Int): LiveData<Resource<String>> {
        return object: NetworkResource<String>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<String>>{
                // The Int is sent unchanged under "gestureSwitch"; which values mean on or off is
                // not decided here.
                return userService.gestureSwitch(MapBuilder().put("gestureSwitch", switcher).build())
            }

        }.asLiveData()

    }

    /**
     *  重新创建手势密码
     */
    fun gestureSave(newgesturePwd:String): LiveData<Resource<String>> {
        return object: NetworkResource<String>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<String>>{
                // Uses the key "newgesturePwd", while gestureUpdate and gestureVerify send
                // "gesturePwd".
                return userService.gestureSave(MapBuilder().put("newgesturePwd",newgesturePwd).build())
            }

        }.asLiveData()

    }

    /**
     *  修改手势密码
     */
    fun gestureUpdate(gesturePwd:String): LiveData<Resource<String>> {
        return object: NetworkResource<String>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<String>>{
                return userService.gestureUpdate(MapBuilder().put("gesturePwd", gesturePwd).build())
            }

        }.asLiveData()
    }

    /**
     *  验证手势密码
     */
    fun gestureVerify(gesturePwd:String): LiveData<Resource<String>> {
        return object: NetworkResource<String>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<String>>{
                return userService.gestureVerify(MapBuilder().put("gesturePwd", gesturePwd).build())
            }

        }.asLiveData()
    }

    /**
     *  Init
     */
    fun init(): Observable<Resource<InitEntity>> {
        // Every reply refreshes the init cache. A null body makes saveInitCache fall back to the
        // bundled init_config.json, so the cache row is rewritten either way.
        return object: RxJavaNetworkResource<InitEntity>() {
            override fun saveCallResult(item: InitEntity?) {
                saveInitCache(item)
            }

            override fun createCall(): io.reactivex.Observable<ApiResponse<InitEntity>> {
                return userService.init()
            }

        }.asObserver()
    }

    /**
     * 自动登录
     */
    fun autoLogin(): LiveData<Resource<UserInfo>> {
        // Unlike login, no token is written: the user info is stored under whatever authToken
        // UserCache holds at that moment. It also applies the company timeout and reports the
        // login, as login does.
        return object: NetworkResource<UserInfo>(appExecutors) {
            override fun saveCallResult(item : UserInfo) {
                UserCache.Singleton.userCache.userInfo = item
                ACache.get(PartnerApp.getApplication()).put(UserCache.Singleton.userCache.authToken,GsonUtil.toJson(item))
                if(UserCache.Singleton.userCache.userInfo.isCompany) {
                    RetrofitModule.Singleton.retrofitModule.modify(RetrofitModule.Singleton.TIMEOUT.toInt())
                }
                PageHitBuilder().login(item.id.toString(),item.mobile)
            }

            override fun createCall(): LiveData<ApiResponse<UserInfo>>{
                return userService.autoLogin()
            }

        }.asLiveData()
    }

    /**
     * 用户信息
     */
    fun userInfo(): LiveData<Resource<UserInfo>> {
        // Same storage as autoLogin, without the timeout change or the login report.
        return object: NetworkResource<UserInfo>(appExecutors) {
            override fun saveCallResult(item : UserInfo) {
                UserCache.Singleton.userCache.userInfo = item
                ACache.get(PartnerApp.getApplication()).put(UserCache.Singleton.userCache.authToken,GsonUtil.toJson(item))
            }

            override fun createCall(): LiveData<ApiResponse<UserInfo>>{
                return userService.userInfo()
            }

        }.asLiveData()
    }

    /**
     * 版本检查
     */
    fun upgrade(): LiveData<Resource<UpgradeEntity>> {
        // Only returns the upgrade info; upgradeObservable also keeps it in UserCache.
        return object: NetworkResource<UpgradeEntity>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<UpgradeEntity>>{
                return userService.upgrade()
            }

        }.asLiveData()
    }

    /**
     * 版本检查
     */
    fun upgradeObservable(): Observable<Resource<UpgradeEntity>> {
        return object: RxJavaNetworkResource<UpgradeEntity>() {
            override fun saveCallResult(item : UpgradeEntity?) {
                // A null reply body also overwrites upgradeEntity with null.
                UserCache.Singleton.userCache.upgradeEntity = item
            }

            override fun createCall(): Observable<ApiResponse<UpgradeEntity>> {
                return userService.upgradeObservable()
            }

        }.asObserver()
    }


    /**
     * 自动登录
     */
    fun autoLoginObserver(): Observable<Resource<UserInfo>> {
        return object: RxJavaNetworkResource<UserInfo>() {
            /**
             * Stores nothing when the body is null. Unlike autoLogin it writes ACache before
             * UserCache and never changes the company timeout.
             */
            override fun saveCallResult(item : UserInfo?) {
                if(item != null) {
                    ACache.get(PartnerApp.getApplication()).put(UserCache.Singleton.userCache.authToken,GsonUtil.toJson(item))
                    UserCache.Singleton.userCache.userInfo = item
                    PageHitBuilder().login(item.id.toString(),item.mobile)
                }
            }

            override fun createCall(): Observable<ApiResponse<UserInfo>> {
                return userService.autoLoginObserver()
            }

        }.asObserver()
    }


    /**
     * 获取登录验证码
     */
    fun captcha(): LiveData<Resource<Captcha>> {
        return object: NetworkResource<Captcha>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Captcha>>{
                // loginCaptcha is read as a property of the service rather than called as a
                // method.
                return userService.loginCaptcha
            }

        }.asLiveData()
    }

    /**
     * 消息count
     */
    fun noticeCount(): LiveData<Resource<Map<String,Int>>> {
        // Unread counts come from the server as a map keyed by string. This is separate from
        // noticeCount(userId), which counts rows in the local note table.
        return object: NetworkResource<Map<String,Int>>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Map<String,Int>>>{
                return userService.noticeCount()
            }

        }.asLiveData()

    }


    /**
     * 渠道下拉
     */
    fun channel(): LiveData<Resource<List<FilterEntity>>> {
        return object : NetworkBoundResource<List<FilterEntity>, List<FilterEntity>>(appExecutors) {
            /**
             * Parses the whole cached init JSON and keeps only channelCombox. When the "init" row
             * is missing it posts null, which makes shouldFetch true. Values are posted, so they
             * arrive asynchronously rather than being set on return.
             */
            override fun loadFromDb(): LiveData<List<FilterEntity>> {
                val data = MutableLiveData<List<FilterEntity>>()
                val entity = DBHelper.getInstance().cacheDao.queryList(0L,"init")
                if(entity != null) {
                    data.postValue(GsonUtil.fromJson<InitEntity>(entity.json, InitEntity::class.java).channelCombox)
                }else{
                    data.postValue(null)
                }
                return data
            }

            /**
             * Fetches only when the cached list is null or empty. A non-empty cached list is never
             * refreshed through this method.
             */
            override fun shouldFetch(data: List<FilterEntity>?) = Lists.isEmpty(data)

            override fun createCall(): LiveData<ApiResponse<List<FilterEntity>>> {
                // Requests the full init config and turns it into a reply shaped for
                // channelCombox, so the base class sees a list reply.
                val liveData: MediatorLiveData<ApiResponse<List<FilterEntity>>> = MediatorLiveData<ApiResponse<List<FilterEntity>>>()
                val source = userService.initLiveData()
                liveData.addSource(source,
                    object: Observer<ApiResponse<InitEntity>> {
                        override fun onChanged(response: ApiResponse<InitEntity>?) {
                            // A reply with no response or no data emits nothing on liveData; the
                            // source is still removed below.
                            if(response != null && response.data != null){
                                // Caches the whole config, so the other dropdown loaders can later
                                // read their lists from the same row without a request.
                                saveInitCache(response.data!!)
                                val apiResponse = ApiResponse<List<FilterEntity>>()
                                // The new reply is marked HTTP 200 and carries the original code
                                // and msg; only data is narrowed to the channel list.
                                apiResponse.httpStatus = HttpURLConnection.HTTP_OK
                                apiResponse.code = response.code
                                apiResponse.msg = response.msg
                                apiResponse.data = response.data!!.channelCombox
                                liveData.setValue(apiResponse)
                            }
                            // Detaching after the first reply means later emissions of
                            // initLiveData are ignored and the observer is not kept.
                            liveData.removeSource(source)
                        }

                    })
                return liveData
            }

            /**
             * Left empty because createCall has already cached the full config through
             * saveInitCache.
             */
            override fun saveCallResult(item: List<FilterEntity>) {
            }

        }.asLiveData()
    }

    /**
     * 类型
     */
    fun type(): LiveData<Resource<List<FilterEntity>>> {
        return object : NetworkBoundResource<List<FilterEntity>, List<FilterEntity>>(appExecutors) {
            /**
             * Same pattern as channel, reading commodityclassCombox from the cached init row.
             */
            override fun loadFromDb(): LiveData<List<FilterEntity>> {
                val data = MutableLiveData<List<FilterEntity>>()
                val entity = DBHelper.getInstance().cacheDao.queryList(0L,"init")
                if(entity != null) {
                    data.postValue(GsonUtil.fromJson<InitEntity>(entity.json, InitEntity::class.java).commodityclassCombox)
                }else{
                    data.postValue(null)
                }
                return data
            }

            override fun shouldFetch(data: List<FilterEntity>?) = Lists.isEmpty(data)

            /**
             * Same adapter as in channel: one init request, cached whole, with
             * commodityclassCombox as the reply data.
             */
            override fun createCall(): LiveData<ApiResponse<List<FilterEntity>>> {
                val liveData: MediatorLiveData<ApiResponse<List<FilterEntity>>> = MediatorLiveData<ApiResponse<List<FilterEntity>>>()
                val source = userService.initLiveData()
                liveData.addSource(source,
                    object: Observer<ApiResponse<InitEntity>> {
                        override fun onChanged(response: ApiResponse<InitEntity>?) {
                            if(response != null && response.data != null){
                                saveInitCache(response.data)
                                val apiResponse = ApiResponse<List<FilterEntity>>()
                                apiResponse.httpStatus = HttpURLConnection.HTTP_OK
                                apiResponse.code = response.code
                                apiResponse.msg = response.msg
                                apiResponse.data = response.data!!.commodityclassCombox
                                liveData.setValue(apiResponse)
                            }
                            liveData.removeSource(source)
                        }

                    })
                return liveData
            }

            override fun saveCallResult(item: List<FilterEntity>) {
            }

        }.asLiveData()
    }

    /**
     * 属性
     */
    fun attr(): LiveData<Resource<List<FilterEntity>>> {
        return object : NetworkBoundResource<List<FilterEntity>, List<FilterEntity>>(appExecutors) {
            /**
             * Same pattern as channel, reading commodityAttrCombox from the cached init row.
             */
            override fun loadFromDb(): LiveData<List<FilterEntity>> {
                val data = MutableLiveData<List<FilterEntity>>()
                val entity = DBHelper.getInstance().cacheDao.queryList(0L,"init")
                if(entity != null) {
                    data.postValue(GsonUtil.fromJson<InitEntity>(entity.json, InitEntity::class.java).commodityAttrCombox)
                }else{
                    data.postValue(null)
                }
                return data
            }

            override fun shouldFetch(data: List<FilterEntity>?) = Lists.isEmpty(data)

            override fun createCall(): LiveData<ApiResponse<List<FilterEntity>>> {
                val liveData: MediatorLiveData<ApiResponse<List<FilterEntity>>> =  MediatorLiveData<ApiResponse<List<FilterEntity>>>()
                val source = userService.initLiveData()
                liveData.addSource(source,
                    object: Observer<ApiResponse<InitEntity>> {
                        override fun onChanged(response: ApiResponse<InitEntity>?) {
                            if(response != null && response.data != null){
                                saveInitCache(response.data)
                                val apiResponse = ApiResponse<List<FilterEntity>>()
                                apiResponse.httpStatus = HttpURLConnection.HTTP_OK
                                apiResponse.code = response.code
                                apiResponse.msg = response.msg
                                apiResponse.data = response.data!!.commodityAttrCombox
                                // Uses postValue where channel and type use setValue, so this
                                // reply reaches observers on a later main-thread pass instead of
                                // at once.
                                liveData.postValue(apiResponse)
                            }
                            liveData.removeSource(source)
                        }

                    })
                return liveData
            }

            override fun saveCallResult(item: List<FilterEntity>) {
            }

        }.asLiveData()
    }

    /**
     * 所有系统info
     */
    fun systemInfo(): LiveData<Resource<List<FilterEntity>>> {
        return object : NetworkBoundResource<List<FilterEntity>, List<FilterEntity>>(appExecutors) {
            /**
             * Same pattern as channel, reading systemconfigCombox from the cached init row.
             */
            override fun loadFromDb(): LiveData<List<FilterEntity>> {
                val data = MutableLiveData<List<FilterEntity>>()
                val entity = DBHelper.getInstance().cacheDao.queryList(0L,"init")
                if(entity != null) {
                    data.postValue(GsonUtil.fromJson<InitEntity>(entity.json, InitEntity::class.java).systemconfigCombox)
                }else{
                    data.postValue(null)
                }
                return data
            }

            override fun shouldFetch(data: List<FilterEntity>?) = Lists.isEmpty(data)

            override fun createCall(): LiveData<ApiResponse<List<FilterEntity>>> {
                val liveData = MediatorLiveData<ApiResponse<List<FilterEntity>>>()
                val source:LiveData<ApiResponse<InitEntity>> = userService.initLiveData()
                liveData.addSource(source, object:Observer<ApiResponse<InitEntity>>{
                    override fun onChanged(response: ApiResponse<InitEntity>?) {
                        // The source is detached first, so only the first reply of initLiveData is used;
                        // like the other loaders, a reply without data gives no value.
                        liveData.removeSource(source)
                        if (response?.data == null) return
                        saveInitCache(response.data)
                        // Narrowed reply with systemconfigCombox as its data and the original code
                        // and msg.
                        val apiResponse = ApiResponse<List<FilterEntity>>()
                        apiResponse.code = response.code
                        apiResponse.msg = response.msg
                        apiResponse.data = response.data!!.systemconfigCombox
                        liveData.postValue(apiResponse)
                    }
                })
                return liveData
            }

            override fun saveCallResult(item: List<FilterEntity>) {}

        }.asLiveData()
    }

    /**
     * 缓存初始化配置，result为空时使用assets中的默认配置
     */
    fun saveInitCache(result: InitEntity?) {
        // Runs on the disk executor, so it returns before anything is written; callers cannot
        // assume the cache is ready when this returns.
        appExecutors.diskIO().execute(object:Runnable{
            override fun run() {
                // With a null result the bundled asset is parsed as ApiResponse of InitEntity and
                // its data is taken with !!; a result that is present is used as is and the asset
                // is not read.
                val data = result?: GsonUtil.fromJson<ApiResponse<InitEntity>>(getJson("init_config.json",PartnerApp.getApplication()),
                        object : TypeToken<ApiResponse<InitEntity>>() {}.type).data!!

                // The row named init is deleted and then looked up again; if nothing comes back a
                // new CacheEntity is used. Either way name, json and userId 0 are set below to
                // match queryList(0L, "init") in the loaders.
                DBHelper.getInstance().cacheDao.delete("init")
                val entity = DBHelper.getInstance().cacheDao.queryList(0L, "init") ?: CacheEntity()

                UserCache.Singleton.userCache.openBank = data.openBank
                // A null serviceTel becomes "", so UserCache.tel and the ACache "tel" entry always
                // hold a non-null string.
                val tel = if (data.serviceTel == null) "" else data.serviceTel
                UserCache.Singleton.userCache.tel = tel

                entity.name = "init"
                entity.json = GsonUtil.toJson(data)
                entity.userId = 0L

                // openBank is cast to Serializable to select the ACache.put overload that stores
                // objects.
                ACache.get(PartnerApp.getApplication()).put("openBank", data.openBank as Serializable)
                ACache.get(PartnerApp.getApplication()).put("tel",tel)

                // The row is inserted last, after the UserCache and ACache values, so a loader
                // that finds it also sees the matching openBank and tel.
                DBHelper.getInstance().cacheDao.insert(entity)
            }

        })

    }

    /**
     * Reads a file from the app assets as one string and joins its lines with no separator. For
     * example, the lines "{", "\"a\":1" and "}" give {"a":1}. JSON survives this as long as no
     * string value spans two lines.
     */
    fun getJson(fileName: String, context: Context): String {
        //将json数据变成字符串
        val stringBuilder = StringBuilder()
        try {
            //获取assets资源管理器
            val assetManager = context.assets
            //通过管理器打开文件并读取
            val bf = BufferedReader(InputStreamReader(
                    assetManager.open(fileName)))
            var line: String?= null
            line = bf.readLine()
            while (line != null){
                stringBuilder.append(line)
                line = bf.readLine()
            }
        } catch (e: Exception) {
            // Any exception is only printed, and the text read so far is returned, which can be
            // empty.
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }


}
