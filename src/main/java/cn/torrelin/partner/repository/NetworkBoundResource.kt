/*
 * Combines a database source and a network call into one MediatorLiveData of Resource. The
 * constructor emits loading, then uses the first database value to choose between fetching and
 * streaming stored data as success. During a fetch, loading is shown with the current stored data.
 * On OK the processed response is saved on the disk executor and a fresh database LiveData is
 * streamed as success; on error an error resource is emitted. Subclasses supply loadFromDb,
 * shouldFetch, saveCallResult and createCall.
 */
package cn.torrelin.partner.repository

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.api.ApiCode
import cn.torrelin.partner.api.ApiResponse
import cn.torrelin.partner.vo.Resource

/**
 * 请求网络数据时使用：
 */
abstract class NetworkBoundResource<ResultType : Any, RequestType : Any>
@MainThread constructor(private val appExecutors: AppExecutors) {

    private val result = MediatorLiveData<Resource<ResultType>>()

    init {
        result.value = Resource.loading(null)
        appExecutors.diskIO().execute {
            val dbSource = loadFromDb()

            //main 线程加入
            appExecutors.mainThread().execute {
                // MediatorLiveData sources must be added on the main thread. The source is removed
                // on its first value so that the same LiveData can be added again below with
                // another observer without an exception.
                result.addSource(dbSource) { data ->
                    result.removeSource(dbSource)
                    if (shouldPostFromDb(data)) {
                        setValue(Resource.success(data, "", ApiCode.RESPONSE_OK_S))
                    }
                    //判断是否需要从网络获取数据
                    if (shouldFetch(data)) {
                        fetchFromNetwork(dbSource)
                    } else {
                        // When no fetch is needed, later database changes keep reaching observers
                        // as success.
                        result.addSource(dbSource) { newData ->
                            setValue(Resource.success(newData, "", ApiCode.RESPONSE_OK_S))
                        }
                    }
                }
            }
        }

    }

    internal @MainThread
    fun setValue(newValue: Resource<ResultType>) {
        // Skips values equal to the current one, so observers are not notified twice with the same
        // resource.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    internal fun fetchFromNetwork(dbSource: LiveData<ResultType>) {
        val apiResponse = createCall()
        // While the request runs, each database value is re-emitted as loading carrying that data.
        result.addSource(dbSource) { newData ->
            setValue(Resource.loading(newData))
        }
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            // Both sources are dropped once a response arrives; a status other than RESPONSE_ERROR
            // or RESPONSE_OK changes nothing further.
            result.removeSource(dbSource)

            when (response!!.httpStatus) {
                ApiCode.RESPONSE_ERROR -> {
                    onFetchFailed()
                    setValue(Resource.error(response.msg, response.code))
                }
                ApiCode.RESPONSE_OK -> {
                    // Processing and saving run off the main thread. The database is then queried
                    // again so that observers see what was stored rather than the raw response.
                    appExecutors.diskIO().execute {
                        val data = processResponse(response)
                        if (data != null) {
                            // 保存请求结果到数据库
                            saveCallResult(data)
                        }
                        // 从数据库获取查询数据
                        val db = loadFromDb()
                        appExecutors.mainThread().execute {
                            result.addSource(db) { newData ->
                                setValue(Resource.success(newData))
                            }
                        }
                    }
                }
                else -> {
                }
            }

        }
    }


    /**
     * 提供接口方便调用
     */
    fun asLiveData(): LiveData<Resource<ResultType>> = result


    /**
     * Called when the fetch fails. The child class may want to reset components
     * like rate limiter.
     */
    @MainThread
    protected open fun onFetchFailed() {

    }


    /**
     *  Called to get the data base
     */
    @MainThread
    protected abstract fun loadFromDb(): LiveData<ResultType>

    /**
     * Called with the data in the database to decide whether to fetch
     * potentially updated data from the network.
     */
    @MainThread
    protected abstract fun shouldFetch(data: ResultType?): Boolean

    @WorkerThread
    protected open fun processResponse(response: ApiResponse<RequestType>): RequestType? {
        return response.data
    }

    /**
     * @param item The type of the response object
     */
    @WorkerThread
    //worker 线程使用
    protected abstract fun saveCallResult(item: RequestType)

    @MainThread
    protected open fun shouldPostFromDb(data: ResultType?): Boolean {
        return false
    }

    /**
     * Called to create the API call.
     *
     */
    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>


}
