/*
 * Lazy singleton that owns the process-wide IWXAPI and sends sign-in, video share, web-page share
 * and app payment requests to WeChat. The first call to getInstance creates the object and
 * registers the api with wx_appid, and later calls return that same instance. The api, context and
 * requested Type sit in static fields that all callers share. Responses arrive in the entry
 * activities rather than in these methods, and login stores its Type where getType can read it.
 */
package com.tm.face.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.ShareModel;
import com.tm.face.http.model.WeChatOrder;
import com.tm.face.root.AppConfig;
import com.tm.face.utils.Super;
import com.tm.face.utils.ToastUtils;

public class WeChat {

    /**
     * Null until initWeiXin runs.
     */
    private static IWXAPI api;

    private static WeChat weChat;

    /**
     * Context from the most recent initWeiXin call, used for the login error toast.
     */
    private static Context mContext;

    private static Type type;

    public static WeChat getInstance() {
        if (weChat == null) {
            weChat = new WeChat();
            // Uses the application-level context from Super and the app id from AppConfig.
            initWeiXin(Super.getContext(), AppConfig.getConfig().get("wx_appid"));
        }
        return weChat;
    }

    /**
     * 初始化微信
     *
     * @param context
     * @param appId   微信 appid
     */
    public static void initWeiXin(Context context, String appId) {
        mContext = context;
        // An empty appId only triggers a toast, and creation and registration below still run with
        // it.
        if (TextUtils.isEmpty(appId))
            Toast.makeText(context.getApplicationContext(), "微信组件异常", Toast.LENGTH_SHORT).show();
        // The true argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /**
     * 获取微信api
     *
     * @return IWXAPI
     */
    public IWXAPI getApi() {
        return api;
    }

    /**
     * 获得来自什么页面
     *
     * @return Type
     */
    Type getType() {
        return type;
    }


    /**
     * @param type 需要跳转到的页面
     */
    public void login(Type type) {
        // Stored statically before sending so the value is still there when the response arrives
        // in another activity.
        WeChat.type = type;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state is returned unchanged in the SendAuth response.
        req.state = "worldmap";
        // Shows a toast instead of sending when no api exists.
        if (getApi() != null)
            getApi().sendReq(req);
        else
            Toast.makeText(mContext, "微信组件异常 （api = null）", Toast.LENGTH_SHORT).show();
    }

    public void checkLogin(CheckLoginCallBack callBack) {

    }

    private String buildTransaction(final String type) {
        // Example: buildTransaction("video") at 1700000000000 ms gives "video1700000000000", and a
        // null type gives just "1700000000000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    public void shareVideo(String url, String title, String description, Activity activity) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        // The thumbnail is always the bundled video icon, decoded again on each call.
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon_video_wx);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        // WXSceneSession sends the message to a chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }


    public void sendToShare(String sharedId) {

        // The server supplies the link, title, icon URL and text. On error nothing is shared and
        // nothing is shown.
        Http.get().getShareUrl(new HttpLibResult<ShareModel>() {
            @Override
            public void success(ShareModel model) {
                shareToChat(model.getLink(), model.getTitle(),model.getIcon(),model.getContent());
            }

            @Override
            public void err(String code, String msg) {

            }

            @Override
            public void over() {

            }
        });
    }

    private void shareToChat(String url,String title,String image,String content){
        IWXAPI wxApi = WeChat.getInstance().getApi();
        // Returns silently when the WeChat app is not installed.
        if (!wxApi.isWXAppInstalled()) {
            return;
        }

        // Glide loads the icon URL as a Bitmap, and the share is built only inside
        // onResourceReady, so a failed load sends nothing.
        Glide.with(Super.getContext()).asBitmap().addListener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false leaves Glide's normal failure handling in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = content;
                msg.setThumbImage(resource);
                SendMessageToWX.Req request = new SendMessageToWX.Req();
                request.scene = SendMessageToWX.Req.WXSceneSession;
                request.message = msg;
                // The transaction is only the current milliseconds, without the prefix that
                // buildTransaction adds.
                request.transaction = String.valueOf(System.currentTimeMillis());
                getApi().sendReq(request);
                return false;
            }
        }).load(image).submit();

    }


    public void pay(String url, Activity activity) {

    }

    public void payNative(String order) {

        Http.get().getOrder(order, new HttpLibResult<WeChatOrder>() {
            @Override
            public void success(WeChatOrder result) {
                if (result!=null && result.getPrepay_id()!=null){
                    // Saved before sending so that WXEntryActivity can attach it to pay_success.
                    AppConfig.orderId= result.getOut_trade_no();
                    PayReq req = new PayReq();

                    req.appId = AppConfig.getConfig().get("wx_appid") ;
                    // This overwrites the configured wx_appid, so the server's appid is the one
                    // sent.
                    req.appId  = result.getPrepay_id().getAppid();
                    req.partnerId =result.getPrepay_id().getPartnerid();
                    req.prepayId = result.getPrepay_id().getPrepayid() ;
                    req.nonceStr=result.getPrepay_id().getNoncestr();
                    // PayReq fields are strings, so the timestamp is converted with +"".
                    req.timeStamp =  result.getPrepay_id().getTimestamp()+"";
                    req.packageValue = result.getPrepay_id().getPackageX();
                    req.sign = result.getPrepay_id().getSign();
                    req.extData = "appdata";

                    // The payment result comes back later through an entry activity's onResp, not
                    // to this callback.
                    api.sendReq(req);
                }else{
                    // A missing result or missing prepay data shows a retry toast and sends no
                    // request.
                    ToastUtils.show(Super.getContext(),"参数有误，请稍后再试");
                }
            }

            @Override
            public void err(String code, String msg) {

            }

            @Override
            public void over() {

            }
        });

    }



    public interface CheckLoginCallBack {
        void ok();
        void no();
    }

    public enum Type {
        /**
         * 登录微信 默认进入的页面
         */
        LOGIN_DEFAULT,
        /**
         * 登录微信 进入到我的模块
         */
        LOGIN_MINE,
        /**
         * 分享
         */
        SHARE,
        /**
         * 现金
         */
        CASH
    }
}
