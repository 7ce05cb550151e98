/*
 * Pairs a goods-class total with its ranking and exposes the total's class list.
 */
package cn.torrelin.partner.model

class AnalysisGoodsClass(
    var goodsClass: GoodTotalClass,
    var goodsClassRanking: GoodsClassRanking
) {
    val goodsClass_2: List<GoodClass?>?
        get() = goodsClass.getGoodsClass()
}
