// Stand-in for the WeChat app (sign-in and billing host), which is not rebuilt: it builds WeChat's
// answers as the intents WeChat delivers, using the served SDK's own classes
// (com.tencent.mm.opensdk 6.8.0), so tests can start the app's WXEntryActivity / WXPayEntryActivity
// with them.
package stubserver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * WeChat's answers as intents that IWXAPI.handleIntent accepts: the response fields from
 * resp.toBundle, plus WeChat's token, sender package, SDK version, content and the matching
 * checksum (computed by the SDK's own message channel code).
 */
public final class WeChatApp {

    /** Message content WeChat sends along with a response. */
    private static final String CONTENT = "weixin://sendresp";

    private WeChatApp() {
    }

    /** A sign-in answer: SendAuth.Resp with errCode 0 and the auth code. */
    public static Intent authIntent(Context context, Class<?> target, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // Sign-in always succeeds in this stub, unlike WeChat, which answers a denied or cancelled
        // sign-in with a negative errCode and no code.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        return respIntent(context, target, resp);
    }

    /** A payment answer: PayResp with errCode (0 paid, -1 failed, -2 cancelled by the user). */
    public static Intent payIntent(Context context, Class<?> target, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return respIntent(context, target, resp);
    }

    /** A mini-program answer: WXLaunchMiniProgram.Resp with errCode 0 and extMsg (e.g. JSON). */
    public static Intent miniProgramIntent(Context context, Class<?> target, String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.extMsg = extMsg;
        return respIntent(context, target, resp);
    }

    /** Any response resp, delivered to the activity target as WeChat does it. */
    private static Intent respIntent(Context context, Class<?> target, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String appPackage = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        int sdkVersion = Build.SDK_INT;
        return new Intent(context, target)
                .putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, CONTENT)
                .putExtra(ConstantsAPI.SDK_VERSION, sdkVersion)
                .putExtra(ConstantsAPI.APP_PACKAGE, appPackage)
                .putExtra(ConstantsAPI.CHECK_SUM,
                        com.tencent.mm.opensdk.channel.a.a.a(CONTENT, sdkVersion, appPackage))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
