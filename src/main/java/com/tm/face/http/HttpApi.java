/*
 * Declares the Retrofit endpoints as methods that each return an RxJava Observable of an
 * HttpLibResultModel envelope around the response model. Paths such as "api/sw/getSwState" resolve
 * against the Retrofit base URL. Full URLs replace that base and point at separate hosts. Query
 * parameters come from @Query arguments, and the two form posts use @Field. The envelope carries
 * the typed model that the Http wrappers unwrap and hand to their callbacks.
 */
package com.tm.face.http;

import com.tm.face.adapter.mainTab.SourceModel;
import com.tm.face.http.base.HttpLibResultModel;
import com.tm.face.http.model.ChangeFaceSuccess;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.CreateJobId;
import com.tm.face.http.model.H5PayModel;
import com.tm.face.http.model.MainTabModel;
import com.tm.face.http.model.PayCheck;
import com.tm.face.http.model.ShareModel;
import com.tm.face.http.model.SoursModelAll;
import com.tm.face.http.model.SwStateInfo;
import com.tm.face.http.model.Switch;
import com.tm.face.http.model.UserInfo;
import com.tm.face.http.model.VersionStat;
import com.tm.face.http.model.WeChatOrder;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpApi {
    /**
     * 初始化启动
     */
    @GET("https://center.api.example/launch/on_activate")
    Observable<HttpLibResultModel<CreateApp>> createApp();

    /**
     * 用户信息
     */
    @GET("https://center.api.example/user/info")
    Observable<HttpLibResultModel<UserInfo>> getUserInfo();

    /**
     * 是否为试用VIP
     */
    @GET("api/sw/getSwState")
    Observable<HttpLibResultModel<SwStateInfo>> getIsVipState(@Query("param") String param);

    /**
     * 试用VIP信息
     */
    @GET("api/user/getTryoutMembership")
    Observable<HttpLibResultModel<UserInfo>> getVipUserInfo();

    /**
     * 获取开关
     */
    @GET("api/sw/getSwState")
    Observable<HttpLibResultModel<SwStateInfo>> getSwState(@Query("param") String param);

    /**
     * Relative path, so it goes to the configured base URL and not to either full-URL host.
     */
    @GET("api/user/getTestUserInfo")
    Observable<HttpLibResultModel<UserInfo>> getTestUserInfo();

    @GET("https://center.api.example/login/wechat")
    Observable<HttpLibResultModel<CreateApp>> weChatLogin(@Query("code") String code);

    @GET("api/user/GetFxLink")
    Observable<HttpLibResultModel<ShareModel>> getShareUrl();

    @GET("https://center.api.example/pay/wx_app")
    Observable<HttpLibResultModel<WeChatOrder>> getPayMessage(@Query("shop_id") String shopId);

    @GET("https://center.api.example/pay/index")
    Observable<HttpLibResultModel<H5PayModel>> getPayPage(@Query("position") String position);

    /**
     * Each argument becomes a query parameter with the same name, so argument order at the call
     * site decides which value goes to which key.
     */
    @GET("https://center.api.example/total/advert")
    Observable<HttpLibResultModel<CreateApp>> upload(@Query("app_position") String app_position, @Query("position_id") String position_id, @Query("ad_id") String ad_id);

    /**
     * Differs from getSwState: this path and return type are separate, and it sends both "method"
     * and "param" as query parameters.
     */
    @GET("api/rest")
    Observable<HttpLibResultModel<Switch>> getSwitch(@Query("method") String method, @Query("param") String param);

    @GET("api/azpay/payCheck")
    Observable<HttpLibResultModel<PayCheck>> checkPay(@Query("order_id") String order_id);

    /**
     * A POST whose only value is a query parameter, so uid travels in the URL and the request has
     * no form body.
     */
    @POST("https://center.api.example/login/out")
    Observable<HttpLibResultModel<CreateApp>> logout(@Query("uid") String uid);

    @FormUrlEncoded
    @POST("https://video.api.example/api/video/submitVideoFaceFusion")
    Observable<HttpLibResultModel<CreateJobId>> uploadFaceImg(@Field("active_id") String activeId, @Field("id") String id, @Field("url") String url);

    @FormUrlEncoded
    @POST("https://video.api.example/api/video/queryVideoFaceFusion")
    Observable<HttpLibResultModel<ChangeFaceSuccess>> getChangeFaceProgress(@Field("job_id") String jobId);

    @GET("api/user/service")
    Observable<HttpLibResultModel<VersionStat>> getVersionStat();

    @GET("https://video.api.example/api/video/byHomeCardList")
    Observable<HttpLibResultModel<List<MainTabModel>>> getMainList();

    /**
     * Both page and type are strings, so a numeric page has to be converted by the caller before
     * it is sent as the "page" query value.
     */
    @GET("https://video.api.example/api/video/byMaterialList")
    Observable<HttpLibResultModel<List<SourceModel>>> getSourceList(@Query("page") String page,
                                                                    @Query("type") String type);

    @GET("api/user/getCode")
    Observable<HttpLibResultModel<CreateApp>> getSMSCode(@Query("tel") String tel);

    @GET("api/user/TelLogin")
    Observable<HttpLibResultModel<CreateApp>> loginPhone(@Query("tel") String tel, @Query("code") String code);

    @GET("https://video.api.example/api/video/getAllMaterialList")
    Observable<HttpLibResultModel<SoursModelAll>> getSoursAll();


}
