/*
 * Fixes the shared search screen to type 2 through initType.
 */
package cn.torrelin.partner.ui.search

class NoticeHistorySearchFragment : SearchFragment() {

    override fun initType(): Int = 2

}
