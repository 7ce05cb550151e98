/*
 * Holds one row of a sales report, either region or shop level, and turns its totals into display
 * strings for a table whose rows can expand into child rows. getRows gives every column except the
 * first, getDepotName gives the first, and getTitleDataList pairs the same values with Chinese
 * headings. getTotalList puts a summary copy of this row before its children. The row getters show
 * a missing number as "-".
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.api.ITable
import cn.torrelin.partner.app.string_
import com.biz.util.Lists
import com.biz.util.PriceUtil
import com.biz.util.StringUtils

class SaleTableEntity(var orderNum: Long? = null, //订单总量
                      var salesTotal: Long? = null, //销售总额
                      var grossProfit: Long? = null,  //毛利总额
                      var customerNum: Long? = null,   //客户数量
                      var memberNum: Long? = null, //会员数量
                      var customerUnit: Long? = null, //客单价
                      var terminalAvg: Long? = null, //店均销售额
                      var provinceOrarea: String? = null,  //区
                      var terminalName: String? = null,  //店铺名
                      var chindren: List<SaleTableEntity>? = null,//二级列表
                      var isExpand: Boolean = false,
                      var type: Int = 0
) : ITable<SaleTableEntity> {


    /**
     * Builds a new list from the children, and returns it empty when chindren is null or empty.
     */
    override fun getList(): List<SaleTableEntity> {
        var list = Lists.newArrayList<SaleTableEntity>()
        if (Lists.isNotEmpty(chindren)) {
            list.addAll(chindren!!)
        }
        return list
    }

    //表头内容列表（除第一列）
    override fun getRows(): List<String> {
        // This order sets the column order: the per-store average from getRow8 comes first, ahead
        // of getRow2 to getRow7, so columns do not follow the method numbers.
        return Lists.newArrayList(getRow8(), getRow2(), getRow3(), getRow4(),
                getRow5(), getRow6(), getRow7())
    }

    //获取第一列要显示的内容
    fun getRow1(): String? {
        return getDepotName()
    }

    fun getRow2(): String {
        return getSaleTotal()
    }

    fun getRow3(): String {
        return getGrossProfit_2()
    }


    fun getRow4(): String {
        return orderNum?.string_() ?: "-"
    }

    fun getRow5(): String {
        return customerNum?.string_() ?: "-"
    }

    fun getRow6(): String {
        return memberNum?.string_() ?: "-"
    }

    fun getRow7(): String {
        // Money amounts are Long values that PriceUtil.formatRMB turns into text.
        return customerUnit?.let { PriceUtil.formatRMB(it) } ?: "-"
    }


    fun getRow8(): String {
        return terminalAvg?.let { PriceUtil.formatRMB(it) } ?: "-"
    }

    override fun isExpanded(): Boolean {
        return isExpand
    }

    override fun getItemType(): Int {
        return type
    }

    fun getSaleTotal(): String {
        return salesTotal?.let { PriceUtil.formatRMB(it) } ?: "-"
    }

    fun getGrossProfit_2(): String {
        return grossProfit?.let { PriceUtil.formatRMB(it) } ?: "-"
    }

    //获取第一列显示的内容
    fun getDepotName(): String? {
        // Falls back from shop name to region to "-"; for example, a blank terminalName with
        // provinceOrarea "华东" gives "华东".
        return if (!StringUtils.isBlank(terminalName)) {
            terminalName
        } else if (!StringUtils.isBlank(provinceOrarea)) {
            provinceOrarea
        } else "-"
    }


    fun getTitleDataList(): List<TitleEntity> {
        val list = Lists.newArrayList<TitleEntity>()
        getRow8().let { list.add(TitleEntity("店均销售额", it)) }
        getSaleTotal().let { list.add(TitleEntity("销售总额", it)) }
        getGrossProfit_2().let { list.add(TitleEntity("毛利总额", it)) }
        getRow7().let { list.add(TitleEntity("客单价", it)) }
        // The counts go straight through string_(), without the "-" fallback that getRow4 to
        // getRow6 use.
        orderNum.string_().let { list.add(TitleEntity("订单总量", it)) }
        customerNum.string_().let { list.add(TitleEntity("客户数量", it)) }
        memberNum.string_().let { list.add(TitleEntity("会员数量", it)) }
        return list
    }

    fun getTotalList(): MutableList<SaleTableEntity> {
        var list = Lists.newArrayList<SaleTableEntity>()
        // The summary row copies the seven numeric fields by position and puts "汇总" in
        // provinceOrarea, so getDepotName shows it in the first column. It has no children,
        // isExpand is false and type is 0.
        list.add(SaleTableEntity(orderNum, salesTotal,
                grossProfit, customerNum, memberNum, customerUnit, terminalAvg, "汇总"))
        if (Lists.isNotEmpty(chindren)) {
            list.addAll(chindren!!)
        }
        return list
    }
}
