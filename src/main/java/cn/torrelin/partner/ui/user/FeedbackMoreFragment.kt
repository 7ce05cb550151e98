/*
 * Collects a product price report and submits it through FeedbackMoreViewModel. Five fields are
 * required: edit_c_code, edit_name, edit_p_code, edit_price and edit_price_source. Their labels
 * carry a red asterisk, and the submit button is enabled only while all five hold text, while
 * edit_achole and edit_attr are sent without any check. On click the same five are rechecked, the
 * price is parsed and converted to whole cents, and all seven values go to mViewModel.set. Its
 * feedback result shows a toast and closes the screen on SUCCESS.
 */
package cn.torrelin.partner.ui.user

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.vo.Status

import com.biz.util.RxUtil
import com.biz.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.functions.Function5

class FeedbackMoreFragment : IBaseFragment<FeedbackMoreViewModel>() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initViewModel(FeedbackMoreViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feedback_more_layout, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Pan mode moves the window to keep the focused field above the keyboard instead of
        // resizing the layout.
        baseActivity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        baseActivity.window.setBackgroundDrawableResource(R.color.white)




        setTitle("进价反馈")

        // Each required field's label is rendered from HTML so that only its leading asterisk is
        // drawn in red.
        v.findViewById<TextView>(R.id.text_price).text =
            HtmlCompat.fromHtml("<font color='red'>*</font>报价", HtmlCompat.FROM_HTML_MODE_LEGACY)

        v.findViewById<TextView>(R.id.text_price_source).text =
            HtmlCompat.fromHtml(
                "<font color='red'>*</font>价格来源",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        v.findViewById<TextView>(R.id.text_name).text =
            HtmlCompat.fromHtml("<font color='red'>*</font>商品名称", HtmlCompat.FROM_HTML_MODE_LEGACY)
        v.findViewById<TextView>(R.id.text_p_code).text =
            HtmlCompat.fromHtml("<font color='red'>*</font>商品编码", HtmlCompat.FROM_HTML_MODE_LEGACY)

        v.findViewById<TextView>(R.id.text_c_code).text =
            HtmlCompat.fromHtml("<font color='red'>*</font>国际编码", HtmlCompat.FROM_HTML_MODE_LEGACY)


        // The nested checks require edit_price, edit_price_source, edit_c_code, edit_name and
        // edit_p_code to be non-empty, in that order. A click with any of them empty does nothing.
        v.findViewById<Button>(R.id.btn).setOnClickListener {
            val edit = v.findViewById<EditText>(R.id.edit_price)
            if (!TextUtils.isEmpty(edit.text)) {
                val edit = v.findViewById<EditText>(R.id.edit_price_source)
                if (!TextUtils.isEmpty(edit.text)) {
                    val edit = v.findViewById<EditText>(R.id.edit_c_code)
                    if (!TextUtils.isEmpty(edit.text)) {
                        val edit = v.findViewById<EditText>(R.id.edit_name)
                        if (!TextUtils.isEmpty(edit.text)) {
                            val edit = v.findViewById<EditText>(R.id.edit_p_code)
                            if (!TextUtils.isEmpty(edit.text)) {
                                val priceText = v.findViewById<EditText>(R.id.edit_price)
                                // Text that is not empty can still fail to parse: for example,
                                // "12a" gives null, so a toast is shown and nothing is submitted.
                                val price = priceText.text.toString().toFloatOrNull()

                                if (price == null) {
                                    ToastUtils.showLong(baseActivity, "价格输入格式错误")
                                    return@setOnClickListener
                                }
                                // price is sent in cents
                                val priceInCents = Math.round(price * 100)
                                // The price is rounded to the nearest cent before this call, so
                                // input 3.456 becomes 345.6 and then 346, passed as quote "346".
                                // The other arguments map by position: edit_c_code to
                                // treminalCodeIso, edit_p_code to treminalCode, edit_name to
                                // treminalName, edit_achole to alcohol and edit_attr to
                                // specification.
                                mViewModel.set(
                                    v.findViewById<EditText>(R.id.edit_c_code).text.toString(),
                                    v.findViewById<EditText>(R.id.edit_p_code).text.toString(),
                                    v.findViewById<EditText>(R.id.edit_name).text.toString(),
                                    v.findViewById<EditText>(R.id.edit_achole).text.toString(),
                                    v.findViewById<EditText>(R.id.edit_attr).text.toString(),
                                    priceInCents.toString(),
                                    v.findViewById<EditText>(R.id.edit_price_source).text.toString()
                                )
                            }
                        }
                    }
                }
            }
        }

        mViewModel.feedback.observe(this, Observer {
            error(it)
            // Only SUCCESS closes the screen; any other status leaves the form filled in for
            // another try.
            if (it!!.status == Status.SUCCESS) {
                Toast.makeText(baseActivity, "提交成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        })

        // combineLatest emits only after each of the five streams has emitted at least once. After
        // that it recomputes the enabled state whenever any one of them changes.
        Observable.combineLatest(RxUtil.textChanges(v.findViewById(R.id.edit_c_code)),
            RxUtil.textChanges(v.findViewById(R.id.edit_name)),
            RxUtil.textChanges(v.findViewById(R.id.edit_p_code)),
            RxUtil.textChanges(v.findViewById(R.id.edit_price)),
            RxUtil.textChanges(v.findViewById(R.id.edit_price_source)),
            Function5<String, String, String, String, String, Boolean> { p1, p2, p3, p4, p5 ->
                !TextUtils.isEmpty(p1) && !TextUtils.isEmpty(p2) && !TextUtils.isEmpty(
                    p3
                ) && !TextUtils.isEmpty(p4) && !TextUtils.isEmpty(p5)
            }).subscribe {
            v.findViewById<Button>(R.id.btn).isEnabled = it
        }
    }
}
