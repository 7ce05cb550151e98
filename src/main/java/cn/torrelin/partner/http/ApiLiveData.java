/*
 * Wraps one Retrofit call as LiveData that holds an ApiResponse. The first time it becomes active
 * it enqueues the call. Either callback builds an ApiResponse on an io scheduler thread, stamps it
 * with start and end nanoTime values, and fills in the default failure message when the message is
 * empty. It then posts the result with postValue, which delivers it to observers on the main
 * thread.
 */
package cn.torrelin.partner.http;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import cn.torrelin.partner.api.ApiResponse;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiLiveData<T> extends LiveData<ApiResponse<T>> {

    /**
     * Flips to true on the first request, so the call is enqueued at most once. A Retrofit Call
     * can be executed only once, and later onActive calls, such as when an observer comes back,
     * must not enqueue it again.
     */
    AtomicBoolean started = new AtomicBoolean(false);
    private Call<T> call;
    private final Type gsonType;
    /**
     * Fallback text used when a failed response carries no message of its own.
     */
    private String defHttpFailureMsg;

    public ApiLiveData(Call<T> call, Type gsonType, String defHttpFailureMsg) {
        this.call = call;
        this.gsonType = gsonType;
        this.defHttpFailureMsg = defHttpFailureMsg;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Runs on every activation, but only the first one gets past the compareAndSet guard in
        // request.
        request();
    }


    private void request() {
        if (started.compareAndSet(false, true)) {
            // nanoTime is a monotonic clock fit only for durations, so endTs minus startTs gives
            // the elapsed request time in nanoseconds, not a wall-clock time.
            long startTs = System.nanoTime();
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    // Each just source emits a single item, so combineLatest emits exactly one
                    // value: the result of apply built from the response, the type and the start
                    // time.
                    Observable.combineLatest(Observable.just(response), Observable.just(gsonType),
                            Observable.just(startTs), new Function3<Response<T>, Type, Long, ApiResponse<T>>() {
                                @Override
                                public ApiResponse<T> apply(Response<T> response, Type type, Long startTimestamp) throws Exception {
                                    ApiResponse<T> apiResponse = ApiResponse.newApiResponse(response, type);
                                    apiResponse.setStartTs(startTimestamp);
                                    apiResponse.setEndTs(System.nanoTime());
                                    return apiResponse;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<ApiResponse<T>>() {
                                @Override
                                public void accept(ApiResponse<T> response) {
                                    // Only non-success HTTP responses whose message is empty get
                                    // the default, and successful responses keep their message
                                    // unchanged.
                                    if (!response.isHttpSuccess() && TextUtils.isEmpty(response.getMsg())) {
                                        response.setMsg(defHttpFailureMsg);
                                    }
                                    // postValue is needed because this consumer runs on an io
                                    // thread, and calling setValue off the main thread would
                                    // throw.
                                    postValue(response);
                                }
                            });
                }

                @Override
                public void onFailure(Call<T> call, Throwable e) {
                    Observable.combineLatest(Observable.just(e), Observable.just(startTs), new BiFunction<Throwable, Long, ApiResponse<T>>() {
                        @Override
                        public ApiResponse<T> apply(Throwable throwable, Long startTimestamp) throws Exception {
                            // onFailure has no Response, so the ApiResponse is built from the
                            // Throwable alone.
                            ApiResponse<T> response = ApiResponse.newApiResponseHttpError(throwable);
                            response.setStartTs(startTimestamp);
                            response.setEndTs(System.nanoTime());
                            return response;
                        }
                    }).subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<ApiResponse<T>>() {
                                @Override
                                public void accept(ApiResponse<T> response) throws Exception {
                                    // Unlike the response path, the default is applied whenever
                                    // the message is empty, since every result here is a failure.
                                    if (TextUtils.isEmpty(response.getMsg())) {
                                        response.setMsg(defHttpFailureMsg);
                                    }
                                    postValue(response);
                                }
                            });

                }
            });
        }
    }

}
