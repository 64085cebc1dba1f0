/*
 * Runs the start screen: it settles the phone-state permission in the way the store mode from
 * AppConfig requires, then sets up the shared HTTP client and fetches the source data before
 * opening the next screen. In STORE_YYB mode it opens PermissionActivity after one second and goes
 * on when that returns result code 99. In other modes, on Android M and above without
 * READ_PHONE_STATE, it shows PermissionDialog and may request the permission; a grant also starts
 * UMeng analytics and stores device identifiers in Save. Every path ends in jumpMainActivity,
 * which forwards the fetched data as JSON to MainActivity or GuideActivity.
 */
package com.tm.face.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.SoursModelAll;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.PermissionDialog;
import com.tm.face.utils.LogUtils;
import com.tm.face.utils.Save;
import com.tm.face.utils.Super;
import com.tm.face.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;

public class StartForStoreActivity extends BaseActivity {
    /**
     * One builder per activity instance, filled in by jumpMainActivity and then passed to
     * HttpManager.get().init, so each call rewrites the same builder's fields.
     */
    private HttpManager.HttpBuilder httpBuilder = new HttpManager.HttpBuilder();

    /**
     * Created only in the non-YYB branch when the permission is missing, so
     * onRequestPermissionsResult null-checks it before dismissing.
     */
    private PermissionDialog permissionDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_start;
    }

    private FrameLayout ad_layout;
    private RecyclerView list;
    private Button start_btn;
    private ArrayList<Boolean> data;
    private Adapter adapter;
    private ViewPager viewPager;
    private RelativeLayout first_layout;

    @Override
    protected void setListener() {
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        ad_layout = findViewById(R.id.ad_layout);
        start_btn = findViewById(R.id.start_btn);
        viewPager = findViewById(R.id.viewPager);
        first_layout = findViewById(R.id.first_layout);
    }
    @Override
    protected void initData() {
        switch (AppConfig.getPhoneMode()) {
            case STORE_YYB:
                // Posted on the main looper after 1000 ms with request code 200; onActivityResult
                // ignores the request code and looks only at the result code.
                new Handler(Looper.getMainLooper()).
                    postDelayed(() -> startActivityForResult(new Intent(StartForStoreActivity.this,
                        PermissionActivity.class), 200), 1000);
                break;
            default:
                // Runtime permissions exist only from M on, so older devices skip the dialog and
                // go straight on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission
                        .READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        permissionDialog = new PermissionDialog(StartForStoreActivity.this , s -> {
                            // The dialog reports "submit" to ask for the permission; any other
                            // value closes it and continues without asking.
                            if (s.equals("submit")) {
                                checkPermission();
                                permissionDialog.dismiss();
                            } else {
                                permissionDialog.dismiss();
                                jumpMainActivity();
                            }
                        });
                        permissionDialog.show();
                    } else {
                        jumpMainActivity();
                    }
                } else {
                    jumpMainActivity();
                }
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 99 continues; any other result, such as a cancel, leaves this screen
        // open with nothing further started here.
        if (resultCode == 99) {
            jumpMainActivity();
        }
    }

    /**
     * 检测权限
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 200 is the one onRequestPermissionsResult checks for.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // An empty result array, as from an interrupted request, still continues into the app.
            if (grantResults.length > 0) {
                // jumpMainActivity runs once per result; with the single permission requested here
                // that is one call.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        jumpMainActivity();
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        LogUtils.e("权限" + permissions[i] + "  状态：" + grantResults[i] + "同意");
                        // Analytics is set up only after the permission is granted, never on the
                        // denial paths.
                        UMConfigure.setLogEnabled(true);
                        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
                        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                        //设备编号
                        UMConfigure.getOaid(this, result -> {
                            if (result == null) {
                                result = "";
                            }
                            String mac = Super.getMacAddress(StartForStoreActivity.this);
                            String imei = Super.getIMEI(StartForStoreActivity.this);
                            String androidID = Super.getAndroidID(StartForStoreActivity.this);
                            // The MAC is stored as empty when it equals either of these two fixed
                            // values, in colon or plain form.
                            if (mac.equals("02:00:00:00:00:00") || mac.equals("020000000000")) {
                                mac = "";
                            }
                            Save.instance.put("imei", imei == null ? "" : imei);
                            Save.instance.put("oaid", "" + result);
                            Save.instance.put("mac", mac);
                            Save.instance.put("androidId", androidID == null ? "" : androidID);
                        });
                    } else {
                        // A denial continues into the app, only without the permission.
                        jumpMainActivity();
                        // When no rationale should be shown after a denial, the user chose not to
                        // be asked again; the method returns and skips any remaining results.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            LogUtils.e("权限" + permissions[i] + "  状态：" + grantResults[i] + "永久拒绝");
                            return;
                        } else {
                            LogUtils.e("权限" + permissions[i] + "  状态：" + grantResults[i] + "拒绝");
                        }
                    }
                }
            } else {
                jumpMainActivity();
            }
        }
    }

    private boolean isRun = false;

    private void jumpMainActivity() {
        // Written before the network call, so the flag is cleared even if the fetch below fails.
        Save.instance.put("isFirstStart", false);
        // A throwaway WebView is created only to read the default user agent, which the HTTP
        // client then sends; it is destroyed right away.
        WebView webView = new WebView(StartForStoreActivity.this);
        String webUA = webView.getSettings().getUserAgentString();
        webView.destroy();
        httpBuilder.setUa(webUA);
        httpBuilder.setBaseUrl_debug(AppConfig.getConfig().get("debug_url"));
        httpBuilder.setBaseUrl_release(AppConfig.getConfig().get("release_url"));
        httpBuilder.setVersion(Super.getAppVersion());
        httpBuilder.setOs("1");
        httpBuilder.setApp_id("1");
        // The channel comes from the UMENG_CHANNEL manifest meta-data.
        httpBuilder.setPacket(Super.getApplicationMeta("UMENG_CHANNEL"));
        // The client must be initialised with this builder before Http.get() issues the request
        // below.
        HttpManager.get().init(StartForStoreActivity.this, httpBuilder, true);

        Http.get().getSoursAll(new HttpLibResult<SoursModelAll>() {
            @Override
            public void over() {

            }

            @Override
            public void success(SoursModelAll model) {
                // The model travels as a JSON string in the "source" extra, so the next screen has
                // to parse it back.
                Gson gson = new Gson();
                String json = gson.toJson(model);
                // "isFirst" is a different key from "isFirstStart"; while it is unset or false the
                // user goes to GuideActivity instead of MainActivity.
                if (Save.instance.getBoolean("isFirst", false)) {
                    startActivity(new Intent(StartForStoreActivity.this, MainActivity.class).putExtra("source", json));
                } else {
                    startActivity(new Intent(StartForStoreActivity.this, GuideActivity.class).putExtra("source", json));
                }

                // The splash screen closes only on success; on error it stays open and shows why.
                finish();
            }

            @Override
            public void err(String code, String msg) {
                // The server's message is shown as a toast.
                ToastUtils.show(StartForStoreActivity.this, msg);
            }
        });


    }

    /**
     * Binds each Boolean to a background: true uses start_index_back_2, false uses
     * start_index_back_1.
     */
    private static class Adapter extends BaseQuickAdapter<Boolean, BaseViewHolder> {

        public Adapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, Boolean item) {
            View view = helper.getView(R.id.view);
            if (item) {
                view.setBackgroundResource(R.drawable.start_index_back_2);
            } else {
                view.setBackgroundResource(R.drawable.start_index_back_1);
            }
        }
    }

}
