/*
 * Starts the payment flow from any Context. When VivoTimers.isAudit() is true the user is sent to
 * login instead. Otherwise a loading dialog is shown and the pay page is requested. The response
 * opens either a web pay screen or a card pay screen, and an error shows its message as a toast.
 * goPay and goPayDialog share one static dialog reference, so each new call first dismisses any
 * dialog still on screen.
 */
package com.tm.face.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.H5PayModel;
import com.tm.face.ui.activity.LoginActivity;
import com.tm.face.ui.activity.PayCardActivity2;
import com.tm.face.ui.activity.WebPayActivity;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.utils.LogUtils;
import com.tm.face.utils.ToastUtils;
import com.tm.face.utils.VivoTimers;

public class PayManager {

    /**
     * Static, so at most one loading dialog is tracked across calls. It keeps a reference to the
     * Context it was built with until it is set back to null.
     */
    private static LoadingDialog loadingDialog;

    public static void goPay(Context activity) {
        LogUtils.e("点击了前往支付页面");
        Log.e("delete",VivoTimers.isAudit()+"");
        // During audit no pay request is made; LoginActivity is opened and the method returns.
        if (VivoTimers.isAudit()){
            LogUtils.e("审核时间内，且未登录");
            activity.startActivity(new Intent(activity,LoginActivity.class));
            return;
        }

        if (!checkPayModel(activity))
            return;

        // Dismiss any dialog left from an earlier call before replacing the reference, otherwise
        // it would stay visible with nothing tracking it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        // A response or an error dismisses the loading dialog and lets it go.
        Http.get().getPayPage("1", new HttpLibResult<H5PayModel>() {
            @Override
            public void success(H5PayModel model) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                loadingDialog = null;
                // pay_type 0 selects the web flow with url and referer extras; any other value
                // opens PayCardActivity2 with the whole model as one extra.
                if (model.getPay_type() == 0) {
                    activity.startActivity(new Intent(activity, WebPayActivity.class)
                            .putExtra("url", model.getUrl())
                            .putExtra("referer", model.getReferer())
                    );
                } else {
                    activity.startActivity(new Intent(activity, PayCardActivity2.class)
                            .putExtra("PayIntentInfo", model)
                    );
                }
            }

            @Override
            public void err(String code, String msg) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                loadingDialog = null;
                ToastUtils.show(activity, msg);
            }

            @Override
            public void over() {

            }
        });
    }

    public static void goPayDialog(Activity activity, String product_id) {
        if (!checkPayModel(activity))
            return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
    }



    /**
     * Returns true for every context, so both callers always continue past this check.
     */
    private static boolean checkPayModel(Context context) {
        return true;
    }

}
