/*
 * Turns one price-report submission into a UserRepository.priceFeedback request. set() packs the
 * seven values into a Feedback and posts it to _get, and feedback maps each posted Feedback to the
 * LiveData returned by the repository call.
 */
package cn.torrelin.partner.ui.user

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.repository.UserRepository
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class FeedbackMoreViewModel(application: Application) : BaseViewModel(application) {
    val userRepository = UserRepository.Singleton.userRepository
    private val _get = MutableLiveData<Feedback>()


    fun set(
        treminalCodeIso: String?,
        treminalCode: String?,
        treminalName: String?,
        alcohol: String?,
        specification: String?,
        quote: String?,
        priceSource: String?
    ) {
        // Assigning value has to happen on the main thread, and FeedbackMoreFragment calls set()
        // from its click listener, which runs there.
        _get.value =
            Feedback(treminalCodeIso, treminalCode, treminalName, alcohol, specification, quote,priceSource)
    }

    /**
     * Each set() starts a fresh priceFeedback request, and switchMap stops forwarding results from the
     * previous one.
     */
    val feedback: LiveData<Resource<String>> = Transformations.switchMap(_get) {
        // A null Feedback produces AbsentLiveData.create() instead of a repository call.
        if (it == null) {
            AbsentLiveData.create()
        } else {
            userRepository.priceFeedback(it.treminalCodeIso,it.treminalCode,it.treminalName,it.alcohol,it.specification,it.quote,it.priceSource)
        }
    }

    /**
     * Holds one submission's fields so that the single _get trigger can carry all seven; quote is
     * the cents string built by FeedbackMoreFragment.
     */
    private class Feedback(
        val treminalCodeIso: String?,
        val treminalCode: String?,
        val treminalName: String?,
        val alcohol: String?,
        val specification: String?,
        val quote: String?,
        val priceSource: String?
    )
}
