/*
 * Collects review options: a batch-open flag, an SMS verification code, the store codes to open in
 * a batch, and an app navigation page flag that starts at 6.
 */
package cn.torrelin.partner.model

import com.biz.util.Lists

class ReviewInfo {
    /**
     * 是否批量开通
     */
    var isBatchOpen: Boolean = false

    /**
     * 短信验证码
     */
    var SmsVerificationCode: String = ""

    /**
     * 批量开通门店code集合
     */
    var batchOpenStoreCodes: MutableList<String> = Lists.newArrayList<String>()

    /**
     * app 导航页
     */
    var appPageFlag: Int = 6
}
