/*
 * Drives a sales screen by turning string trigger LiveData into repository-backed resource
 * streams. Each public trigger method writes an empty string to a private MutableLiveData, and the
 * matching switchMap in init swaps in a fresh repository LiveData for sales, history chart, logout
 * or notice count. timer re-fires the sales and count triggers on a repeating schedule, and
 * popTimer emits once after three seconds when the user cache allows it. A visibility flag is
 * written to ACache on the disk executor and read back into the isVisible LiveData.
 */
package cn.torrelin.partner.ui.main

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.model.HistoryChartEntity
import cn.torrelin.partner.model.SaleEntity
import cn.torrelin.partner.repository.DataRepository
import cn.torrelin.partner.repository.UserRepository
import cn.torrelin.partner.util.ACache
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class SaleViewModel(application: Application) : BaseViewModel(application) {

    private val dataRepository = DataRepository.Singleton.dataRepository

    private val userRepository = UserRepository.Singleton.userRepository

    private val appExecutors = AppExecutors.Singleton.appExecutors

    /**
     * Trigger for saleData: any non-null value, including the empty string, makes switchMap call
     * saleNowDataHome again, so posting the same value twice still reloads.
     */
    private val _get = MutableLiveData<String>()

    private val _getChart = MutableLiveData<String>()

    private val _count = MutableLiveData<String>()

    private val _logout = MutableLiveData<String>()

    val saleData: LiveData<Resource<SaleEntity>>

    val historyChartData: LiveData<Resource<HistoryChartEntity>>

    val logout: LiveData<Resource<String>>

    val count: LiveData<Resource<Map<String, Int>>>

    /**
     * Filled only by getVisible, which reads the flag that setVisible stored.
     */
    private val isVisible = MutableLiveData<Boolean>()

    fun isVisible(): MutableLiveData<Boolean> {
        return isVisible
    }

    /**
     * interval(3000 ms).take(1) yields the single value 0 about three seconds after subscription
     * and then completes; when isCanOpen is false nothing is submitted and onNext never runs.
     */
    fun popTimer(onNext: Consumer<Long>) {
        if (UserCache.Singleton.userCache.isCanOpen) {
            submitRequest(
                Observable.interval(3000, TimeUnit.MILLISECONDS)
                    .take(1), onNext
            )
        }
    }

    /**
     * Five, used as minutes by timer.
     */
    private val _MIN = 5.toLong()

    fun timer() {
        // interval first emits after one period and delay shifts every item by another, so ticks
        // land at about 10, 15, 20 minutes and so on; each tick reloads sales and count, while
        // errors and completion are ignored.
        submitRequest(Observable.interval(_MIN, TimeUnit.MINUTES)
            .delay(_MIN, TimeUnit.MINUTES), Consumer {
            _get.postValue("")
            _count.postValue("")
        }, Consumer {
        }, Action {
        })
    }

    fun setVisible(visible: Boolean) {
        // Runs on the disk executor; the flag is stored as the string "true" or "false" under the
        // key "isVisible".
        appExecutors.diskIO().execute {
            ACache.get(getApplication()).put("isVisible", visible.toString())

        }
    }

    fun getVisible() {
        appExecutors.diskIO().execute {
            // A missing key reads as false; postValue is needed because this runs off the main
            // thread.
            val str = ACache.get(getApplication()).getAsString("isVisible") ?: "false"
            isVisible().postValue(str.toBoolean())
        }
    }

    init {
        saleData = Transformations.switchMap(_get) {
            // The value is null only before the first trigger, so the screen sees an absent stream
            // until then.
            if (it == null) {
                AbsentLiveData.create()
            } else
                dataRepository.saleNowDataHome()
        }
        historyChartData = Transformations.switchMap(_getChart) {
            if (it == null) {
                AbsentLiveData.create()
            } else
                dataRepository.historyChartDataHome()
        }
        logout = Transformations.switchMap(_logout) {
            if (it == null) {
                AbsentLiveData.create()
            } else
                userRepository.logout()
        }
        count = Transformations.switchMap(_count) {
            if (it == null) {
                AbsentLiveData.create()
            } else
                userRepository.noticeCount()
        }
    }

    fun get() {
        _get.postValue("")
    }

    fun getChart() {
        _getChart.postValue("")
    }

    /**
     * One call refreshes the chart and the notice count together.
     */
    fun getChartAndCount() {
        _getChart.postValue("")
        _count.postValue("")
    }

    fun logout() {
        // Uses setValue, so unlike get, getChart and getChartAndCount, which use postValue, this
        // must be called on the main thread.
        _logout.value = ""
    }

    fun count() {
        _count.value = ""
    }
}
