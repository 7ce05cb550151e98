/*
 * One page of rows with page counters that default to zero, and rows that default to null; the
 * companion pageSize of 20 is separate from the instance field, which defaults to 0.
 */
package cn.torrelin.partner.model

class PageSizeVo<T>(
    var page: Long=0,
    var pageSize: Long=0,
    var totalPage: Long=0,
    var records: Long=0,
    var rows: List<T>?= null,
) {
    companion object{
       const val pageSize=20L
    }
}
