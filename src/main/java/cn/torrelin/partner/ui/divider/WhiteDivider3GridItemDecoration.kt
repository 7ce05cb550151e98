/*
 * Extends the app's own Y_DividerItemDecoration base rather than the library's and uses the
 * color_white_transparent_50 resource. Every item gets only a right line of width 1; the top and
 * bottom lines are built but disabled.
 */
package cn.torrelin.partner.ui.divider

import android.content.Context

import cn.torrelin.partner.R
import cn.torrelin.partner.app.toColor
import cn.torrelin.partner.widget.divider.Y_DividerItemDecoration

import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder

class WhiteDivider3GridItemDecoration(context: Context) : Y_DividerItemDecoration(context) {


    val DIVIDER = toColor(R.color.color_white_transparent_50)

    var width:Float? = 1f


    override fun getDivider(itemPosition: Int): Y_Divider? {
        var divider: Y_Divider? = null
        // All three remainders build the same divider, so every item, including the last column,
        // draws a right line.
        when(itemPosition % 3){
            0, 1, 2 -> divider = Y_DividerBuilder()
                .setTopSideLine(false, DIVIDER, width!!,0f,0f)//顶部
                .setRightSideLine(true,DIVIDER,width!!,0f,0f)//右侧
                .setBottomSideLine(false,DIVIDER,width!!,0f,0f)//底部
                .create()
        }
        return divider
    }
}
