/*
 * Today's real-time sales screen. It sets the title and the current date label, points
 * pull-to-refresh at the "now" data request, and starts a refresh at once so data loads when the
 * screen opens.
 */
package cn.torrelin.partner.ui.balance

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.biz.util.TimeUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.dcloud.H5F5B371D.R

class SaleFragment : BaseSaleDataFragment() {

    private var isShowing = false
    private var listPopupWindow: PopupWindow? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("今日实时数据")
        view.findViewById<TextView>(R.id.title_chart)
            .text = "今日数据"
        // The date comes from the device clock when the view is created and does not change while
        // the screen stays open.
        view.findViewById<TextView>(R.id.tv_date_1)
            .text = "日期：" +
                (TimeUtil.format(System.currentTimeMillis(), "yyyy年MM月dd日"))
        // The refresh layout id is taken from cn.torrelin.partner.R, not from the imported R.
        view.findViewById<SmartRefreshLayout>(cn.torrelin.partner.R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel.refresh("now")
                }
            })
        // autoRefresh fires the refresh listener, so the listener has to be set first for the
        // initial load to happen.
        view.findViewById<SmartRefreshLayout>(cn.torrelin.partner.R.id.refreshLayout).autoRefresh()
    }

    override fun onPause() {
        super.onPause()
        // Clears the showing flag whenever the screen is paused.
        isShowing = false
    }
}
