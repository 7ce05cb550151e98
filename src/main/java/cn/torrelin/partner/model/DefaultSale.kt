/*
 * Implements ISale with every getter returning null, giving a sale that has no figures.
 */
package cn.torrelin.partner.model

class DefaultSale : ISale {
    /**
     * Each override is typed Nothing?, so null is the only value it can return.
     */
    override fun _getSaleTotal(): Nothing? = null

    override fun _getGrossProfit(): Nothing? = null
    override fun _getCustomerUnit(): Nothing? = null
    override fun _getMemberNum(): Nothing? = null
    override fun _getCustomerNum(): Nothing? = null
    override fun _getOrderNum(): Nothing? = null
    override fun _getCustomerList(): Nothing? = null
    override fun _getUnitList(): Nothing? = null
    override fun _getOrderList(): Nothing? = null
}
