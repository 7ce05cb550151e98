/*
 * Holds one option's name and value, plus an optional error message.
 */
package cn.torrelin.partner.model

class OptionInfosEntity() {
    var error: String? = null
    var optionName = ""
    var optionValue: String? = null
}
