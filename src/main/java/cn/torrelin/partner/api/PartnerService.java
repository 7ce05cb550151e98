/*
 * Declares the app's Retrofit endpoints, all sent as POST and all returning an ApiResponse
 * envelope around the typed data. Each method becomes an HTTP call through Retrofit's create. The
 * return type chooses the call adapter: LiveData needs an adapter factory registered for it, and
 * Observable needs the RxJava2 adapter. Several endpoints come in LiveData and Observable pairs
 * that share one path. Map bodies are serialized whole by the configured converter, so their keys
 * must match the server's field names.
 */
package cn.torrelin.partner.api;

import androidx.lifecycle.LiveData;

import cn.torrelin.partner.dao.FilterEntity;
import cn.torrelin.partner.dao.NoteEntity;
import cn.torrelin.partner.dao.UserInfo;
import cn.torrelin.partner.model.AnalysisGoodsClass;
import cn.torrelin.partner.model.AnalysisSale;
import cn.torrelin.partner.model.AnalysisTotalStore;
import cn.torrelin.partner.model.Captcha;
import cn.torrelin.partner.model.ContactInfo;
import cn.torrelin.partner.model.Depot;
import cn.torrelin.partner.model.DepotEntity;
import cn.torrelin.partner.model.EnterpriseInfo;
import cn.torrelin.partner.model.EnterpriseOpenInfo;
import cn.torrelin.partner.model.FinanceData;
import cn.torrelin.partner.model.FinanceDetailData;
import cn.torrelin.partner.model.GoodTotalClass;
import cn.torrelin.partner.model.GoodsDetailEntity;
import cn.torrelin.partner.model.HistoryChartEntity;
import cn.torrelin.partner.model.HistorySaleEntity;
import cn.torrelin.partner.model.ImageInfo;
import cn.torrelin.partner.model.InitEntity;
import cn.torrelin.partner.model.OrderEntity;
import cn.torrelin.partner.model.OrderFeedbackEntity;
import cn.torrelin.partner.model.OssEntity;
import cn.torrelin.partner.model.PageSizeVo;
import cn.torrelin.partner.model.PageVo;
import cn.torrelin.partner.model.ReviewInfo;
import cn.torrelin.partner.model.SaleDetailEntity;
import cn.torrelin.partner.model.SaleEntity;
import cn.torrelin.partner.model.SalePeriodEntity;
import cn.torrelin.partner.model.SaleTableEntity;
import cn.torrelin.partner.model.StepInfo;
import cn.torrelin.partner.model.UpgradeEntity;
import cn.torrelin.partner.model.UserLoginResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The paths have no leading slash, so Retrofit appends them to the base URL's own path instead of
 * resolving them from the host root.
 */
public interface PartnerService {

    /**
     * Interface fields are implicitly public static final. This relative path matches the
     * annotation style, so code that builds a URL from it must join it to the same base URL.
     */
    String getCaptcha = "app/bank/qualificationUpload/getCaptcha";

    /**
     * 初始化数据
     * 客户端APP初始化后调用
     */
    @POST("app/userservice/tbappuser/init")
    LiveData<ApiResponse<InitEntity>> initLiveData();

    /**
     * 初始化数据
     * 客户端APP初始化后调用
     */
    @POST("app/userservice/tbappuser/init")
    Observable<ApiResponse<InitEntity>> init();

    /**
     * app 配置信息
     * 当前版本
     */

    @POST("app/operate/version/getVersionByOs")
    LiveData<ApiResponse<UpgradeEntity>> upgrade();

    /**
     * This is the Observable twin of upgrade() on the same path. A Retrofit Observable is cold, so
     * each subscription sends a new request, while LiveData delivers through lifecycle observers.
     */
    @POST("app/operate/version/getVersionByOs")
    Observable<ApiResponse<UpgradeEntity>> upgradeObservable();

    /**
     * 用于实时业绩驾驶舱概况接口
     */
    @POST("app/salesdata/tbnowstatusinfo/getNowStatusDatas")
    LiveData<ApiResponse<SaleEntity>> saleNowDataHome();

    /**
     * 首页/实时分析数/销售业绩
     */

    @POST("app/salesdata/tbnowstatusinfo/getNowStatus")
    LiveData<ApiResponse<SaleDetailEntity>> nowData(@Body Map<String, Object> body);

