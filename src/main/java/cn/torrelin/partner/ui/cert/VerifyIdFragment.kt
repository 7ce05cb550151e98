/*
 * Verification step that shows a captcha image and requests an SMS code for the text typed into
 * edit. It then collects the code into a ReviewInfo and submits it through the shared
 * StepViewModel. Each button is enabled only while its input field is non-empty. A successful
 * review response moves the step flow on by posting "result" to stepLiveData.
 */
package cn.torrelin.partner.ui.cert

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.ReviewInfo

import com.biz.util.RxUtil
import com.bumptech.glide.Glide

class VerifyIdFragment : BaseStepFragment() {
    val info = ReviewInfo()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_verify_id_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens over the two
        // input fields.
        baseActivity.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        initViewModel(StepViewModel::class.java, false)

        Glide.with(this).load(mViewModel.getCaptcha).into(view.findViewById<ImageView>(R.id.icon))

        // error runs on every response; only a successful one switches the step.
        mViewModel.reviewInfoLiveData.observe(this, {
            error(it)
            if (isSuccess(it)) {
                mViewModel.stepLiveData.value = "result"
            }
        })

        // Maps each text change to "not empty", so btn_code is disabled again when edit is
        // cleared.
        RxUtil.textChanges(view.findViewById<EditText>(R.id.edit)).map {
            TextUtils.isEmpty(it).not()
        }.subscribe {
            view.findViewById<TextView>(R.id.btn_code).isEnabled = it
        }
        mViewModel.getVerificationCodeLiveData.observe(this, { error(it) })
        // Each tap posts the current text of edit as a new request, so repeated taps ask again.
        view.findViewById<TextView>(R.id.btn_code).setOnClickListener {
            mViewModel.getVerificationCode.postValue(view.findViewById<EditText>(R.id.edit).text.toString())
        }

        // Storing every change in info keeps it holding the latest code when btn is pressed.
        RxUtil.textChanges(view.findViewById<EditText>(R.id.edit_code)).map {
            info.SmsVerificationCode = it
            it
        }.map {
            TextUtils.isEmpty(it).not()
        }.subscribe {
            view.findViewById<Button>(R.id.btn).isEnabled  = it
        }

        view.findViewById<Button>(R.id.btn).setOnClickListener {
            mViewModel.reviewInfo.postValue(info)
        }
    }
}
