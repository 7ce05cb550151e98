/*
 * Wraps every API result in one envelope holding a transport status, a server code, a message and
 * data. newApiResponse builds it from a Retrofit Response and newApiResponseHttpError builds it
 * from a thrown error. Callers then check isHttpSuccess for the transport and isOK for the
 * server's own code. The start and end timestamps are only stored here, for callers to set and
 * read.
 */
package cn.torrelin.partner.api;

import cn.torrelin.partner.http.ErrorCode;
import cn.torrelin.partner.http.RetrofitModule;

import com.biz.util.LogUtil;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;

import retrofit2.Response;

/**
 * Description :  api response
 */
public class ApiResponse<T> {

    @Expose
    public int httpStatus = ApiCode.RESPONSE_OK;

    public String code;

    public long ts;

    public String msg;

    public T data;


    @Expose
    private long startTs;

    @Expose
    private long endTs;

    public static <T> ApiResponse<T> newApiResponse(Response<T> response, Type responseType) {
        ApiResponse<T> apiResponse;
        if (response.isSuccessful()) {
            // A String endpoint has no envelope, so a new one is built around the raw body; its
            // code stays null, so isOK is false even though isHttpSuccess is true.
            if (responseType == String.class) {
                apiResponse = new ApiResponse<>();
                apiResponse.data = response.body();
            } else {
                // The body is expected to already be a parsed ApiResponse, so the same object is
                // reused and only httpStatus is overwritten.
                apiResponse = (ApiResponse<T>) response.body();
            }
            apiResponse.httpStatus = ApiCode.RESPONSE_OK;
        } else {
            apiResponse = new ApiResponse<>();
            apiResponse.httpStatus = ApiCode.RESPONSE_ERROR;
            // Here code carries the HTTP status instead of a server code, so a 404 becomes "404"
            // and isOK stays false.
            apiResponse.code = String.valueOf(response.code());
            apiResponse.msg = ErrorCode.Companion.getErrorMessage(apiResponse);
        }

        return apiResponse;
    }

    public static <T> ApiResponse<T> newApiResponseHttpError(Throwable throwable) {
        ApiResponse<T> apiResponse = new ApiResponse<>();
        apiResponse.httpStatus = ApiCode.RESPONSE_ERROR;
        // "-1" marks a failure with no HTTP response at all, such as a thrown network error.
        apiResponse.code = "-1";
        LogUtil.print("===" + throwable);
        apiResponse.msg = ErrorCode.Companion.getErrorMessage(throwable);
        return apiResponse;
    }

    public boolean isHttpSuccess() {
        return ApiCode.RESPONSE_OK == this.httpStatus;
    }

    public boolean isOK() {
        return ApiCode.RESPONSE_OK_S.equals(this.code);
    }

    public void setEndTs(long endTs) {
        this.endTs = endTs;
    }

    public void setStartTs(long startTs) {
        this.startTs = startTs;
    }

    /**
     * 开始请求时间
     * */
    public long getStartTs() {
        return startTs;
    }

    /**
     * 请求结束时间
     * */
    public long getEndTs() {
        return endTs;
    }

    public String getMsg() {
        if (msg == null) {
            // A null msg falls back to the shared default text from RetrofitModule rather than
            // reaching the caller as null.
            return RetrofitModule.Singleton.INSTANCE.getErrorMsg();
        } else
            return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }



}
