/*
 * Draws grid dividers for three columns. Every item gets top and bottom lines, and the first two
 * columns also get a right line, so the last column has no right edge line.
 */
package cn.torrelin.partner.ui.divider

import android.content.Context
import android.graphics.Color

import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

class Divider3GridItemDecoration(context: Context) : Y_DividerItemDecoration(context) {

    val DIVIDER = Color.parseColor("#E6E6E6")

    var width:Float? = 1f

    init {
        // Density 2 gives a width of 0.6.
        width = (1.2f / context.resources.displayMetrics.density)
    }

    override fun getDivider(itemPosition: Int): Y_Divider? {
        var divider: Y_Divider? = null
        // Remainders 0 and 1 are the left and middle columns; remainder 2 is the rightmost column
        // and skips the right line.
        when(itemPosition % 3){
            0, 1 -> divider = Y_DividerBuilder()
                .setTopSideLine(true, DIVIDER, width!!,0f,0f)//顶部
                .setRightSideLine(true,DIVIDER,width!!,0f,0f)//右侧
                .setBottomSideLine(true,DIVIDER,width!!,0f,0f)//底部
                .create()
            2 -> divider = Y_DividerBuilder()
                .setTopSideLine(true, DIVIDER, width!!,0f,0f)
                .setBottomSideLine(true,DIVIDER,width!!,0f,0f)//底部
                .create()
        }
        return divider
    }
}
