/*
 * Shows historical sales figures and, for non-partner users, a toolbar popup menu leading to
 * analysis screens. On view creation it adds a subtitle toolbar, shows an empty header and title
 * list, then sets the range to yesterday, which calls mViewModel.setTime with the "history" tag
 * and shows the progress indicator. Fetched data comes back through setSale, which rebuilds the
 * header and list in history mode. The isShowing flag, the popup's dismiss listener and onPause
 * together decide whether a tap on the menu icon opens or closes the popup.
 */
package cn.torrelin.partner.ui.balance

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import cn.torrelin.partner.app.dp2px
import cn.torrelin.partner.app.getDrawable
import cn.torrelin.partner.model.ISale
import cn.torrelin.partner.model.SaleEntity
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseActivity
import cn.torrelin.partner.ui.base.IBaseDateDelegate
import cn.torrelin.partner.ui.history.SaleDataFragment
import cn.torrelin.partner.util.UserCache
import com.biz.util.Lists
import com.biz.util.TimeUtil
import com.biz.util.Utils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.dcloud.H5F5B371D.R
import java.util.Calendar

/**
 * 历史销售数据
 */
class SaleHistoryFragment : BaseSaleDataFragment(),IBaseDateDelegate {

    /**
     * Holds the toolbar view from onViewCreated; the title and date setters dereference it with
     * !!, so they must only run after onViewCreated.
     */
    private var bar : View? = null

    /**
     * Both dates go to the view model under the "history" tag, and the subtitle joins them with 至;
     * for the default range both dates are yesterday, so the same date appears on both sides.
     */
    override fun setTime(startTime: String, endTime: String) {
        mViewModel.setTime(startTime,endTime,"history")
        setDate("${startTime}至$endTime")
        setProgressVisible(true)
    }

    override fun setTitle(resId: Int) {
        bar!!.findViewById<TextView>(R.id.toolbar_title).setText(resId)
    }

    override fun setTitle(resId: String?) {
        bar!!.findViewById<TextView>(R.id.toolbar_title).text = resId
    }

    fun setDate(date: String) {
        bar!!.findViewById<TextView>(R.id.toolbar_date).text = date
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With attachToRoot set to true, inflate returns the root it attaches to, so bar is the
        // toolbar itself and later lookups search the whole toolbar tree.
        bar = layoutInflater.inflate(cn.torrelin.partner.R.layout.toolbar_with_sub_title,mToolbar as ViewGroup?,true)
        setTitle("历史销售数据")
        (mToolbar as? com.biz.widget.Toolbar)?.setTextGone()

        // An empty entity fills the header and title rows before any data arrives.
        val sale = SaleEntity()

        saleHeader(sale)
        dataAdapter.setNewData(sale.getTitleDataListHistory())

        // Moves the calendar back one day and formats it as yyyy-MM-dd, so the first query covers
        // only yesterday.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -1)
        val date = TimeUtil.format(calendar.time.time,"yyyy-MM-dd")
        setTime(date,date)

        registerMenu(mToolbar!!,baseActivity as IBaseActivity<*>,CalenderFragment())

        // The analysis menu and its popup are built only when the cached user is not a partner.
        if(!UserCache.Singleton.userCache.userInfo.isPartner) {
            mToolbar!!.menu
                .add(0, 1, 1, "数据分析")
                .setActionView(cn.torrelin.partner.R.layout.item_action_view)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            val listPopupWindow = PopupWindow(baseActivity)
            listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

            listPopupWindow.width = Utils.dip2px(baseActivity,180f)
            listPopupWindow.contentView = View.inflate(baseActivity,cn.torrelin.partner.R.layout.pop_window,null)

            // reset the flag a little later so the toggle click that dismissed the popup doesn't reopen it
            listPopupWindow.setOnDismissListener {
                view.postDelayed({
                    isShowing = false
                }, 500)
            }

            // Menu order matters: the click handler goes by position, and position 3 is the sales
            // analysis entry.
            val adapter = PopAdapter(baseActivity, Lists.newArrayList(
                DataEntity(cn.torrelin.partner.R.drawable.vector_product_type,"品类分析"),
                DataEntity(cn.torrelin.partner.R.drawable.vector_product_attr,"属性分析"),
                DataEntity(cn.torrelin.partner.R.drawable.vector_depot_data,"门店分析"),
                DataEntity(cn.torrelin.partner.R.drawable.vector_sale_data,"销售分析")
            ))

            listPopupWindow.contentView.findViewById<ListView>(cn.torrelin.partner.R.id.listview).adapter = adapter
            listPopupWindow.isOutsideTouchable = true
            listPopupWindow.setBackgroundDrawable(getDrawable(cn.torrelin.partner.R.color.color_transparent))
            listPopupWindow.contentView.findViewById<ListView>(cn.torrelin.partner.R.id.listview).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, itemView: View, position: Int, id: Long) {
                    // Only position 3 opens a screen, SaleDataFragment; a tap on any other row
                    // just closes the popup.
                    when(position) {
                        3 -> {
                            FragmentParentActivity.startActivity(baseActivity,SaleDataFragment::class.java)
                        }
                    }
                    listPopupWindow.dismiss()
                }
            }

