/*
 * One sales line holding the goods name, quantity, gross profit and attribute; grossProfit formats
 * the profit for display.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.app.getDefault

import com.biz.util.PriceUtil

class GoodsEntity(
        var goodsName: String
        , var goodsNum: Int // 销售数量
        , var goodsGrossProfit: Long // 销售毛利
        , var attrName: String
) {
    val grossProfit: String get() {
        return PriceUtil.formatRMB(goodsGrossProfit.getDefault().toLong())
    }
}
