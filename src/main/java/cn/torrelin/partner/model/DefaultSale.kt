package cn.torrelin.partner.model

/**
 * Every ISale getter returns null, so this instance supplies no sales data.
 */
class DefaultSale : ISale {
    override fun _getSaleTotal(): Void? = null

    override fun _getGrossProfit(): Void? = null
    override fun _getCustomerUnit(): Void? = null
    override fun _getMemberNum(): Void? = null
    override fun _getCustomerNum(): Void? = null
    override fun _getOrderNum(): Void? = null
    override fun _getCustomerList(): Void? = null
    override fun _getUnitList(): Void? = null
    override fun _getOrderList(): Void? = null
}
