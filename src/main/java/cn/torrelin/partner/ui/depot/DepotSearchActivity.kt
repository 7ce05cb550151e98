/*
 * Lets the user narrow down a list of depots passed in the intent and pick one of them. Typed text
 * is debounced and matched against each depot's name and code, and the matches replace the
 * adapter's data. A tap posts the chosen depot on the "searchDepots" bus channel and then closes
 * the screen.
 */
package cn.torrelin.partner.ui.depot

import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.torrelin.partner.R
import cn.torrelin.partner.http.LiveDataBus
import cn.torrelin.partner.model.DepotEntity
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.IBaseActivity
import cn.torrelin.partner.widget.divider.Y_DividerItemDecoration
import com.biz.base.BaseViewModel
import com.biz.util.RxUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import java.util.concurrent.TimeUnit

class DepotSearchActivity : IBaseActivity<BaseViewModel>() {

    var depots: ArrayList<DepotEntity>? = null
    var adapter: DepotItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depot_search_layout)

        window.decorView.setBackgroundResource(R.color.white)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // Draws a thin light-grey bottom line under every row.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : Y_DividerItemDecoration(this) {
            override fun getDivider(itemPosition: Int): Y_Divider? { //列表的Divider的样式。
                return Y_DividerBuilder()
                    .setBottomSideLine(true, Color.parseColor("#eeeeee"), 0.5f, 0f, 0f)
                    .create()
            }
        })
        adapter = DepotItemAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // This is the full list to search. If the extra is absent, it stays null and typing shows
        // nothing.
        depots = intent.getParcelableArrayListExtra<DepotEntity>("KEY_LIST")

        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            onBackPressed()
        }
        // skip(1) drops the first emitted text, and debounce waits until 300 ms pass without
        // typing before filtering. Matching is case-insensitive on the trimmed query, so a blank
        // query matches every depot. For example, "ab" matches a depot whose code is "AB01".
        RxUtil.textChanges(findViewById<EditText>(R.id.edit)).skip(1).debounce(300, TimeUnit.MILLISECONDS).subscribe {
            depots?.let { all ->
                val arr = all.filter { d ->
                    d.name.contains(it.trim(), true) || d.code.contains(it.trim(), true)
                }.toList()

                // debounce delivers on a background scheduler, so the adapter is updated on the UI
                // thread.
                runOnUiThread {
                    adapter?.setNewData(arr.toMutableList())
                }
            }
        }

        // The keyboard is closed before leaving so that it does not stay over the previous screen.
        adapter?.setOnItemClickListener { adapter, _, position ->
            LiveDataBus.get().with("searchDepots").postValue(adapter.getItem(position))
            dismissKeyboard()
            onBackPressed()
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(findViewById<LinearLayout>(R.id.searchbar))
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .init()
    }

    override fun isImmersionBarEnabled() = true

    class DepotItemAdapter: BaseQuickAdapter<DepotEntity, BaseViewHolder>(R.layout.item_depot_search_layout) {

        /**
         * Each row shows only the depot name, although the code is searched as well.
         */
        override fun convert(helper: BaseViewHolder, item: DepotEntity) {
            with(helper.itemView) {
                this.findViewById<TextView>(R.id.title).text = item.name
            }
        }
    }
}
