package cn.torrelin.partner.ui.user

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import cn.torrelin.partner.model.Depot
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.holder.EmptyViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.item_depot_layout.view.*
import kotlinx.android.synthetic.main.refresh_recyclerview.view.*

class DepotsFragment : IBaseFragment<DepotsViewModel>() {

    lateinit var adapter: DepotAdapter

    // The view model is created here, so mViewModel already exists when onViewCreated observes it.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initViewModel(DepotsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.refresh_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("我的门店")
        // A toolbar menu click opens the verify sheet; returning false reports the click as not
        // consumed.
        mToolbar!!.setOnMenuItemClickListener {
            DepotVerifyFragment().show(baseActivity.supportFragmentManager, "depot")
            return@setOnMenuItemClickListener false
        }
        adapter = DepotAdapter()
        view.refreshLayout.setLoadmoreFinished(false)
        view.list.adapter = adapter
        view.list.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(baseActivity)
                .size(15)
                .colorResId(R.color.color_background)
                .build()
        )
        // Shows the progress view before the first result arrives.
        EmptyViewHolder.progressView(baseActivity, adapter)
        mViewModel.depots.observe(this, Observer {
            // Runs for every status so loading, error and empty states are shown; the lambda
            // retries by calling gets() again.
            EmptyViewHolder.loading(baseActivity, it!!, adapter, view.refreshLayout) {
                mViewModel.gets()
            }
            // Rows are replaced only on success, so a failed refresh keeps the rows already shown.
            if (isSuccess(it)) {
                adapter.setNewData(it.data!!.rows)
            }
        })
        mViewModel.depotMores.observe(this, Observer {
            if (isNotLoading(it!!)) {
                view.refreshLayout.finishLoadmore()
                view.refreshLayout.setEnableLoadmore(isLoadEnable(it))
            }
            if (isSuccess(it)) adapter.addData(it.data!!.rows!!)
        })
        view.refreshLayout.setOnLoadmoreListener { mViewModel.getMore() }
        mViewModel.gets()
    }

    class DepotAdapter :
        BaseQuickAdapter<Depot, BaseViewHolder>(R.layout.item_depot_layout) {
        override fun convert(helper: BaseViewHolder, item: Depot) {
            // The id is the title and the name is the subtitle; the child view is always hidden.
            helper.itemView.title.text = item.id
            helper.itemView.text.text = item.name
            helper.itemView.depot_status.text = item.depotStatus
            helper.itemView.child.visibility = View.GONE
        }

    }
}
