/*
 * Carries a login response: session token, optional card-binding token and the user's info.
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.dao.UserInfo

class UserLoginResult(
        var authToken: String,// 登录成功的token值
        var accessToken: String?,//绑卡后返回的token值
        var userInfo: UserInfo//用户信息
) {
}
