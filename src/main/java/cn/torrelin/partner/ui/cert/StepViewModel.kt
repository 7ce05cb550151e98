/*
 * Holds the state shared by the certification steps. Each input MutableLiveData is turned by
 * Transformations.switchMap into a repository request, and fragments observe the Resource results.
 * Setting a new input drops the previous request's LiveData and switches to the new one. A null
 * input yields an empty AbsentLiveData instead of a call. stepLiveData carries the name of the
 * next step, so fragments sharing this model can move the flow forward. The OSS token request is
 * primed in init.
 */
package cn.torrelin.partner.ui.cert

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.torrelin.partner.http.RetrofitModule
import cn.torrelin.partner.model.ContactInfo
import cn.torrelin.partner.model.EnterpriseInfo
import cn.torrelin.partner.model.EnterpriseOpenInfo
import cn.torrelin.partner.model.ImageInfo
import cn.torrelin.partner.model.OssEntity
import cn.torrelin.partner.model.ReviewInfo
import cn.torrelin.partner.repository.BankRepository
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class StepViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Full captcha URL built by appending a relative path to the Retrofit base URL. Retrofit
     * requires that base to end in a slash, so the join needs no separator.
     */
    val getCaptcha: String=RetrofitModule.Singleton.retrofitModule.retrofit.baseUrl().toString()+"app/bank/qualificationUpload/getCaptcha"

    val bankRepository: BankRepository = BankRepository.Singleton.bankRepository

    /**
     * Receives step names such as "cert" and "verify" from the upload fragments.
     */
    val stepLiveData=MutableLiveData<String>()

    val contactInfo=MutableLiveData<ContactInfo>()
    /**
     * switchMap only runs this lambda while the result has an active observer, so posting
     * contactInfo starts no request until something observes contactInfoLiveData.
     */
    val contactInfoLiveData=Transformations.switchMap<ContactInfo, Resource<String>>(contactInfo, Function {
        if(it==null)AbsentLiveData.create()else bankRepository.contact(it)
    })


    val enterpriseInfo=MutableLiveData<EnterpriseInfo>()
    val enterpriseInfoLiveData=Transformations.switchMap<EnterpriseInfo, Resource<String>>(enterpriseInfo, Function {
        if(it==null)AbsentLiveData.create()else bankRepository.enterpriseBaseInfo(it)
    })


    val enterpriseOpenInfo=MutableLiveData<EnterpriseOpenInfo>()
    val enterpriseOpenInfoLiveData=Transformations.switchMap(enterpriseOpenInfo, Function {
        if(it==null) AbsentLiveData.create() else bankRepository.enterpriseOpenInfo(it)
    })

    var getOssToken=MutableLiveData<String>()
    val getOssTokenLiveData=Transformations.switchMap<String,Resource<OssEntity>>(getOssToken, Function {
        // The posted string is ignored: any non-null value, including the empty one from init,
        // triggers a token fetch.
        if(it==null)AbsentLiveData.create()else bankRepository.getOssToken()
    })


    val uploadIdInfo=MutableLiveData<ImageInfo>()
    val uploadIdInfoLiveData=Transformations.switchMap(uploadIdInfo, Function {
        if(it==null)AbsentLiveData.create()else bankRepository.uploadCardImage(it)
    })

    val uploadEnterpriseInfo=MutableLiveData<ImageInfo>()
    val uploadEnterpriseInfoLiveData=Transformations.switchMap(uploadEnterpriseInfo, Function {
        if(it==null)AbsentLiveData.create()else bankRepository.uploadEnterpriseImage(it)
    })

    val getVerificationCode=MutableLiveData<String>()
    val getVerificationCodeLiveData=Transformations.switchMap(getVerificationCode, Function {
        if(it==null)AbsentLiveData.create()else bankRepository.getVerificationCode(it)
    })

    val reviewInfo=MutableLiveData<ReviewInfo>()
    val reviewInfoLiveData=Transformations.switchMap(reviewInfo, Function {
        if(it==null)AbsentLiveData.create() else bankRepository.reviewInfo(it)
    })

    val settlementInfo=MutableLiveData<String>()
    val settlementInfoLiveData=Transformations.switchMap(settlementInfo, Function {
        if(it==null)AbsentLiveData.create() else bankRepository.settlementInfo(it)
    })


    init {
        // postValue is applied later on the main thread, so the token fetch starts once that value
        // lands and getOssTokenLiveData is observed.
        getOssToken.postValue("")
    }


}
