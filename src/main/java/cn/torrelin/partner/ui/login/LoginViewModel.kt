/*
 * Holds the login screen's state and turns inputs into repository requests. Each trigger field
 * (_captcha, _sms, _sms2, _forget, _user) is switch-mapped to a repository LiveData. Setting a
 * trigger starts a new request, and observers follow only the newest one. captchaCode is read at
 * the moment setPhone builds its Sms, so it must be set first. mobile is filled later from a disk
 * cache on a background thread.
 */
package cn.torrelin.partner.ui.login

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.model.Captcha
import cn.torrelin.partner.model.UserLoginResult
import cn.torrelin.partner.repository.UserRepository
import cn.torrelin.partner.util.ACache
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class LoginViewModel(application: Application) : BaseViewModel(application) {

    private data class User(val phone: String,val sms:String)
    private data class Sms(val phone: String,val code:String,val uuid:String)

    /**
     * Copied into each Sms by setPhone; a later change does not affect a request already sent.
     */
    var captchaCode = ""

    val _captcha : MutableLiveData<String> = MutableLiveData()
    private val userRepository = UserRepository.Singleton.userRepository
    val _sms2 : MutableLiveData<String> = MutableLiveData()
    private val _sms :MutableLiveData<Sms> = MutableLiveData()
    private val _user : MutableLiveData<User> = MutableLiveData()
    val _forget : MutableLiveData<String> = MutableLiveData()
    val mobile = MutableLiveData<String>()
    /**
     * Read with a non-null assertion when a login request is built, so it must not be set to null.
     */
    val system = MutableLiveData<String>("Y9Y9")

    val captcha : LiveData<Resource<Captcha>>
    val sendSms : LiveData<Resource<String>>
    val sendSms2 : LiveData<Resource<String>>
    val forget : LiveData<Resource<String>>
    val login: LiveData<Resource<UserLoginResult>>

    init {
        // Because a value is set here, the captcha switchMap runs as soon as captcha gets an
        // active observer, so a captcha is fetched without user action.
        _captcha.value = ""
        // Restore the last used phone number from the cache
        AppExecutors.Singleton.appExecutors.diskIO().execute {
            val phone = ACache.get(application).getAsString("mobile")
            if (null != phone) {
                // postValue is used because this runs on the disk IO thread, not the main thread.
                mobile.postValue(phone)
            }
        }
        // A null trigger maps to AbsentLiveData.create() instead of a repository call; the same
        // pattern repeats below.
        captcha = Transformations.switchMap(_captcha) {
            if (null == it) AbsentLiveData.create()
            else userRepository.captcha()
        }
        sendSms = Transformations.switchMap(_sms) {
            if (null == it) AbsentLiveData.create()
            else userRepository.sendSms(it.phone,it.code,it.uuid)
        }
        sendSms2 = Transformations.switchMap(_sms2) {
            if (null == it) AbsentLiveData.create()
            else userRepository.sendSms()
        }
        forget = Transformations.switchMap(_forget) {
            if (null == it) AbsentLiveData.create()
            else userRepository.forgetGesturePwd(it)
        }
        login = Transformations.switchMap(_user) {
            if (null == it) AbsentLiveData.create()
            else userRepository.login(it.phone,it.sms,system.value!!)
        }
    }

    /**
     * Fires sendSms with the current captchaCode as the uuid.
     */
    fun setPhone(phone:String,code:String) {
        _sms.value = Sms(phone,code,captchaCode)
    }

    /**
     * Fires login, which also sends system's current value.
     */
    fun setUser(phone: String, sms: String) {
        _user.value = User(phone,sms)
    }
}
