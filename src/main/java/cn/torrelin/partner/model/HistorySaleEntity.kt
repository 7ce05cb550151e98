/*
 * Holds one period's historical sales totals, exposed through the ISale getters so callers can
 * read this record like any other sale record. The totals pass through unchanged and may be null,
 * but the three channel-list getters never return null. date builds a shortened label from
 * dateConcat.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.app.toString

import com.biz.util.Lists

class HistorySaleEntity(
        var orderNumSumHistory: Long? = null, // 订单数
        var salesTotalSumHistory: Long? = null, // 销售额
        var grossProfitSumHistory: Long? = null, // 销售毛利
        var customerNumSumHistory: Long? = null, // 客户数
        var memberNumSumHistory: Long? = null, // 会员数
        var customerUnitHistory: Long? = null, // 客单价
        var channelCode: String? = null,
        var dateConcat: String? = null,
        var orderList: List<ChannelEntity>? = null,
        var customerList: List<ChannelEntity>? = null,
        var unitList: List<ChannelEntity>? = null
) : ISale {

    /**
     * Returns Lists.newArrayList() instead of null, so callers can iterate without a null check;
     * the unit and customer lists below do the same.
     */
    override fun _getOrderList(): List<ChannelEntity> {
        return orderList ?: Lists.newArrayList()
    }

    override fun _getUnitList(): List<ChannelEntity> {
        return unitList ?: Lists.newArrayList()
    }

    override fun _getCustomerList(): List<ChannelEntity> {
        return customerList ?: Lists.newArrayList()
    }

    override fun _getSaleTotal(): Long? {
        return salesTotalSumHistory
    }

    override fun _getGrossProfit(): Long? {
        return grossProfitSumHistory
    }

    override fun _getCustomerUnit(): Long? {
        return customerUnitHistory
    }

    override fun _getOrderNum(): Long? {
        return orderNumSumHistory
    }

    override fun _getCustomerNum(): Long? {
        return customerNumSumHistory
    }

    override fun _getMemberNum(): Long? {
        return memberNumSumHistory
    }

    /**
     * Removes the first "2019-" and then the first "2018-" found, so "2019-05-03" becomes "05-03";
     * other years stay whole.
     */
    val date: String get() {
        return toString(dateConcat)
                .replaceFirst("2019-", "")
                .replaceFirst("2018-", "")
    }
}
