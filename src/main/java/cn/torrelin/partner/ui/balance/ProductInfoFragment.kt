/*
 * Shows a paged, pull-to-refresh list of goods with their sales, stock and price figures, backed
 * by InfoViewModel. Pull-to-refresh calls refresh() and load-more calls setMore(). Their results
 * come back on two LiveData streams: data replaces the list and dataMore appends to it. Each
 * stream stops its own spinner on any non-loading status and sets load-more from isLoadEnable. A
 * toolbar search item lays HistorySearchFragment over the screen, and a search key from
 * SearchViewModel opens SearchProductInfoFragment in a new activity.
 */
package cn.torrelin.partner.ui.balance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.getDefault
import cn.torrelin.partner.dao.SearchKeyEntity
import cn.torrelin.partner.model.GoodsDetailEntity
import cn.torrelin.partner.model.PageSizeVo
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.holder.EmptyViewHolder
import cn.torrelin.partner.ui.search.HistorySearchFragment
import cn.torrelin.partner.ui.search.SearchViewModel
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.vo.Status

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.Serializable

open class ProductInfoFragment : BaseDataFragment<InfoViewModel>() {

    /**
     * Set in onViewCreated before either observer is registered, so observer callbacks never see
     * it uninitialised.
     */
    private lateinit var adapter: IAdapter

    /**
     * The four filter setters only pass the value on to InfoViewModel; this class does not reload
     * the list itself.
     */
    override fun setDepot(s: String) {
        mViewModel.setDepot(s)
    }

    override fun setChannel(s: String) {
        mViewModel.setChannel(s)
    }

    override fun setType(s: String) {
        mViewModel.setType(s)
    }

