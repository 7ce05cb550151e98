/*
 * Groups a Yoy and a Qoq figure for each of six consignment metrics; all twelve are nullable
 * Floats that default to null, so any of them may be absent.
 */
package cn.torrelin.partner.model

class RatioEntity(
    // 寄售销售订单量
    var orderYoy:Float?=null,
    var orderQoq:Float?=null,
    //寄售销售额(元)
    var salesYoy:Float?=null,
    var salesQoq:Float?=null,
    // 寄售销售利润占比(%)
    var profitYoy:Float?=null,
    var profitQoq:Float?=null,
    // 寄售客单价(元)
    var customerYoy:Float?=null,
    var customerQoq:Float?=null,
    // 寄售客单件(件)
    var customerUnitYoy:Float?=null,
    var customerUnitQoq:Float?=null,
    // 寄售会员数量
    var memberYoy:Float?=null,
    var memberQoq:Float?=null
)
