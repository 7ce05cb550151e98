/*
 * Shows a settlement detail screen. Each successful load fills list1 with detail rows plus three
 * total footers, and gives cList to the inherited adapter. Time and depot choices are passed on to
 * the view model, and each filter change there comes back as a date range label.
 */
package cn.torrelin.partner.ui.finance

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cn.torrelin.partner.R
import cn.torrelin.partner.app.toColor
import com.biz.util.PriceUtil

class FinanceDetailFragment : BaseDetailFragment<FinanceDetailViewModel>() {

    override fun setTime(startTime: String, endTime: String) {
        mViewModel.setTime(startTime, endTime)
    }

    override fun setDepot(s: String) {
        mViewModel.setDepots(s)
    }

    override fun getCount() = 3

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created on attach so mViewModel exists before onViewCreated registers its observers.
        initViewModel(FinanceDetailViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setTitle("结算数据详情")
        // A new IAdapter is built on each successful emission, so the three footers go onto a
        // fresh adapter instead of piling onto an earlier one.
        mViewModel.data.observe(this , Observer {
            error(it)
            if (isSuccess(it)){
                val data = it!!.data!!
                val adapter = IAdapter(data.financeDetailList)
                view.findViewById<RecyclerView>(R.id.list1).adapter = adapter
                adapter.addFooterView(footerView("总毛利额",data.grossProfitSum!!))
                adapter.addFooterView(footerView("1919补贴",data.subsidy))
                adapter.addFooterView(footerView("店铺营销费用",data.marketingCosts!!))
                // Qualified to reach the inherited adapter, which the local adapter val shadows
                // here.
                this@FinanceDetailFragment.adapter.setNewData(data.cList)
            }
        })
        mViewModel._filter.observe(this , Observer {
            // Renders start, 至, end; every filter re-post, including those from setTime and
            // setDepots, refreshes this label.
            setDate("${it!!.startTime!!}至${it.endTime!!}")
        })
    }

    fun footerView(title:String,text:Long):View{
        //总毛利额\1919补贴\店铺营销费用
        val footer = layoutInflater.inflate(R.layout.item_finance_detail_layout, view?.findViewById<RecyclerView>(R.id.list1), false)
        footer.findViewById<TextView>(R.id.title).text = title
        footer.findViewById<TextView>(R.id.text).text = PriceUtil.formatRMB(text)
        // Negative amounts are shown in green, while zero and positive ones keep the layout's
        // color.
        if (text<0){
            footer.findViewById<TextView>(R.id.text).setTextColor(R.color.green_light.toColor())
        }
        return footer
    }
}
