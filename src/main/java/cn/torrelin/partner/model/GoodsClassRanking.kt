package cn.torrelin.partner.model

/**
 * 商品品类占比, 数据概览
 */
class GoodsClassRanking(
  var spirit:List<GoodClass>,
  var wine:List<GoodClass>,
  var foreignWine:List<GoodClass>
){}
