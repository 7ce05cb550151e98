/*
 * Holds one sales channel's amount and share and renders them as a single description line.
 */
package cn.torrelin.partner.model

import com.biz.util.PriceUtil

class ChannelEntity{
    var value: Long? = null//渠道金额
    var channel: String? = null//渠道
    var channelRatio: Float? = null//渠道占比

    constructor()

    constructor(channel: String?, value: Long?, channelRatio: Float?) {
        this.channel = channel
        this.value = value
        this.channelRatio = channelRatio
    }

    fun getDesc(
        title: String,//标题
        isMoney: Boolean,//是否按金额格式化
        isEmpty: Boolean//为true时不显示渠道占比
    ): String {
        // Joins channel, title, amount and share with spaces, so a hidden share still leaves a
        // trailing space.
        return "$channel $title ${getMoney(isMoney)} ${getPercent(isEmpty)}"
    }

    /**
     * value must be non-null in either branch, since both use !!.
     */
    private fun getMoney(isMoney: Boolean) = if (isMoney) PriceUtil.formatRMB(value!!) else "${value!!.toInt()}"
    private fun getPercent(isEmpty: Boolean) = if (isEmpty || channelRatio == null) "" else "渠道占比：${PriceUtil.getPercent(channelRatio!!)}"
}
