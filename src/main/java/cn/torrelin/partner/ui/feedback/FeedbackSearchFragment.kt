/*
 * Runs a keyword search over order feedback for the cached depot's store and shows the results in
 * a paged list. The view model is obtained in onAttach. The view setup then clears its type,
 * copies the depot code into storeCode, and wires the search box and pull-to-refresh to
 * set(keyword) and load-more to setMore(). Results arrive on two LiveData streams: data replaces
 * the adapter rows for a fresh search, while dataMore appends a page and decides whether load-more
 * stays enabled. Tapping a row opens FeedbackDetailActivity for that row.
 */
package cn.torrelin.partner.ui.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.addLineDivider
import cn.torrelin.partner.model.OrderFeedbackEntity
import cn.torrelin.partner.model.PageVo
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.holder.EmptyViewHolder
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.vo.Status

import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class FeedbackSearchFragment : IBaseFragment<FeedbackViewModel>() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Done in onAttach so that mViewModel exists before onViewCreated reads, sets and observes
        // it.
        initViewModel(FeedbackViewModel::class.java, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_layout, container, false)
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.layout_title)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // type is cleared and storeCode is taken from the cached depot before any query can be
        // issued; with no cached depot, storeCode keeps whatever value it already had.
        mViewModel.type = ""
        val depot = UserCache.Singleton.userCache.depot
        if (depot != null) {
            mViewModel.storeCode = depot.code
        }
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { baseActivity.onBackPressed() }
        // A search fires only on the key-up of Enter or Search, so one press does not trigger it
        // twice. Empty text is ignored and the keyboard stays up. Returning false lets the
        // EditText handle the key as well.
        view.findViewById<EditText>(R.id.edit_search).setOnKeyListener { _, i, keyEvent ->
             if ((KeyEvent.KEYCODE_SEARCH == i || KeyEvent.KEYCODE_ENTER == i)
                    && keyEvent.action == KeyEvent.ACTION_UP) {
                view.findViewById<EditText>(R.id.edit_search).clearFocus()
                val s = view.findViewById<EditText>(R.id.edit_search).text.toString()
                 if (!TextUtils.isEmpty(s)) {
                     dismissKeyboard()
                     mViewModel.set(s)
                 }
            }
             false
        }
        view.findViewById<RecyclerView>(R.id.list).addLineDivider()
        val feedbackAdapter = FeedbackAdapter()
        // The clicked position is looked up in the adapter, and that row's id and the toolbar
        // title go to the detail screen as KEY_ID and KEY_DATA.
        feedbackAdapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(context, FeedbackDetailActivity::class.java)
            val item = feedbackAdapter.getItem(i) as OrderFeedbackEntity?
            intent.putExtra("KEY_ID", item?.id)
            intent.putExtra("KEY_DATA", mToolbar?.title)
            startActivity(intent)
        }
        // Pull-to-refresh repeats the search with the current box text; with an empty box no
        // request is made.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            val s = view.findViewById<EditText>(R.id.edit_search).text.toString()
            if (!TextUtils.isEmpty(s)) {
                dismissKeyboard()
                mViewModel.set(s)
            }
        }
        // Load-more asks for the next page, whose result comes back on dataMore rather than data.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener { mViewModel.setMore() }
        // The adapter shows this layout in the list when it has no rows.
        feedbackAdapter.setEmptyView(R.layout.empty_feedback_search, view.findViewById<RecyclerView>(R.id.list))
        view.findViewById<RecyclerView>(R.id.list).adapter = feedbackAdapter
        // EmptyViewHolder.loading gets the resource, adapter and refresh layout plus a retry
        // lambda that calls refresh(). On success, the page content replaces all rows.
        mViewModel.data.observe(this, Observer { listResource: Resource<PageVo<OrderFeedbackEntity>> ->
            EmptyViewHolder.loading(baseActivity, listResource, feedbackAdapter, view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)) { mViewModel.refresh() }
            if (isSuccess(listResource)) {
                feedbackAdapter.setNewData(listResource.data?.content)
            }
        })
        mViewModel.dataMore.observe(this, Observer { listResource: Resource<PageVo<OrderFeedbackEntity>> ->
            if (Status.LOADING != listResource.status) {
                view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadmore(isLoadEnable2(listResource))
            }
            // Successful further pages are appended after the existing rows.
            if (isSuccess(listResource)) {
                feedbackAdapter.addData(listResource.data?.content!!)
            }
        })
    }
}
