/*
 * Real-time sales order list: a BaseOrderFragment with order type "1".
 */
package cn.torrelin.partner.ui.balance

/**
 * 实时销售订单
 */
class SaleOrderFragment : BaseOrderFragment() {
    override val type: String
        get() = "1"
}
