/*
 * Turns nullable finance totals and entity lists into display data: formatted money strings,
 * header-led row lists for dispatch and clearing, and titled summary cards. The card lists read
 * the formatted getters, so their Long totals must be set first. Every getter rebuilds its result
 * on each read.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.R
import cn.torrelin.partner.app.getDefault

import com.biz.util.Lists
import com.biz.util.PriceUtil

class FinanceDetailData(var dispatchList: List<DeliveryEntity>? = null,
                        var clearingList: List<FinanceEntity>? = null,
                        var salesSum: Long? = null,
                        var deliveryCostSum: Long? = null,
                        var grossProfitSum: Long? = null,
                        var recharge: Long? = null,
                        var marketingCosts: Long? = null,
                        var summation: Long? = null,
                        var subsidy: Long = 0) {
    /**
     * The !! throws if salesSum was never set, which makes both card lists fail too.
     */
    val saleTotal: String
        get() = PriceUtil.formatRMB(salesSum!!)
    val deliveryCoast: String
        get() = PriceUtil.formatRMB(deliveryCostSum!!)
    val grossProfitSum_2: String
        get() = PriceUtil.formatRMB(grossProfitSum!!)
    val sum: String
        get() = PriceUtil.formatRMB(summation!!)

    val subsidy_2: String
        get() = PriceUtil.formatRMB(subsidy)
    /**
     * recharge may be null, so it goes through getDefault instead of the !! used above.
     */
    val recharge_2: String
        get() = PriceUtil.formatRMB(recharge.getDefault().toLong())

    val dList: List<DeliveryEntity>
        get() {
            // The leading itemType = 1 entry always comes first, so the list is never empty.
            val dispatchList: MutableList<DeliveryEntity> =
                Lists.newArrayList(DeliveryEntity(itemType = 1))
            // A non-empty dispatch list is copied after the header unchanged; otherwise one
            // placeholder row with zero amounts and itemType 0 is added, giving exactly two rows.
            if (Lists.getLength(this.dispatchList) > 0) {
                dispatchList.addAll(this.dispatchList!!)
            } else {
                dispatchList.add(DeliveryEntity(0L, 0L, 0L, "零售通", 0))
            }
            return dispatchList
        }

    // Header row followed by both commodity classes; a missing class is filled with an empty entry
    val cList: List<FinanceEntity>
        get() {
            val clearingList: MutableList<FinanceEntity> =
                Lists.newArrayList(FinanceEntity(itemType = 1))
            val length = Lists.getLength(this.clearingList)
            // Two entries are appended in their given order, without checking their classes.
            if (length == 2) {
                clearingList.addAll(this.clearingList!!)
            } else {
                if (length == 1) {
                    // With one entry, "烟" always ends up last: an empty "酒及其他" row goes before an
                    // existing "烟" entry, or an empty "烟" row follows any other entry.
                    if (this.clearingList!![0].commodityClass == "烟") {
                        clearingList.add(
                            FinanceEntity(
                                commodityClass = "酒及其他"
                            )
                        )
                        clearingList.addAll(this.clearingList!!)
                    } else {
                        clearingList.addAll(this.clearingList!!)
                        clearingList.add(FinanceEntity(commodityClass = "烟"))
                    }
                } else {
                    // Zero or more than two entries: both classes are added as empty rows and any
                    // existing entries are dropped.
                    clearingList.add(FinanceEntity(commodityClass = "酒及其他"))
                    clearingList.add(FinanceEntity(commodityClass = "烟"))
                }
            }
            return clearingList
        }

    /**
     * Three cards in fixed order: sales total, recharge, then summation.
     */
    val financeDetailList: List<TitleEntity>
        get() {
            val list: ArrayList<TitleEntity> = Lists.newArrayList()
            list.add(TitleEntity(title = "销售总额", text = saleTotal, resId = R.drawable.vector_sale_num))
            list.add(TitleEntity(title = "充值返利", text = recharge_2, resId = R.drawable.vector_recharge))
            list.add(TitleEntity(title = "合计毛利", text = sum, resId = R.drawable.vector_gross_profit))
            return list
        }

    /**
     * Needs both salesSum and deliveryCostSum set.
     */
    val deliveryDetailList: List<TitleEntity>
        get() {
            val list: ArrayList<TitleEntity> = Lists.newArrayList()
            list.add(TitleEntity(title = "销售总额", text = saleTotal, resId = R.drawable.vector_sale_num))
            list.add(TitleEntity(title = "配送费", text = deliveryCoast, resId = R.drawable.vector_gross_profit))
            return list
        }

    /**
     * Only the first clearing entity's titles are returned; any later entities are ignored.
     */
    fun getFinanceList(): List<TitleEntity> {
        return if (Lists.isNotEmpty(clearingList))
            clearingList!![0].list
        else
            Lists.newArrayList()
    }

    fun getDeliveryList(): List<TitleEntity> {
        return if (Lists.isNotEmpty(dispatchList))
            dispatchList!![0].list
        else
            Lists.newArrayList()
    }

}
