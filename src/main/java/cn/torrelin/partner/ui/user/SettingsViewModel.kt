/*
 * Turns each logout() call into a repository logout request and exposes the result as LiveData for
 * the settings screen.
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

class SettingsViewModel(application: Application) : BaseViewModel(application) {
    private val _logout: MutableLiveData<String> = MutableLiveData()
    val userRepository = UserRepository.Singleton.userRepository
    /**
     * A null trigger maps to AbsentLiveData. logout() always sets a non-null value, so each call
     * starts a new repository request.
     */
    val logout: LiveData<Resource<String>> = Transformations.switchMap(_logout) { isLogin ->
        if (isLogin == null) AbsentLiveData.create() else userRepository.logout()
    }

    fun logout() {
        _logout.value = ""
    }
}
