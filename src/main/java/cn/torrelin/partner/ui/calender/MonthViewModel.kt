/*
 * Holds the month picker's selected year and month. Assigning selectedMonth posts a "year年month月"
 * title to selectTime, while time carries the confirmed year-month string.
 */
package cn.torrelin.partner.ui.calender

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.biz.base.BaseViewModel

class MonthViewModel(application: Application) : BaseViewModel(application) {

    val time = MutableLiveData<String>()
    val selectTime = MutableLiveData<String>()
    fun setTime(s: String) {
        time.postValue(s)
    }

    var selectedYear = 0
    var selectedMonth = 0
    set(value) {
        field = value
        selectTime.postValue("$selectedYear" + "年" + "$field" + "月")
    }
}
