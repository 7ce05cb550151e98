/*
 * Keeps month-selection state plus LiveData for the chosen filter and a display time string.
 */
package cn.torrelin.partner.ui.depot

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.torrelin.partner.model.FilterData

import com.biz.base.BaseViewModel

class MonthViewModel(application: Application) : BaseViewModel(application) {

    var selectedYear:Int = 0
    var selectedMonth:Int = 0

    var startTime:Long = 0
    var endTime:Long = 0
    var isEnd:Boolean = false

    val selectTime = MutableLiveData<FilterData>()

    val time = MutableLiveData<String>()


    /**
     * postValue lets callers on any thread set the time; observers receive it later on the main
     * thread, and only the last value posted before then is delivered.
     */
    fun setTime(timeStr:String){
        time.postValue(timeStr)
    }



}
