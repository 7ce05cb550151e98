/*
 * Shows a sales-analysis screen inside a vertical LinearLayout whose first child is a depot
 * chooser, followed by sections rebuilt from the view model's data. Depot and date picks arrive
 * through setDepot and setTime and are passed to SaleDataViewModel, whose filter change starts a
 * new request. Each successful result clears every child after the chooser, then adds two titled
 * three-column grids with a spacer between them. A second observer writes the filter's date range
 * into the toolbar subtitle. bar is filled in onViewCreated, so setTitle and setDate only work
 * after that. The nested DataAdapter adds a help button for two titles.
 */
package cn.torrelin.partner.ui.history

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.model.AnalysisSale
import cn.torrelin.partner.model.TitleEntity
import cn.torrelin.partner.ui.balance.CalenderFragment
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.IBaseActivity
import cn.torrelin.partner.ui.base.IBaseDateDelegate
import cn.torrelin.partner.ui.base.IBaseDepotDelegate
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.divider.Divider3GridItemDecoration
import cn.torrelin.partner.vo.Resource

import com.biz.util.DialogUtil
import com.biz.util.DrawableHelper

import io.dcloud.H5F5B371D.R

class SaleDataFragment : IBaseFragment<SaleDataViewModel>(), IBaseDepotDelegate, IBaseDateDelegate {


    /**
     * Because inflate is called with attachToRoot true, it returns the root, so this holds
     * mToolbar itself and lookups search all of its children; it is dereferenced with !!, so calls
     * made before onViewCreated throw.
     */
    var bar: View? = null
    /**
     * Child 0 is the depot chooser and survives every refresh; every child after it belongs to the
     * latest result.
     */
    private lateinit var layout: LinearLayout

    // title
    override fun setTitle(resId: Int) {
        bar!!.findViewById<TextView>(R.id.toolbar_title).setText(resId)
    }

    // 标题
    override fun setTitle(title: String?) {
        bar!!.findViewById<TextView>(R.id.toolbar_title).text = title
    }

    fun setDate(date: String) {
        bar!!.findViewById<TextView>(R.id.toolbar_date).text = date
    }

    /**
     * The view model re-emits its filter, which makes its switchMap issue a fresh request.
     */
    override fun setDepot(s: String) {
        // 修改仓库就重新请求数据
        mViewModel.setDepots(s)
    }

    override fun setTime(startTime: String, endTime: String) {
        mViewModel.setTime(startTime, endTime)

    }


    /**
     * onAttach comes before onViewCreated, which registers observers on mViewModel.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initViewModel(SaleDataViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        layout = LinearLayout(context)
        layout!!.setBackgroundColor(Color.WHITE)
        layout!!.orientation = LinearLayout.VERTICAL
        layout!!.dividerDrawable = DrawableHelper.getDrawable(baseActivity, R.drawable.divider)
        layout!!.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        layout!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Inflated without attaching so it picks up LinearLayout params, then added as child 0,
        // the one the refresh loop keeps.
        val view = inflater.inflate(R.layout.item_depot_choose_layout, layout, false)
        layout.addView(view)

        return layout
    }

    fun titleView(title: String, layout: LinearLayout) {
        val view = layoutInflater.inflate(R.layout.item_title_layout, layout, false)
        view.findViewById<TextView>(R.id.title).text = title
        layout.addView(view)
    }


    /**
     * Each call makes a new RecyclerView with a 3-span grid, so items fill rows of three, e.g.
     * seven items give rows of 3, 3 and 1.
     */
    fun listView(adapter: DataAdapter, layout: LinearLayout) {
        val view = layoutInflater.inflate(R.layout.recyclerview_wrap, layout, false)
        view.findViewById<RecyclerView>(R.id.list).layoutManager = GridLayoutManager(baseActivity, 3)
        view.findViewById<RecyclerView>(R.id.list).addItemDecoration(Divider3GridItemDecoration(baseActivity))
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        layout.addView(view)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the base toolbar is com.biz.widget.Toolbar, and the default title is
        // removed before the subtitle layout is added.
        val toolbar = mToolbar as com.biz.widget.Toolbar
        toolbar.removeTitleView()

        bar = layoutInflater.inflate(R.layout.toolbar_with_sub_title, mToolbar, true)
        baseActivity.window.setBackgroundDrawableResource(R.color.color_background);

        setTitle("销售数据分析")
        registerMenu(mToolbar!!, baseActivity as IBaseActivity<*>, CalenderFragment())
        val depotTextView = view!!.findViewById<TextView>(R.id.text)
        registerListener(depotTextView)
        registerViewModel(this)
        mViewModel.data.observe(this, Observer<Resource<AnalysisSale>> {
            error(it)
            if (!isSuccess(it)) return@Observer
            // Counting down from the last index keeps the remaining indexes valid while removing;
            // after one render there are six children (chooser, title, grid, spacer, title, grid),
            // so indexes 5 to 1 go and the chooser stays.
            for (i in layout.childCount - 1 downTo 1) {
                layout.removeViewAt(i)
            }
            titleView("连单率", layout)
            listView(DataAdapter(it!!.data!!.list), layout)
            layout.addView(layoutInflater.inflate(R.layout.line_10dp, layout, false))

            titleView("提篮数", layout)
            listView(DataAdapter(it!!.data!!.list2), layout)
        })
        // With the initial filter the range reads the same day twice, since start and end are
        // equal.
        mViewModel._filter.observe(this, Observer {
            setDate("${it!!.startTime!!}至${it!!.endTime!!}")
        })

    }

    /**
     * Wraps the balance DataAdapter with its second argument false and adds the question-mark
     * button per cell.
     */
    class DataAdapter(data: List<TitleEntity>) :
        cn.torrelin.partner.ui.balance.DataAdapter(data, false) {
        override fun convert(helper: BaseViewHolder, item: TitleEntity) {
            super.convert(helper, item)

            //统计表格问号按钮
            val btnQuestion = helper.itemView.findViewById<View>(R.id.btnQuestion)
            // Visibility is set in both branches because view holders are reused, so a hidden or
            // shown state from an earlier item would otherwise carry over.
            if (item.title != "连单率" && item.title != "提篮数") {
                btnQuestion.visibility = View.GONE
            }
            else {
                btnQuestion.visibility = View.VISIBLE
                btnQuestion.setOnClickListener {
                    // The two checks are separate, but a title can match at most one, so a click
                    // opens at most one dialog explaining that metric's formula.
                    if (item.title == "提篮数") (DialogUtil.createDialogViewCenterTitle(
                            it.context,
                            "提篮数",
                            "提篮数=购买商品总数量（不含包材）/购买客户数",
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog!!.dismiss()
                            },
                            R.string.i_know)
                            )
                    if (item.title == "连单率") (DialogUtil.createDialogViewCenterTitle(
                            it.context,
                            "连单率",
                            "连单率=购买两个及以上SKU商品订单数（不含包材）/累计订单数",
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog!!.dismiss()
                            },
                            R.string.i_know)
                            )
                }
            }
        }
    }


}
