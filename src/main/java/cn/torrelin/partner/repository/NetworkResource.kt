/*
 * Publishes a network load as LiveData of Resource. Construction sets a loading value and calls
 * createCall, then handles only the first response. That response becomes an error, or becomes a
 * success once processResponse and saveCallResult have run. saveCallResult runs on the disk IO
 * executor, and the success value is set afterwards on the main thread. createCall runs inside the
 * base constructor, before subclass property initializers, so it must not depend on them.
 */
package cn.torrelin.partner.repository

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.api.ApiCode
import cn.torrelin.partner.api.ApiResponse
import cn.torrelin.partner.vo.Resource

/**
 * A generic class that provides a resource loaded from the network.
 * Just override the functions you're interested in.
 */
abstract class NetworkResource<ResultType>
@MainThread constructor(private val appExecutors: AppExecutors) {

    /**
     * A MediatorLiveData is used so it can observe the LiveData from createCall and forward
     * results; asLiveData hands out this same instance.
     */
    private val result = MediatorLiveData<Resource<ResultType>>()

    init {
        // Setting value directly requires the main thread, which is why the constructor is marked
        // MainThread.
        result.value = Resource.loading(null)

        val dbSource = MutableLiveData<ResultType>()

        fetchFromNetwork(dbSource)
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType>) {
        val apiResponse = createCall()
        // The handler removes its own source first, so only the first emitted ApiResponse is
        // handled, even if the call LiveData emits again.
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            result.removeSource(dbSource)
            // -1: request failed, 200: HTTP OK; other statuses are ignored
            when (response!!.httpStatus) {
                // onFetchFailed runs before the error value is set, so subclasses can react before
                // observers see the error.
                ApiCode.RESPONSE_ERROR -> {
                    onFetchFailed()
                    setValue(Resource.error(response.msg, response.code))
                }
                ApiCode.RESPONSE_OK -> {
                    // An HTTP OK can still carry an API-level failure; isOK decides, and a failure
                    // goes to the error branch below.
                    if (response.isOK()) {
                        // processResponse runs here on the delivering thread, before any disk work
                        // starts.
                        val o = processResponse(response)
                        // A null processed value skips the save but still produces a success. The
                        // success is set only after saveCallResult returns, and it is moved back
                        // to the main thread because setValue requires it.
                        appExecutors.diskIO().execute {
                            if (o != null) {
                                saveCallResult(o)
                            }
                            appExecutors.mainThread().execute {
                                setValue(
                                        Resource.success(
                                                o,
                                                response.msg,
                                                response.code
                                        )
                                )
                            }
                        }
                    } else {
                        setValue(Resource.error(response.msg, response.code))
                    }
                }
                else -> {
                }
            }
        }
    }

    protected open fun onFetchFailed() {}

    fun asLiveData() : MutableLiveData<Resource<ResultType>> {
        return result
    }

    @WorkerThread
    protected open fun saveCallResult(item: ResultType) {}

    /**
     * By default the payload is passed through unchanged.
     */
    protected open fun processResponse(response: ApiResponse<ResultType>) : ResultType {
        return response.data
    }

    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<ResultType>>

    @MainThread
    internal fun setValue(newValue: Resource<ResultType>) {
        // Uses Resource's equals, so a value equal to the current one is not re-emitted to
        // observers.
        if (result.value != newValue) {
            result.value = newValue
        }
    }
}
