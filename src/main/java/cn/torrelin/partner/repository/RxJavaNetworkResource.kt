/*
 * Wraps a network call so each response it emits is first given to saveCallResult and then turned
 * into a Resource by maps. Subclasses supply the call through createCall. The work is subscribed
 * on a new thread and delivered on the Android main thread, so saveCallResult runs off the main
 * thread.
 */
package cn.torrelin.partner.repository

import cn.torrelin.partner.api.ApiCode
import cn.torrelin.partner.api.ApiResponse
import cn.torrelin.partner.vo.Resource

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class RxJavaNetworkResource<ResultType> {

    fun asObserver(): Observable<Resource<ResultType>> {
        return createCall().map {
            // Saving happens before mapping, so data is stored even when the response becomes an
            // error Resource.
            saveCallResult(it.data)
            return@map maps(it)
        }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    protected open fun saveCallResult(item: ResultType?) {}

    protected open fun processResponse(response: ApiResponse<ResultType>): ResultType {
        return response.data
    }

    protected open fun maps(response: ApiResponse<ResultType>): Resource<ResultType> {
        // Only RESPONSE_OK yields success. Every other status, including RESPONSE_ERROR, becomes
        // an error carrying the response's msg and code.
        return when(response.httpStatus) {
            ApiCode.RESPONSE_OK -> Resource.success(response.data, response.msg, response.code)
            ApiCode.RESPONSE_ERROR -> Resource.error(response.msg, response.code)
            else -> Resource.error(response.msg, response.code)
        }
    }

    protected abstract fun createCall(): Observable<ApiResponse<ResultType>>

}