    /**
     * 首页/历史分析数/销售业绩
     */
    @POST("app/salesdatahistory/tbnowstatusinfohistory/getHistoryOrderData")
    LiveData<ApiResponse<HistorySaleEntity>> historyData(@Body Map<String, Object> body);

    /**
     * app 消息列表
     */

    @POST("app/operate/tbnotice/getTbNoticePageList")
    LiveData<ApiResponse<PageSizeVo<NoteEntity>>> noticeList(@Body Map<String, Object> body);

    /**
     * app 消息列表
     */

    @POST("app/operate/tbnotice/getTbNoticePageList")
    Observable<ApiResponse<PageSizeVo<NoteEntity>>> noticeListObserver(@Body Map<String, Object> body);

    /**
     * app 消息记录
     */

    @POST("app/operate/tbnotice/getUnreadCount")
    LiveData<ApiResponse<Map<String, Integer>>> noticeCount();

    /**
     * app 消息详情
     */

    @POST("app/operate/tbnotice/getTbNoticeById")
    LiveData<ApiResponse<NoteEntity>> notice(@Body Map<String, Object> body);

    /**
     * app 新品清单
     */

    @POST("app/salesdataother/tbcommodity/getNowCommodity")
    LiveData<ApiResponse<PageSizeVo<GoodsDetailEntity>>> newGoods(@Body Map<String, Object> body);

    /**
     * app 订单列表
     */

    @POST("app/salesdataother/tborder/getNowOrder")
    LiveData<ApiResponse<PageSizeVo<OrderEntity>>> orderNow(@Body Map<String, Object> body);

    /**
     * app 实时分析数table数据大区维度
     */

    @POST("app/salesdata/tbnowstatusinfo/getOrderNowstatus")
    LiveData<ApiResponse<SaleTableEntity>> saleDataArea();


    /**
     * app 实时分析数table数据公司维度
     */

    @POST("app/salesdata/tbnowstatusinfo/getOrderNowstatusCompany")
    LiveData<ApiResponse<SaleTableEntity>> saleDataCompany();

    /**
     * app 历史分析数table数据渠道维度
     */

    @POST("app/salesdatahistory/tbnowstatusinfohistory/getHistoryChannel")
    LiveData<ApiResponse<SaleDetailEntity>> historyDataChart(@Body Map<String, Object> body);

    /**
     * app 客户详情实时分析数渠道维度
     */

    @POST("app/salesdata/tbnowstatusinfo/getNowStatusChannel")
    LiveData<ApiResponse<SaleDetailEntity>> nowDataChart(@Body Map<String, Object> body);


    /**
     * 登录
     */

    @POST("app/userservice/login/loginIn")
    LiveData<ApiResponse<UserLoginResult>> login(@Body Map<String, Object> body);

    @POST("app/userservice/login/autoLogin")
    LiveData<ApiResponse<UserInfo>> autoLogin();

    /**
     * This is the Rx form of autoLogin, with the same path and UserInfo result, for callers that
     * chain it with other streams rather than observe LiveData.
     */
    @POST("app/userservice/login/autoLogin")
    Observable<ApiResponse<UserInfo>> autoLoginObserver();

    /**
     * 发送短信
     */
    @POST("app/userservice/login/sendAuthcode")
    LiveData<ApiResponse<String>> sendSms(@Body Map<String, Object> body);

    /**
     * 发送短信
     */
    @POST("app/userservice/login/sendAuthCodeByForget")
    LiveData<ApiResponse<String>> sendSms();

    /**
     * 手势密码是否存在
     */
    @POST("app/userservice/tbappuser/userGesturePwdVerify")
    LiveData<ApiResponse<String>> gestureVerify(@Body Map<String, Object> body);

    /**
     * 修改手势密码验证成功后操作
     */
    @POST("app/userservice/tbappuser/userGesturePwdVerifyFromUpdate")
    LiveData<ApiResponse<String>> gestureUpdate(@Body Map<String, Object> body);

    /**
     * 手势密码启用停用
     */
    @POST("app/userservice/tbappuser/userGesturePwdSwitch")
    LiveData<ApiResponse<String>> gestureSwitch(@Body Map<String, Object> body);

    /**
     * 设置或者修改手势密码
     */
    @POST("app/userservice/tbappuser/userGesturePwdSave")
    LiveData<ApiResponse<String>> gestureSave(@Body Map<String, Object> body);

