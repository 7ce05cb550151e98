/*
 * Holds one row of finance figures, split into alcohol-and-other and tobacco parts plus a combined
 * total, and turns them into display strings. When itemType is 1 the four row getters return fixed
 * header labels instead of values, so the same type also serves as the table's header row.
 * Otherwise getRows formats commodityClass, sales, grossProfit and profitPercent through
 * PriceUtil. getList and getSubList build label and value TitleEntity pairs for the split figures.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.api.ITable

import com.biz.util.Lists
import com.biz.util.PriceUtil

/**
 * 财务分析
 */
class FinanceEntity (
        //1. 酒及其他销售额: 11.81万
        var salesAlcohol:Long?=null,
        //2. 酒及其他毛利额: 3.94万
        var grossProfitAlcohol:Long?=null,
        //3. 酒及其他毛利率: 20.00%
        var profitPercentAlcohol:Float?=null,
        //1. 烟销售额: 11.81万
        var salesSmoke:Long?=null,
        //2. 烟毛利额: 3.94万
        var grossProfitSmoke:Long?=null,
        //3. 烟毛利率: 20.00%
        var profitPercentSmoke:Float?=null,
        //合计
        var sales:Long?=null,
        //2. 毛利额: 3.94万
        var grossProfit:Long?=null,
        //3. 毛利率: 20.00%
        var profitPercent:Float?=null,
        //商品品类
        var commodityClass:String?=null,
        //1 表示表头行
        private val itemType:Int=0
):ITable<TitleEntity>{

    override fun getItemType(): Int {
        return itemType
    }

    /**
     * Column order is category, sales, gross profit, margin, and the header labels follow the same
     * order.
     */
    override fun getRows(): kotlin.collections.MutableList<String?> {
        return Lists.newArrayList<String>(getRow1(),getRow2(),getRow3(),getRow4())
    }

    fun getRow1():String?{
        return if (itemType ==1) "商品品类" else commodityClass
    }
    fun getRow2():String{
        // For data rows sales must be set because it is force-unwrapped, and the same holds for
        // grossProfit and profitPercent in the next two getters.
        return if (itemType ==1) "销售额" else PriceUtil.formatRMB(sales!!)
    }
    fun getRow3():String{
        return if (itemType ==1) "毛利额" else PriceUtil.formatRMB(grossProfit!!)
    }
    fun getRow4():String{
       return if (itemType ==1) "毛利率" else PriceUtil.getPercent(profitPercent!!)
   }

    fun getProfitA():String{
        return PriceUtil.formatRMB(grossProfitAlcohol!!)
    }
    fun getSaleA():String{
        return "酒及其他销售额: "+ PriceUtil.formatRMB(salesAlcohol!!)
    }
    fun getPercentA():String{
        return "酒及其他毛利率: "+ PriceUtil.getPercent(profitPercentAlcohol!!)
    }



    /**
     * All six split fields must be non-null before this is called, since each is force-unwrapped;
     * entries go alcohol then tobacco for sales, gross profit and margin.
     */
    override fun getList(): MutableList<TitleEntity> {
        val list = Lists.newArrayList<TitleEntity>();
        list.add(TitleEntity("酒及其他销售额", PriceUtil.formatRMB(salesAlcohol!!)))
        list.add(TitleEntity("烟销售额", PriceUtil.formatRMB(salesSmoke!!)))
        list.add(TitleEntity("酒及其他毛利额", PriceUtil.formatRMB(grossProfitAlcohol!!)))
        list.add(TitleEntity("烟毛利额", PriceUtil.formatRMB(grossProfitSmoke!!)))
        list.add(TitleEntity("酒及其他毛利率", PriceUtil.getPercent(profitPercentAlcohol!!)))
        list.add(TitleEntity("烟毛利率", PriceUtil.getPercent(profitPercentSmoke!!)))
        return list
    }

    override fun isExpanded(): Boolean {
        return false
    }
    /**
     * Tobacco-only subset of getList, with the same three entries in the same relative order.
     */
    fun getSubList():MutableList<TitleEntity>{
        val list = Lists.newArrayList<TitleEntity>();
        list.add(TitleEntity("烟销售额", PriceUtil.formatRMB(salesSmoke!!)))
        list.add(TitleEntity("烟毛利额", PriceUtil.formatRMB(grossProfitSmoke!!)))
        list.add(TitleEntity("烟毛利率", PriceUtil.getPercent(profitPercentSmoke!!)))
        return list
    }
}
