/*
 * Holds one category or business-type line with its sales total and margin, and exposes three
 * display columns through getRows. The first column falls back to natureName when goodsClassName
 * is empty, sales go through PriceUtil, and a null salesPrice shows as a dash rather than a
 * percentage.
 */
package cn.torrelin.partner.model

import android.text.TextUtils

import cn.torrelin.partner.api.ITable

import com.biz.util.Lists
import com.biz.util.PriceUtil

/**
 * 烟酒品类占比  数据概览
 */
class GoodClass(
        //业态
        var natureName:String="",
        //商品
        var goodsName:String="",
        //品类
        var goodsClassName:String="",
        //销售额
        var salesSum:Long,
        //毛利率(%)
        var salesPrice: String?
) :ITable<Any> {




    override fun getList(): Nothing? {
        return null
    }

    override fun isExpanded(): Boolean {
        return false
    }

    override fun getItemType():Int{
     return 0
    }

    override fun getRows(): ArrayList<String> {
        return Lists.newArrayList(getRow1(),getRow2(),getRow3())
    }

            //品类（业态）
    fun getRow1():String{
        return if (TextUtils.isEmpty(goodsClassName)) natureName else goodsClassName
    }
            //销售额
    fun getRow2():String{
        return getSaleTotal()
    }
            fun getRow4():Nothing?{
        return null
            }
            //毛利率(%)
    fun getRow3():String{

    return if (salesPrice == null)  "-" else "${salesPrice}%"
    }


    fun getPercent():Float{
        // A null margin becomes 0, while a salesPrice that is not numeric makes toFloat throw
        // NumberFormatException.
        return if (salesPrice == null)  0F else salesPrice!!.toFloat()
    }

    fun getSaleTotal():String{
        return PriceUtil.formatRMB(salesSum)
    }


}