    /**
     * 忘记手势密码--》登录
     */
    @POST("app/userservice/tbappuser/forgetGesturePwd")
    LiveData<ApiResponse<String>> forgetGesturePwd(@Body Map<String, Object> body);

    /**
     * 同比业绩
     */
    @POST("app/salesdatahistory/tbnowstatusinfohistory/yearOnYear")
    LiveData<ApiResponse<SalePeriodEntity>> yearOnYear(@Body Map<String, Object> body);

    /**
     * 环比业绩
     */
    @POST("app/salesdatahistory/tbnowstatusinfohistory/monthOnMonth")
    LiveData<ApiResponse<SalePeriodEntity>> monthOnMonth(@Body Map<String, Object> body);

    /**
     * 近6日日均
     */
    @POST("app/salesdatahistory/tbnowstatusinfohistory/getHistoryNearly6Day")
    LiveData<ApiResponse<HistoryChartEntity>> historyChartHome();

    /**
     * 物理仓list
     */
    @POST("app/userservice/terminal/terminalCombo")
    LiveData<ApiResponse<List<DepotEntity>>> depots();

    /**
     * 物理仓company—list
     */
    @POST("app/userservice/terminal/terminalComboCompany")
    LiveData<ApiResponse<List<DepotEntity>>> depotCompanys();

    /**
     * 渠道list
     */
    @POST("users/channelCombo")
    LiveData<ApiResponse<List<FilterEntity>>> channel();

    /**
     * 大分类
     */
    @POST("users/commodityClassCombo")
    LiveData<ApiResponse<List<FilterEntity>>> attr();

    /**
     * 小分类
     */
    @POST("users/categoryCombo")
    LiveData<ApiResponse<List<FilterEntity>>> type();

    /**
     * 结算-》结算总览
     * */
    @POST("app/salesdatahistory/tbsettle/settlementPandect")
    LiveData<ApiResponse<FinanceData>> finance( );

    /**
     * This returns the same UserInfo type as autoLogin but from a separate path, so both results
     * are read through the same ApiResponse checks.
     */
    @POST("app/userservice/login/userInfo")
    LiveData<ApiResponse<UserInfo>> userInfo( );

    /**
     * The envelope data is a String, so success is judged by isHttpSuccess and isOK rather than by
     * inspecting data.
     */
    @POST("app/userservice/login/loginOut")
    LiveData<ApiResponse<String>> logout();

    /**
     * This Observable variant of logout hits the same path, so either form can be used depending
     * on whether the caller works in Rx or LiveData.
     */
    @POST("app/userservice/login/loginOut")
    Observable<ApiResponse<String>> logoutObserver();

    /**
     * 结算-》送货详情
     * */
    @POST("app/salesdatahistory/tbsettle/deliveryData")
    LiveData<ApiResponse<FinanceDetailData>> deliveryDetail( @Body Map<String, Object> body);

    /**
     * 结算-》结算详情
     * */
    @POST("app/salesdatahistory/tbsettle/settlementDetail")
    LiveData<ApiResponse<FinanceDetailData>> financeDetail( @Body Map<String, Object> body);

    /**
     * 结算-》入库反馈
     * */
    @POST("app/operate/tbbackfeed/savaFeedBack")
    LiveData<ApiResponse<String>> feedback(  @Body Map<String, Object> body);

    /**
     * 终端订单副中心  -- 订单反馈
     * */
    @POST("feedback/queryOrderList")
    LiveData<ApiResponse<PageVo<OrderFeedbackEntity>>> queryOrderList(  @Body Map<String, Object> body);

    /**
     * 终端订单副中心  -- 订单反馈详情
     * */
    @POST("feedback/queryDetail")
    LiveData<ApiResponse<OrderFeedbackEntity>> queryDetail(  @Body Map<String, Object> body);

    /**
     * 结算-》直接补差反馈
     * */
    @POST("app/operate/tbbackprice/savePriceBack")
    LiveData<ApiResponse<String>> priceFeedback(  @Body Map<String, Object> body);

    /**
     * 推送消息==》已读
     * */
    @POST("rest/notice/readPushMessage")
    LiveData<ApiResponse<Boolean>> readPushMessage(  @Body Map<String, Object> body);

