/*
 * Exposes order-feedback and exception-reporting requests from PartnerService2 as LiveData streams
 * of Resource values. Each method wraps a single service call in an anonymous NetworkResource
 * whose createCall override supplies the request. Query parameters are passed as MapBuilder maps,
 * and uploads are passed as model objects. A shared instance in Singleton uses RetrofitModule2's
 * userService.
 */
package cn.torrelin.partner.repository

import androidx.lifecycle.LiveData

import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.api.PartnerService2
import cn.torrelin.partner.http.RetrofitModule2
import cn.torrelin.partner.model.FeedbackContent
import cn.torrelin.partner.model.FeedbackException
import cn.torrelin.partner.model.OrderFeedbackEntity
import cn.torrelin.partner.model.PageVo
import cn.torrelin.partner.model.UploadExceptionContent
import cn.torrelin.partner.vo.Resource

class FeedbackRepository(private val appExecutors: AppExecutors, val partnerService: PartnerService2) {

    /**
     * Paging defaults to page 1 and size 20, so feedQueryList(null, null, code) asks for the first
     * 20 entries. key and type go into the map as given, under queryParam and listType, together
     * with page, size and storeCode.
     */
    fun feedQueryList(key: String?, type: String?, storeCode: String,
                      page: Long = 1, size: Long = 20) : LiveData<Resource<PageVo<OrderFeedbackEntity>>> {
        return object : NetworkResource<PageVo<OrderFeedbackEntity>>(appExecutors) {
            override fun createCall() = partnerService.queryOrderList(MapBuilder().put("queryParam",key)
                .put("listType",type).put("page",page).put("size",size).put("storeCode", storeCode).build())
        }.asLiveData()
    }

    /**
     * The detail comes back as Any, so callers must know what shape the server returns.
     */
    fun feedDetail(id: String): LiveData<Resource<Any>> {
        return object : NetworkResource<Any>(appExecutors) {
            override fun createCall() = partnerService.queryDetail(MapBuilder().put("id",id).build())
        }.asLiveData()
    }

    fun uploadFeedback(content:FeedbackContent): LiveData<Resource<Any>> {
        return object : NetworkResource<Any>(appExecutors) {
            override fun createCall() = partnerService.uploadFeedback(content)
        }.asLiveData()
    }

    fun relieveException(content:UploadExceptionContent): LiveData<Resource<Any>> {
        return object : NetworkResource<Any>(appExecutors) {
            override fun createCall() = partnerService.uploadExceptionFeedback(content)
        }.asLiveData()
    }

    fun queryException(): LiveData<Resource<List<FeedbackException>>> {
        return object : NetworkResource<List<FeedbackException>>(appExecutors) {
            override fun createCall() = partnerService.queryFeedbackException()
        }.asLiveData()
    }

    /**
     * Created once, on first access, by pairing the shared executors with RetrofitModule2's
     * service, a separate module from the RetrofitModule used by BankRepository.
     */
    object Singleton{
         val feedbackRepository:FeedbackRepository =
             FeedbackRepository(AppExecutors.Singleton.appExecutors, RetrofitModule2.Singleton.retrofitModule.userService)
    }
}
