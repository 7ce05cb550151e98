/*
 * Holds one order feedback record: its schedule window, state and upload status, feedback content,
 * related products and example strings. The companion object defines string constants for states,
 * upload kinds and scopes.
 */
package cn.torrelin.partner.model

/**
 * uploadFlag defaults to false, but the parameters after it have no defaults, so it can only be
 * left out when the call uses named arguments.
 */
class OrderFeedbackEntity(
    var exceptionDesc: String?,
    var exceptionDetailDesc: String?,
    var id: String,
    var name: String?,
    var orderCode: String?,
    var resourcesName: String?,
    var resourceImg: String?,
    var scheduleEndTime: Long,
    var scheduleStartTime: Long,
    var state: String,
    var uploadState: String,
    var feedbackContent: MutableList<FeedbackContent>?,
    var relationInfo: MutableList<ProductRelationInfo>?,
    var uploadFlag: Boolean = false,
    var uploadType: String?,
    var feedbackExample: MutableList<String>?
) {
    companion object {
        const val OVER: String = "OVER"
        const val UPLOADED: String = "UPLOADED"
        /**
         * The constant's name differs from its value "WAIT_UPLOADED", so comparisons must use this
         * constant rather than a typed literal.
         */
        const val WAIT_UPLOAD: String = "WAIT_UPLOADED"

        /**
         * 整形，视频，联合
         */
        const val DEFAULT: String = "DEFAULT"

        /**
         * 反馈事件->长视频拍摄
         */
        const val FEEDBACK_UPLOAD: String = "FEEDBACK_UPLOAD"

        /**
         * 系统巡检-- 全部商品
         */
        const val SYSTEM_INSPECT: String = "SYSTEM_INSPECT"

        /**
         * 非约时上传
         */
        const val TIME_OUT: String = "TIME_OUT"

        /**
         * 项目--上传类型
         */
        const val PHOTO_VIDEO: String = "PHOTO_VIDEO"
        const val PHOTO: String = "PHOTO"
        const val VIDEO = "VIDEO"

        const val SUPPLIER: String = "SUPPLIER";
        const val GOODS: String = "GOODS";
        const val ALL: String = ""
    }
}
