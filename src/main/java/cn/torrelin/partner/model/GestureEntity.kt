/*
 * Returns fixed values: an empty gesture code and a switch that is off.
 */
package cn.torrelin.partner.model

class GestureEntity {

    fun getGestureCode(): String {
        return ""
    }

    fun getSwitcher(): Boolean {
        return false
    }
}
