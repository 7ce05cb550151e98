/*
 * Holds sales counts and rates and splits them into two three-item TitleEntity lists for display.
 * Counts pass through fmt and the string rates through toString.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.app.fmt
import cn.torrelin.partner.app.toString

import com.biz.util.Lists

class AnalysisSale(
    var evenOrderNum: Long?,
    var orderNum: Long?,
    var evenOrderPercent: String?,
    var goodsNum: Long?,
    var customerNum: Long?,
    var handlePercent: String?
) {

    val list: MutableList<TitleEntity>
        get() {
            // A new list is built on every read, so changes made to a returned list are not kept.
            val list = Lists.newArrayList<TitleEntity>()
            list.add(TitleEntity("连单数", fmt(evenOrderNum)))
            list.add(TitleEntity("订单数", fmt(orderNum)))
            list.add(TitleEntity("连单率", toString(evenOrderPercent)))
            return list
        }

    val list2: MutableList<TitleEntity>
        get() {
            val list = Lists.newArrayList<TitleEntity>()
            list.add(TitleEntity("商品件数", fmt(goodsNum)))
            list.add(TitleEntity("客户数", fmt(customerNum)))
            list.add(TitleEntity("提篮数", toString(handlePercent)))
            return list
        }

}
