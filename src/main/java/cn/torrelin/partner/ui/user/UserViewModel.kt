package cn.torrelin.partner.ui.user

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.dao.UserInfo
import cn.torrelin.partner.repository.UserRepository
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class UserViewModel(application: Application) :
    BaseViewModel(application) {

    val userRepository = UserRepository.Singleton.userRepository

    private val _count = MutableLiveData<String>()

    private val _autoLogin = MutableLiveData<String>()

    val count: LiveData<Resource<Map<String, Int>>> =
        Transformations.switchMap(_count) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                userRepository.noticeCount()
            }
        }
    val autoLogin: LiveData<Resource<UserInfo>> =
        Transformations.switchMap(_autoLogin) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                userRepository.userInfo()
            }
        }

    fun isCanOpen() = UserCache.Singleton.userCache.isCanOpen

    fun count() {
        _count.value = ""
    }

    fun autoLogin() {
        _autoLogin.value = ""
    }
}
