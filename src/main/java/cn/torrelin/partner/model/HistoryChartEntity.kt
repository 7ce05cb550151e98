/*
 * Pairs a ratio record with a list of history sale records; either may be null.
 */
package cn.torrelin.partner.model

class HistoryChartEntity(
        var ratio: RatioEntity? = null,
        var historySales: List<HistorySaleEntity>? = null
)
