package cn.torrelin.partner.model

/**
 * 消息分类
 */
class MessageType(
        var type: String,
        var content: String)
