/*
 * Shows a dialog that asks for an SMS code, using a LoginViewModel shared through the hosting
 * activity. Tapping the code button disables it and posts to _sms2. The sendSms2 observer then
 * turns the button back on once loading ends, starts a 60-second countdown on success, or shows
 * the error message as a toast. Confirm posts any non-empty code to _forget, and closing the
 * dialog cancels the countdown.
 */
package cn.torrelin.partner.ui.gesture

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.login.LoginViewModel
import cn.torrelin.partner.vo.Status
import cn.torrelin.partner.widget.CustomCountDownTimer

import com.biz.util.RxUtil

class ForgetGestureFragment : DialogFragment() {
    private lateinit var smsView: View
    private lateinit var mDownTimer: CustomCountDownTimer
    private lateinit var mViewModel: LoginViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The "login" key and activity scope give this dialog the same view model instance as
        // other screens in the activity that use that key.
        mViewModel = ViewModelProviders.of(activity!!).get("login", LoginViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        smsView = View.inflate(context!!, R.layout.item_sms_code_layout, null)
        // The timer counts down for 60 000 ms in 1000 ms ticks on the code button, using the two
        // given strings for the idle label and the resend countdown.
        mDownTimer = CustomCountDownTimer(
                activity!!, smsView.findViewById<TextView>(R.id.btn_code),
                R.string.text_get_verification_code,
                R.string.btn_resend_count, 1000 * 60L, 1000L
        )
        RxUtil.click(smsView.findViewById<TextView>(R.id.btn_code)).subscribe {
            smsView.findViewById<TextView>(R.id.btn_code).isEnabled = false
            // The button stays disabled until sendSms2 reports a status other than LOADING.
            mViewModel._sms2.value = ""
        }

        mViewModel.sendSms2.observe(this, Observer {
            // The value is assumed non-null here. The button is enabled for every status except
            // LOADING.
            smsView.findViewById<TextView>(R.id.btn_code).isEnabled = it!!.status != Status.LOADING
            if (Status.SUCCESS == it.status) {
                mDownTimer.start()
            } else {
                // An error with no message changes nothing except re-enabling the button.
                if (Status.ERROR == it.status && !TextUtils.isEmpty(it.message)) {
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
        builder.setView(smsView)
        builder.setNegativeButton(R.string.btn_cancel) { dialog, _ ->
            dialog.dismiss()
        }
        builder.setPositiveButton(R.string.btn_confirm) { _, _ ->
            if(! TextUtils.isEmpty(smsView.findViewById<EditText>(R.id.edit_code).text)){
                mViewModel._forget.value = smsView.findViewById<EditText>(R.id.edit_code).text.toString()
            }
        }
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This assumes onCreateDialog has run; otherwise the lateinit timer is unset and this
        // throws.
        mDownTimer.cancel()
    }
}
