/*
 * Loads paged goods for a filter and a search key. _filter drives the first page into data, and
 * _filterMore drives later pages into dataMore. Both queries read the shared key and page fields
 * when they run, and both receive the FilterData that the setters edit. init creates an empty
 * filter, so the setters can edit it right away.
 */
package cn.torrelin.partner.ui.balance

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.model.GoodsDetailEntity
import cn.torrelin.partner.model.PageSizeVo
import cn.torrelin.partner.repository.DataRepository
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class InfoViewModel(app: Application) : BaseViewModel(app) {
    private val dataRepository = DataRepository.Singleton.dataRepository
    private val _filter = MutableLiveData<FilterData>()
    private val _filterMore = MutableLiveData<FilterData>()
    private var key=""
    private var page=1L
    /**
     * 1L.also { page = it } resets the counter and passes page 1, so any re-emission of _filter
     * restarts paging from the first page.
     */
    val data: LiveData<Resource<PageSizeVo<GoodsDetailEntity>>> =
            Transformations.switchMap(
                    _filter) { input ->
                if (input == null) {
                    AbsentLiveData.create()
                } else dataRepository.nowGoods(
                        input.terminalCodes!!,
                        input.commodityAttr!!,
                        input.commodityClass!!,
                    key,1L.also { page = it }
                )
            }
    val dataMore: LiveData<Resource<PageSizeVo<GoodsDetailEntity>>> =
        Transformations.switchMap(
            _filterMore) { input ->
            if (input == null) {
                AbsentLiveData.create()
            } else dataRepository.nowGoods(
                input.terminalCodes!!,
                input.commodityAttr!!,
                input.commodityClass!!,
                key,page
            )
        }
    init {
        refresh()
    }
    fun refresh() {
        if (_filter.value==null)_filter.value=FilterData()
        else{
            // page is also reset here, which keeps it at 1 even when data has no observer and its
            // switchMap does not run.
            page=1
            _filter.value =_filter.value
        }
    }



    fun setDepot(str: String) {
        _filter.value!!.terminalCodes = str
        _filter.value =_filter.value
    }

    /**
     * nowGoods is not passed channelCode, so this reruns the first page with the same query
     * arguments as before.
     */
    fun setChannel(str: String) {
        _filter.value!!.channelCode = str
        _filter.value =_filter.value
    }

    fun setAttr(str: String) {
        _filter.value!!.commodityAttr = str
        _filter.value =_filter.value
    }

    fun setType(str: String) {
        _filter.value!!.commodityClass = str
        _filter.value =_filter.value
    }

    fun setKey(str: String) {
        key=str
        _filter.value =_filter.value
    }

    fun setMore() {
        // For example, after the first page loads, page is 1. This call makes it 2, and dataMore
        // then queries page 2 with the current filter and key.
        page+=1
        _filterMore.value =_filter.value
    }

}
