/*
 * A bottom sheet that lists depots in a plain one-line-per-row list. It gets the DepotsViewModel
 * scoped to the host activity and observes its depots stream. Each successful result replaces the
 * rows. Only after the observer is attached does it call gets() to start loading.
 */
package cn.torrelin.partner.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.torrelin.partner.R
import cn.torrelin.partner.api.IDepot
import cn.torrelin.partner.app.addLineDivider
import cn.torrelin.partner.model.Depot
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.vo.Status
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_verify_bank_layout.view.*
import kotlinx.android.synthetic.main.item_settings_layout.view.*

class DepotVerifyFragment : BottomSheetDialogFragment() {

    private lateinit var adapter: DepotAdapter<Depot>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verify_bank_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model is keyed by canonical class name on the activity, so any fragment of the same
        // activity that asks with this key gets the same instance. activity!! throws if the
        // fragment is not attached.
        val model = ViewModelProviders.of(activity!!)
            .get(DepotsViewModel::class.java.canonicalName, DepotsViewModel::class.java)
        adapter = DepotAdapter()
        view.list.adapter = adapter
        view.list.addLineDivider()
        model.depots.observe(this, Observer {
            // Any other status leaves the current rows as they are.
            if (Status.SUCCESS == it!!.status) {
                adapter.setNewData(it.data!!.rows)
            }
        })
        model.gets()
    }

    // Generic over IDepot, so any type with an id and a name can be shown. A row shows both in the
    // title and hides the second text line: id "12" and name "North" give "12 North".
    class DepotAdapter<T : IDepot>() : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_settings_layout) {
        override fun convert(helper: BaseViewHolder, item: T) {
            helper.itemView.title.text = "${item.id} ${item.name}"
            helper.itemView.text.visibility = View.GONE
        }

    }
}
