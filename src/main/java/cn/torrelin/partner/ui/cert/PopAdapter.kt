/*
 * Backs a single-choice list of strings. The constructor loads the given strings. setSelected
 * records one highlighted position in a SparseBooleanArray. getView reuses recycled rows through a
 * BaseViewHolder kept in the view's tag, and styles each title by whether its position is marked.
 */
package cn.torrelin.partner.ui.cert

import android.content.Context
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.toColor
import cn.torrelin.partner.ui.base.BaseViewHolder

import com.biz.base.BaseArrayListAdapter

class PopAdapter(context: Context, list: List<String>) :
    BaseArrayListAdapter<String>(context) {

    /**
     * Positions absent from the array count as unselected, because getView reads them with a false
     * default.
     */
    val selected = SparseBooleanArray()

     init {
        setList(list)
    }

    fun setSelected(position: Int) {
        // Clearing before the put keeps a single mark: setSelected(2) after setSelected(0) leaves
        // only index 2 true. notifyDataSetChanged then redraws every row.
        selected.clear()
        selected.put(position, true)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: BaseViewHolder
        // Only a new row is inflated and given a holder. A recycled row takes the holder from its
        // tag, so the tag must be set here.
        if (view == null) {
            view = inflater.inflate(R.layout.item_navigation_layout, null)
            holder = BaseViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as BaseViewHolder
        }

        val isSelected = selected.get(position,false)
        // Every row hides its icon and gets the same right-hand drawable, and only colour and
        // selected state vary. So a recycled row is fully restyled and keeps nothing from its
        // previous position.
        holder.itemView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
        holder.setText(com.biz.R.id.title, getItem(position))
        holder.setTextColor(com.biz.R.id.title,if (isSelected){R.color.base_color.toColor()}else{R.color.color_333333.toColor()})
        holder.setViewDrawableRight(holder.findViewById(com.biz.R.id.title), R.drawable.btn_correct_selector)
        holder.itemView.findViewById<TextView>(R.id.title).isSelected = isSelected
        return view!!
    }
}
