/*
 * Shows an upgrade prompt as an AlertDialog driven by a view model shared with the host activity.
 * onAttach fetches the model, onCreateDialog builds the dialog from its message and isForce flag,
 * and onStart rewires the positive button once the dialog is shown. When isForce is set, there is
 * no cancel button, and back presses, outside touches and cancel are all ignored. Dismissing the
 * dialog or destroying the fragment calls setTips.
 */
package cn.torrelin.partner.ui.user

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import cn.torrelin.partner.R
import com.biz.base.FragmentBackHelper

class UpgradeFragment : DialogFragment(), FragmentBackHelper {
    private lateinit var mViewModel: upgradeViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)


        // Scoped to the activity under the "upgrade" key, so this fragment reads the same instance
        // the activity fills in. onCreateDialog depends on it being set here first.
        mViewModel = ViewModelProviders.of(activity!!).get("upgrade", upgradeViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("升级提示")
        builder.setMessage(mViewModel.message)
        if (!mViewModel.isForce) {
            // A cancel button is offered only for optional upgrades.
            builder.setNegativeButton(R.string.btn_cancel) { dialog, which -> mViewModel.setTips(activity!!) }
        }
        builder.setCancelable(!mViewModel.isForce)
        builder.setPositiveButton("立即升级") { dialog, which ->

            startActivity(Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse("market://details?id=io.dcloud.H5F5B371D")));

        }

        // A forced upgrade swallows the back key so the dialog cannot be left
        if (mViewModel.isForce) {
            builder.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        }

        builder.setOnDismissListener { mViewModel.setTips(activity!!) }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(!mViewModel.isForce)
        dialog.setCancelable(!mViewModel.isForce)

        dialog.setOnDismissListener { mViewModel.setTips(activity!!) }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null && dialog is AlertDialog) {
            // Replaces the positive button's click handling so the dialog stays open
            val btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            // getButton returns the button only after super.onStart() has shown the dialog.
            // Because this listener replaces the builder's positive handler, that handler's market
            // link never runs.
            btn.setOnClickListener {

                startActivity(Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=io.dcloud.H5F5B371D")))
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Runs whether or not isForce is set, so a forced prompt that can't be dismissed still
        // reaches setTips here.
        mViewModel.setTips(activity!!)

        super.onDestroy()
    }

    override fun onBackPressed(): Boolean {
        return true
    }
}
