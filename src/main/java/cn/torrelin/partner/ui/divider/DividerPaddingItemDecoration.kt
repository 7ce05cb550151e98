/*
 * Gives grid items only a right divider line of width 1, with 15 as the start and end offsets,
 * leaving gaps at both ends.
 */
package cn.torrelin.partner.ui.divider

import android.content.Context
import android.graphics.Color

import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

class DividerPaddingItemDecoration(context: Context,val count:Int = 3) : Y_DividerItemDecoration(context) {


    val DIVIDER = Color.parseColor("#E6E6E6")

    override fun getDivider(itemPosition: Int): Y_Divider? {
        var divider: Y_Divider? = null
        // Only remainders 0, 1 and 2 get a line, so count 3 marks every item, while with a larger
        // count the later columns get none. A count of 0 throws ArithmeticException.
        when(itemPosition % count){
            0, 1, 2 -> {
                divider = Y_DividerBuilder()
                    .setRightSideLine(true,DIVIDER,1f,15f,15f)//右侧
                    .create()
            }
        }
        return divider
    }
}
