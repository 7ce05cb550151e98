/*
 * Links a product's code and name to its feedback state, all three non-null strings.
 */
package cn.torrelin.partner.model

class ProductRelationInfo(
    /**
     * 商品编号
     */
    var code: String,
    /**
     * 商品名称
     */
    var name: String,
    /**
     * 反馈状态
     */
    var state: String
)
