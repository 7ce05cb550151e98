/*
 * Groups one dispatch entity, one clearing entity and a chart series for the finance overview.
 */
package cn.torrelin.partner.model

import com.biz.util.Lists

class FinanceData(var dispatchList: DeliveryEntity? = null,
                  var clearingList: FinanceEntity? = null,
                  var clearing6DayList: List<FinanceChartEntity>? = null) {
    /**
     * Returns the clearing entity's title list, or a fresh empty list when no clearing entity is
     * set; getDeliveryList does the same for dispatch.
     */
    fun getFinanceList(): List<TitleEntity> {
        return clearingList?.list ?: Lists.newArrayList()
    }

    fun getDeliveryList(): List<TitleEntity> {
        return dispatchList?.list ?: Lists.newArrayList()
    }
}
