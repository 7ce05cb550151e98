/*
 * Shows a paged, pull-to-refresh list of notices backed by NoticeViewModel, and opens detail or
 * search screens from it. Two LiveData streams drive the list: notices replaces the adapter
 * contents on first load and refresh, while noticeMores appends the next page. Both streams end
 * the refresh layout's indicators and decide whether load-more stays enabled. Tapping a row hands
 * its NoteEntity to FragmentParentActivity with NoticeDetailFragment, and a non-empty key from the
 * shared SearchViewModel starts SearchNoteFragment.
 */
package cn.torrelin.partner.ui.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.unit.SpecialLabelUnit
import cn.torrelin.partner.R
import cn.torrelin.partner.app.addLineDivider
import cn.torrelin.partner.app.dip2px
import cn.torrelin.partner.app.toColor
import cn.torrelin.partner.dao.NoteEntity
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.holder.EmptyViewHolder
import cn.torrelin.partner.ui.search.NoticeHistorySearchFragment
import cn.torrelin.partner.ui.search.SearchViewModel
import cn.torrelin.partner.vo.Status

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.item_notice_layout.view.*
import kotlinx.android.synthetic.main.refresh_recyclerview.view.*

open class NoticeFragment : IBaseFragment<NoticeViewModel>() {

    // Binds each NoteEntity row: a span-built title, then the date, the digest and a read-state
    // text.
    private class IAdapter :
        BaseQuickAdapter<NoteEntity, BaseViewHolder>(R.layout.item_notice_layout) {
        override fun convert(helper: BaseViewHolder, item: NoteEntity) = with(helper.itemView) {
            val build = SimplifySpanBuild()
            // Items with isTop get a red bordered label before the title, followed by a space so
            // the two don't touch.
            if (item.isTop) {
                build.append(
                    SpecialLabelUnit("置顶", Color.RED, 10f.dip2px(), Color.TRANSPARENT)
                        .setLabelBgRadius(2f)
                        .setPadding(4)
                        .showBorder(Color.RED, 1f)
                        .setGravity(DynamicDrawableSpan.ALIGN_CENTER)
                )
                build.append(" ")
            }

            build.append(item.title)

            title.text = build.build()
            text.text = item.getDate()
            content.text = item.digest
            // The read-state text and its colour both follow isMark: color_666666 when true,
            // red_light when false.
            mark.text = if (item.isMark) "已读" else "未读"
            mark.setTextColor(if (item.isMark) R.color.color_666666.toColor() else R.color.red_light.toColor())
            Unit
        }
    }

    // Created in onViewCreated; the observers and the click listener read it, so none of them may
    // run before the view exists.
    private lateinit var adapter: IAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onViewCreated, so mViewModel is ready when the observers below subscribe.
        initViewModel(NoticeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.refresh_recyclerview,container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("公告信息")
        adapter = IAdapter()
        view.list.adapter = adapter
        view.list.addLineDivider()
        // Puts EmptyViewHolder's progress view on the adapter before any data has loaded.
        EmptyViewHolder.progressView(baseActivity, adapter)
        view.refreshLayout.setEnableLoadmore(true)
        // Sets flag to 1 on the tapped item and rebinds that row, then opens NoticeDetailFragment
        // with the NoteEntity under KEY_VALUE.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)!!.flag = 1
            adapter.notifyItemChanged(position)

            context!!.startActivity(
                Intent(
                    context,
                    FragmentParentActivity::class.java
                ).putExtra("KEY_VALUE", adapter.getItem(position)!!)
                    .putExtra(FragmentParentActivity.KEY_FRAGMENT, NoticeDetailFragment::class.java)
            )
        }

        mViewModel.notices.observe(this) {
            if (it == null) throw  NullPointerException()
            when (it.status) {
                // Loading emits return early, so the refresh indicator and the load-more flag
                // change only on a final result.
                Status.LOADING -> return@observe
                Status.ERROR -> {
                    view.refreshLayout.finishRefresh(false)
                    // The error view's retry reloads page 1 through gets().
                    EmptyViewHolder.errorView(baseActivity, adapter) { mViewModel.gets() }
                }
                Status.SUCCESS -> {
                    // Every result on this stream comes from gets or search, which both request
                    // page 1, so the list is replaced rather than appended.
                    adapter.setNewData(it.data!!.rows)

                    view.refreshLayout.finishRefresh()
                }
            }

            // Load-more availability is recomputed by isLoadEnable from each error or success.
            view.refreshLayout.setEnableLoadmore(isLoadEnable(it))
        }

        mViewModel.noticeMores.observe(this) {
            if (it == null) throw  NullPointerException()
            // The footer is finished and load-more is re-evaluated only once a page request ends,
            // whether it succeeds or fails.
            if (Status.LOADING != it.status) {
                view.refreshLayout.finishLoadmore()
                view.refreshLayout.setEnableLoadmore(isLoadEnable(it))
            }

            // Only successful pages are appended; a failed page leaves the list as it is.
            if (isSuccess(it)) adapter.addData(it.data!!.rows!!)
        }

        // Starts the first page-1 load; pull-to-refresh repeats it, and load-more requests the
        // next page.
        mViewModel.gets()
        view.refreshLayout.setOnLoadmoreListener(object :OnLoadmoreListener{
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                mViewModel.getMore()
            }

        })
        view.refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.gets()
            }

        })

        // A non-empty searchValue from SearchViewModel opens SearchNoteFragment with the key under
        // KEY_KEY.
        val searchViewModel = registerViewModel(SearchViewModel::class.java,false)
        searchViewModel.searchKeyEntity.observe(this) {
            if (it == null) throw  NullPointerException()

            if (!TextUtils.isEmpty(it.searchValue)){

                baseActivity.startActivity(
                    Intent(
                        baseActivity,
                        FragmentParentActivity::class.java
                    ).putExtra(
                        FragmentParentActivity.KEY_FRAGMENT,
                        SearchNoteFragment::class.java
                    ).putExtra("KEY_KEY", it.searchValue)
                )
            }
        }

        mToolbar!!.menu.add(0, 0,0,"搜索").setIcon(R.drawable.vector_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        mToolbar!!.setOnMenuItemClickListener {
            // Menu item id 0 adds NoticeHistorySearchFragment over android.R.id.content; returning
            // false leaves the click unconsumed.
            if (it.itemId == 0) baseActivity.supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in,R.anim.abc_fade_out).add(android.R.id.content, NoticeHistorySearchFragment()).commitAllowingStateLoss()
            false
        }
    }
}
