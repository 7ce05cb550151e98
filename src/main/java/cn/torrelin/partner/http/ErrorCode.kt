/*
 * Turns a failure value (an exception, an ApiResponse or a code string) into a user-facing
 * message. getErrorMessage checks device connectivity first, then known network exception types,
 * then the server error code, then a non-empty ApiResponse.msg. When nothing matches it falls back
 * to the shared default in RetrofitModule.Singleton.
 */
package cn.torrelin.partner.http

import cn.torrelin.partner.api.ApiResponse
import cn.torrelin.partner.app.PartnerApp

import com.biz.util.Utils

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

interface ErrorCode {
    companion object {
        val ERROR_NORMAL = 241001
        /**
         * 用户不存在
         */
        val ERROR_USER_NOT_EXIST = 241002

        /**
         * 用户密码错误
         */
        val ERROR_USER_PWD = 241003

        /**
         * TOKEN不正确
         */
        val ERROR_FAILED_TOKEN = 241004

        /**
         * 没有权限
         */
        val ERROR_NO_AUTH = 241005


        /**
         * 未登录
         */
        val ERROR_NO_LOGIN = 241007

        val ERROR_EXPIRE_TOKEN = 241008

        val ERROR_CODE_RETRY = 241009

        val ERROR_CODE_GESTURE = 241010

        /**
         * 服务器签名错误
         */
        val ERROR_SIGN_FAIL = 241111


        /**
         * 传递的参数为空
         */
        val ERROR_EMPTY_PARAM = 2421122

        val ERROR_SERVER_RETRY = 240001

        val ERROR_SERVER = 500


        fun getErrorMessage(code: Any): String {
            // Connectivity is checked before the argument is looked at, so while offline every
            // input gets the network message.
            if (!Utils.isNetworkConnected(PartnerApp.getApplication())) {
                return "网络异常，请稍后再试"
            } else if (code is TimeoutException) {
                return "请求超时，请重新加载"
            } else if (code is SocketException) {
                return "请求超时，请重新加载"
            } else if (code is SocketTimeoutException) {
                return "请求超时，请重新加载"
            } else if (code is ConnectException) {
                return "网络异常，请稍后再试"
            } else if (code == ERROR_SERVER.toString()) {
                return "抱歉，服务器开小差了"
            }
            // A server message is used only when it is non-null and non-empty. Otherwise the
            // generic fallback below applies.
            if (code is ApiResponse<*> && code.msg != null && code.msg!!.isNotEmpty()) {
                return code.msg
            }
            return RetrofitModule.Singleton.errorMsg
        }
    }
}
