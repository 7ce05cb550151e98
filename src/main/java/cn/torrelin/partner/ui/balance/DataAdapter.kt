/*
 * Binds TitleEntity rows into a list item that shows a title, some text and an optional question
 * button. When showImage is true the button is shown and opens QuestionFragment, or
 * HistoryQuestionFragment if isHistory is set. Otherwise the button is hidden.
 */
package cn.torrelin.partner.ui.balance

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.TitleEntity
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.FragmentParentActivity

import com.chad.library.adapter.base.BaseQuickAdapter

open class DataAdapter(data: List<TitleEntity>,var showImage:Boolean=false) :
    BaseQuickAdapter<TitleEntity, BaseViewHolder>(
        R.layout.item_data_gray_more_layout
        , data
    ) {
    /**
     * The click listener reads this when the button is clicked, not when the row is bound, so
     * changing it also affects rows already on screen.
     */
    var isHistory = false
    override fun convert(helper: BaseViewHolder, item: TitleEntity) {
        helper.itemView.findViewById<TextView>(com.biz.R.id.title).text = item.title
        helper.itemView.findViewById<AppCompatTextView>(R.id.text).text = item.text
        if (showImage){
            helper.itemView.findViewById<ImageView>(R.id.btnQuestion).visibility = View.VISIBLE
            helper.itemView.findViewById<ImageView>(R.id.btnQuestion).setOnClickListener {
                FragmentParentActivity.startActivity(
                    helper.activity,
                    if (isHistory) HistoryQuestionFragment::class.java else QuestionFragment::class.java
                )
            }
        }else{
            // The button is hidden here on every bind so that a recycled view that had it shown
            // does not keep it.
            helper.itemView.findViewById<ImageView>(R.id.btnQuestion).visibility = View.GONE
        }
    }
}
