/*
 * Combines a grand total with two lists of GoodClass lines for display. getGoodsClass puts a
 * summary line first, built from totalSalesSum and totalSalesPrice, then the business-type lines,
 * then the tobacco-and-alcohol lines. getList returns the same two lists in that order without the
 * summary.
 */
package cn.torrelin.partner.model

import com.biz.util.Lists

class GoodTotalClass (
        //总销售额
        var totalSalesSum:Long=0,
        //总销售额占比
        var totalSalesPrice:String="-",
        //烟酒品类
        var childList:List<GoodClass>,
        //业态
        var goodsClassChild:List<GoodClass>
){

    fun getGoodsClass():MutableList<GoodClass>{
        val list = Lists.newArrayList<GoodClass>();
        // The summary line sets both natureName and goodsClassName, so getRow1 shows its label
        // either way.
        list.add(GoodClass("汇总", goodsClassName = "汇总", salesSum = totalSalesSum, salesPrice = totalSalesPrice))
        if (goodsClassChild != null)
        list.addAll(goodsClassChild)

        if (childList != null)
        list.addAll(childList)
        return list
    }


    fun getList():MutableList<GoodClass>{
        val list = Lists.newArrayList<GoodClass>();
        if (goodsClassChild != null)
            list.addAll(goodsClassChild)
        if (childList != null)
            list.addAll(childList)
        return list
    }

}
