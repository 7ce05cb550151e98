/*
 * Keeps the signed-in user's session state in memory and is shared through the instance held in
 * Singleton. Assigning result copies both tokens onto its UserInfo, stores them on the cache and
 * saves a non-null access token to ACache. isCanOpen requires both the user-info flag and the
 * separate openBank flag. isUpgrade compares the server version in upgradeEntity with the
 * installed version name.
 */
package cn.torrelin.partner.util

import android.content.Context
import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.dao.UserInfo
import cn.torrelin.partner.model.DepotEntity
import cn.torrelin.partner.model.UpgradeEntity
import cn.torrelin.partner.model.UserLoginResult

open class UserCache {
    var openBank: Boolean = false //是否开通银行存管
    var userLoginInfo: UserLoginResult? = null //登录后返回的用户信息
    var authToken: String = ""//登录cookie
    var accessToken: String = ""//绑卡后的token值
    var tel = ""//用户手机号
    var userInfo = UserInfo()//用户信息
    var depot: DepotEntity? = null//反馈所选门店
    var upgradeEntity: UpgradeEntity? = null//服务端最新版本

    var result: UserLoginResult?
        get() = userLoginInfo
        set(result) {
        // Assigning null throws here, while reading result just returns userLoginInfo.
        this.userLoginInfo = result!!
        result.userInfo.accessToken = result.accessToken
        result.userInfo.authToken = result.authToken
        this.authToken = result.authToken
        // With no access token in the response, the previously cached and saved value stays as it
        // was.
        if (result.accessToken!=null){
            this.accessToken = result.accessToken!!
            ACache.get(PartnerApp.getApplication()).put("accessToken", this.accessToken)
        }
        this.userInfo = result.userInfo
    }

    /**
     * 可否开户  1.银行开户成功  2.审核通过，可进行开户
     */
    val isCanOpen: Boolean get() {
        return userInfo.isOpenBank && openBank
    }

    /**
     * Whether the server's version is newer than the installed one, compared number by number.
     */
    fun isUpgrade(context: Context): Boolean {
        // No upgradeEntity means no upgrade, and a part that is not a number counts as 0.
        val latest = (upgradeEntity?.versionNumber ?: return false).split('.').map { it.toIntOrNull() ?: 0 }
        val current = context.packageManager.getPackageInfo(context.packageName, 0).versionName!!.split('.').map { it.toIntOrNull() ?: 0 }
        // The shorter list is padded with zeros, so 1.2 equals 1.2.0; the first differing part
        // decides, e.g. 1.10 against 1.9 gives 10-9 > 0, which is true.
        for (i in 0 until maxOf(latest.size, current.size)) {
            val d = latest.getOrElse(i) { 0 } - current.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    object Singleton {
        val userCache = UserCache()
    }


}
