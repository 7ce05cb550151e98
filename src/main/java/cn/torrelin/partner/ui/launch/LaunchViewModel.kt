/*
 * Runs the launch screen's auto-login and upgrade checks against UserRepository. It does this in
 * two ways: as LiveData that re-fetches whenever a private trigger is set, or as Rx Observables
 * passed to submitRequest with the caller's callbacks. The splash timer starts only when both
 * cached open flags allow it.
 */
package cn.torrelin.partner.ui.launch

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.torrelin.partner.dao.UserInfo
import cn.torrelin.partner.model.InitEntity
import cn.torrelin.partner.model.UpgradeEntity
import cn.torrelin.partner.repository.UserRepository
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData
import com.biz.util.LogUtil
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class LaunchViewModel(application: Application) : BaseViewModel(application) {
    val userRepository = UserRepository.Singleton.userRepository
    val autoLogin: LiveData<Resource<UserInfo>>
    val upgrade: LiveData<Resource<UpgradeEntity>>
    private val _autoLogin = MutableLiveData<String>()
    private val _upgrade = MutableLiveData<String>()

    init {
        // switchMap calls userRepository.autoLogin() again each time _autoLogin receives a value.
        // A null trigger yields an empty AbsentLiveData instead.
        autoLogin = Transformations.switchMap(_autoLogin) { input -> if (input == null) AbsentLiveData.create() else userRepository.autoLogin() }
        upgrade = Transformations.switchMap(_upgrade) { input -> if (input == null) AbsentLiveData.create() else userRepository.upgrade() }
    }

    /**
     * True only when both the cached userInfo.isOpenBank and UserCache.openBank are true.
     */
    fun isCanOpen(): Boolean {
        return if (UserCache.Singleton.userCache.userInfo.isOpenBank && isAllOpen()) true else false
    }

    fun isAllOpen(): Boolean {
        return if (UserCache.Singleton.userCache.openBank) true else false
    }

    fun timer(onNext: Consumer<Long>) {
        if (isCanOpen()) {
            // interval with take(1) emits a single value, 0, after 2500 ms and then completes.
            // When isCanOpen() is false nothing is submitted and onNext is never called.
            val timer: Observable<Long> = Observable.interval(2500, TimeUnit.MILLISECONDS).take(1)
            submitRequest(timer, onNext)
        }
    }

    fun initAndLogin(onNext: Consumer<Resource<UserInfo>>, onError: Consumer<Throwable>, onComplete: Action) {
        val init = userRepository.init()
        val autoLogin = userRepository.autoLoginObserver()
        // zip waits for one item from both init and autoLogin before it emits anything. If either
        // source ends without emitting, nothing is emitted.
        submitRequest(Observable.zip<Resource<InitEntity>, Resource<UserInfo>, Resource<UserInfo>>(init, autoLogin, object : BiFunction<Resource<InitEntity>, Resource<UserInfo>, Resource<UserInfo>> {
            @Throws(Exception::class)
            override fun apply(r1: Resource<InitEntity>, r2: Resource<UserInfo>): Resource<UserInfo> {
                // Both branches return r2, so the init result r1 is dropped and the login resource
                // reaches onNext whatever its status.
                return if (r2.isOk()) {
                    r2
                } else
                    r2
            }
        }), onNext, onError, onComplete)
    }

    fun autoLoginS() {
        submitRequest(userRepository.autoLoginObserver(), Consumer<Resource<UserInfo>> { resource -> LogUtil.print(resource.message) })
    }

    fun autoLogin() {
        // Any non-null value fires the switchMap; the empty string serves only as a trigger.
        _autoLogin.setValue("")
    }

    fun upgrade() {
        _upgrade.setValue("")
    }

    fun upgradeObservable() {
        submitRequest(userRepository.upgradeObservable(), Consumer<Resource<UpgradeEntity>> { }, Consumer<Throwable> { }, Action {

        })
    }
}
