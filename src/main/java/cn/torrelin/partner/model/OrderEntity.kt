/*
 * Holds an order's amounts as nullable Longs and turns them into RMB strings for display. An
 * orderType of 1 changes both the fee shown and the first row's label from the delivery fee to the
 * estimated gross profit.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.app.getDefault

import com.biz.util.Lists
import com.biz.util.PriceUtil

class OrderEntity(
        var orderNo: String? = null,
        var terminalName: String? = null,
        var channelName: String? = null,
        var totalMoney: Long? = null,
        var grossProfit: Long? = null,
        var dispatchingMoney: Long? = null,
        var orderType: Int? = null,
        var goodsList: List<GoodsEntity>? = null,
        var isSelected: Boolean = false
) {
    val total: String get() = PriceUtil.formatRMB(totalMoney.getDefault().toLong())
    /**
     * When dispatchingMoney resolves through getDefault to 0, this shows "-" instead of a
     * formatted zero amount.
     */
    fun getDelivery(): String = if (dispatchingMoney.getDefault().toInt() == 0) "-" else PriceUtil.formatRMB(dispatchingMoney.getDefault().toLong())
    fun getGrossProfit_2(): String = PriceUtil.formatRMB(grossProfit.getDefault().toLong())
    /**
     * With orderType 1 the fee is the gross profit; any other value, or null, gives the delivery
     * fee.
     */
    val fee get() = if (orderType!=null&&1==orderType) getGrossProfit_2() else getDelivery()
    val list: List<GoodsEntity> get() {
        val list = Lists.newArrayList<GoodsEntity>()
        if (Lists.getLength(goodsList) > 0) {
            // A label row is prepended only when Lists.getLength reports goods, so an order
            // without goods gives an empty list.
            list.add(GoodsEntity(if (orderType != null && orderType == 1) "预估毛利" else "配送费", 0, 0L, ""))
            list.addAll(goodsList!!)
        }
        return list
    }
}
