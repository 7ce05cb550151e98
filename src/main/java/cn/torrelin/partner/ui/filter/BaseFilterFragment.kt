/*
 * Shows a list of filter entities from FilterViewModel in a four-column grid that slides in from
 * the top, and lets the user pick one entry. The public observer fills the adapter when a load
 * succeeds. An item tap stores the picked entity as the OK button's tag, and subclasses read that
 * tag when OK is tapped. Hiding the panel puts its type on the view model's dismiss stream, and
 * destroying the view puts the view model's filterType there. Subclasses call super.onViewCreated
 * first, because the adapter the observer feeds is created there, and then start their load and
 * register the observer.
 */
package cn.torrelin.partner.ui.filter

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.dip2px
import cn.torrelin.partner.dao.FilterEntity
import cn.torrelin.partner.ui.base.BaseAnimFragment
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.holder.EmptyViewHolder
import cn.torrelin.partner.vo.Resource

import com.biz.util.DrawableHelper
import com.biz.util.Lists
import com.biz.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

abstract class BaseFilterFragment : BaseAnimFragment<FilterViewModel>() {

    /**
     * Assigned in onViewCreated from the RecyclerView's own adapter. The observer and both click
     * listeners dereference it, so none of them may run before the view exists.
     */
    protected lateinit var adapter: FilterAdapter

    /**
     * Subclasses register this on their own list in the view model. It feeds each successful,
     * non-empty result into the grid.
     */
    val observer = object : Observer<Resource<List<FilterEntity>>> {
        override fun onChanged(r: Resource<List<FilterEntity>>?) {
            if (isSuccess(r)) {
                if (Lists.isNotEmpty(r!!.data)) {
                    setData(r.data!!)
                    // Rows are estimated by integer division over the four columns: 10 entries
                    // give 10 / 4 = 2 rows, so a partly filled last row adds nothing.
                    val height = resources.displayMetrics.heightPixels / 2
                    // Cap the list at half the screen height when its rows would exceed it
                    if (Lists.getLength(r.data) / 4 * dip2px(50) > height) {
                        view!!.findViewById<RecyclerView>(R.id.list).layoutParams.height = height
                    }
                }
            }
            // Once a result is no longer loading, the progress view installed in onViewCreated is
            // replaced by a blank Space. An empty or failed list then shows nothing instead of a
            // spinner.
            if (isNotLoading(r)) {
                adapter.emptyView = Space(baseActivity)
            }
        }
    }

    /**
     * Slide-in and slide-out from the top, returned to BaseAnimFragment for this panel's
     * transitions.
     */
    override fun getInResId(): Int {
        return R.anim.abc_slide_in_top
    }

    override fun getOutResId(): Int {
        return R.anim.abc_slide_out_top
    }

