/*
 * Sends feedback text through the shared user repository: setContent stores the text in a private
 * LiveData, and feedback turns each stored value into the repository's feedback request.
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

class FeedbackViewModel(application: Application) :
    BaseViewModel(application) {
    val userRepository = UserRepository.Singleton.userRepository
    private val _get by lazy {
        MutableLiveData<String>()
    }

    val feedback: LiveData<Resource<String>> = Transformations.switchMap(_get) {
        when (it) {
            // A null value maps to an absent source, so no repository call is made for it.
            null -> AbsentLiveData.create<Resource<String>>()
            else -> userRepository.feedback(it)
        }
    }

    fun setContent(content: String) {
        // setValue must be called on the main thread, and switchMap only runs the request while
        // feedback has an active observer.
        _get.setValue(content)
    }
}
