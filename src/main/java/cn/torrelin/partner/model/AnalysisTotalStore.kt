/*
 * Combines a summary row and its child store rows into one list for display.
 */
package cn.torrelin.partner.model

import com.biz.util.Lists

class AnalysisTotalStore(
    var totalTerminalCode: String?,//终端编码
    var totalSalesTotalSum: Long?,//销售总额
    var totalNumberOfStores: Long?,//门店数
    var totalStoresEffect: String?,//门店效能
    var totalTerminalArea: String?,//共耕区域
    var totalAreaEffect: String?,//区域效能
    var childList: List<AnalysisStore>
) {
    /**
     * Rebuilt on each read: the totals become a first AnalysisStore whose terminal code is "汇总",
     * followed by childList when it is not empty.
     */
    val list: List<AnalysisStore>
        get() {
            var dataList = Lists.newArrayList<AnalysisStore>()
            dataList.add(AnalysisStore("汇总", totalSalesTotalSum, totalNumberOfStores, totalStoresEffect, totalTerminalArea, totalAreaEffect))
            if (Lists.isNotEmpty(childList)) {
                dataList.addAll(childList)
            }
            return dataList
        }
}
