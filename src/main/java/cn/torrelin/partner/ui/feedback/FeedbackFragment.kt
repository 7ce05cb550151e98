/*
 * Shows a paged, pull-to-refresh list of order feedback records for one status tab, limited to the
 * chosen store or stores. Store choice comes from the cached depot, from DepotViewModel.depots, or
 * from a "searchDepots" bus event; each sets mViewModel.storeCode and then calls
 * mViewModel.set(""). First-page results arrive on mViewModel.data and load-more pages on
 * mViewModel.dataMore, and both feed the adapter and the refresh layout. On a successful first
 * page, the total count is written into the parent FeedbackTabFragment's tab title, so the
 * fragment must be hosted inside that fragment.
 */
package cn.torrelin.partner.ui.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.http.LiveDataBus
import cn.torrelin.partner.model.DepotEntity
import cn.torrelin.partner.model.OrderFeedbackEntity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.depot.DepotChooseFragment
import cn.torrelin.partner.ui.depot.DepotViewModel
import cn.torrelin.partner.ui.holder.EmptyViewHolder
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.vo.Status
import cn.torrelin.partner.widget.divider.Y_DividerItemDecoration

import com.biz.util.Lists
import com.biz.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder

class FeedbackFragment : IBaseFragment<FeedbackViewModel>() {

