/*
 * Represents one delivery row per order channel, or the header row when itemType is 1, and renders
 * it as three table cells through ITable; getList returns its amounts as labelled TitleEntity
 * pairs.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.api.ITable
import com.biz.util.Lists
import com.biz.util.PriceUtil

class DeliveryEntity(
    var salesDelivery: Long? = null,//销售额
    var deliveryCost: Long? = null,//配送费
    var orderNumSum: Long? = null,//实际订单量
    var channel: String? = null,//渠道
    private val itemType: Int = 0 //1:表头
) : ITable<TitleEntity> {

    override fun getItemType() = itemType

    override fun getRows(): List<String> {
        return Lists.newArrayList<String>(
            getRow1(),
            getRow2(),
            getRow3()
        )
    }

    fun getRow1(): String? {
        return if (itemType == 1) "订单渠道" else channel
    }

    /**
     * For data rows salesDelivery must be non-null; a header row returns its label without reading
     * it.
     */
    fun getRow2(): String? {
        return if (itemType == 1) "销售额" else PriceUtil.formatRMB(salesDelivery!!)
    }

    fun getRow3(): String? {
        return if (itemType == 1) "配送费" else PriceUtil.formatRMB(deliveryCost!!)
    }

    fun getRow4(): Void? = null

    /**
     * Ignores itemType, so both amounts must be non-null whenever this is called.
     */
    override fun getList(): List<TitleEntity> {
        return Lists.newArrayList<TitleEntity>().apply {
            add(TitleEntity("销售总额", PriceUtil.formatRMB(salesDelivery!!)))
            add(TitleEntity("配送费", PriceUtil.formatRMB(deliveryCost!!)))
        }
    }

    override fun isExpanded(): Boolean {
        return false
    }
}
