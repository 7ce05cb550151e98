/*
 * Fixes the shared search screen to type 1 through initType.
 */
package cn.torrelin.partner.ui.search

class HistorySearchFragment : SearchFragment()
{
    override fun initType(): Int = 1
}
