/*
 * Shared dialog button listener that only dismisses the dialog it is attached to.
 */
package cn.torrelin.partner.ui.feedback

import android.content.DialogInterface

val dismissOnClickListener = DialogInterface.OnClickListener { dialog, which ->
    dialog.dismiss()
}
