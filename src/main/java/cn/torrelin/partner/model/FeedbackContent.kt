/*
 * Feedback item holding uploaded content, author, timestamp, review status, content type and
 * review messages; all fields except content have defaults, with time defaulting to 0.
 */
package cn.torrelin.partner.model

class FeedbackContent(
        var content: List<UploadContent>?,
        var name: String? = null,
        var userId: Long? = null,
        var userName: String? = null,
        var id: String? = null,
        var path: String? = null,
        var time: Long? = 0,
        var reviewType: String? = null,//否正常 NORMAL
        var thumbnail: String? = null,//否缩略图
        var type: String? = null,//否内容类型:文字TEXT;语音AUDIO 图片IMAGE 视频 VIDEO
        var reviewMsgRespVos:MutableList<ReviewMsgRespVo>?=null,//否

)
