/*
 * An IData whose title always mirrors the current text value.
 */
package cn.torrelin.partner.ui.balance

import cn.torrelin.partner.api.IData

class DataEntity(override val icon: Int, var text: String) : IData {
    override val title: String get() = text
}
