/*
 * Shows an agreement step. The checkbox label is plain text followed by a coloured agreement
 * title, and the button is enabled only while the box is checked. Pressing the button writes
 * "contact" to the StepViewModel's stepLiveData, passing the next step name to whatever observes
 * it.
 */
package cn.torrelin.partner.ui.cert

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.unit.SpecialTextUnit
import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.IBaseFragment

import kotlinx.android.synthetic.main.fragment_private_layout.view.*

class PrivateFragment : IBaseFragment<StepViewModel>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_private_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model must be set up before the click listener reads mViewModel.
        initViewModel(StepViewModel::class.java, false)

        SimplifySpanBuild().apply {
            append("已阅读并同意 ")
            append(
                SpecialTextUnit("《委托开户协议》").setTextColor(Color.parseColor("#FF6566"))
            )
        }.also {
            view.tv_private.text = it.build()
        }

        // This copies the current check state to the button before listening, because the listener
        // only fires on later changes.
        view.btn.isEnabled = view.tv_private.isChecked

        view.tv_private.setOnCheckedChangeListener { _, isChecked -> view.btn.isEnabled = isChecked }

        view.btn.setOnClickListener {
            mViewModel.stepLiveData.value = "contact"
        }
    }
}
