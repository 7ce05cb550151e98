/*
 * Holds the filter panels' shared state: three lists from the user repository, three outgoing
 * selections and a dismiss stream. A load call records its type in filterType and sets a private
 * trigger. The matching public list then switches to the repository's LiveData. Panels observe
 * those lists, post the chosen entity to the matching selection, and post a type string to dismiss
 * when they close.
 */
package cn.torrelin.partner.ui.filter

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.dao.FilterEntity
import cn.torrelin.partner.repository.UserRepository
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

/**
 * One view model serves all panels. Each list loads only after its trigger is set by the matching
 * load call.
 */
class FilterViewModel(application: Application) : BaseViewModel(application) {

    val userRepository = UserRepository.Singleton.userRepository

    val getChannel = MutableLiveData<FilterEntity>()
    val getType = MutableLiveData<FilterEntity>()
    val getAttr = MutableLiveData<FilterEntity>()
    /**
     * Receives a panel type string when a panel is hidden or its view is destroyed.
     */
    val dismiss = MutableLiveData<String>()

    private val _getChannel = MutableLiveData<String>()
    private val _getType = MutableLiveData<String>()
    private val _getAttr = MutableLiveData<String>()

    /**
     * Last type requested by any of the load calls.
     */
    var filterType: String = ""

    fun loadChannel() {
        // Uses setValue, so load calls must run on the main thread.
        filterType = "channel"
        _getChannel.value = "channel"
    }

    fun loadType() {
        filterType = "type"
        _getType.value = "type"
    }

    fun loadAttr() {
        filterType = "attr"
        _getAttr.value = "attr"
    }

    /**
     * switchMap reads the trigger only while channel has an active observer. So loadChannel,
     * called before the fragment observes, takes effect once that observer becomes active. A null
     * trigger gives AbsentLiveData and makes no repository call.
     */
    val channel: LiveData<Resource<List<FilterEntity>>> = Transformations.switchMap(_getChannel) { v: String? ->
        v?.let {
            userRepository.channel()
        } ?: AbsentLiveData.create()
    }

    val type: LiveData<Resource<List<FilterEntity>>> = Transformations.switchMap(_getType) { v: String? ->
        v?.let {
            userRepository.type()
        } ?: AbsentLiveData.create()
    }

    val attr: LiveData<Resource<List<FilterEntity>>> = Transformations.switchMap(_getAttr) { v: String? ->
        v?.let {
            userRepository.attr()
        } ?: AbsentLiveData.create()
    }
}
