/*
 * Carries a review message, time and type; reviewTime defaults to 0L, while the other two default
 * to null.
 */
package cn.torrelin.partner.model

class ReviewMsgRespVo(
    var reviewMsg: String? = null,
    var reviewTime: Long? = 0L,
    var reviewType: String? = null
) {
}
