/*
 * Receives callbacks from the WeChat SDK for this app through the shared IWXAPI that the WeChat
 * singleton holds. handleIntent parses the launching intent and calls onReq or onResp. A
 * successful sign-in publishes the auth code through DataChangeManager, and a mini-program result
 * may publish pay_success with the stored order id. Every branch of onResp calls finish(), so the
 * activity never stays open after a response.
 */
package com.tm.face.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.utils.LogUtils;
import com.tm.face.utils.ToastUtils;

import java.util.Map;

public class WXEntryActivity  extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Getting the api through the singleton means the first use initialises it and registers
        // it with wx_appid.
        api = WeChat.getInstance().getApi();
        try {
            // handleIntent returns false when the intent holds no WeChat data it can parse, and
            // the activity then closes instead of staying open with no content.
            if (!api.handleIntent(getIntent(),this)){
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the activity is reused for a new callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {}

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e("错误状态码：" + baseResp.errCode);

        switch (baseResp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                switch ( baseResp.getType() ) {
                    case ConstantsAPI.COMMAND_SENDAUTH: {
                        // finish() only schedules the close, so the code below still runs and
                        // publishes the auth code.
                        finish();
                        if (baseResp instanceof SendAuth.Resp) {
                            //微信返回的 code
                            String code = ((SendAuth.Resp) baseResp).code;
                            start(code);
                            LogUtils.e("微信code: " + code);
                        }
                        break;
                    }
                    case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:{
                        //小程序返回的信息，支付结果在 rspMsg 中
                        String rspMsg =null;
                        WXLaunchMiniProgram.Resp miniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
                        String extMsg = miniProgramResp.extMsg;
                        LogUtils.e(extMsg);
                        Gson gson = new Gson();
                        // Gson returns null for a null or empty extMsg, and the null check below
                        // skips that case.
                        Map request = gson.fromJson(extMsg, Map.class);
                        if(request!=null){
                            rspMsg = (String) request.get("rspMsg");
                            if(rspMsg!=null){
                                // Only this exact message counts as success. Any other non-null
                                // rspMsg shows the failure toast, and a missing rspMsg shows
                                // nothing.
                                if(rspMsg.equals("支付成功")) {
                                    ToastUtils.show(this,"支付完成");
                                    // Publishes pay_success with the out_trade_no that
                                    // WeChat.payNative stored in AppConfig.orderId.
                                    DataChangeManager.get().change(Constants.pay_success, AppConfig.orderId);
                                }
                                else {
                                    ToastUtils.show(this,"支付失败");
                                }
                            }
                        }
                        finish();
                        break;
                    }
                    // Pay and share responses fall through to default and only close the activity,
                    // with no notification sent from here.
                    case  ConstantsAPI.COMMAND_PAY_BY_WX:
                    case  ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    default:
                        finish();
                        break;
                }
                break;
            // Denied, cancelled and unknown errors are only logged, so no listener receives
            // get_we_chat_code for them.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.e("onResp ERR_AUTH_DENIED");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.e("onResp ERR_USER_CANCEL ");
                finish();
                break;
            default:
                LogUtils.e("onResp default errCode " +baseResp.errCode);
                finish();
                break;
        }

    }

    /**
     * Hands the auth code to DataChangeManager under get_we_chat_code for whatever listener
     * consumes it.
     */
    private void start(String code){
        LogUtils.e("code:"+ code);
        DataChangeManager.get().change(Constants.get_we_chat_code,code);
        finish();
    }
}
