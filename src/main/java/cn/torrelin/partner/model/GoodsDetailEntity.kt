/*
 * Holds one commodity's detail figures, all nullable, and turns each into a labelled display
 * string on every read. Each getter falls back to " - " when its field is null. Long money fields
 * go through PriceUtil.formatRMB, and the spike rate goes through PriceUtil.getPercent. The raw
 * numbers stay unformatted until they are read. isSelected is a mutable flag kept beside the data.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.app.toString

import com.biz.util.PriceUtil

class GoodsDetailEntity(
        var name: String? = null
        , var terminalName: String? = null
        , var commoditySales: Int? = null
        , var commodityStockYesterday: Int? = null
        , var commodityStockNow: Int? = null
        , var commodityAttrName: String? = null
        , var commodityPriceV1: Long? = null
        , var commodityPriceV20: Long? = null
        , var commodityPrice: Long? = null
        , var commodityPriceMin: Long? = null
        , var commodityCostPrice: Long? = null
        , var averagePrice: Long? = null
        , var commoditySpikeRate: Float? = null
        , var isSelected: Boolean = false
) {
    /**
     * Unlike the properties below, this adds no label: it returns only the stock value or " - ".
     */
    fun commodityStockNow(): String {
        return commodityStockNow?.let { toString(it) } ?: " - "
    }

    val attr: String get() {
        return "商品属性：${commodityAttrName ?: " - "}"
    }

    val stockYesterday: String get() {
        return "昨日库存：${commodityStockYesterday ?: " - "}"
    }

    val v1: String get() {
        return "一倍会员价：${commodityPriceV1?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    val v20: String get() {
        return "20倍会员价：${commodityPriceV20?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    /**
     * For example, a null commodityPrice gives the 零售价 label followed by " - " instead of a
     * formatted amount.
     */
    val price: String get() {
        return "零售价：${commodityPrice?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    val minPrice: String get() {
        return "最低限价：${commodityPriceMin?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    val costPrice: String get() {
        return "结算成本价：${commodityCostPrice?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    val avgPrice: String get() {
        return "7日结算均价：${averagePrice?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    /**
     * The rate is a Float, so it goes through PriceUtil.getPercent rather than formatRMB.
     */
    val rate: String get() {
        return "当前扣点率：${commoditySpikeRate?.let { PriceUtil.getPercent(it) } ?: " - "}"
    }
}