    /**
     * Showing replays contentShow only while the fragment is attached. Hiding publishes getType()
     * so observers of dismiss learn which panel closed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isAdded) {
            contentShow()
        } else if (isHidden) {
            mViewModel.dismiss.value = getType()
        }
    }

    /**
     * Returns true to consume the back press only while the panel is visible. The subclasses' OK
     * buttons also call this to close the panel.
     */
    override fun onBackPressed(): Boolean {
        if (!isHidden) {
            contentGone()
            // commitAllowingStateLoss lets the hide run even after the activity saved its state,
            // instead of throwing. The hide then reaches onHiddenChanged, which posts to dismiss.
            baseActivity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(0, R.anim.alpha_out)
                    .hide(this@BaseFilterFragment)
                    .commitAllowingStateLoss()
            return true
        } else {
            return false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs at attach, ahead of onViewCreated, where mViewModel is first used.
        initViewModel(FilterViewModel::class.java, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_filter_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Posts filterType, which the latest load call on this view model set, rather than
        // getType().
        mViewModel.dismiss.value = mViewModel.filterType
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = GridLayoutManager(baseActivity, 4)
            // Inside apply, adapter resolves to the RecyclerView's property, so this installs the
            // new adapter on the list.
            adapter = FilterAdapter(
                Lists.newArrayList()
            )
            // The fragment's field is then taken back from the list with a cast, so both refer to
            // one adapter instance.
            this@BaseFilterFragment.adapter =
                view.findViewById<RecyclerView>(R.id.list).adapter as FilterAdapter

            EmptyViewHolder.progressView(baseActivity, this@BaseFilterFragment.adapter)
            // The count of 4 matches the grid's span count, so the decoration's column rule lines
            // up with the real columns.
            addItemDecoration(DividerItemDecoration(baseActivity, 4))

            val p = Utils.dip2px(baseActivity, 3f)
            // Vertical padding is three times the horizontal padding.
            setPadding(p, p * 3, p, p * 3)
        }

        view.findViewById<Button>(R.id.btn_reset).background = DrawableHelper.newSelector(
            DrawableHelper.createShapeStrokeDrawable(
                context,
                R.color.color_transparent,
                R.color.color_cccccc,
                30
            ),
            DrawableHelper.createShapeStrokeDrawable(
                context,
                R.color.color_transparent,
                R.color.base_color,
                30
            )
        )

        view.findViewById<Button>(R.id.btn_reset).setOnClickListener(object : View.OnClickListener {
            // Clears every selection, and the OK button's entity with it, and redraws the grid.
            override fun onClick(view: View) {
                adapter.data.forEach {
                    it.isSelected = false
                }
                requireView().findViewById<Button>(R.id.btn_ok).tag = null
                adapter.notifyDataSetChanged()
            }
        })

        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, itemView: View, i: Int) {
                // For each entry whose value equals the clicked one, the clicked item toggles, not
                // that entry, and entries with other values are cleared. With unique values this
                // gives a single selection that a second tap removes. If two entries share the
                // clicked value, the clicked item toggles twice and ends unchanged.
                this@BaseFilterFragment.adapter.data.forEach {
                    if (it.value == this@BaseFilterFragment.adapter.getItem(i)!!.value) {
                        this@BaseFilterFragment.adapter.getItem(i)!!.isSelected =
                            !this@BaseFilterFragment.adapter.getItem(i)!!.isSelected
                    } else {
                        it.isSelected = false
                    }
                }
                this@BaseFilterFragment.adapter.notifyDataSetChanged()
                // The OK button's tag carries the current pick, or null, to the subclass's OK
                // listener. Here view is the fragment root passed to onViewCreated, not the tapped
                // item.
                if (this@BaseFilterFragment.adapter.getItem(i)!!.isSelected) {
                    view.findViewById<Button>(R.id.btn_ok).tag =
                        this@BaseFilterFragment.adapter.getItem(i)
                } else {
                    view.findViewById<Button>(R.id.btn_ok).tag = null
                }
            }
        }
    }

    /**
     * Replaces the adapter's whole list. The observer calls this on each successful result.
     */
    fun setData(list: List<FilterEntity>) {
        adapter.setNewData(list)
    }

    protected class FilterAdapter(list: List<FilterEntity>) :
        BaseQuickAdapter<FilterEntity, BaseViewHolder>(R.layout.item_filter_text_layout, list) {
        /**
         * Binds the entity's name, and mirrors isSelected onto the title view so its
         * selected-state styling follows the model.
         */
        override fun convert(helper: BaseViewHolder, item: FilterEntity) {
            helper.itemView.findViewById<AppCompatTextView>(R.id.title).text = item.name
            helper.itemView.findViewById<AppCompatTextView>(R.id.title).isSelected =
                item.isSelected
            // Uniform autosize picks the largest of these sp sizes at which the name fits the
            // cell.
            helper.itemView.findViewById<AppCompatTextView>(R.id.title)
                .setAutoSizeTextTypeUniformWithPresetSizes(
                    intArrayOf(
                        13,
                        12,
                        11,
                        10
                    ), TypedValue.COMPLEX_UNIT_SP
                )
        }
    }

    /**
     * Panel identifier that onHiddenChanged posts to the view model's dismiss stream.
     */
    abstract fun getType(): String

    /**
     * The default count is 3, but this fragment passes 4, one per grid column.
     */
    private class DividerItemDecoration(context: Context, val count: Int = 3) :
        Y_DividerItemDecoration(context) {

        override fun getDivider(itemPosition: Int): Y_Divider? {
            var divider: Y_Divider? = null
            // Position 8 gives 8 % 4 = 0, the first column, which also gets a left line. Position
            // 5 gives 1, so only right and bottom lines. Colour 0 is fully transparent ARGB, so
            // these lines act as gaps.
            when (itemPosition % count) {
                0 -> {//第一个
                    divider = Y_DividerBuilder()
                        .setLeftSideLine(true, 0, 5.0f, 0f, 0f)
                        .setRightSideLine(true, 0, 5.0f, 0f, 0f)
                        .setBottomSideLine(true, 0, 5.0f, 0f, 0f)
                        .create()
                }
                // Any remainder outside 0 to 3, possible only when count exceeds 4, leaves divider
                // null, and no lines are drawn.
                1, 2, 3 -> {
                    divider = Y_DividerBuilder()
                        .setRightSideLine(true, 0, 5.0f, 0f, 0f)
                        .setBottomSideLine(true, 0, 5.0f, 0f, 0f)
                        .create()
                }
            }
            return divider
        }
    }
}
