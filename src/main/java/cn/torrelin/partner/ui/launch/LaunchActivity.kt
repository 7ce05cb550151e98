/*
 * Runs the startup screen: it reads a first-launch flag from shared preferences on the disk
 * executor, then on the main thread shows either the user agreement dialog or the runtime
 * permission request. When every permission is granted and it is not a first launch, the view
 * model's initAndLogin is called. Both that result and the view model's autoLogin LiveData go
 * through autoLogin, which opens gesture login, ReactActivity or the login fragment and then
 * finishes this activity. A denied permission shows a dialog that cannot be cancelled, and both of
 * its buttons close the activity.
 */
package cn.torrelin.partner.ui.launch

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.lifecycle.Observer

import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.R
import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.dao.UserInfo
import cn.torrelin.partner.http.ErrorCode
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseActivity
import cn.torrelin.partner.ui.gesture.GestureLoginFragment
import cn.torrelin.partner.ui.login.LoginFragment
import cn.torrelin.partner.ui.main.WebViewFragment
import cn.torrelin.partner.ui.react.ReactActivity
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.vo.Status

import com.biz.util.LogUtil
import com.biz.util.SharedPreferencesUtil
import com.biz.util.Utils
import com.gyf.immersionbar.ImmersionBar
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class LaunchActivity :IBaseActivity<LaunchViewModel>() {
    private var mDisposable: CompositeDisposable? = null
    private var mPermissionDialog: AlertDialog? = null
    private var rxPermissions : RxPermissions ?= null
    /**
     * Reset to true at the start of each request and set to false by any denied permission; it is
     * read only when the request completes.
     */
    private var allGranted = true
    /**
     * Only onRequestPermissionsResult checks this code; the RxPermissions request below reports
     * through its subscription instead.
     */
    private val REQUEST_PERMISSION = 1000
    private val appExecutors= AppExecutors.Singleton.appExecutors
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fullScreen(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel(LaunchViewModel::class.java)
        mViewModel.upgradeObservable()
        // The preference is read off the main thread, and the result is posted back because
        // dialogs and permission requests must run on the main thread.
        appExecutors.diskIO().execute {
            val isFirst = SharedPreferencesUtil.getBoolean(
                PartnerApp.getApplication(),
                "Config_file",
                "first1",
                true
            )
            appExecutors.mainThread().execute {
                // The default is true when the key is missing, so a fresh install gets the
                // agreement dialog first.
                if (isFirst) {
                    //用户协议
                    privateDialog(isFirst)
                } else {
                    //权限动态申请
                    requestPermission(isFirst)
                }
            }
        }
        // The `!!` assumes the LiveData never emits null.
        mViewModel.autoLogin.observe(this,Observer { r->
            autoLogin(r!!)
        })
        // An empty FrameLayout is the only content; the agreement path later replaces
        // android.R.id.content with GuideFragment.
        setContentView(FrameLayout(getActivity()))
    }

    /**
     * Branch order matters: a successful result with isGoGesture opens gesture login first; a
     * successful result with switcher false opens ReactActivity; any other status except LOADING
     * opens LoginFragment. For example, success with isGoGesture=false and switcher=true reaches
     * the last branch. LOADING does nothing.
     */
    fun autoLogin(r:Resource<UserInfo>){
        if (isSuccess(r) && r.data!!.isGoGesture){
            FragmentParentActivity.startActivity(getActivity(), GestureLoginFragment::class.java,false)
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
            getActivity().finish()
            return
        }
        if (isSuccess(r) && !r.data!!.switcher){
            startActivity(Intent(this, ReactActivity::class.java))
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
            getActivity().finish()
            return
        }
        if (Status.LOADING!=r.status){
            FragmentParentActivity.startActivity(getActivity(), LoginFragment::class.java,false)
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
            getActivity().finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun requestPermission(first: Boolean) {
        //判断权限弹窗是否展示
        if (null != mPermissionDialog && mPermissionDialog!!.isShowing) return
        // On API 21 and below no runtime request is made, and login starts at once unless this is
        // a first launch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            allGranted = true
            rxPermissions = RxPermissions(this)
            rxPermissions?.requestEach(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)//权限申请
                ?.subscribe(Consumer { permission: Permission ->
                    val strPermission = permission.name
                    val isSuccess = permission.granted
                    // A single denial keeps allGranted false for the rest of this request.
                    if (!isSuccess) allGranted = isSuccess
                    // While a denial dialog is showing, further denials in the same batch do not
                    // replace it.
                    if (null != mPermissionDialog && mPermissionDialog!!.isShowing) return@Consumer
                    if (Manifest.permission.READ_EXTERNAL_STORAGE == strPermission ||
                        Manifest.permission.WRITE_EXTERNAL_STORAGE == strPermission
                    ) {
                        if (!isSuccess) showPermissionDialog(getString(R.string.text_error_permission_phone_storage))
                    } else if (Manifest.permission.READ_PHONE_STATE == strPermission) {
                        if (!isSuccess) showPermissionDialog(getString(R.string.text_error_permission_phone_state))
                    } else if (Manifest.permission.ACCESS_COARSE_LOCATION == strPermission
                        || Manifest.permission.ACCESS_FINE_LOCATION == strPermission
                    ) {
                        if (!isSuccess) showPermissionDialog(getString(R.string.text_error_permission_location))
                    }
                }, Consumer { showPermissionDialog("获取权限失败") }, Action {
                    // Completion fires after all three results have been emitted; login starts
                    // only if none was denied and first is false.
                    if (allGranted && !first) {
                        initAndLogin()
                    }
                })

        } else {
            if (!first) {
                initAndLogin()
            }
        }
    }
    fun retry(){
        // Inflates off the main thread with no parent and adds the view straight to the decor
        // view, which the error path in initAndLogin has just emptied.
        AsyncLayoutInflater(this).inflate(R.layout.retry_layout, null,
            AsyncLayoutInflater.OnInflateFinishedListener { view, resid, parent ->
                (getWindow().getDecorView() as ViewGroup).addView(view)
                view.findViewById<View>(R.id.btn_empty).setOnClickListener(View.OnClickListener {
                    initAndLogin()
                })
            }
        )
    }
    fun initAndLogin(){
        mViewModel.initAndLogin(Consumer {
            autoLogin(it)
        },Consumer{
            // When the network is connected, the server error message is shown and the retry
            // layout is offered; when it is offline, the error dialog is shown instead.
            if (Utils.isNetworkConnected(PartnerApp.getApplication())){
                (window.decorView as ViewGroup).removeAllViews()
                super.error(ErrorCode.getErrorMessage(it))
                retry()
            }else{
                error()
            }
            LogUtil.print("=========${it.message}")
        },Action{

        }
        )
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only results for REQUEST_PERMISSION produce the toast; other request codes are ignored.
        if (requestCode == REQUEST_PERMISSION) {
            if (!verifyPermissions(grantResults)) {
                Toast.makeText(getActivity(), R.string.text_error_permission, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * An empty array counts as failure, for example when a request is interrupted. [0, -1] fails
     * on its second entry, and only an array with every entry equal to PERMISSION_GRANTED passes.
     */
    fun verifyPermissions(grantResults: IntArray): Boolean {
        if (grantResults.size < 1) {
            return false
        }
        for (result in grantResults) {
            // Any value other than PERMISSION_GRANTED fails the check.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    internal fun showPermissionDialog(message: String) {
        // Any dialog already showing is dismissed, so only one permission dialog is visible at a
        // time.
        if (null != mPermissionDialog) {
            if (mPermissionDialog!!.isShowing) {
                mPermissionDialog?.dismiss()
            }
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_permission_tips)
            .setMessage(message)
            .setPositiveButton(
                R.string.text_go_setting,
                DialogInterface.OnClickListener { dialog, which ->
                    val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                    // NEW_TASK opens Settings in its own task; the activity then finishes, so both
                    // buttons end this screen.
                    intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    dialog.dismiss()
                    finish()
                })
            .setNegativeButton(R.string.btn_cancel, DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                finish()
            })
            .setCancelable(false)
        mPermissionDialog = dialog.show()
    }

    private var mDialogError: Dialog? = null
    fun error() {
        // Progress is hidden and any earlier error dialog is replaced, so the dialogs do not
        // stack.
        setProgressVisible(false)
        if (null != mDialogError) {
            mDialogError!!.dismiss()
            mDialogError = null
        }
        val dialog = AlertDialog.Builder(getActivity())
            .setMessage(" 登录信息失效，请重新登录")
            .setPositiveButton(R.string.btn_confirm, DialogInterface.OnClickListener { dialog, which ->
                autoLogin(Resource.error(" 登录信息失效，请重新登录","241001"))
            })
        // Confirm passes autoLogin a resource built by Resource.error; autoLogin then opens
        // LoginFragment unless that resource's status is LOADING.
        mDialogError = dialog.show()
    }

    /**
     * 用户协议和用户隐私
     */
    fun privateDialog(check: Boolean) {
        // The two text links open bundled asset pages in WebViewFragment, and the dialog cannot be
        // cancelled by back.
        val builder = AlertDialog.Builder(this)
            .setTitle("用户协议和用户隐私")
        val contentView = LayoutInflater.from(this).inflate(R.layout.fragment_private, null)
        contentView.findViewById<TextView>(R.id.btnPrivate).setOnClickListener {
            WebViewFragment.startUrl(
                this,
                "file:///android_asset/userPrivacy.html",
                "用户隐私"
            )
        }
        contentView.findViewById<TextView>(R.id.btnProtocol).setOnClickListener {
            WebViewFragment.startUrl(
                this,
                "file:///android_asset/userProtocol.html",
                "用户协议"
            )
        }
        builder.setView(contentView)
            .setNegativeButton("暂不使用", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
            .setPositiveButton("同意", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // commitAllowingStateLoss lets the commit go ahead even when the activity's state
                // has already been saved.
                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(android.R.id.content, GuideFragment())
                    .commitAllowingStateLoss()
                // On this path check carries the first-launch value true, so requestPermission
                // does not call initAndLogin when the request completes.
                requestPermission(check)
            })
        builder.setCancelable(false)
            .show()
    }
}
