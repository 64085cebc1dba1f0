/*
 * Receives WeChat payment results. It creates its own IWXAPI from wx_appid instead of using the
 * WeChat singleton, and shows a toast for each result. ERR_OK also publishes pay_success, while
 * any other code only reports failure, and the activity closes after every response.
 */
package com.tm.face.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.utils.ToastUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, AppConfig.getConfig().get("wx_appid"));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        if (resp.errCode == BaseResp.ErrCode.ERR_OK){
            ToastUtils.show(this,"支付完成");
            // Unlike the mini-program path in WXEntryActivity, no order id is sent here, so
            // listeners receive an empty string.
            DataChangeManager.get().change(Constants.pay_success,"");
        }else{
            ToastUtils.show(this,"支付失败");
        }
        finish();
    }
}
