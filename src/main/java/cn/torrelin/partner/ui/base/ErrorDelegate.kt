/*
 * Maps server error codes to a UI reaction. error() checks whether a code is one of five
 * authentication failures; if so, it shows a blocking dialog through createDialogView and returns
 * false, and any other code returns true. login() opens the login screen on its own.
 */
package cn.torrelin.partner.ui.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import cn.torrelin.partner.R
import cn.torrelin.partner.http.ErrorCode
import cn.torrelin.partner.ui.login.LoginFragment

class ErrorDelegate{
    companion object{

        /**
         * Codes arrive as strings, so each ErrorCode constant is converted with toString before
         * matching. An empty msg falls back to the built-in timeout text.
         */
        fun error(context: Activity,code:String,msg:String): Boolean {
            if (code == ErrorCode.ERROR_NO_AUTH.toString() || code == ErrorCode.ERROR_EXPIRE_TOKEN.toString() || code == ErrorCode.ERROR_FAILED_TOKEN.toString() || code == ErrorCode.ERROR_NO_LOGIN.toString()||code == ErrorCode.ERROR_USER_NOT_EXIST.toString()) {
                createDialogView(context,if (msg.isEmpty()) "登录超时，请重新登录！" else msg,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    },R.string.btn_confirm)
                return false
            }
            return true
        }


        fun login(context: Activity){
            FragmentParentActivity.startActivity(context, LoginFragment::class.java,false)
        }

        /**
         * setCancelable(false) stops back presses and outside taps from closing the dialog, so
         * only the positive button, labelled by rightResId, closes it.
         */
        fun createDialogView(context: Context, msg: String, rightListener: DialogInterface.OnClickListener, rightResId: Int){
            val builder = AlertDialog.Builder(context)
            builder.setMessage(msg)
            builder.setPositiveButton(rightResId, rightListener)
            builder.setCancelable(false)
            builder.show()
        }

    }
}
