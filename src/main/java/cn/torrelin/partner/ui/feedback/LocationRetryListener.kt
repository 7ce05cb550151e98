/*
 * Dialog button listener that restarts location lookup on the owning listener's fragment.
 */
package cn.torrelin.partner.ui.feedback

import android.content.DialogInterface

class LocationRetryListener(private val owner: PhotoItemClickListener): DialogInterface.OnClickListener{
        override fun onClick(p0: DialogInterface?, p1: Int) {
            owner.fragment.location()
        }
    }
