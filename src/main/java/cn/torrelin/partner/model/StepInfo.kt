/*
 * Pairs an app page number with that page's option entries, which may be null.
 */
package cn.torrelin.partner.model

class StepInfo {
    var appPageNumber:Int = 0
    var optionInfos:List<OptionInfosEntity>? = null

}
