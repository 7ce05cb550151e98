/*
 * Holds the gesture-password requests. Each public setter writes a value into its own private
 * MutableLiveData, and the matching switchMap property turns that value into a repository call
 * whose Resource the screens observe. Gesture paths are offset and MD5-hashed before they reach
 * the repository, and the switch state is sent as 1 for on and 2 for off.
 */
package cn.torrelin.partner.ui.user

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.torrelin.partner.dao.UserInfo
import cn.torrelin.partner.repository.UserRepository
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData
import com.biz.util.MD5
import com.biz.util.Utils

class GestureViewModel(application: Application) :
    BaseViewModel(application) {
    val userRepository = UserRepository.Singleton.userRepository
    private val _verify by lazy {
        MutableLiveData<String>()
    }
    private val _update by lazy {
        MutableLiveData<String>()
    }
    private val _save by lazy {
        MutableLiveData<String>()
    }
    private val _gesture by lazy {
        MutableLiveData<Int>()
    }

    val gesture: LiveData<Resource<String>> = Transformations.switchMap(_gesture) {
        when (it) {
            null -> AbsentLiveData.create<Resource<String>>()
            else -> userRepository.gestureSwitch(it)
        }
    }

    /**
     * Returns the last hashed gesture passed to save, or null before save has run.
     */
    val pwd: String?
        get() {
            return _save.value
        }

    fun gesture(s: Boolean) {
        _gesture.value = if (s) 1 else 2
    }

    /**
     * Adds 100 to the number Utils.getLong reads from the path, so if that number is 1234 the
     * result is "1334".
     */
    fun offsetPath(s: String): String {
        return (Utils.getLong(s) + 100).toString()
    }

    /**
     * save, verify and update all apply the same offset and MD5, so the same path always yields
     * the same hash when it is stored and when it is checked later.
     */
    fun save(s: String) {
        _save.value = MD5.toMD5(offsetPath(s))
    }

    val gestureSave: LiveData<Resource<String>> = Transformations.switchMap(_save) {
        when (it) {
            null -> AbsentLiveData.create<Resource<String>>()
            else -> userRepository.gestureSave(it)
        }
    }

    fun verify(s: String) {
        _verify.value = MD5.toMD5(offsetPath(s))
    }

    val gestureVerify: LiveData<Resource<String>> = Transformations.switchMap(_verify) {
        when (it) {
            null -> AbsentLiveData.create<Resource<String>>()
            else -> userRepository.gestureVerify(it)
        }
    }

    fun update(s: String) {
        _update.value = MD5.toMD5(offsetPath(s))
    }

    val gestureVerifyUpdate: LiveData<Resource<String>> = Transformations.switchMap(_update) {
        when (it) {
            null -> AbsentLiveData.create<Resource<String>>()
            else -> userRepository.gestureUpdate(it)
        }
    }

    private val _autoLogin by lazy {
        MutableLiveData<String>()
    }

    fun autoLogin() {
        // The empty string serves only as a trigger, since any non-null value makes autoLogin
        // start a repository request.
        _autoLogin.setValue("")
    }

    val autoLogin: LiveData<Resource<UserInfo>> = Transformations.switchMap(_autoLogin) {
        when (it) {
            null -> AbsentLiveData.create<Resource<UserInfo>>()
            else -> userRepository.autoLogin()
        }
    }
}
