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
     * Unlike the labelled getters below, this returns the bare stock number; null shows " - ".
     */
    fun commodityStockNow(): String {
        return commodityStockNow?.let { toString(it) } ?: " - "
    }

    /**
     * Each labelled getter below prefixes its text and shows " - " when the field is null, so an
     * unset value never prints as "null".
     */
    fun getAttr(): String {
        return "商品属性：${commodityAttrName ?: " - "}"
    }

    fun getStockYesterday(): String {
        // Yesterday's stock is interpolated directly, without the toString helper used for current
        // stock.
        return "昨日库存：${commodityStockYesterday ?: " - "}"
    }

    fun getV1(): String {
        return "一倍会员价：${commodityPriceV1?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    fun getV20(): String {
        return "20倍会员价：${commodityPriceV20?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    fun getPrice(): String {
        return "零售价：${commodityPrice?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    fun getMinPrice(): String {
        return "最低限价：${commodityPriceMin?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    fun getCostPrice(): String {
        return "结算成本价：${commodityCostPrice?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    fun getAvgPrice(): String {
        return "7日结算均价：${averagePrice?.let { PriceUtil.formatRMB(it) } ?: " - "}"
    }

    fun getRate(): String {
        return "当前扣点率：${commoditySpikeRate?.let { PriceUtil.getPercent(it) } ?: " - "}"
    }
}
