/*
 * Binds each TitleEntity's text, title and icon resource into an item_finance_layout row for a
 * BaseQuickAdapter list.
 */
package cn.torrelin.partner.ui.finance

import android.widget.ImageView
import android.widget.TextView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.TitleEntity
import cn.torrelin.partner.ui.base.BaseViewHolder

import com.chad.library.adapter.base.BaseQuickAdapter

internal class IAdapter(data: List<TitleEntity>) : BaseQuickAdapter<TitleEntity, BaseViewHolder>(R.layout.item_finance_layout, data) {
    override fun convert(helper: BaseViewHolder, item: TitleEntity) {
        helper.itemView.findViewById<TextView>(R.id.tv_profit).text = item.text
        helper.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        // resId is passed straight to setImageResource, so every entity needs a valid drawable
        // resource.
        helper.itemView.findViewById<ImageView>(R.id.tv_arrow).setImageResource(item.resId)
    }
}
