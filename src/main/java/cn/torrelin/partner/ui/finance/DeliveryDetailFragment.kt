/*
 * Delivery data detail screen. It forwards depot and date choices to DeliveryDetailViewModel,
 * shows the resulting detail lists, and mirrors the current filter's date range in the toolbar.
 */
package cn.torrelin.partner.ui.finance

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cn.torrelin.partner.R

class DeliveryDetailFragment : BaseDetailFragment<DeliveryDetailViewModel>() {
    override fun getCount(): Int {
        return 2
    }
    override fun setTime(startTime: String, endTime: String) {
        mViewModel.setTime(startTime,endTime)
    }
    override fun setDepot(s: String) {
        mViewModel.setDepots(s)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here, before onViewCreated, because the base class registers and observes
        // mViewModel there.
        initViewModel(DeliveryDetailViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setTitle("配送数据详情")
        mViewModel.data.observe(this, Observer {
            // Failures are reported first; list contents change only when isSuccess passes.
            error(it)
            if (isSuccess(it)) {
                // A new adapter for list1 is built on each successful result, while list2 reuses
                // the base adapter via setNewData.
                view.findViewById<RecyclerView>(R.id.list1).adapter = IAdapter(it!!.data!!.deliveryDetailList)
                adapter.setNewData(it.data!!.dList)
            }
        })
        mViewModel._filter.observe(this, Observer {
            // Shows the range as start, the separator, then end.
            setDate("${it!!.startTime!!}至${it.endTime!!}")
        })
    }
}
