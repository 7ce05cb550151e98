/*
 * Exposes partner onboarding requests as observable results: each public method wraps one
 * PartnerService call in an anonymous NetworkResource subclass, whose createCall override supplies
 * the request, and returns that resource's asLiveData() stream of Resource values. The methods
 * keep no mutable state of their own, and nothing here requires calling them in a set order. They
 * share only the executors and service given to the constructor. A process-wide instance is kept
 * by the nested Singleton object.
 */
package cn.torrelin.partner.repository

import androidx.lifecycle.LiveData

import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.api.PartnerService
import cn.torrelin.partner.http.RetrofitModule
import cn.torrelin.partner.model.ContactInfo
import cn.torrelin.partner.model.EnterpriseInfo
import cn.torrelin.partner.model.EnterpriseOpenInfo
import cn.torrelin.partner.model.ImageInfo
import cn.torrelin.partner.model.OssEntity
import cn.torrelin.partner.model.ReviewInfo
import cn.torrelin.partner.model.StepInfo
import cn.torrelin.partner.vo.Resource

/**
 * appExecutors is handed to every NetworkResource built here, while partnerService is public, so
 * callers can also reach the service directly.
 */
class BankRepository(private val appExecutors: AppExecutors, val partnerService: PartnerService) {

    fun contact(info: ContactInfo): LiveData<Resource<String>> {
        return object : NetworkResource<String>(appExecutors) {
            override fun createCall() = partnerService.contactInfo(info)
        }.asLiveData()
    }

    fun enterpriseBaseInfo(info: EnterpriseInfo): LiveData<Resource<String>> {
        return object : NetworkResource<String>(appExecutors) {
            override fun createCall() = partnerService.enterpriseBaseInfo(info)
        }.asLiveData()
    }

    fun enterpriseOpenInfo(info: EnterpriseOpenInfo): LiveData<Resource<String>> {
        return object : NetworkResource<String>(appExecutors) {
            override fun createCall() = partnerService.enterpriseBaseInfo(info)
        }.asLiveData()
    }
    /**
     * The call object comes from the service's ossToken property, which is read each time
     * createCall runs rather than once per repository.
     */
    fun getOssToken(): LiveData<Resource<OssEntity>> {
        return object : NetworkResource<OssEntity>(appExecutors) {
            override fun createCall() = partnerService.ossToken
        }.asLiveData()
    }


    fun uploadCardImage(info:ImageInfo): LiveData<Resource<String>> {
        return object : NetworkResource<String>(appExecutors) {
            override fun createCall() = partnerService.idCard(info)
        }.asLiveData()
    }

    fun uploadEnterpriseImage(info: ImageInfo): LiveData<Resource<String>> {
        return object : NetworkResource<String>(appExecutors) {
            override fun createCall() = partnerService.enterpriseCard(info)
        }.asLiveData()
    }

    /**
     * The captcha is sent in a one-entry map under the key "captcha", built with MapBuilder;
     * settlementInfo below builds its map the same way under "storeCode".
     */
    fun getVerificationCode(captcha: String): LiveData<Resource<String>> {
        return object : NetworkResource<String>(appExecutors) {
            override fun createCall() = partnerService.getVerificationCode(MapBuilder().put("captcha", captcha).build())
        }.asLiveData()
    }

    fun settlementInfo(storeCode: String): LiveData<Resource<List<StepInfo>>> {
        return object : NetworkResource<List<StepInfo>>(appExecutors) {
            override fun createCall() = partnerService.settlementInfo(MapBuilder().put("storeCode", storeCode).build())
        }.asLiveData()
    }

    fun reviewInfo(info: ReviewInfo): LiveData<Resource<String>> {
        return object : NetworkResource<String>(appExecutors) {
            override fun createCall() = partnerService.submitReview(info)
        }.asLiveData()
    }



    /**
     * Kotlin initializes this object on first access, so Singleton.bankRepository is created once
     * from the shared AppExecutors and RetrofitModule's userService, and every caller shares that
     * one repository.
     */
    object Singleton{
         val bankRepository:BankRepository =
             BankRepository(AppExecutors.Singleton.appExecutors, RetrofitModule.Singleton.retrofitModule.userService)
    }
}