    /**
     * The login captcha comes from a path outside the app/ prefix used by most endpoints here, but
     * it still resolves relative to the base URL.
     */
    @POST("common/getGifCodePic")
    LiveData<ApiResponse<Captcha>> getLoginCaptcha();

    /**
     * 资质上传
     * */
    @POST("app/bank/qualificationUpload/enterprise")
    LiveData<ApiResponse<String>> enterpriseCard(  @Body ImageInfo body);

    /**
     * As with enterpriseCard, an ImageInfo object is the body instead of a map, so the JSON field
     * names come from ImageInfo itself.
     */
    @POST("app/bank/qualificationUpload/idCard")
    LiveData<ApiResponse<String>> idCard(  @Body ImageInfo body);

    /**
     * The verification code is requested with a map body, which is separate from the getCaptcha
     * path constant declared above.
     */
    @POST("app/bank/qualificationUpload/getVerificationCode")
    LiveData<ApiResponse<String>> getVerificationCode(  @Body Map<String, Object> body);

    /**
     * This stores list is paged through PageSizeVo<Depot>, unlike depots(), which returns a plain
     * list of DepotEntity.
     */
    @POST("app/bank/personalCenter/getMyStores")
    LiveData<ApiResponse<PageSizeVo<Depot>>> myDepot(@Body Map<String, Object> body);

    /**
     * This method shares its name with the next one; Java chooses between them at compile time by
     * the argument's static type.
     */
    @POST("app/bank/baseInfo/enterpriseBaseInfo")
    LiveData<ApiResponse<String>> enterpriseBaseInfo(@Body EnterpriseInfo body);

    /**
     * Passing an EnterpriseOpenInfo routes to openAccountInfo, and passing an EnterpriseInfo
     * routes to enterpriseBaseInfo. A bare null argument fails to compile as ambiguous, because it
     * fits both overloads.
     */
    @POST("app/bank/baseInfo/openAccountInfo")
    LiveData<ApiResponse<String>> enterpriseBaseInfo(@Body EnterpriseOpenInfo body);

    /**
     * The ContactInfo object is serialized as the JSON body, and the String data only echoes the
     * server's reply.
     */
    @POST("app/bank/baseInfo/contactInfo")
    LiveData<ApiResponse<String>> contactInfo(  @Body ContactInfo body);

    /**
     * This returns storage credentials as OssEntity, a different type and path from
     * PartnerService2.getStsAccessKeyInfo.
     */
    @POST("app/bank/qualificationUpload/getOssToken")
    LiveData<ApiResponse<OssEntity>> getOssToken();

    /**
     * This submits the collected ReviewInfo as the body; the outcome is read from code and msg,
     * since data is only a String.
     */
    @POST("app/bank/submitReview")
    LiveData<ApiResponse< String>> submitReview( @Body ReviewInfo body);

    /**
     * Here data is a JSON array, parsed into a list of StepInfo.
     */
    @POST("app/bank/querySettlementInfo")
    LiveData<ApiResponse<List<StepInfo>>> settlementInfo(@Body Map<String, Object> body);

    /**
     * This analysis call and the following ones take a map of filter values as the body and return
     * a typed summary object.
     */
    @POST("app/salesdatahistory/analysisGoodsClass/getAnalysisGoodsClass")
    LiveData<ApiResponse<AnalysisGoodsClass>> getAnalysisGoodsClass(@Body Map<String, Object> body);


    /**
     * The store analysis result is parsed into AnalysisTotalStore.
     */
    @POST("app/salesdatahistory/analysisStore/getAnalysisStore")
    LiveData<ApiResponse<AnalysisTotalStore>> analysisStore(@Body Map<String, Object> body);

    /**
     * The result type GoodTotalClass differs from the AnalysisGoodsClass returned by
     * getAnalysisGoodsClass, though both come from analysis paths.
     */
    @POST("app/salesdatahistory/analysisGoodsNature/getAnalysisGoodsNature")
    LiveData<ApiResponse<GoodTotalClass>> getGoodsNature(@Body Map<String, Object> body);

    /**
     * Sales analysis takes the same style of map body and returns AnalysisSale.
     */
    @POST("app/salesdatahistory/analysisSales/getAnalysisSales")
    LiveData<ApiResponse<AnalysisSale>> analysisSale(@Body Map<String, Object> body);
}
