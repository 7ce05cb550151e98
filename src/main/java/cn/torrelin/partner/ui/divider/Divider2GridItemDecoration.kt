/*
 * Draws grid dividers for two columns. Every item gets top and bottom lines, and items in the left
 * column also get a right line that separates the columns.
 */
package cn.torrelin.partner.ui.divider

import android.content.Context
import android.graphics.Color

import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

class Divider2GridItemDecoration(context: Context) : Y_DividerItemDecoration(context) {
    val DIVIDER = Color.parseColor("#E6E6E6")

    var width:Float? = 1f

    init {
        // The width scales down on denser screens; density 2 gives 0.6 and density 3 gives 0.4.
        width = (1.2f / context.resources.displayMetrics.density)
    }

    override fun getDivider(itemPosition: Int): Y_Divider? {
        var divider: Y_Divider? = null
        // An even position means the left column, which draws the separating right line; an odd
        // position draws only the top and bottom lines.
        when (itemPosition % 2) {
            0 -> divider =
                Y_DividerBuilder()
                    .setTopSideLine(true, DIVIDER, width!!, 0f, 0f)//顶部
                    .setRightSideLine(true,DIVIDER, width!!,0f,0f)//右侧
                    .setBottomSideLine(true, DIVIDER, width!!, 0f, 0f)//底部
                    .create()
            1 -> divider =
                Y_DividerBuilder()
                    .setTopSideLine(true, DIVIDER, width!!, 0f, 0f)//顶部
                    .setBottomSideLine(true, DIVIDER, width!!, 0f, 0f)//底部
                    .create()
        }
        return divider
    }
}
