/*
 * Holds a set of filter criteria as nullable strings, each defaulting to empty, including two
 * separate start/end time pairs.
 */
package cn.torrelin.partner.model

class FilterData(
    var terminalCodes: String? = "",
    var channelCode: String? = "",
    var commodityAttr: String? = "",
    var commodityClass: String? = "",
    var type: String? = "",
    var startTime: String? = "",
    var endTime: String? = "",
    var startTime2: String? = "",
    var endTime2: String? = "",
    var pageType: String? = ""
)