            // The item is fetched by position 1, not by its id 1, so this relies on the order of
            // items already in the toolbar menu.
            mToolbar!!.menu.getItem(1).actionView.findViewById<TextView>(R.id.text_1).visibility = View.GONE

            mToolbar!!.menu.getItem(1).actionView.
            findViewById<ImageView>(com.biz.R.id.icon).
            setImageResource(cn.torrelin.partner.R.drawable.ic_control_point_black_24dp)

            mToolbar!!.menu.getItem(1).actionView.
            findViewById<TextView>(cn.torrelin.partner.R.id.text_1).
            visibility = View.GONE

            // Toggles the popup with isShowing; when the popup is open, the tap closes it instead
            // of opening it again.
            mToolbar!!.menu.getItem(1).actionView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isShowing) {
                        isShowing = false
                        listPopupWindow.dismiss()
                    } else {
                        isShowing = true
                        // The negative offset of 15dp lifts the popup so it overlaps the bottom of
                        // the action view.
                        listPopupWindow.showAsDropDown(v, 0, -dp2px(15f))
                    }
                }
            })
        }

        view.findViewById<TextView>(R.id.title_chart).text = "历史数据"
        view.findViewById<TextView>(R.id.tv_date_1).text = ""
        // Pull-to-refresh and load-more are both turned off, so data loads only through the view
        // model calls here and in setTime.
        view.findViewById<SmartRefreshLayout>(cn.torrelin.partner.R.id.refreshLayout).setEnableRefresh(false)
        view.findViewById<SmartRefreshLayout>(cn.torrelin.partner.R.id.refreshLayout).setEnableLoadmore(false)
        mViewModel.refresh("history")
    }

    /**
     * True while the popup is open and for 500 ms after it is dismissed; onPause sets it back to
     * false.
     */
    var isShowing = false

    /**
     * isHistory is set before setNewData so the adapter binds the new rows in history mode.
     */
    override fun setSale(sale: ISale) {
        saleHeader(sale)
        dataAdapter.isHistory = true
        dataAdapter.setNewData(sale.getTitleDataListHistory())
    }

    fun saleHeader(sale: ISale) {
        val header = layoutInflater.inflate(cn.torrelin.partner.R.layout.item_data_gray_more_layout_2,null)
        // Removing every header first keeps repeated calls from stacking headers above the list.
        dataAdapter.removeAllHeaderView()
        dataAdapter.addHeaderView(header)

        header.findViewById<AppCompatTextView>(cn.torrelin.partner.R.id.text).text = sale.getSaleTotal()
        header.findViewById<ImageView>(cn.torrelin.partner.R.id.btnQuestion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                FragmentParentActivity.startActivity(baseActivity,HistoryQuestionFragment::class.java)
            }
        })
    }

    /**
     * Clearing the flag means the first tap after the screen comes back opens the popup.
     */
    override fun onPause() {
        super.onPause()
        isShowing = false
    }
}
