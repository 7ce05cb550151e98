/*
 * One feedback report: its exception category and detail codes and names, the feedback id and
 * type, and the user who reported it. Every field may be null.
 */
package cn.torrelin.partner.model

class UploadExceptionContent(
        var exceptionCode: String? = null,   //异常代码
        var exceptionDetailCode: String? =null,    //异常详情代码
        var exceptionDetailName: String? =null,    //异常详情名称
        var exceptionName: String? =null,  //异常名称
        var feedbackId: String? =null, //反馈详情的唯一ID
        var operatorType: String? =null, //反馈类型
        var userId: String? =null,  //反馈用户ID
        var userName: String? =null  //反馈用户名称
        )
