/*
 * Holds shared calendar state: a FilterData LiveData that observers can watch, and a mutable isEnd
 * flag.
 */
package cn.torrelin.partner.ui.calender

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.torrelin.partner.model.FilterData

import com.biz.base.BaseViewModel

class CalenderViewModel(application: Application) : BaseViewModel(application) {
    val date = MutableLiveData<FilterData>()
    var isEnd = false
}
