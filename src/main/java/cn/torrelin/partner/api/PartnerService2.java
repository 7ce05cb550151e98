/*
 * Declares a second set of Retrofit POST endpoints whose paths begin with "/", so Retrofit
 * resolves them from the host root and ignores any path in the base URL. Its queryOrderList and
 * queryDetail mirror the feedback calls in PartnerService under /store/feedback.
 */
package cn.torrelin.partner.api;

import androidx.lifecycle.LiveData;

import cn.torrelin.partner.model.FeedbackContent;
import cn.torrelin.partner.model.FeedbackException;
import cn.torrelin.partner.model.OrderFeedbackEntity;
import cn.torrelin.partner.model.OssResult;
import cn.torrelin.partner.model.PageVo;
import cn.torrelin.partner.model.UploadExceptionContent;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PartnerService2 {

    /**
     * This is the only Rx call here, and it yields OssResult credentials.
     */
    @POST("/rest/common/sts/getStsAccessKeyInfo")
    Observable<ApiResponse<OssResult>> getStsAccessKeyInfo();

    /**
     * With Object as the data type, the converter has no target class, so any returned data stays
     * untyped.
     */
    @POST("/store/feedback/uploadExceptionFeedback")
    LiveData<ApiResponse<Object>> uploadExceptionFeedback(@Body UploadExceptionContent param);

    @POST("/store/feedback/queryFeedbackException")
    LiveData<ApiResponse<List<FeedbackException>>> queryFeedbackException();

    /**
     * This upload also uses Object data, so callers can rely only on the envelope's code and
     * message.
     */
    @POST("/store/feedback/uploadFeedback")
    LiveData<ApiResponse<Object>> uploadFeedback(@Body FeedbackContent param);

    /**
     * 终端订单副中心  -- 订单反馈
     * */
    @POST("/store/feedback/queryOrderList")
    LiveData<ApiResponse<PageVo<OrderFeedbackEntity>>> queryOrderList(  @Body Map<String, Object> body);

    /**
     * 终端订单副中心  -- 订单反馈详情
     * */
    @POST("/store/feedback/queryDetail")
    LiveData<ApiResponse<Object>> queryDetail(@Body Map<String, Object> body);

}
