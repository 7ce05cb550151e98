/*
 * Pairs a BaseFilterFragment with a TextView, and both can be replaced after construction.
 */
package cn.torrelin.partner.ui.balance

import android.widget.TextView

import cn.torrelin.partner.ui.filter.BaseFilterFragment

class FilterChange(var fragment: BaseFilterFragment, var textView: TextView)
