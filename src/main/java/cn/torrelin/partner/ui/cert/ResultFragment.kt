/*
 * Shows an outcome screen picked from the preSettlementInfo of the Depot in the host activity's
 * intent under "KEY_VALUE". "OPEN" gives the success state with a button, and "AUDIT_NOT_PASSED"
 * gives the failure state with a two-part styled hint. "NONACTIVATED" or any other value gives the
 * waiting-for-review state. Each setter rewrites the same icon, title, text and button views of
 * one layout. Back presses call finish() instead of the default behaviour.
 */
package cn.torrelin.partner.ui.cert

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.unit.SpecialTextUnit
import cn.torrelin.partner.R
import cn.torrelin.partner.app.toColor
import cn.torrelin.partner.model.Depot
import cn.torrelin.partner.ui.base.IBaseFragment

import com.biz.base.FragmentBackHelper

class ResultFragment : IBaseFragment<StepViewModel>(), FragmentBackHelper {

    /**
     * Returning true reports the back press as handled after finish() has run.
     */
    override fun onBackPressed(): Boolean {
        finish()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_result_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel(StepViewModel::class.java, false)
        // Any status string other than "OPEN" or "AUDIT_NOT_PASSED" lands in the waiting state.
        val depot = baseActivity.intent.getParcelableExtra<Depot>("KEY_VALUE")
        when (depot.preSettlementInfo) {
            "OPEN" -> setSuccess(view)
            "NONACTIVATED" -> setVerify(view)
            "AUDIT_NOT_PASSED" -> setFail(view)
            else -> setVerify(view)
        }

    }

    fun setSuccess(view: View) {
        view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.vector_success)
        view.findViewById<TextView>(R.id.title).text = "操作成功"
        view.findViewById<TextView>(R.id.title).setTextColor(Color.parseColor("#28D3A6"))
        view.findViewById<TextView>(R.id.text).text = "已成功开通网上银行清算账户"
        // Only the success state shows the button, and the other setters hide it. Each state
        // therefore sets visibility itself rather than relying on the layout default.
        view.findViewById<TextView>(R.id.btn).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.btn).setOnClickListener {
            finish()
        }
    }

    fun setFail(view: View) {
        view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.vector_fail)
        view.findViewById<TextView>(R.id.title).text = "无法完成操作"
        view.findViewById<TextView>(R.id.title).setTextColor(R.color.color_ff6566.toColor())

        // The hint is built from two spans at text size 15. The lead-in uses a grey colour
        // resource and the bracketed link text uses the same red resource as the title.
        SimplifySpanBuild().apply {
            append(
                SpecialTextUnit("部分内容审核未通过，请点击 ").setTextSize(15F)
                    .setTextColor(R.color.color_999999.toColor())
            )
            append(
                SpecialTextUnit("《查看并修改》").setTextSize(15F)
                    .setTextColor(R.color.color_ff6566.toColor())
            )
        }.also {
            view.findViewById<TextView>(R.id.text).text = it.build()
            view.findViewById<TextView>(R.id.btn).visibility = View.GONE
        }

    }

    fun setVerify(view: View) {
        view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.vector_wait_verify)
        view.findViewById<TextView>(R.id.title).text = "等待审核"
        // The waiting state uses a dark title colour where the other states use green or red. Its
        // message is a single plain string with no spans.
        view.findViewById<TextView>(R.id.title).setTextColor(R.color.color_212121.toColor())

        view.findViewById<TextView>(R.id.text).text = "已提交申请，等待处理 处理时间不超过24小时"
        view.findViewById<TextView>(R.id.btn).visibility = View.GONE
    }

}
