/*
 * Opens StepActivity when a row in the DepotsFragment list is tapped, passing that row's depot as
 * a Parcelable extra under "KEY_VALUE".
 */
package cn.torrelin.partner.ui.user

import android.content.Intent
import android.os.Parcelable
import android.view.View
import cn.torrelin.partner.ui.cert.StepActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

internal class DepotItemClickListener(private val fragment: DepotsFragment) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
        fragment.startActivity(
            Intent(fragment.baseActivity, StepActivity::class.java)
                .putExtra(
                    "KEY_VALUE",
                    fragment.adapter.getItem(i) as Parcelable?
                )
        )
    }

}
