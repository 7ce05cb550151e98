/*
 * Holds combined sales totals (money fields in fen, per the field notes) plus three per-channel
 * lists, and exposes them through the ISale accessors so callers read every figure through the
 * same interface methods as other ISale types.
 */
package cn.torrelin.partner.model

import com.biz.util.Lists

/**
 * 销售额(综合)
 */
class SaleDetailEntity(
        var orderNumSum: Long? = null,//订单总数(笔)
        var salesTotalSum: Long? = null,//销售额总数，以分为单位
        var grossProfitSum: Long? = null,//毛利总数：以分为单位
        var customerNumSum: Long? = null,//客户总数
        var memberNumSum: Long? = null,//会员总人数
        var customerUnit: Long? = null,//客单价，用户平均价格，以分为单位
        var orderList: List<ChannelEntity>? = null,//订单量列表
        var customerList: List<ChannelEntity>? = null,//客户数列表
        var unitList: List<ChannelEntity>? = null//客单价列表
) : ISale {

    /**
     * The three list accessors replace a null field with Lists.newArrayList(), matching the
     * non-null return type; the scalar accessors below pass null through unchanged.
     */
    override fun _getOrderList(): List<ChannelEntity> = this.orderList ?: Lists.newArrayList()

    override fun _getUnitList(): List<ChannelEntity> = this.unitList ?: Lists.newArrayList()

    override fun _getCustomerList(): List<ChannelEntity> = this.customerList ?: Lists.newArrayList()

    override fun _getSaleTotal(): Long? = this.salesTotalSum

    override fun _getGrossProfit(): Long? = this.grossProfitSum

    override fun _getCustomerUnit(): Long? = this.customerUnit

    override fun _getOrderNum(): Long? = this.orderNumSum

    override fun _getCustomerNum(): Long? = this.customerNumSum

    override fun _getMemberNum(): Long? = this.memberNumSum
}
