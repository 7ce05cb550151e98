/*
 * Exposes the finance summary and two detail queries as LiveData of Resource. Each one is built by
 * an anonymous NetworkResource subclass whose createCall forwards to the matching PartnerService
 * method, and the subclass's asLiveData result is returned directly. The two detail methods send
 * the same map with the keys terminalCodes, startTime and endTime. They differ only in the
 * endpoint they call. A shared instance is kept in Singleton.
 */
package cn.torrelin.partner.repository

import androidx.lifecycle.LiveData
import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.api.ApiResponse
import cn.torrelin.partner.api.PartnerService
import cn.torrelin.partner.http.RetrofitModule
import cn.torrelin.partner.model.FinanceData
import cn.torrelin.partner.model.FinanceDetailData
import cn.torrelin.partner.vo.Resource

/**
 * Finance 的相关数据处理
 */

class FinanceRepository(private val appExecutors: AppExecutors, private val partnerService: PartnerService) {

    /**
     * Kotlin creates this object on first access, so the shared repository is only built, with the
     * shared executors and the Retrofit module's userService, when something first uses it.
     */
    object Singleton {
        val financeRepository: FinanceRepository

        init {
            financeRepository = FinanceRepository(AppExecutors.Singleton.appExecutors, RetrofitModule.Singleton.retrofitModule.userService)
        }
    }

    /**
     * finance
     */
    fun finance():
            LiveData<Resource<FinanceData>> {
        return object : NetworkResource<FinanceData>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<FinanceData>> {
                return partnerService.finance()
            }
        }.asLiveData()
    }

    /**
     * 对单项detail
     */
    fun financeDetail(terminalCodes:String,startTime:String,endTime:String):
            LiveData<Resource<FinanceDetailData>> {
        // Every call returns a new resource object and LiveData, and the map is built from the
        // arguments captured at that call.
        return object : NetworkResource<FinanceDetailData>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<FinanceDetailData>> {
                return partnerService.financeDetail(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("startTime", startTime)
                    .put("endTime", endTime)
                    .build())
            }
        }.asLiveData()
    }
    /**
     * 对单项详情 detail
     */
    fun deliveryDetail(terminalCodes:String,startTime:String,endTime:String):
            LiveData<Resource<FinanceDetailData>> {
        return object : NetworkResource<FinanceDetailData>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<FinanceDetailData>> {
                return partnerService.deliveryDetail(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("startTime", startTime)
                    .put("endTime", endTime)
                    .build())
            }
        }.asLiveData()
    }

}
