/*
 * Wraps a request outcome as a status, optional data, message and code; isOk judges by the code
 * alone, not by status.
 */
package cn.torrelin.partner.vo

import cn.torrelin.partner.api.ApiCode

data class Resource<T>(val status:Status, val data: T?, val message: String?,val code:String="-1" ) {

    companion object {
        fun <T> success(data: T,msg:String,code:String): Resource<T> {
            return Resource(Status.SUCCESS, data, msg,code)
        }
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, "",ApiCode.RESPONSE_OK_S)
        }
        /**
         * The code falls back to the default "-1", so isOk returns false.
         */
        fun <T> error(msg: String,data: T?):  Resource<T> {
            return Resource(Status.ERROR, data,msg)
        }
        fun <T> error(msg: String,code: String):  Resource<T> {
            return Resource(Status.ERROR, null, msg,code)
        }
        /**
         * Loading carries the OK code, so isOk returns true while still loading.
         */
        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING,data,null,ApiCode.RESPONSE_OK_S)
        }
    }

    fun isOk():Boolean{
        return ApiCode.RESPONSE_OK_S==this.code
    }
}
