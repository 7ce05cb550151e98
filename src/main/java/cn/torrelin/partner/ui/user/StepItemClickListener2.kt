/*
 * Behaves like StepItemClickListener: a click opens StepActivity with the bound depot as a
 * Parcelable under "KEY_VALUE".
 */
package cn.torrelin.partner.ui.user

import android.content.Intent
import android.os.Parcelable
import android.view.View
import cn.torrelin.partner.model.Depot
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.cert.StepActivity

internal class StepItemClickListener2(private val helper: BaseViewHolder,
                                      private val item: Depot) :
    View.OnClickListener {
    override fun onClick(v: View) {
        helper.activity.startActivity(
            Intent(helper.activity, StepActivity::class.java)
                .putExtra("KEY_VALUE", item as Parcelable)
        )
    }
}
