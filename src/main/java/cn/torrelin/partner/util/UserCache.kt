package cn.torrelin.partner.util

import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.model.UserInfo
import cn.torrelin.partner.model.UserLoginResult

open class UserCache {
    var openBank: Boolean = false //是否开通银行存管
    var userLoginInfo: UserLoginResult? = null //登录后返回的用户信息
    var authToken: String = ""//登录cookie
    var accessToken: String = ""//绑卡后的token值
    var tel = ""//用户手机号
    var userInfo = UserInfo()//用户信息

    fun setResult(result: UserLoginResult){
        this.userLoginInfo = result
        // Both tokens are copied into userInfo before it replaces the cached userInfo below.
        result.userInfo.accessToken = result.accessToken
        result.userInfo.authToken = result.authToken
        this.authToken = result.authToken
        // A null accessToken leaves the previous value in memory and in ACache unchanged.
        if (result.accessToken!=null){
            this.accessToken = result.accessToken!!
            ACache.get(PartnerApp.getApplication()).put("accessToken", this.accessToken)
        }
        this.userInfo = result.userInfo
    }

    /**
     * 可否开户  1.银行开户成功  2.审核通过，可进行开户
     */
    fun isCanOpen(): Boolean {
        return userInfo.isOpenBank && openBank
    }

    object Singleton {
        val userCache = UserCache()
    }


}
