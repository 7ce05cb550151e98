/*
 * Exposes the app's sales, stock, order and depot data as LiveData streams of Resource values,
 * each built from an anonymous NetworkResource or NetworkBoundResource subclass that supplies only
 * the request (and, for the home chart, the local cache steps). Every public method follows one
 * path: it captures its arguments, turns them into a string-keyed parameter map with MapBuilder
 * where the endpoint takes parameters, hands the PartnerService call to the resource object and
 * returns that object's asLiveData(). Only historyChartDataHome touches local storage, reading and
 * writing one CacheEntity row per user under the name "homeChart" through DBHelper. The user's
 * identity and role come from UserCache, so that cache must be filled before the methods that read
 * it are called.
 */
package cn.torrelin.partner.repository

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.api.ApiResponse
import cn.torrelin.partner.api.PartnerService
import cn.torrelin.partner.dao.CacheEntity
import cn.torrelin.partner.dao.DBHelper
import cn.torrelin.partner.http.RetrofitModule
import cn.torrelin.partner.model.AnalysisGoodsClass
import cn.torrelin.partner.model.AnalysisSale
import cn.torrelin.partner.model.AnalysisTotalStore
import cn.torrelin.partner.model.DepotEntity
import cn.torrelin.partner.model.GoodTotalClass
import cn.torrelin.partner.model.GoodsDetailEntity
import cn.torrelin.partner.model.HistoryChartEntity
import cn.torrelin.partner.model.HistorySaleEntity
import cn.torrelin.partner.model.OrderEntity
import cn.torrelin.partner.model.PageSizeVo
import cn.torrelin.partner.model.SaleDetailEntity
import cn.torrelin.partner.model.SaleEntity
import cn.torrelin.partner.model.SalePeriodEntity
import cn.torrelin.partner.model.SaleTableEntity
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource
import com.biz.util.GsonUtil

/**
 * Holds no mutable state of its own; each call creates a fresh resource object, so two calls with
 * the same arguments issue two separate requests.
 */
class DataRepository(private val appExecutors: AppExecutors, private val partnerService: PartnerService) {

    object Singleton {
        /**
         * The shared instance wires in the executor singleton and the service exposed as
         * userService by RetrofitModule's singleton, so any code using it shares those two
         * objects.
         */
        val dataRepository: DataRepository = DataRepository(AppExecutors.Singleton.appExecutors, RetrofitModule.Singleton.retrofitModule.userService)
    }

