package cn.torrelin.partner.ui.user

import android.content.Context

import androidx.lifecycle.ViewModel

import cn.torrelin.partner.util.UserCache

/**
 * State of the upgrade dialog, read from the version the server announced. Once the tip has been
 * seen, a non-forced upgrade is not offered again in this run.
 */
class upgradeViewModel : ViewModel() {
    private val entity = UserCache.Singleton.userCache.upgradeEntity
    val message: String = entity?.instructions ?: ""
    val isForce: Boolean = entity?.coerce ?: false

    fun setTips(context: Context) {
        if (!isForce) UserCache.Singleton.userCache.upgradeEntity = null
    }
}
