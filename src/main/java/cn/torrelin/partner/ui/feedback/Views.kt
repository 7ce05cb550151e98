/*
 * Extensions that show a view or remove it from layout.
 */
package cn.torrelin.partner.ui.feedback

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
