/*
 * Holds one chart point: a history date paired with two Long amounts.
 */
package cn.torrelin.partner.model

class FinanceChartEntity( var historyDate: String ,
                          var grossProfitAlcohol : Long,
                          var salesSmoke : Long)
