/*
 * Lists six example titles and opens a web page for whichever one is tapped. onViewCreated makes
 * the window background white and sets the title. It then fills the RecyclerView from
 * BottomSheetAdapter and builds each page address from the web host in RetrofitModule2. The page
 * opens in WebViewFragment with the tapped title.
 */
package cn.torrelin.partner.ui.feedback

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.addLineDivider
import cn.torrelin.partner.http.RetrofitModule2
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.main.WebViewFragment

import com.biz.util.DrawableHelper
import com.biz.util.Lists
import com.chad.library.adapter.base.BaseQuickAdapter

class TipsFragment : IBaseFragment<FeedbackViewModel>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity.window.setBackgroundDrawableResource(R.color.white)
        setTitle("反馈示例")
        val adapter = BottomSheetAdapter()
        view.findViewById<RecyclerView>(R.id.list)
            .adapter = adapter
        view.findViewById<RecyclerView>(R.id.list).addLineDivider()
        // The item text is passed on as the page title. Position 0 opens index.html, positions 1
        // to 5 open example_b to example_f, and any other position does nothing.
        adapter.setOnItemClickListener { adapter, view, position ->
            val title = adapter.getItem(position) as String
            when (position) {
                0 -> {
                    WebViewFragment.startUrl(baseActivity, RetrofitModule2.Singleton.retrofitModule.webHost + "/businessExample/index.html", title)
                }
                1 -> {
                    WebViewFragment.startUrl(baseActivity, RetrofitModule2.Singleton.retrofitModule.webHost + "/businessExample/example_b.html", title)
                }
                2 -> {
                    WebViewFragment.startUrl(baseActivity, RetrofitModule2.Singleton.retrofitModule.webHost + "/businessExample/example_c.html", title)
                }
                3 -> {
                    WebViewFragment.startUrl(baseActivity, RetrofitModule2.Singleton.retrofitModule.webHost + "/businessExample/example_d.html", title)
                }
                4 -> {
                    WebViewFragment.startUrl(baseActivity, RetrofitModule2.Singleton.retrofitModule.webHost + "/businessExample/example_e.html", title)
                }
                5 -> {
                    WebViewFragment.startUrl(baseActivity, RetrofitModule2.Singleton.retrofitModule.webHost + "/businessExample/example_f.html", title)
                }
            }
        }
    }

    /**
     * Each string's index is the position matched in onViewCreated, so reordering or inserting
     * entries changes which page a title opens.
     */
    private class BottomSheetAdapter : BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.item_title, Lists.newArrayList(
            "液晶屏拍照示例",
            "收银双屏拍照示例",
            "门头拍照示例",
            "DM宣传单拍照示例",
            "中岛柜拍照示例",
            "专柜陈列拍照示例"
        )

    ) {

        /**
         * Makes each row's text left-aligned and vertically centred, and sets a right arrow
         * drawable in the right-hand slot while clearing the other three.
         */
        override fun convert(helper: BaseViewHolder, item: String) {
            val tv = helper.findViewById<TextView>(com.biz.R.id.title)
            tv.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            tv.text = item
            tv.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                DrawableHelper.getDrawable(helper.itemView.context, R.drawable.ic_arrow_black_right_20dp),
                null
            )
        }
    }
}