    override fun setAttr(s: String) {
        mViewModel.setAttr(s)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Creating the view model on attach makes mViewModel ready before onViewCreated registers
        // its observers.
        initViewModel(InfoViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product_info_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("商品及库存数据")
        view.findViewById<LinearLayout>(R.id.layout_channel)
            .visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.list).isFocusableInTouchMode = true
        view.findViewById<RecyclerView>(R.id.list).isNestedScrollingEnabled = true
        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(baseActivity)
        // The header is inserted at index 0 so it sits above the list in the same LinearLayout;
        // attachToRoot is false because addView attaches it.
        view.findViewById<LinearLayout>(R.id.layout).addView(
            layoutInflater.inflate(
                R.layout.item_product_info_header_layout,
                view.findViewById<LinearLayout>(R.id.layout), false
            ), 0
        )
        // Item id 0 is the value the click listener checks for below.
        mToolbar!!.menu.add(0, 0, 0, "搜索")
            .setIcon(R.drawable.vector_search)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        mToolbar!!.setOnMenuItemClickListener {
            if (it.itemId == 0) {
                // The search screen is added on top of the whole content area instead of replacing
                // this fragment, so this list stays underneath; the commit goes ahead even after
                // the state has been saved.
                baseActivity
                    .supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .add(android.R.id.content, HistorySearchFragment())
                    .commitAllowingStateLoss()
            }
            // Returning false reports every menu click as not consumed, including the search item.
            return@setOnMenuItemClickListener false
        }
        adapter = IAdapter()
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        EmptyViewHolder.progressView(baseActivity, adapter)
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel.refresh()
                }
            })
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadmoreListener(object : OnLoadmoreListener {
                override fun onLoadmore(refreshLayout: RefreshLayout) {
                    mViewModel.setMore()
                }
            })
        // Load-more results: any status other than LOADING ends the load-more animation, and
        // isLoadEnable decides whether another page may be requested. A null emission would throw
        // at it!!.
        mViewModel.dataMore.observe(this, object : Observer<Resource<PageSizeVo<GoodsDetailEntity>>> {
            override fun onChanged(it: Resource<PageSizeVo<GoodsDetailEntity>>?) {
                if (Status.LOADING != it!!.status) {
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadmore()
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .setEnableLoadmore(isLoadEnable(it))
                }
                if (isSuccess(it)) {
                    // Rows are appended only on success. For example, a second page of 20 rows
                    // after a first page of 20 gives 40 rows.
                    adapter.addData(it.data!!.rows!!)
                }
            }
        })
        // Refresh results use setNewData, so the whole list is replaced. For example, refreshing
        // after two 20-row pages leaves only the first page's rows.
        mViewModel.data.observe(this, object : Observer<Resource<PageSizeVo<GoodsDetailEntity>>> {
            override fun onChanged(it: Resource<PageSizeVo<GoodsDetailEntity>>?) {
                if (Status.LOADING != it!!.status) {
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .setEnableLoadmore(isLoadEnable(it))
                }
                if (isSuccess(it)) {
                    adapter.setNewData(it.data!!.rows)
                }
            }
        })
        // Each non-empty searchValue starts a FragmentParentActivity that hosts
        // SearchProductInfoFragment and receives the value under "KEY_KEY"; empty values are
        // ignored.
        var searchViewModel =
            registerViewModel(SearchViewModel::class.java, false)
        searchViewModel.searchKeyEntity.observe(
            this,
            object : Observer<SearchKeyEntity> {
                override fun onChanged(it: SearchKeyEntity?) {
                    if (!TextUtils.isEmpty(it!!.searchValue)) {
                        baseActivity.startActivity(
                            Intent(
                                baseActivity,
                                FragmentParentActivity::class.java
                            ).putExtra(
                                FragmentParentActivity.KEY_FRAGMENT,
                                SearchProductInfoFragment::class.java as Serializable
                            ).putExtra("KEY_KEY", it.searchValue)
                        )
                    }
                }
            })
    }

    /**
     * Binds each GoodsDetailEntity to an item_product_info_layout row: a summary line plus a
     * detail panel (layout1) that expands when the row is tapped.
     */
    private class IAdapter :
        BaseQuickAdapter<GoodsDetailEntity, BaseViewHolder>(R.layout.item_product_info_layout) {

        override fun convert(helper: BaseViewHolder?, item: GoodsDetailEntity?) {
            helper!!.itemView.findViewById<ImageView>(R.id.tv_arrow).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.text_0).text =
                item!!.terminalName
            helper.itemView.findViewById<TextView>(R.id.text_1).text =
                item.name
            helper.itemView.findViewById<TextView>(R.id.text_2).text =
                getDefault(item.commoditySales).toString()
            helper.itemView.findViewById<TextView>(R.id.text_3).text =
                (item.commodityStockYesterday.toString())
            helper.itemView.findViewById<TextView>(R.id.text_4).text =
                (item.commodityStockNow())
            helper.itemView.findViewById<TextView>(R.id.tv_1).text = item.attr
            helper.itemView.findViewById<TextView>(R.id.tv_2).text = item.stockYesterday
            helper.itemView.findViewById<TextView>(R.id.tv_3).text = item.v1
            helper.itemView.findViewById<TextView>(R.id.tv_4).text = item.v20
            helper.itemView.findViewById<TextView>(R.id.tv_5).text = item.price
            helper.itemView.findViewById<TextView>(R.id.tv_6).text = item.minPrice
            helper.itemView.findViewById<TextView>(R.id.tv_7).text = item.costPrice
            helper.itemView.findViewById<TextView>(R.id.tv_8).text = item.avgPrice
            helper.itemView.findViewById<TextView>(R.id.tv_9).text = item.rate
            // The expanded state lives on the item, not the view, so a recycled row shows the
            // panel state of the item it is now bound to.
            helper.itemView.findViewById<ImageView>(R.id.tv_arrow).isSelected = item.isSelected
            helper.itemView.findViewById<ConstraintLayout>(R.id.layout1).visibility =
                if (item.isSelected)
                    View.VISIBLE
                else
                    View.GONE
            // The tap flips the item's flag and updates the arrow and the panel in place without
            // notifying the adapter. The panel then follows the arrow's selected state, which was
            // just copied from the item.
            helper.itemView.setOnClickListener {
                item.isSelected = !item.isSelected
                helper.itemView.findViewById<ImageView>(R.id.tv_arrow).isSelected = item.isSelected
                helper.itemView.findViewById<ConstraintLayout>(R.id.layout1)
                    .visibility =
                    if (helper.itemView.findViewById<ImageView>(R.id.tv_arrow).isSelected) {
                        View.VISIBLE
                    } else
                        View.GONE
            }
        }
    }

}
