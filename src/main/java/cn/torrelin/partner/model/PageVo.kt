/*
 * A paged result whose size defaults to 20, whose counters default to zero and whose content
 * defaults to null.
 */
package cn.torrelin.partner.model

class PageVo<T>(
    var size:Long=20,
    var totalElements:Long=0,
    var number:Long=0,
    var content:List<T>? = null,
)
