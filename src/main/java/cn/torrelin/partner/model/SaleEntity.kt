/*
 * Carries the same combined totals as the detail variant but stores no per-channel data, so it can
 * stand wherever an ISale is expected when only the summary figures exist.
 */
package cn.torrelin.partner.model

import com.biz.util.Lists

/**
 * 销售额(综合)
 */
class SaleEntity(
        var orderNumSum: Long? = null,//订单总数(笔)
        var salesTotalSum: Long? = null,//销售额总数，以分为单位
        var grossProfitSum: Long? = null,//毛利总数：以分为单位
        var customerNumSum: Long? = null,//客户总数
        var memberNumSum: Long? = null,//会员总人数
        var customerUnit: Long? = null//客单价，用户平均价格，以分为单位
) : ISale {

    /**
     * All three list accessors ignore any state and return what Lists.newArrayList() yields, typed
     * as ArrayList. Only the scalar accessors return stored, possibly null, values.
     */
    override fun _getOrderList(): ArrayList<ChannelEntity> = Lists.newArrayList()

    override fun _getUnitList(): ArrayList<ChannelEntity> = Lists.newArrayList()

    override fun _getCustomerList(): ArrayList<ChannelEntity> = Lists.newArrayList()

    override fun _getSaleTotal(): Long? = this.salesTotalSum

    override fun _getGrossProfit(): Long? = this.grossProfitSum

    override fun _getCustomerUnit(): Long? = this.customerUnit

    override fun _getOrderNum(): Long? = this.orderNumSum

    override fun _getCustomerNum(): Long? = this.customerNumSum

    override fun _getMemberNum(): Long? = this.memberNumSum
}
