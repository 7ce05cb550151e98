/*
 * Loads the user's depot list in pages from UserRepository.myDepot, using one shared page counter
 * and two trigger streams: gets() resets the counter to page 1 and drives depots, while getMore()
 * advances it and drives depotMores. A screen can therefore observe the first page and later pages
 * separately.
 */
package cn.torrelin.partner.ui.user

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.model.Depot
import cn.torrelin.partner.model.PageSizeVo
import cn.torrelin.partner.repository.UserRepository
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class DepotsViewModel(application: Application):BaseViewModel(application) {

    val userRepository= UserRepository.Singleton.userRepository

    private val _getMore = MutableLiveData<Long>()
    private val _getDepots = MutableLiveData<Long>()

    /**
     * Both triggers share this counter, so gets() followed by two getMore() calls leaves it at 3,
     * and a getMore() before any gets() asks for page 2.
     */
    var page=1L

    fun getMore(){
        page++
        _getMore.value=page
    }

    fun gets(){
        page=1L
        _getDepots.value= page
    }

    val depots: LiveData<Resource<PageSizeVo<Depot>>> =
        Transformations.switchMap(_getDepots) { page ->
            if (page == null) {
                AbsentLiveData.create()
            } else {
                userRepository.myDepot(page)
            }
        }

    val depotMores: LiveData<Resource<PageSizeVo<Depot>>> =
        Transformations.switchMap(_getMore) { page ->
            if (page == null) {
                AbsentLiveData.create()
            } else {
                userRepository.myDepot(page)
            }
        }

}
