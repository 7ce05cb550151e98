/*
 * Drives the login screen by feeding the account, captcha and code fields into a LoginViewModel
 * and reacting to its results. Tapping the code button calls setPhone, and the login button calls
 * setUser. onViewCreated builds the countdown timer and wires the input streams and click
 * handlers. onActivityCreated then observes sendSms, login, captcha and mobile: it re-enables the
 * code button, starts the timer, refreshes the captcha and opens ReactActivity on success. The
 * view model is created in onAttach, before either callback reads mViewModel.
 */
package cn.torrelin.partner.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.main.WebViewFragment
import cn.torrelin.partner.ui.react.ReactActivity
import cn.torrelin.partner.ui.user.UpgradeFragment
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Status
import cn.torrelin.partner.widget.CustomCountDownTimer

import com.biz.util.RxUtil
import com.biz.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar

import io.reactivex.Observable
import io.reactivex.functions.Function3

class LoginFragment : IBaseFragment<LoginViewModel>() {


    /**
     * Built in onViewCreated around btn_code with a 60000 ms total and a 1000 ms step, started
     * only after sendSms succeeds, and cancelled in onDestroyView.
     */
    private lateinit var mDownTimer: CustomCountDownTimer

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false)
                .statusBarColor(R.color.color_transparent)
                .init()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Has to run here because onViewCreated and onActivityCreated both read mViewModel, and
        // both come after onAttach.
        initViewModel(LoginViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_layout, container, false)
    }

    @SuppressLint("CheckResult", "AutoDispose")
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        mDownTimer = CustomCountDownTimer(
            baseActivity,
            rootView.findViewById(R.id.btn_code),
            R.string.text_get_verification_code,
            R.string.btn_resend_count,
            DateUtils.MINUTE_IN_MILLIS,
            DateUtils.SECOND_IN_MILLIS
        )

        // With ADJUST_PAN the window pans instead of resizing when the soft keyboard opens, so the
        // layout keeps its size.
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        baseActivity.window.setBackgroundDrawableResource(R.color.color_transparent)
        // The window background is made transparent, so the root view supplies the white
        // background itself.
        rootView.setBackgroundColor(Color.WHITE)
        // Keeps the clear button visible only while the account field has text, for example hidden
        // again once every character is deleted.
        RxUtil.textChanges(rootView.findViewById<EditText>(R.id.edit_account)).subscribe{
            if (TextUtils.isEmpty(it)) {
                rootView.findViewById<ImageView>(R.id.btn_remove).visibility = View.GONE
            } else {
                rootView.findViewById<ImageView>(R.id.btn_remove).visibility = View.VISIBLE
            }
        }
        // The first spinner entry selects the Y9Y9 system, any other entry GBCK
        rootView.findViewById<AppCompatSpinner>(R.id.edit_system).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mViewModel.system.value = if(position == 0)"Y9Y9" else "GBCK"
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Disabled when a request is sent, to block repeated taps; the sendSms observer enables it
        // again once the status is no longer LOADING.
        RxUtil.click(rootView.findViewById(R.id.btn_code)).subscribe {
            // With an empty account no request is made and the button stays enabled; otherwise the
            // account and the typed captcha text both go to setPhone.
            if (!TextUtils.isEmpty(rootView.findViewById<EditText>(R.id.edit_account).text)) {
                    rootView.findViewById<TextView>(R.id.btn_code).isEnabled = false
                    mViewModel.setPhone(rootView.findViewById<EditText>(R.id.edit_account).text.toString(),rootView.findViewById<EditText>(R.id.edit_captcha).text.toString())
            }
        }

        // Starts disabled because combineLatest emits nothing until each of its three sources has
        // emitted at least once.
        rootView.findViewById<Button>(R.id.btn).isEnabled = false
            // Login is possible only with an account, a code and the agreement checked
            Observable.combineLatest(
                RxUtil.textChanges(rootView.findViewById<EditText>(R.id.edit_account)),
                RxUtil.textChanges(rootView.findViewById<EditText>(R.id.edit_code)),
                RxUtil.checkBoxCheckedChanges(rootView.findViewById<CheckBox>(R.id.checkbox)),
                Function3<String, String, Int, Boolean> { s1, s2,c ->
                    return@Function3 (!StringUtils.isBlank(s1)) && (!StringUtils.isBlank(s2)) && (c == 1)}
            ).subscribe {
                // For example, account "13800000000" and code "1234" with the checkbox unchecked
                // (c is not 1) give false, so the button stays disabled until the box is ticked.
                rootView.findViewById<Button>(R.id.btn).isEnabled = it
            }


        rootView.findViewById<TextView>(R.id.tv_more).text = ""
        rootView.findViewById<Button>(R.id.btn).setOnClickListener {
            // The progress indicator is turned on here, before setUser, and the result arrives
            // through the login observer.
            setProgressVisible(true)
            mViewModel.setUser(rootView.findViewById<EditText>(R.id.edit_account).text.toString(),rootView.findViewById<EditText>(R.id.edit_code).text.toString())
        }
        rootView.findViewById<ImageView>(R.id.icon).setOnClickListener {
            // Tapping the captcha image writes an empty string to _captcha, which is the same step
            // the login observer takes after an error.
            mViewModel._captcha.value=""
        }
        rootView.findViewById<ImageView>(R.id.btn_remove).setOnClickListener {
            rootView.findViewById<EditText>(R.id.edit_account).text.clear()
        }

        rootView.findViewById<TextView>(R.id.btnPrivate).setOnClickListener {
            WebViewFragment.startUrl(baseActivity, "file:///android_asset/userPrivacy.html", "用户隐私")
        }

        rootView.findViewById<TextView>(R.id.btnProtocol).setOnClickListener {
            WebViewFragment.startUrl(baseActivity, "file:///android_asset/userProtocol.html", "用户协议")
        }

        // Shows the upgrade dialog over the login screen when the cache reports one;
        // fragmentManager!! throws if the fragment has no manager at that point.
        if(UserCache.Singleton.userCache.isUpgrade(baseActivity)){
            val fragment = UpgradeFragment()
            fragment.show(fragmentManager!!,"upgrade")
        }

    }

    override fun onDestroyView() {
        // The timer is stopped before the view goes away, so it does not keep ticking against
        // btn_code after onDestroyView.
        mDownTimer.cancel()
        super.onDestroyView()
    }

    @SuppressLint("AutoDispose")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mViewModel.sendSms.observe(this, Observer {
            // The button is re-enabled once the status leaves LOADING, whether the request
            // succeeded or failed, which undoes the disable in the click handler; only success
            // starts the countdown.
            view!!.findViewById<TextView>(R.id.btn_code).isEnabled = it!!.status != Status.LOADING
            errorNoLoading(it)
            if (isSuccess(it)) {
                mDownTimer.start()
            }
        })

        mViewModel.login.observe(this@LoginFragment, Observer {
            dismissKeyboard()
            error(it)
            if (isError(it)) {
                // After a failed login the captcha is reset, as the icon tap does, so the next
                // attempt does not reuse the old one.
                mViewModel._captcha.value=""
            }
            if (isSuccess(it)) {
                // finishAffinity closes this activity and those below it in its task, so Back from
                // ReactActivity does not return to login.
                activity?.finishAffinity()
                startActivity(Intent(baseActivity, ReactActivity::class.java))
            }

        })

        mViewModel.captcha.observe(this@LoginFragment, Observer {
            if (isSuccess(it)) {
                // The captcha uuid is stored before the image is shown; picCode is decoded as
                // Base64 with DEFAULT flags.
                mViewModel.captchaCode = it!!.data!!.uuid
                Glide.with(view!!.findViewById<ImageView>(R.id.icon))
                    .asBitmap()
                    .apply(RequestOptions())
                    .load(Base64.decode(it!!.data!!.picCode,Base64.DEFAULT))
                    .into(view!!.findViewById<ImageView>(R.id.icon))
            }
        })
        Glide.with(view!!.findViewById<ImageView>(R.id.icon_bg))
            .asBitmap()
            .apply(RequestOptions())
            .load(R.mipmap.ic_login_bg)
            .into(view!!.findViewById<ImageView>(R.id.icon_bg))
        // Writing the mobile value into the account field also fires the textChanges streams,
        // updating the clear button and the login button state.
        mViewModel.mobile.observe(this, Observer<String> {
            view!!.findViewById<EditText>(R.id.edit_account).setText(it!!)
        })
    }
}
