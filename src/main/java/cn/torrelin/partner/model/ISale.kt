/*
 * Defines a sales summary where implementers supply raw Long? figures through the
 * underscore-prefixed getters, and default members turn them into display strings. Money figures
 * go through PriceUtil.formatRMB or are divided by 100 with half-up rounding to two places, while
 * counts go through the fmtf formatter. The null-checked string getters show a missing figure as
 * "-". The two title-list builders pair fixed Chinese labels with those strings, in a fixed order,
 * for display.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.app.fmt
import cn.torrelin.partner.app.fmtf

import com.biz.util.Lists
import com.biz.util.PriceUtil

import java.math.BigDecimal

interface ISale {

    /**
     * Shared by the count getters: a non-null count is formatted with fmtf(), and null becomes
     * "-".
     */
    fun Long?.string(): String = if (this != null) fmtf().format(this) else "-"

    fun getCustomerNum() = _getCustomerNum().string()

    fun getCustomerUnit() = if (_getCustomerUnit() != null) PriceUtil.formatRMB(_getCustomerUnit()!!) else "-"

    fun getGrossProfit() = if (_getGrossProfit() != null) PriceUtil.formatRMB(_getGrossProfit()!!) else "-"

    fun getMemberNum() = _getMemberNum().string()

    fun getOrderNum() = _getOrderNum().string()

    fun getSaleTotal() = if (_getSaleTotal() != null) PriceUtil.formatRMB(_getSaleTotal()!!) else "-"

    /**
     * The amount is held in hundredths: 12345 becomes 123.45, then fmt() formats it with a "￥"
     * prefix.
     */
    val grossProfitS get() = if (_getGrossProfit() != null) "￥${fmt().format(BigDecimal(_getGrossProfit()!!).divide(BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP))}" else "-"

    /**
     * Requires a non-null sale total, because of the !!; 12345 gives 123.45f.
     */
    val saleTotalF get() = BigDecimal(_getSaleTotal()!!).divide(BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toFloat()

    /**
     * 销售总额
     */
    val saleTotalS: String get() = if (_getSaleTotal() != null) fmt().format(BigDecimal(_getSaleTotal()!!).divide(BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP)) else "-"

    /**
     * 当日销售数据
     */
    fun getTitleDataList(): List<TitleEntity> {
        // Six entries in display order: sales total, estimated gross profit, unit price, orders,
        // customers, members.
        val list = Lists.newArrayList<TitleEntity>()
        list.add(TitleEntity("销售总额", getSaleTotal()))
        list.add(TitleEntity("预估毛利", getGrossProfit()))
        list.add(TitleEntity("客单价", getCustomerUnit()))
        list.add(TitleEntity("订单总量", getOrderNum()))
        list.add(TitleEntity("客户数量", getCustomerNum()))
        list.add(TitleEntity("会员数量", getMemberNum()))
        return list
    }

    /**
     * 历史销售数据
     */
    fun getTitleDataListHistory(): List<TitleEntity> {
        // Same as the daily list but without the sales total and gross profit entries.
        val list = Lists.newArrayList<TitleEntity>()
        list.add(TitleEntity("客单价", getCustomerUnit()))
        list.add(TitleEntity("订单总量", getOrderNum()))
        list.add(TitleEntity("客户数量", getCustomerNum()))
        list.add(TitleEntity("会员数量", getMemberNum()))
        return list
    }

    /**
     * 销售总额
     */
    fun _getSaleTotal(): Long?

    /**
     * 预估毛利
     */
    fun _getGrossProfit(): Long?

    /**
     * 客单价
     */
    fun _getCustomerUnit(): Long?

    /**
     * 订单总量
     */
    fun _getOrderNum(): Long?

    /**
     * 客户数量
     */
    fun _getCustomerNum(): Long?

    /**
     * 会员数量
     */
    fun _getMemberNum(): Long?

    /**
     * 当日销售金额排行
     */
    fun _getOrderList(): List<ChannelEntity>?

    /**
     * 当日客户数量排行
     */
    fun _getCustomerList(): List<ChannelEntity>?

    /**
     * 当日客单价排行
     */
    fun _getUnitList(): List<ChannelEntity>?

}