    /**
     * Network-only: the result is never stored, so nothing is shown until the request completes.
     */
    fun saleNowDataHome(): LiveData<Resource<SaleEntity>> {
        return object : NetworkResource<SaleEntity>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<SaleEntity>> {
                return partnerService.saleNowDataHome()
            }
        }.asLiveData()
    }

    fun historyChartDataHome(): LiveData<Resource<HistoryChartEntity>> {
        // The user id is read once, when this method is called, and both the read and the write of
        // the cache use that value even if the logged-in user changes before the request returns.
        val userId = UserCache.Singleton.userCache.userInfo.id

        // The same type is used for the network result and the cached value, because the response
        // is stored as JSON and parsed back unchanged.
        return object : NetworkBoundResource<HistoryChartEntity, HistoryChartEntity>(appExecutors) {
            /**
             * Filled by loadFromDb; saveCallResult declares its own local of the same name and
             * does not use this field.
             */
            var cacheEntity: CacheEntity? = null
            override fun saveCallResult(item: HistoryChartEntity) {
                // Reuses the stored row for this user and "homeChart" when one exists, so its
                // existing identity is passed to insert; a new CacheEntity is created only when
                // the query finds nothing.
                var cacheEntity: CacheEntity? = DBHelper.getInstance().cacheDao.queryList(userId, "homeChart")
                if (cacheEntity == null) cacheEntity = CacheEntity()
                // The timestamp records when the network data was saved, not when it was produced
                // by the server.
                cacheEntity.ts = System.currentTimeMillis()
                cacheEntity.userId = userId
                cacheEntity.name = "homeChart"
                // The whole response is kept as one JSON string, which loadFromDb parses back with
                // GsonUtil.
                cacheEntity.json = GsonUtil.toJson(item)

                DBHelper.getInstance().cacheDao.insert(cacheEntity)
            }

            override fun loadFromDb(): LiveData<HistoryChartEntity> {
                val data: MutableLiveData<HistoryChartEntity> = MutableLiveData<HistoryChartEntity>()
                // The DAO query runs directly in this method, and postValue is used instead of
                // setValue so the value can be delivered from whatever thread calls loadFromDb.
                cacheEntity = DBHelper.getInstance().cacheDao.queryList(userId, "homeChart")

                // A missing row yields a posted null rather than no value, so observers of this
                // LiveData always receive one emission.
                if (cacheEntity != null) data.postValue(GsonUtil.fromJson(cacheEntity!!.json, HistoryChartEntity::class.java))
                else data.postValue(null)

                return data
            }

            override fun shouldFetch(data: HistoryChartEntity?): Boolean {
                // Always refreshes from the network, even when a cached chart exists, so cached
                // data is at most an early display.
                return true
            }

            override fun createCall(): LiveData<ApiResponse<HistoryChartEntity>> {
                return partnerService.historyChartHome()
            }

            override fun shouldPostFromDb(data: HistoryChartEntity?): Boolean {
                // False for the null posted when no row was found, so an empty cache counts as
                // nothing to show.
                return data != null
            }

        }.asLiveData()
    }

    /**
     * Sends all six filters as strings exactly as given; empty strings are still sent as keys.
     */
    fun historyData(terminalCodes: String, channelCode: String, commodityAttr: String, commodityClass: String, startTime: String, endTime: String): LiveData<Resource<HistorySaleEntity?>> {
        return object : NetworkResource<HistorySaleEntity?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<HistorySaleEntity?>> =
                partnerService.historyData(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("channelCode", channelCode)
                    .put("commodityClass", commodityClass)
                    .put("commodityAttr", commodityAttr)
                    .put("startTime", startTime)
                    .put("endTime", endTime)
                    .build()
                )
        }.asLiveData()
    }

    /**
     * Takes the same six parameters as historyData but calls a different endpoint and returns a
     * SaleDetailEntity.
     */
    fun historyDataChart(terminalCodes: String, channelCode: String, commodityAttr: String, commodityClass: String, startTime: String, endTime: String): LiveData<Resource<SaleDetailEntity?>> {
        return object : NetworkResource<SaleDetailEntity?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<SaleDetailEntity?>> =
                partnerService.historyDataChart(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("channelCode", channelCode)
                    .put("commodityClass", commodityClass)
                    .put("commodityAttr", commodityAttr)
                    .put("startTime", startTime)
                    .put("endTime", endTime)
                    .build()
                )
        }.asLiveData()
    }

    /**
     * Same four filters as historyData minus the time range; the start and end keys are not sent
     * at all.
     */
    fun nowData(terminalCodes: String, channelCode: String, commodityAttr: String, commodityClass: String): LiveData<Resource<SaleDetailEntity?>> {
        return object : NetworkResource<SaleDetailEntity?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<SaleDetailEntity?>> =
                partnerService.nowData(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("channelCode", channelCode)
                    .put("commodityClass", commodityClass)
                    .put("commodityAttr", commodityAttr)
                    .build())
        }.asLiveData()
    }

    /**
     * Identical parameter map to nowData, sent to the chart endpoint.
     */
    fun nowDataChart(terminalCodes: String, channelCode: String, commodityAttr: String, commodityClass: String): LiveData<Resource<SaleDetailEntity?>> {
        return object : NetworkResource<SaleDetailEntity?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<SaleDetailEntity?>> =
                partnerService.nowDataChart(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("channelCode", channelCode)
                    .put("commodityClass", commodityClass)
                    .put("commodityAttr", commodityAttr)
                    .build()
                )
        }.asLiveData()
    }

    /**
     * Paging defaults to page 1 with 20 rows; the size is sent under the key "rows", and the class
     * and attribute filters use keys ending in "Code", unlike the other methods.
     */
    fun nowGoods(terminalCodes: String, commodityAttr: String, commodityClass: String, commodityCodeOrName: String, page: Long = 1, size: Long = 20): LiveData<Resource<PageSizeVo<GoodsDetailEntity>>> {
        return object : NetworkResource<PageSizeVo<GoodsDetailEntity>>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<PageSizeVo<GoodsDetailEntity>>> {
                val mapBuilder = MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("page", page)
                    .put("rows", size)
                    .put("commodityClassCode", commodityClass)
                    .put("commodityAttrCode", commodityAttr)
                // The search term is optional: TextUtils.isEmpty is true for null or "", so an
                // empty term leaves the key out entirely, while "abc" adds commodityCodeOrName=abc
                // to the map.
                val map: MutableMap<String, Any> = if (TextUtils.isEmpty(commodityCodeOrName)) {
                    mapBuilder.build()
                } else {
                    mapBuilder.put("commodityCodeOrName", commodityCodeOrName)
                        .build()
                }


                // The request goes to the service method named newGoods even though this
                // repository method is nowGoods.
                return partnerService.newGoods(map)
            }
        }.asLiveData()
    }

    /**
     * Takes no parameters; the list may be null, as the nullable Resource type allows.
     */
    fun depots(): LiveData<Resource<List<DepotEntity>?>> {
        return object : NetworkResource<List<DepotEntity>?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<List<DepotEntity>?>> {
                return partnerService.depots()
            }
        }.asLiveData()
    }

    /**
     * Same shape as depots but calls the company variant of the endpoint.
     */
    fun depotCompanys(): LiveData<Resource<List<DepotEntity>?>> {
        return object : NetworkResource<List<DepotEntity>?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<List<DepotEntity>?>> {
                return partnerService.depotCompanys()
            }
        }.asLiveData()
    }

    /**
     * type must be a decimal integer string: "2" is sent as the number 2, and a non-numeric value
     * throws NumberFormatException when createCall runs.
     */
    fun orderNow(terminalCodes: String, type: String, page: Long = 1, size: Long = 20): LiveData<Resource<PageSizeVo<OrderEntity>?>> {
        return object : NetworkResource<PageSizeVo<OrderEntity>?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<PageSizeVo<OrderEntity>?>> =
                partnerService.orderNow(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("page", page)
                    .put("rows", size)
                    .put("type", type.toInt())
                    .build()
                )
        }.asLiveData()
    }

    /**
     * 老板、销售经理 数据
     */
    fun allSaleData(): LiveData<Resource<SaleTableEntity?>> {
        // Nullable payload, so a successful Resource may still carry no table.
        return object : NetworkResource<SaleTableEntity?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<SaleTableEntity?>> {
                // The role flag is read each time createCall runs, not when allSaleData is called,
                // so the company or area endpoint is chosen at request time.
                return if (UserCache.Singleton.userCache.userInfo.isCompanyOrProvince) {
                    partnerService.saleDataCompany()
                } else {
                    partnerService.saleDataArea()
                }
            }
        }.asLiveData()
    }

    /**
     * Both periods are passed as given; the caller is responsible for computing the prior period,
     * for example the month before the current one.
     */
    fun monthOnMonth(currentPeriodStart: String, currentPeriodEnd: String, priorPeriodStart: String, priorPeriodEnd: String): LiveData<Resource<SalePeriodEntity>> {
        return object : NetworkResource<SalePeriodEntity>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<SalePeriodEntity>> {
                return partnerService.monthOnMonth(MapBuilder()
                    .put("currentPeriodStart", currentPeriodStart)
                    .put("currentPeriodEnd", currentPeriodEnd)
                    .put("priorPeriodStart", priorPeriodStart)
                    .put("priorPeriodEnd", priorPeriodEnd).build())
            }
        }.asLiveData()
    }

    /**
     * Same four period keys as monthOnMonth, sent to the year-over-year endpoint instead.
     */
    fun yearOnYear(currentPeriodStart: String, currentPeriodEnd: String, priorPeriodStart: String, priorPeriodEnd: String): LiveData<Resource<SalePeriodEntity>> {
        return object : NetworkResource<SalePeriodEntity>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<SalePeriodEntity>> {
                return partnerService.yearOnYear(MapBuilder()
                    .put("currentPeriodStart", currentPeriodStart)
                    .put("currentPeriodEnd", currentPeriodEnd)
                    .put("priorPeriodStart", priorPeriodStart)
                    .put("priorPeriodEnd", priorPeriodEnd).build())
            }
        }.asLiveData()
    }

    /**
     * 销售分析
     */
    fun analysisSale(terminalCodes: String, startTime: String, endTime: String): LiveData<Resource<AnalysisSale>> {
        // Filters by terminal codes and a start and end time, sent in the map under endTime and
        // startTime.
        return object : NetworkResource<AnalysisSale>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<AnalysisSale>> {
                return partnerService.analysisSale(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("endTime", endTime)
                    .put("startTime", startTime).build())
            }
        }.asLiveData()
    }

    /**
     * 库存分析
     */
    fun analysisStore(terminalCodes: String, queryTime: String): LiveData<Resource<AnalysisTotalStore?>> {
        // Takes a single query time instead of a range, so the result describes stock at one
        // point.
        return object : NetworkResource<AnalysisTotalStore?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<AnalysisTotalStore?>> {
                return partnerService.analysisStore(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("queryTime", queryTime).build())
            }
        }.asLiveData()
    }

    /**
     * 商品分类
     */
    fun getAnalysisGoodsClass(terminalCodes: String, startTime: String, endTime: String): LiveData<Resource<AnalysisGoodsClass?>> {
        // Same three parameters as analysisSale, sent to the goods-class endpoint with a nullable
        // result.
        return object : NetworkResource<AnalysisGoodsClass?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<AnalysisGoodsClass?>> {
                return partnerService.getAnalysisGoodsClass(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("endTime", endTime)
                    .put("startTime", startTime).build())
            }
        }.asLiveData()
    }

    /**
     * 商品性质
     */
    fun getGoodsNature(terminalCodes: String, startTime: String, endTime: String): LiveData<Resource<GoodTotalClass?>> {
        // Same terminal and time-range keys again, sent to the goods-nature endpoint and returned
        // as a nullable GoodTotalClass.
        return object : NetworkResource<GoodTotalClass?>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<GoodTotalClass?>> {
                return partnerService.getGoodsNature(MapBuilder()
                    .put("terminalCodes", terminalCodes)
                    .put("endTime", endTime)
                    .put("startTime", startTime).build())
            }
        }.asLiveData()
    }
}
