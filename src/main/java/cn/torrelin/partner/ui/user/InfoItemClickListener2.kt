/*
 * Behaves like InfoItemClickListener: a click opens FragmentParentActivity with InfoFragment,
 * carrying the bound depot as a Parcelable under "KEY_VALUE".
 */
package cn.torrelin.partner.ui.user

import android.content.Intent
import android.os.Parcelable
import android.view.View
import cn.torrelin.partner.model.Depot
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.cert.InfoFragment
import java.io.Serializable

internal class InfoItemClickListener2(
    private val helper: BaseViewHolder,
    private val item: Depot
) : View.OnClickListener {
    override fun onClick(v: View) {
        helper.activity.startActivity(
            Intent(helper.activity, FragmentParentActivity::class.java)
                .putExtra("KEY_VALUE", item as Parcelable)
                .putExtra(
                    FragmentParentActivity.KEY_FRAGMENT, InfoFragment::class
                        .java as Serializable
                )
        )
    }
}
