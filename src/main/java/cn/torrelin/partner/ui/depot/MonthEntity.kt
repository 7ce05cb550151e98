/*
 * Holds a year, month and timestamp, all defaulting to zero.
 */
package cn.torrelin.partner.ui.depot

class MonthEntity(

    /**
     * 年
     */
    var year: Int = 0,

    /**
     * 月
     */
    var month: Int = 0,

    /**
     * 时间戳
     */
    var time: Long = 0
)