    companion object {
        private const val KEY_TYPE = "KEY_TYPE"

        /**
         * The type goes into the arguments and is read back in onViewCreated, where it is passed
         * to both the adapter and mViewModel.type; only "WAIT_UPLOADED" and "UPLOADED" update a
         * tab title.
         */
        fun newInstance(type: String = "WAIT_UPLOADED"): Fragment {
            val bundle = Bundle()
            bundle.putString(KEY_TYPE, type)
            val fragment = FeedbackFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Creating the view model on attach makes mViewModel ready before onViewCreated and
        // setUserVisibleHint use it.
        initViewModel(
            FeedbackViewModel::class.java,
            true
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.refresh_recyclerview, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val depotViewModel = registerViewModel(DepotViewModel::class.java, false)
        // An empty or null depot list is ignored and the previous store stays. Otherwise the first
        // depot is cached, the title shows all names, and storeCode joins the ids, so depots with
        // ids "3" and "7" give "3,7". Then the first page is reloaded.
        depotViewModel.depots.observe(viewLifecycleOwner, Observer { depots ->
            if (Lists.isNotEmpty(depots)) {
                UserCache.Singleton.userCache.depot = depots[0]
                mToolbar?.title = depots.joinToString(",") { depotEntity ->
                    depotEntity.name
                }
                mViewModel.storeCode = depots.joinToString(",") {
                    it.id
                }
                mViewModel.set("")
            }
        })
        // A depot picked in DepotChooseFragment closes the chooser even when it is null. A
        // non-null depot is posted as a one-element list, which re-enters the depots observer
        // above.
        LiveDataBus.get().with("searchDepots", DepotEntity::class.java)
            .observe(viewLifecycleOwner,
                Observer { baseResponse ->
                    DepotChooseFragment.removeFragment(baseActivity, false)
                    if (baseResponse != null) {
                        depotViewModel.depots.postValue(listOf(baseResponse))
                    }
                })

        // This throws when the fragment has no arguments, so it must be created through
        // newInstance.
        val type = arguments?.getString(KEY_TYPE, "")!!

        val adapter = FeedbackAdapter(type)

        mViewModel.type = type
        // The starting storeCode is the cached depot's code. With no cached depot or an empty
        // code, nothing is loaded; the list shows the select-store prompt instead, and its retry
        // calls refresh.
        val depot = UserCache.Singleton.userCache.depot
        if (depot != null) {
            mViewModel.storeCode = depot.code
        }
        if (TextUtils.isEmpty(mViewModel.storeCode)) {
            EmptyViewHolder.emptyView(
                baseActivity,
                adapter,
                Resource.error("暂无数据，请先选择门店", -1)
            ) { mViewModel.refresh() }
        } else {
            mViewModel.set("")
        }

        val refreshView = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

        view.findViewById<RecyclerView>(R.id.list).addItemDecoration(
            object : Y_DividerItemDecoration(context) {
                // Every item gets transparent 12dp left and right and 6dp top and bottom lines, so
                // neighbouring items end up 12dp apart (6 + 6).
                override fun getDivider(itemPosition: Int): Y_Divider {
                    return Y_DividerBuilder()
                        .setLeftSideLine(
                            true,
                            getColor(R.color.color_transparent),
                            Utils.dip2px(context, 12f).toFloat(),
                            0f,
                            0f
                        )
                        .setRightSideLine(
                            true,
                            getColor(R.color.color_transparent),
                            Utils.dip2px(context, 12f).toFloat(),
                            0f,
                            0f
                        )
                        .setTopSideLine(
                            true,
                            getColor(R.color.color_transparent),
                            Utils.dip2px(context, 6f).toFloat(),
                            0f,
                            0f
                        )
                        .setBottomSideLine(
                            true,
                            getColor(R.color.color_transparent),
                            Utils.dip2px(context, 6f).toFloat(),
                            0f,
                            0f
                        )
                        .create()
                }
            }
        )
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        // Pull-to-refresh restarts from the first page through set(""). Load-more calls setMore,
        // whose results arrive on dataMore, not data.
        refreshView?.setOnRefreshListener { mViewModel.set("") }
        refreshView?.setOnLoadmoreListener { mViewModel.setMore() }

        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val intent = Intent(context, FeedbackDetailActivity::class.java)
                // The item id is null if no item exists at that position. The current toolbar
                // title, which holds the store names, goes along under KEY_DATA.
                intent.putExtra(
                    "KEY_ID",
                    (adapter.getItem(position) as OrderFeedbackEntity?)?.id
                )
                intent.putExtra(
                    "KEY_DATA",
                    mToolbar?.title
                )
                startActivity(intent)
            }

        // EmptyViewHolder.loading handles the loading, empty and error states for every status,
        // with refresh as its retry.
        mViewModel.data.observe(viewLifecycleOwner,
            Observer { listPageResource ->
                EmptyViewHolder.loading(
                    baseActivity,
                    listPageResource,
                    adapter,
                    refreshView
                ) {
                    mViewModel.refresh()
                }
                // On success the adapter's data is replaced, not appended. The tab update casts
                // parentFragment and uses its view with !!, so it throws if another fragment hosts
                // this one or if the parent's view is gone.
                if (isSuccess(listPageResource)) {
                    adapter.setNewData(listPageResource?.data?.content)
                    refreshView?.setEnableLoadmore(isLoadEnable2(listPageResource))

                    // Show the total count in the parent's tab title
                    if ("WAIT_UPLOADED" == type) {
                        (parentFragment as FeedbackTabFragment).view!!.findViewById<TabLayout>(
                            R.id.tabs
                        ).getTabAt(0)?.text =
                            "待反馈订单 (" + listPageResource?.data?.totalElements + ")"
                    } else if ("UPLOADED" == type) {
                        (parentFragment as FeedbackTabFragment).view!!.findViewById<TabLayout>(
                            R.id.tabs
                        ).getTabAt(1)?.text =
                            "已反馈订单 (" + listPageResource?.data?.totalElements + ")"
                    }
                }
                // When the load fails and no store is set, the generic error view is replaced with
                // the select-store prompt.
                if (isError(listPageResource) && TextUtils.isEmpty(mViewModel.storeCode)) {
                    EmptyViewHolder.emptyView(
                        baseActivity,
                        adapter,
                        Resource.error("暂无数据，请先选择门店", -1)
                    ) { mViewModel.refresh() }
                }
            })

        // Every status except LOADING ends the load-more spinner and rechecks whether more pages
        // exist. Only success appends, and a success with null content throws.
        mViewModel.dataMore.observe(viewLifecycleOwner,
            Observer { listPageResource ->
                if (Status.LOADING != listPageResource.status) {
                    refreshView?.finishLoadmore()
                    refreshView?.setEnableLoadmore(isLoadEnable2(listPageResource))
                }
                if (isSuccess(listPageResource)) {
                    adapter.addData(listPageResource.data?.content!!)
                }
            })
    }

    /**
     * When this tab becomes visible and a store is set, autoRefresh fires the refresh listener,
     * which calls set(""). Before the view exists, view is null and nothing happens.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && mViewModel != null && !TextUtils.isEmpty(mViewModel.storeCode)) {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        }
    }

}
