/*
 * Shows a fixed list of IData items as rows of item_navigation_layout, each with an icon and a
 * title. The list passed to the constructor goes to setList when the adapter is built. getView
 * reuses a recycled row's BaseViewHolder from its tag, or inflates a new row and stores its holder
 * there.
 */
package cn.torrelin.partner.ui.balance

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.torrelin.partner.R
import cn.torrelin.partner.api.IData
import cn.torrelin.partner.ui.base.BaseViewHolder
import com.biz.base.BaseArrayListAdapter

class PopAdapter<T : IData>(context: Context, list: List<T>) : BaseArrayListAdapter<T>(context) {

    init {
        setList(list)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: BaseViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_navigation_layout, null)
            holder = BaseViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as BaseViewHolder
        }
        var drawable = getItem(position)?.icon
        holder.setImageResource(com.biz.R.id.icon, getItem(position)!!.icon)
        holder.setText(com.biz.R.id.title, getItem(position)!!.title)
        // The title colour is set on every bind, so reused rows always show the same colour.
        holder.setTextColor(com.biz.R.id.title, holder.getColors(R.color.color_333333))
        return view
    }
}
