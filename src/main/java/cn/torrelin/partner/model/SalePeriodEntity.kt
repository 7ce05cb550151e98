/*
 * Holds current-period figures beside their prior-period values and growth percentages, and turns
 * them into five AnalysisEntity rows for display. The money getters pass their fields through
 * PriceUtil.formatRMB with !!, so salesTotalSum and customerUnit must be set before list is read,
 * or a NullPointerException is thrown.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.R
import cn.torrelin.partner.app.toString

import com.biz.util.Lists
import com.biz.util.PriceUtil

/**
 * 销售额和对比时间
 */
class SalePeriodEntity(
        //销售额对比
        var salesTotalSum: Long? = null,//销售额总数，以分为单位
        var priorSalesTotalSum: Long? = null,//同期销售额，以分为单位
        var salesPercent: Float? = null,//销售额对比增幅
        //毛利对比
        var grossProfitSum: Long? = null,//毛利总数：以分为单位
        var priorGrossProfitSum: Long? = null,//同期毛利，以分为单位
        var profitPercent: Float? = null,//毛利对比增幅
        //订单量
        var orderNumSum: Long? = null,//订单总数(笔)
        var priorOrderNumSum: Long? = null,//同期订单总数(笔)
        var orderPercent: Float? = null,//订单量对比增幅
        //客户总数对比
        var customerNumSum: Long? = null,//客户总数
        var priorCustomerNumSum: Long? = null,//同期客户总数
        var customerPercent: Float? = null,//客户总数对比增幅
        //会员总数对比
        var memberNumSum: Long? = null,//会员总人数
        var priorMemberNumSum: Long? = null,//同期会员总人数
        var memberPercent: Float? = null,//会员总数对比增幅
        //客单价对比
        var customerUnit: Long? = null,//客单价
        var priorCustomerUnit: Long? = null,//同期客单价，以分为单位
        var customerUnitPercent: Float? = null//同期客单价增幅
) {

    /**
     * List calls this for its first row, so a null salesTotalSum fails there.
     */
    fun getSaleTotal(): String = PriceUtil.formatRMB(salesTotalSum!!)

    /**
     * List never calls this, so gross profit does not appear among the rows, and a null
     * grossProfitSum fails only on a direct call.
     */
    fun getGrossProfitSum() = PriceUtil.formatRMB(this.grossProfitSum!!)

    fun getCustomerPerPrice() = PriceUtil.formatRMB(this.customerUnit!!)

    /**
     * A custom getter, so each read builds a fresh list from the current field values, in the
     * order sales, orders, customers, members, per-customer price. Each row gets the display
     * string, prior value, current value and percent. The sixth argument is true only for the two
     * money rows.
     */
    val list: List<AnalysisEntity> get() {
        val list = Lists.newArrayList<AnalysisEntity>()
        list.add(AnalysisEntity(
                "销售额",
                this.getSaleTotal(),
                this.priorSalesTotalSum,
                this.salesTotalSum,
                this.salesPercent,
                true,
                R.drawable.vector_sale_num))
        // Counts go through the imported toString helper instead of formatRMB, so the possibly
        // null Long is handed over without !!.
        list.add(AnalysisEntity(
                "订单量",
                toString(this.orderNumSum),
                this.priorOrderNumSum,
                this.orderNumSum,
                this.orderPercent,
                false,
                R.drawable.vector_order_num))
        list.add(AnalysisEntity(
                "客户数",
                toString(this.customerNumSum),
                this.priorCustomerNumSum,
                this.customerNumSum,
                this.customerPercent,
                false,
                R.drawable.vector_customer_num))
        list.add(AnalysisEntity(
                "会员数",
                toString(this.memberNumSum),
                this.priorMemberNumSum,
                this.memberNumSum,
                this.memberPercent,
                false,
                R.drawable.vector_member_num))
        // The formatted value comes from getCustomerPerPrice, so a null customerUnit throws here
        // even though the raw value is passed next.
        list.add(AnalysisEntity(
                "客单价",
                this.getCustomerPerPrice(),
                this.priorCustomerUnit,
                this.customerUnit,
                this.customerUnitPercent,
                true,
                R.drawable.vector_member_unit))
        return list
    }
}
