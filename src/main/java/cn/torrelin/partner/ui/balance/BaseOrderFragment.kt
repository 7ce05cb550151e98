/*
 * Shows a pull-to-refresh, paged list of orders whose rows expand to reveal their goods, and is
 * shared by subclasses that each supply a type. The view model is created in onAttach, the layout
 * is built in onCreateView, and onViewCreated wires the adapter, observers and listeners before it
 * requests the first load with an empty depot and that type. Results on the view model's data
 * replace the list, and pages on dataMore are appended. setDepot reloads with a new depot value
 * and the same type.
 */
package cn.torrelin.partner.ui.balance

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.GoodsEntity
import cn.torrelin.partner.model.OrderEntity
import cn.torrelin.partner.model.PageSizeVo
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.IBaseDepotDelegate
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.depot.DepotViewModel
import cn.torrelin.partner.ui.holder.EmptyViewHolder
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.vo.Status

import com.biz.util.DrawableHelper
import com.biz.util.Lists
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseOrderFragment : IBaseFragment<OrderViewModel>(), IBaseDepotDelegate {

    /**
     * Binds one order per row. Expansion state lives on the OrderEntity's isSelected, so a
     * recycled or rebound row shows the state stored on its item rather than the state of the old
     * view.
     */
    protected class IAdapter(data: MutableList<OrderEntity>) :
        BaseQuickAdapter<OrderEntity, BaseViewHolder>(R.layout.item_order_info_layout, data) {
        override fun convert(helper: BaseViewHolder?, item: OrderEntity?) {
            helper!!.itemView.findViewById<ImageView>(R.id.tv_arrow).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.text_1).text = item!!.channelName
            helper.itemView.findViewById<TextView>(R.id.text_2).text = item.orderNo
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_3).text = item.terminalName
            // Lets the amount text shrink through the preset sizes of 13, 12, 11 and 10 sp, so a
            // long value fits its cell instead of being cut off.
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_4).setAutoSizeTextTypeUniformWithPresetSizes(
                intArrayOf(13, 12, 11, 10),
                TypedValue.COMPLEX_UNIT_SP
            )
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_5).setAutoSizeTextTypeUniformWithPresetSizes(
                intArrayOf(13, 12, 11, 10),
                TypedValue.COMPLEX_UNIT_SP
            )
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_4).text = item.total
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_5).text = item.fee
            helper.itemView.findViewById<TextView>(R.id.order_id).setText("订单号：" + item.orderNo)
            // The inner goods list has focus and nested scrolling turned off so the outer order
            // list handles scrolling; a new layout manager and GoodsAdapter are set on every bind.
            helper.itemView.findViewById<RecyclerView>(R.id.list).isFocusableInTouchMode = false
            helper.itemView.findViewById<RecyclerView>(R.id.list).isNestedScrollingEnabled = false
            helper.itemView.findViewById<RecyclerView>(R.id.list)?.layoutManager =
                LinearLayoutManager(helper.itemView.context)
            helper.itemView.findViewById<RecyclerView>(R.id.list)?.adapter =
                GoodsAdapter(item.list, item)
            // Reads the stored selection so the child panel and arrow match the item when the row
            // is bound.
            helper.itemView.findViewById<LinearLayout>(R.id.child)?.visibility =
                if (item.isSelected) View.VISIBLE else View.GONE
            helper.itemView.findViewById<ImageView>(R.id.tv_arrow).isSelected = item.isSelected
            // The click toggles the entity's flag first, then derives both the arrow state and the
            // panel visibility from it, so a later rebind agrees with what the user saw.
            helper.itemView.setOnClickListener {
                item.isSelected = !item.isSelected
                helper.itemView.findViewById<ImageView>(R.id.tv_arrow).isSelected = item.isSelected
                helper.itemView.findViewById<LinearLayout>(R.id.child)?.visibility =
                    if (helper.itemView.findViewById<ImageView>(R.id.tv_arrow).isSelected) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Binds the goods of one order and keeps that order so each row can read its orderType and
     * delivery value.
     */
    protected class GoodsAdapter(
        data: List<GoodsEntity>,
        val entity: OrderEntity
    ) : BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_order_product_info_layout, data) {

        override fun convert(helper: BaseViewHolder, item: GoodsEntity) {
            val text3 = helper.itemView.findViewById<AppCompatTextView>(io.dcloud.H5F5B371D.R.id.text_3)
            // At position 0 only text_3 is set, to the goods name. Every later position fills all
            // four text views.
            when (helper.adapterPosition) {
                0 -> {
                    helper.itemView.findViewById<TextView>(io.dcloud.H5F5B371D.R.id.text_3).text = item.goodsName
                }
                else -> {
                    helper.itemView.findViewById<TextView>(io.dcloud.H5F5B371D.R.id.text_1).text = item.goodsName
                    helper.itemView.findViewById<TextView>(io.dcloud.H5F5B371D.R.id.text_2).text = item.goodsNum.toString()
                    // orderType 为 2 时取配送费，否则取毛利
                    text3.text = when (entity.orderType) {
                        2 -> {
                            entity.getDelivery()
                        }
                        else -> {
                            item.grossProfit
                        }
                    }
                    helper.itemView.findViewById<TextView>(io.dcloud.H5F5B371D.R.id.text_4).text = item.attrName
                    // Autosizing is applied only in the non-first branch, after text3 has its
                    // delivery or gross-profit value.
                    text3.setAutoSizeTextTypeUniformWithPresetSizes(
                        intArrayOf(13, 12, 11, 10),
                        TypedValue.COMPLEX_UNIT_SP
                    )
                }
            }
        }
    }

    /**
     * The view model is created here so that mViewModel exists before onViewCreated or setDepot
     * uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initViewModel(OrderViewModel::class.java, true)
    }

    /**
     * Restarts loading for depot s with this fragment's type, for example set("A1", type).
     */
    override fun setDepot(s: String) {
        mViewModel.set(s, type)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is built in code as the header above the refreshable list, with the divider
        // drawable shown only between the two.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            dividerDrawable = DrawableHelper.getDrawable(baseActivity, R.drawable.divider)
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(
                inflater.inflate(R.layout.item_order_info_header_layout, this, false)
            )
            addView(
                inflater.inflate(R.layout.refresh_recyclerview, this, false)
            )
        }
    }

    /**
     * Uses the IBaseDepotDelegate implementation of registerListener.
     */
    override fun registerListener(v: View) = super<IBaseDepotDelegate>.registerListener(v)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerViewModel(this)
        // The outer list keeps focus and nested scrolling on, unlike the inner goods lists.
        view.findViewById<RecyclerView>(R.id.list).isFocusableInTouchMode = true
        view.findViewById<RecyclerView>(R.id.list).isNestedScrollingEnabled = true
        view.findViewById<RecyclerView>(R.id.list)?.layoutManager = LinearLayoutManager(baseActivity)
        adapter = IAdapter(Lists.newArrayList<OrderEntity>())
        view.findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        // Shows a progress view in the adapter until the first result arrives.
        EmptyViewHolder.progressView(baseActivity, adapter)//默认视图
        mViewModel.data.observe(this, Observer {
            // Hands the resource, adapter and refresh layout to EmptyViewHolder.loading, along
            // with a callback that calls mViewModel.refresh().
            EmptyViewHolder.loading(baseActivity, it!!, adapter, view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                mViewModel.refresh()
            }
            if (isSuccess(it)) {
                // A successful full load replaces all rows, and the rows reuse their entities'
                // isSelected values.
                adapter.setNewData(it.data!!.rows)
            }
        })
        mViewModel.dataMore.observe(this, object : Observer<Resource<PageSizeVo<OrderEntity>?>> {
            override fun onChanged(it: Resource<PageSizeVo<OrderEntity>?>?) {
                // The load-more spinner stops only once the status is not LOADING, and load-more
                // stays enabled only while isLoadEnable accepts the result.
                if (Status.LOADING != it!!.status) {
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadmore(isLoadEnable(it))
                }
                if (isSuccess(it)) {
                    // Successful pages are appended after the existing rows.
                    adapter.addData(it.data!!.rows!!)
                }
            }
        });

        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshLayout ->
// 刷新数据
            mViewModel.refresh()
        }
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener { refreshLayout ->
            mViewModel.setMore()
        }
        // Starts the first load with an empty depot string until setDepot supplies one.
        mViewModel.set("", type)
        val model = registerViewModel(DepotViewModel::class.java, false)
    }

    /**
     * Uses the IBaseDepotDelegate implementation of registerViewModel.
     */
    override fun registerViewModel(fragment: IBaseFragment<*>, visible: Boolean): DepotViewModel {
        return super<IBaseDepotDelegate>.registerViewModel(fragment, visible)
    }

    /**
     * Assigned in onViewCreated. The observers and listeners set up there use it, so it must not
     * be read before then.
     */
    protected lateinit var adapter: IAdapter

    /**
     * Supplied by each subclass and passed with every set call on the view model.
     */
    abstract val type: String
}
