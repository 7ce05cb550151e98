/*
 * Display helpers that use the application's resources: dp to px, colours, drawables, list
 * dividers and number texts. The helpers need PartnerApp.onCreate to have run.
 */
package cn.torrelin.partner.app

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import java.text.NumberFormat

/** Display helpers: dp to px, colours, list dividers, and number texts where null shows "-" or 0. */

fun dip2px(dp: Float): Float = dp * PartnerApp.getApplication().resources.displayMetrics.density

@JvmName("floatDip2px")
fun Float.dip2px(): Float = dip2px(this)

/**
 * Rounds through dp2px, e.g. 10 dp at density 1.5 gives 15.
 */
fun dip2px(dp: Int): Int = dp2px(dp.toFloat())

@JvmName("intDip2px")
fun Int.dip2px(): Int = dip2px(this)

/**
 * Adds 0.5 and truncates, which rounds to the nearest pixel for positive values, e.g. 1 dp at
 * density 1.5 gives 1.5, then 2.0, then 2.
 */
fun dp2px(dp: Float): Int = (dip2px(dp) + 0.5f).toInt()

fun toColor(id: Int): Int = ContextCompat.getColor(PartnerApp.getApplication(), id)

@JvmName("intToColor")
fun Int.toColor(): Int = toColor(this)

fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(PartnerApp.getApplication(), id)

fun addLineDivider(view: RecyclerView) = view.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))

@JvmName("recyclerAddLineDivider")
fun RecyclerView.addLineDivider() = addLineDivider(this)

/** Money, two decimals with grouping: 1,234.50 */
fun fmt(): NumberFormat = DecimalFormat(",##0.00")

/** Counts with grouping: 1,234 */
fun fmtf(): NumberFormat = DecimalFormat(",##0")

fun fmt(v: Long?): String = v.string_()

/**
 * Null shows "-"; 1234567 shows "1,234,567".
 */
fun Long?.string_(): String = if (this == null) "-" else fmtf().format(this)

/**
 * Null and "" both show "-".
 */
fun String?._string(): String = if (isNullOrEmpty()) "-" else this

fun toString(v: Any?): String = v?.toString() ?: "-"

/**
 * Null becomes the Int 0.
 */
fun Number?.getDefault(): Number = this ?: 0

@JvmName("getDefaultOf")
fun getDefault(v: Number?): Number = v.getDefault()

val Long?.default: Long get() = this ?: 0L
