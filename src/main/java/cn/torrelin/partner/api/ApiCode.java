/*
 * Status constants for API results: the int values go in ApiResponse.httpStatus, and the string
 * "200" is what ApiResponse.isOK compares against the server's code.
 */
package cn.torrelin.partner.api;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ApiCode {

    /**
     * 网络请求失败
     */
    public static final int RESPONSE_ERROR = -1;

    /**
     * ApiResponse.newApiResponse stores this value for any successful response, not the actual
     * HTTP status.
     */
    public static final int RESPONSE_OK = 200;

    public static final String RESPONSE_OK_S = "200";

    public static final int REST_OK = 0;  //状态码，0表示服务器响应正常



    /**
     * 响应码
     */
    @IntDef({RESPONSE_ERROR, RESPONSE_OK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ApiResponseState {

    }
}
