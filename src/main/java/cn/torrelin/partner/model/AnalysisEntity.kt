/*
 * Holds a previous value y1 and a current value y2 for one comparison item and renders them as
 * text. Values are shown either as RMB via PriceUtil or as plain numbers. The direction of change
 * always comes from y2 minus y1 through getDefault, and the percent is printed unsigned.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.R
import cn.torrelin.partner.app.getDefault

import com.biz.util.PriceUtil

import kotlin.math.abs

class AnalysisEntity(
    var title: String,
    var text: String,
    var y1: Long?,
    var y2: Long?,
    var percent: Float?,
    var isMoney: Boolean = false,
    var resId: Int = R.drawable.vector_sale_num
) {
    fun _getData(): String {
        // Null y1 or y2 throws here. For example, y1=100, y2=150 with isMoney false gives
        // "上期：100\n本期：150" followed by the _getY("\n") suffix.
        return "上期：${getMoney(y1!!)}\n本期：${getMoney(y2!!)}${_getY("\n")}"
    }

    fun getMoney(y: Long): String? {
        return if (isMoney) PriceUtil.formatRMB(y) else y.toString()
    }

    val y1_2: Float
        get() {
            // Null and negative values both become 0.0f; for example, y1=-5 yields 0.0f.
            if (y1 == null || y1!! < 0) return 0.0f
            return y1!!.toFloat()
        }

    val y2_2: Float
        get() {
            if (y2 == null || y2!! < 0) return 0.0f
            return y2!!.toFloat()
        }

    val desc: String
        get() {
            // A difference of zero counts as growth. For example, y1=200 and y2=150 give y=-50 and
            // the text "下降 50".
            val y = getDefault(y2).toLong() - getDefault(y1).toLong()
            val money = if (isMoney) {
                PriceUtil.formatRMB(abs(y))
            } else {
                abs(y).toString()
            }
            return if (y >= 0) {
                "增长 $money"
            } else {
                "下降 $money"
            }
        }

    fun getY(s: String): String {
        // A null percent gives a marker instead of a direction.
        return if (percent == null) {
            s + " *"
        } else if (isGreat()) {
            "${s}增长 ${_getY()}"
        } else {
            "${s}下降 ${_getY()}"
        }
    }

    fun _getY(s: String): String {
        return if (percent == null) {
            ""
        } else if (isGreat()) {
            " ${s}上升 ${_getY()}"
        } else {
            "${s}下降 ${_getY()}"
        }
    }

    fun _getY(): String {
        // The absolute value is taken, so only the surrounding words carry the sign.
        return if (percent == null) "*" else PriceUtil.getPercent(abs(percent!!))
    }

    fun isGreat(): Boolean {
        // This is the exact complement of isLess, and equal values count as great.
        return getDefault(y2).toLong() - getDefault(y1).toLong() >= 0
    }

    fun isLess(): Boolean {
        return getDefault(y2).toLong() - getDefault(y1).toLong() < 0
    }
}
