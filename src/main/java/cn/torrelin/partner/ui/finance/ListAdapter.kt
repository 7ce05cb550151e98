/*
 * Renders each table row as up to four text cells in one shared layout and hides any cell whose
 * text is empty. View types 1 and 0 inflate the same layout and differ only in that type 1 is
 * passed to FullSpanUtil, in both attach callbacks, so those items can take the full span of the
 * list. convert reads the row's cell strings by position, fills the matching text view for each
 * non-empty cell, makes it visible and, for the two outer cells, sets a layout weight.
 */
package cn.torrelin.partner.ui.finance

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.api.ITable
import cn.torrelin.partner.model.TitleEntity
import cn.torrelin.partner.ui.base.BaseViewHolder

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil

/**
 * Each item supplies its cells through getRows(), and the item's view type decides whether it is
 * handled as full-span.
 */
class ListAdapter(data: List<ITable<TitleEntity>>?) : BaseMultiItemQuickAdapter<ITable<TitleEntity>,
        BaseViewHolder>(data) {
    /**
     * Both view types use the same layout, so type 1 and type 0 rows look alike apart from
     * spanning.
     */
    init {
        addItemType(1, R.layout.item_4_row_layout)
        addItemType(0, R.layout.item_4_row_layout)
    }

    /**
     * @see FullSpanUtil.onAttachedToRecyclerView
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // View type 1 is passed here and again in onViewAttachedToWindow, so the list and each
        // attached holder agree on which items are full-span.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 1)
    }

    /**
     * @see FullSpanUtil.onViewAttachedToWindow
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        FullSpanUtil.onViewAttachedToWindow(holder, this, 1)
    }

    /**
     * Cells 0 to 2 are read without a size check, so every row needs at least three entries or
     * this throws; cell 3 is optional. An empty or null cell sets its view to GONE, so a row with
     * cells ["A", "", "C"] shows only text_1 and text_3.
     */
    override fun convert(helper: BaseViewHolder, item: ITable<TitleEntity>) {
        if (!TextUtils.isEmpty(item.getRows()[0])) {
            helper.itemView.findViewById<TextView>(R.id.text_1).text = item.getRows()[0]
            helper.itemView.findViewById<TextView>(R.id.text_1).visibility = View.VISIBLE
            val layoutParams = helper.itemView.findViewById<TextView>(R.id.text_1).layoutParams as LinearLayout.LayoutParams
            // The weight is changed on the existing params object, giving the first column a 1.1
            // share of the row width.
            layoutParams.weight = 1.1f
        } else {
            helper.itemView.findViewById<TextView>(R.id.text_1).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(item.getRows()[1])) {
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_2).text = item.getRows()[1]
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_2)
                    .setAutoSizeTextTypeUniformWithPresetSizes(
                            arrayOf(12, 13, 14).toIntArray(),
                            TypedValue.COMPLEX_UNIT_SP
                    )
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_2).visibility = View.VISIBLE
            // This later call sets the preset sizes again, so the cell auto-sizes among 13, 12, 11
            // and 10 sp.
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_2)
                    .setAutoSizeTextTypeUniformWithPresetSizes(
                            intArrayOf(13, 12, 11, 10),
                            TypedValue.COMPLEX_UNIT_SP
                    )
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_2).requestLayout()
        } else {
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_2).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(item.getRows()[2])) {
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_3).text = item.getRows()[2]
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_3)
                    .setAutoSizeTextTypeUniformWithPresetSizes(
                            arrayOf(12, 13, 14).toIntArray(),
                            TypedValue.COMPLEX_UNIT_SP
                    )
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_3).visibility = View.VISIBLE
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_3)
                    .setAutoSizeTextTypeUniformWithPresetSizes(
                            intArrayOf(13, 12, 11, 10),
                            TypedValue.COMPLEX_UNIT_SP
                    )
        } else {
            helper.itemView.findViewById<AppCompatTextView>(R.id.text_3).visibility = View.GONE
        }
        // The size check means a three-cell row hides text_4 instead of throwing.
        if (item.getRows().size > 3 && !TextUtils.isEmpty(item.getRows()[3])) {
            helper.itemView.findViewById<TextView>(R.id.text_4).text = item.getRows()[3]
            helper.itemView.findViewById<TextView>(R.id.text_4).visibility = View.VISIBLE
            val layoutParams = helper.itemView.findViewById<TextView>(R.id.text_4).layoutParams as LinearLayout.LayoutParams
            // The last column gets the same 1.1 weight as the first.
            layoutParams.weight = 1.1f
        } else {
            helper.itemView.findViewById<TextView>(R.id.text_4).visibility = View.GONE
        }
    }
}
