/*
 * Holds one row of store analysis figures and exposes them as text cells through ITable. getRows
 * yields sales total, store count, store effect, area and area effect; the terminal code is left
 * out and only getRow1 returns it.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.api.ITable
import cn.torrelin.partner.app._string
import cn.torrelin.partner.app.default
import com.biz.util.Lists
import com.biz.util.PriceUtil

class AnalysisStore(
    var terminalCode: String?,//终端编码
    var salesTotalSum: Long?,//销售总额
    var numberOfStores: Long?,//门店数
    var storesEffect: String?,//门店效能
    var terminalArea: String?,//共耕区域
    var areaEffect: String?//区域效能

) : ITable<Void> {
    override fun getRows(): ArrayList<String> = Lists.newArrayList(
        getRow2(), getRow3(), getRow4(),
        terminalArea._string(), areaEffect._string()
    )

    fun getRow1() = terminalCode._string()
    fun getRow2() = getSaleTotal()
    fun getRow3() = numberOfStores.default.toString()
    fun getRow4() = storesEffect._string()
    /**
     * A null total shows as "-", so formatRMB is only called with a present value.
     */
    fun getSaleTotal() = if (salesTotalSum == null) "-" else PriceUtil.formatRMB(salesTotalSum!!)//格式化销售总额

    override fun getItemType() = 0

    override fun getList(): Nothing? = null

    override fun isExpanded() = false
}
