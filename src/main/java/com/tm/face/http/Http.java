/*
 * Wraps each remote endpoint in a callback API: every method takes an HttpLibResult, calls the
 * matching method on the inherited httpApi (cast to HttpApi), and subscribes an HttpLibObserver
 * that forwards onResult, onError and onOver to the result's success, err and over. The request is
 * subscribed on the RxJava io scheduler, and results are observed on the Android main thread, so
 * callbacks may touch views. Callers reach the class through the lazily created shared instance
 * from get(). A few methods add fixed parameters or read stored values before calling the
 * endpoint. Most of them pass the caller's arguments through unchanged.
 */
package com.tm.face.http;

import com.tm.face.http.base.HttpLib;
import com.tm.face.http.base.HttpLibObserver;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.ChangeFaceSuccess;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.CreateJobId;
import com.tm.face.http.model.H5PayModel;
import com.tm.face.http.model.PayCheck;
import com.tm.face.http.model.ShareModel;
import com.tm.face.http.model.SoursModelAll;
import com.tm.face.http.model.SwStateInfo;
import com.tm.face.http.model.UserInfo;
import com.tm.face.http.model.VersionStat;
import com.tm.face.http.model.WeChatOrder;
import com.tm.face.utils.Save;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class Http extends HttpLib {

    /**
     * Shared instance, created on the first call to get() and then kept for the life of the
     * process.
     */
    private static Http http;

    /**
     * Synchronized so that two threads calling at once cannot each see null and build separate
     * instances; every call after the first returns the same object.
     */
    public static synchronized Http get() {
        if (http == null) {
            http = new Http();
        }
        return http;
    }

    /**
     * 初始化启动
     */
    public void createApp(final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi).createApp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    // The observer is typed on the inner CreateApp, while HttpApi declares an
                    // HttpLibResultModel envelope, so onResult gets the unwrapped model. Every
                    // method below follows this shape, and all but upload call httpResult without
                    // a null check, so they need a non-null callback.
                    @Override
                    protected void onResult(CreateApp createApp) {
                        httpResult.success(createApp);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        // The server's error code and message reach the caller as plain strings,
                        // unchanged.
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        // Forwarded on its own, so callers can do final work such as hiding a
                        // loading state, apart from success or err.
                        httpResult.over();
                    }
                });
    }

    /**
     * 用户信息
     */
    public void getUserInfo(final HttpLibResult<UserInfo> httpResult) {
        ((HttpApi) httpApi).getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<UserInfo>() {
                    // Same forwarding as createApp; the endpoint returns a UserInfo model with no
                    // parameters sent.
                    @Override
                    protected void onResult(UserInfo userInfo) {
                        httpResult.success(userInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * 是否为试用VIP
     */
    public void getIsVipState(final HttpLibResult<SwStateInfo> httpResult) {
        ((HttpApi) httpApi).getIsVipState("TryoutVIP")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<SwStateInfo>() {
                    // The switch endpoint is queried with the fixed key "TryoutVIP", so this is
                    // the same request as getSwitch("TryoutVIP").
                    @Override
                    protected void onResult(SwStateInfo swStateInfo) {
                        httpResult.success(swStateInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }


    /**
     * 试用VIP信息
     */
    public void getVipUserInfo(final HttpLibResult<UserInfo> httpResult) {
        ((HttpApi) httpApi).getVipUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<UserInfo>() {
                    // Fetches from the trial membership endpoint and gets back a UserInfo, the
                    // same model type that getUserInfo uses.
                    @Override
                    protected void onResult(UserInfo userInfo) {
                        httpResult.success(userInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * 获取开关
     */
    public void getSwState(final HttpLibResult<SwStateInfo> httpResult) {
        ((HttpApi) httpApi).getSwState("TestAccount")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<SwStateInfo>() {
                    // Same endpoint as getIsVipState, but with the fixed key "TestAccount", which
                    // is equal to getSwitch("TestAccount").
                    @Override
                    protected void onResult(SwStateInfo swStateInfo) {
                        httpResult.success(swStateInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Takes no arguments and forwards the UserInfo from the test user endpoint unchanged.
     */
    public void getTestUserInfo(final HttpLibResult<UserInfo> httpResult) {
        ((HttpApi) httpApi).getTestUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<UserInfo>() {
                    @Override
                    protected void onResult(UserInfo userInfo) {
                        httpResult.success(userInfo);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The WeChat authorization code goes out as the "code" query parameter, and the reply uses the
     * same CreateApp model as the launch call.
     */
    public void weChatLogin(String code, final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi).weChatLogin(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    @Override
                    protected void onResult(CreateApp createApp) {
                        httpResult.success(createApp);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Forwards the ShareModel from the share link endpoint; nothing is sent with the request.
     */
    public void getShareUrl(final HttpLibResult<ShareModel> httpResult) {
        ((HttpApi) httpApi).getShareUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<ShareModel>() {
                    @Override
                    protected void onResult(ShareModel shareModel) {
                        httpResult.success(shareModel);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The method name differs from the interface method it calls: shopId goes to getPayMessage as
     * the "shop_id" query parameter, and the reply is a WeChatOrder.
     */
    public void getOrder(String shopId, final HttpLibResult<WeChatOrder> httpResult) {
        ((HttpApi) httpApi).getPayMessage(shopId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<WeChatOrder>() {
                    @Override
                    protected void onResult(WeChatOrder weChatOrder) {
                        httpResult.success(weChatOrder);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends position as a query parameter and gets back an H5PayModel for a payment page.
     */
    public void getPayPage(String position, final HttpLibResult<H5PayModel> httpResult) {
        ((HttpApi) httpApi).getPayPage(position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<H5PayModel>() {
                    @Override
                    protected void onResult(H5PayModel h5PayModel) {
                        httpResult.success(h5PayModel);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The three arguments go, in order, to the query parameters app_position, position_id and
     * ad_id. Unlike the other methods, httpResult may be null here, so a caller can report without
     * waiting for the outcome.
     */
    public void upload(String app_position, String position_id, String ad_id, final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi).upload(app_position, position_id, ad_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    @Override
                    protected void onResult(CreateApp createApp) {
                        // With a null callback the result, error and over events are dropped
                        // silently instead of throwing on the main thread.
                        if (httpResult != null) {
                            httpResult.success(createApp);
                        }

                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        if (httpResult != null) {
                            httpResult.err(errorCode, errorMessage);
                        }
                    }

                    @Override
                    protected void onOver() {
                        if (httpResult != null) {
                            httpResult.over();
                        }
                    }
                });
    }

    /**
     * Sends order_id to the payment check endpoint and forwards the PayCheck. Each call makes one
     * request, so any repeat checking has to be done by the caller.
     */
    public void checkPay(String order_id, final HttpLibResult<PayCheck> httpResult) {
        ((HttpApi) httpApi).checkPay(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<PayCheck>() {
                    @Override
                    protected void onResult(PayCheck payCheck) {
                        httpResult.success(payCheck);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The uid is read from Save at call time and not when the reply arrives. If no "uid" is
     * stored, an empty string is sent.
     */
    public void logout(final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi).logout(Save.instance.getString("uid", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    @Override
                    protected void onResult(CreateApp createApp) {
                        httpResult.success(createApp);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The three values are sent as form fields active_id, id and url. The returned CreateJobId is
     * what the caller needs in order to ask for progress later.
     */
    public void uploadFaceImg(String activeId, String id, String url, final HttpLibResult<CreateJobId> httpResult) {
        ((HttpApi) httpApi).uploadFaceImg(activeId, id, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateJobId>() {
                    @Override
                    protected void onResult(CreateJobId createJobId) {
                        httpResult.success(createJobId);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Each call makes one progress request for jobId and delivers one ChangeFaceSuccess. If the
     * job is still running, the caller must call again to see a later state.
     */
    public void getChangeFaceProgress(String jobId, final HttpLibResult<ChangeFaceSuccess> httpResult) {
        ((HttpApi) httpApi).getChangeFaceProgress(jobId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<ChangeFaceSuccess>() {
                    @Override
                    protected void onResult(ChangeFaceSuccess changeFaceSuccess) {
                        httpResult.success(changeFaceSuccess);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Forwards the VersionStat from the service endpoint; no parameters are sent.
     */
    public void getVersionStat(final HttpLibResult<VersionStat> httpResult) {
        ((HttpApi) httpApi).getVersionStat()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<VersionStat>() {
                    @Override
                    protected void onResult(VersionStat versionStat) {
                        httpResult.success(versionStat);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends the phone number as "tel" and delivers the reply through success and over.
     */
    public void getSMSCode(String tel, final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi).getSMSCode(tel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    @Override
                    protected void onResult(CreateApp info) {
                        httpResult.success(info);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {

                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Phone and code go as the "tel" and "code" query parameters, and the reply uses the same
     * CreateApp model as the other login calls.
     */
    public void loginPhone(String tel, String code, final HttpLibResult<CreateApp> httpResult) {
        ((HttpApi) httpApi).loginPhone(tel, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<CreateApp>() {
                    @Override
                    protected void onResult(CreateApp info) {
                        httpResult.success(info);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {

                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Fetches the full material list in one request and forwards the SoursModelAll as it is.
     */
    public void getSoursAll(final HttpLibResult<SoursModelAll> httpResult) {
        ((HttpApi) httpApi).getSoursAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<SoursModelAll>() {
                    @Override
                    protected void onResult(SoursModelAll info) {
                        httpResult.success(info);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * 获取开关
     */
    public void getSwitch(String param, final HttpLibResult<SwStateInfo> httpResult) {
        ((HttpApi) httpApi).getSwState(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpLibObserver<SwStateInfo>() {
                    // Despite the method name, this calls the interface's getSwState, not its
                    // getSwitch, passing the caller's key. For example, getSwitch("TryoutVIP")
                    // sends the same request as getIsVipState.
                    @Override
                    protected void onResult(SwStateInfo info) {
                        httpResult.success(info);
                    }

                    @Override
                    protected void onError(String errorCode, String errorMessage) {
                        httpResult.err(errorCode, errorMessage);
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }
}
