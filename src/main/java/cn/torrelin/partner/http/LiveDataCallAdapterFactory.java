/*
 * Lets Retrofit service methods return LiveData. The factory checks the return type and builds an
 * adapter that wraps each Call in an ApiLiveData, passing the failure message set on its Builder.
 */
package cn.torrelin.partner.http;

import androidx.lifecycle.LiveData;

import cn.torrelin.partner.api.ApiResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Adapts service methods returning LiveData&lt;ApiResponse&lt;X&gt;&gt; to an ApiLiveData; other return
 * types are left to the next factory.
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {
    private final String defHttpFailureMsg;

    private LiveDataCallAdapterFactory(String defHttpFailureMsg) {
        this.defHttpFailureMsg = defHttpFailureMsg;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null makes Retrofit try the next factory. That happens for any other return
        // type and for a raw LiveData without a type argument.
        if (getRawType(returnType) != LiveData.class || !(returnType instanceof ParameterizedType)) return null;
        // For LiveData<ApiResponse<User>>, responseType is ApiResponse<User>, the type the
        // converter decodes the body into.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(responseType) != ApiResponse.class) return null;
        return new CallAdapter<Object, LiveData<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public LiveData<?> adapt(Call<Object> call) {
                // Each invocation of the service method gets its own ApiLiveData around its own
                // Call.
                return new ApiLiveData<>(call, responseType, defHttpFailureMsg);
            }
        };
    }

    /**
     * If setDefHttpFailureMsg is never called, the factory is built with a null message.
     */
    public static class Builder {
        private String defHttpFailureMsg;

        public Builder setDefHttpFailureMsg(String defHttpFailureMsg) {
            this.defHttpFailureMsg = defHttpFailureMsg;
            return this;
        }

        public LiveDataCallAdapterFactory build() {
            return new LiveDataCallAdapterFactory(defHttpFailureMsg);
        }
    }
}
