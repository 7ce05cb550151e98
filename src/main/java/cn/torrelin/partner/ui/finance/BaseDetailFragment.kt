/*
 * Base for finance detail screens. It inflates a layout with a toolbar title and date label and
 * two lists, and sets up back navigation, filter listeners and a calendar menu on the toolbar. It
 * also sets up list decorations. Subclasses pick the view model type, create it before
 * onViewCreated, and implement getCount and the depot and date delegate setters. They fill list1
 * with their own adapter, while list2 always uses the shared ListAdapter with pinned headers and
 * thin dividers.
 */
package cn.torrelin.partner.ui.finance

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.torrelin.partner.R
import cn.torrelin.partner.app.addLineDivider
import cn.torrelin.partner.ui.base.IBaseActivity
import cn.torrelin.partner.ui.base.IBaseDateDelegate
import cn.torrelin.partner.ui.base.IBaseDepotDelegate
import cn.torrelin.partner.ui.base.IBaseFragment
import com.biz.base.BaseViewModel
import com.biz.util.Lists
import com.gyf.immersionbar.ImmersionBar
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

abstract class BaseDetailFragment<Q : BaseViewModel> : IBaseFragment<Q>(), IBaseDepotDelegate, IBaseDateDelegate {


    abstract fun getCount(): Int

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)!!.titleBar(io.dcloud.H5F5B371D.R.id.toolbar).statusBarDarkFont(true).statusBarColor(R.color.white).init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_finance_detail_layout, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun setTitle(resId: Int) {
        // Uses view!!, so it only works between onViewCreated and view destruction.
        view!!.findViewById<TextView>(R.id.toolbar_title).setText(resId)
    }
    override fun setTitle(resId: String) {
        view!!.findViewById<TextView>(R.id.toolbar_title).setText(resId)
    }

    /**
     * Writes the date range shown in the toolbar; subclasses call it whenever their filter
     * changes.
     */
    fun setDate(date: String) {
        view!!.findViewById<TextView>(R.id.toolbar_date).setText(date)
    }
    /**
     * Assigned only in onViewCreated, so subclasses may use it only after calling
     * super.onViewCreated.
     */
    internal lateinit var adapter: ListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar!!.setNavigationOnClickListener {
            baseActivity.onBackPressed()
        }
        registerListener(view.findViewById<TextView>(R.id.text))
        // Needs mViewModel to exist already, which is why subclasses create it in onAttach.
        registerViewModel(this)
        // CalenderFragment is the date picker reached from the toolbar menu; picked ranges come
        // back through the IBaseDateDelegate setTime callback.
        registerMenu(mToolbar!!, baseActivity as IBaseActivity<*>, CalenderFragment())
        view.findViewById<RecyclerView>(R.id.list1).layoutManager = LinearLayoutManager(baseActivity)
        // list1 gets a linear layout and line dividers here, but no adapter; the subclass sets one
        // once data arrives.
        view.findViewById<RecyclerView>(R.id.list1).addLineDivider()
        adapter = ListAdapter(Lists.newArrayList())
        view.findViewById<RecyclerView>(R.id.list2).adapter = adapter
        view.findViewById<RecyclerView>(R.id.list2).addItemDecoration(
            PinnedHeaderItemDecoration.Builder(1)
                .disableHeaderClick(true).create()
        )
        view.findViewById<RecyclerView>(R.id.list2).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(baseActivity)
                .colorResId(R.color.color_efefef)
                .size(1)
                .build()
        )
    }
}
