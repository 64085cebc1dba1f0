/*
 * Launch screen that decides how the app starts. Store-mode builds open PermissionActivity after
 * one second. Other builds on the "default" channel first set up the HTTP client and ask the
 * server for the "store_model" switch, which either leads to StartForStoreActivity or continues
 * the normal start. The normal start asks for phone-state permission behind a consent dialog, may
 * show a splash ad, and then calls jumpMainActivity. That method fetches the source catalogue and
 * forwards it as JSON to MainActivity or GuideActivity. A three-page pager with a dot indicator
 * and a start button also leads to jumpMainActivity.
 */
package com.tm.face.ui.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.SoursModelAll;
import com.tm.face.http.model.SwStateInfo;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.PermissionDialog;
import com.tm.face.utils.LogUtils;
import com.tm.face.utils.Save;
import com.tm.face.utils.Super;
import com.tm.face.utils.Time;
import com.tm.face.utils.ToastUtils;
import com.tm.face.utils.VivoTimers;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity {

    private FrameLayout ad_layout;
    /**
     * One builder is shared by initData and jumpMainActivity. Both fill it with the same values
     * before initialising HttpManager.
     */
    private HttpManager.HttpBuilder httpBuilder = new HttpManager.HttpBuilder();
    private RecyclerView list;
    private ViewPager viewPager;
    private Adapter adapter;
    /**
     * Holds one flag per pager page, true only for the selected page. The Adapter draws each flag
     * as an indicator dot.
     */
    private ArrayList<Boolean> data;
    private RelativeLayout first_layout;
    private Button start_btn;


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
            // The one-second delay runs on the main looper. Request code 200 goes to
            // PermissionActivity, whose reply is handled in onActivityResult.
            case STORE_YYB: {
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                        startActivityForResult(new Intent(StartActivity.this, PermissionActivity.class), 200), 1000);
                break;
            }
            default: {
                // Only the "default" channel queries the server switch; every other channel goes
                // straight to goOn.
                if (Super.getApplicationMeta("UMENG_CHANNEL").equals("default")) {
                    // A throwaway WebView is created only to read the default user-agent string,
                    // and it is destroyed right away.
                    WebView webView = new WebView(StartActivity.this);
                    String ua = webView.getSettings().getUserAgentString();
                    webView.destroy();
                    httpBuilder.setUa(ua);
                    httpBuilder.setBaseUrl_debug(AppConfig.getConfig().get("debug_url"));
                    httpBuilder.setBaseUrl_release(AppConfig.getConfig().get("release_url"));
                    httpBuilder.setVersion(Super.getAppVersion());
                    httpBuilder.setOs("1");
//                  正式app_id = 1
                    httpBuilder.setApp_id("1");
                    httpBuilder.setPacket(Super.getApplicationMeta("UMENG_CHANNEL"));
                    // The client is initialised here, before getSwitch, and again in
                    // jumpMainActivity with identical settings.
                    HttpManager.get().init(StartActivity.this, httpBuilder, true);

                    Http.get().getSwitch("store_model", new HttpLibResult<SwStateInfo>() {
                        @Override
                        public void success(SwStateInfo o) {
                            // The switch is saved as a boolean, true only when the state equals
                            // "1". The same test then picks the route.
                            Save.instance.put("store_model", o.getSw_state().equals("1"));
                            if (o.getSw_state().equals("1")) {
                                // The store screen opens with no transition animation, and this
                                // activity is not finished here.
                                startActivity(new Intent(StartActivity.this, StartForStoreActivity.class));
                                overridePendingTransition(0, 0);
                            } else {
                                goOn();
                            }
                        }

                        // On error the saved switch is left as it is and the normal start continues.
                        @Override
                        public void err(String code, String msg) {
                            goOn();
                        }

                        @Override
                        public void over() {
                        }
                    });
                } else {
                    goOn();
                }
            }
        }
    }

    /**
     * On API 23 and later, if READ_PHONE_STATE is not yet granted, the consent dialog decides what
     * happens next. "submit" requests the permission and closes the dialog. Any other answer shows
     * an alert and leaves the consent dialog where it is. Below API 23, or when the permission is
     * already granted, the ad step follows directly.
     */
    private void goOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionDialog = new PermissionDialog(StartActivity.this, result -> {
                    if (result.equals("submit")) {
                        checkPermission();
                        permissionDialog.dismiss();
                    } else {
                        new AlertDialog.Builder(StartActivity.this).setMessage("抱歉，您在同意隐私政策与服务条款后方可继续使用本软件")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                    }
                });
                permissionDialog.show();
            } else {
                startAd();
            }
        } else {
            startAd();
        }
    }

    /**
     * Kept as a field so that onRequestPermissionsResult can dismiss the dialog once access is
     * granted.
     */
    private PermissionDialog permissionDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 99 from PermissionActivity continues to the main flow. Any other result
        // leaves this screen in place.
        if (resultCode == 99) {
            jumpMainActivity();
        }
    }

    @Override
    protected void setListener() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Remembers the previously selected page, starting at 0, so each selection knows which
            // direction the user moved.
            int upIndex = 0;

            @Override
            public void onPageSelected(int position) {
                // Assumes the flag list holds at least three entries. For example, selecting page
                // 1 turns it into false, true, false before the adapter redraws.
                for (int i = 0; i < 3; i++) {
                    data.set(i, i == position);
                }
                adapter.setNewData(data);
                // Only the step from page 1 to page 2 fades the start button in over 300 ms. The
                // button is made visible 100 ms into the fade. The step back from 2 to 1 fades it
                // out. Other moves leave the button unchanged.
                if (upIndex == 1 && position == 2) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                    valueAnimator.setDuration(300);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedValue = (float) valueAnimator.getAnimatedValue();
                            start_btn.setAlpha(animatedValue);
                        }
                    });
                    valueAnimator.start();
                    new Handler().postDelayed(() -> start_btn.setVisibility(View.VISIBLE), 100);
                } else if (upIndex == 2 && position == 1) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
                    valueAnimator.setDuration(300);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedValue = (float) valueAnimator.getAnimatedValue();
                            start_btn.setAlpha(animatedValue);
                            // The fade's last frame lands exactly on its end value of 0, which is
                            // when the button is removed from the layout.
                            if (animatedValue == 0) {
                                start_btn.setVisibility(View.GONE);
                            }
                        }
                    });
                    valueAnimator.start();
                }
                upIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        start_btn.setOnClickListener(view -> {
            jumpMainActivity();
        });

    }

    /**
     * Request code 200 comes back to onRequestPermissionsResult. Below API 23 there is no runtime
     * request, so the ad step runs at once.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 200);
        } else {
            startAd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // An empty result array, as when the request is interrupted, still moves on to the ad
            // step.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    // Each granted entry starts the ad step and closes the consent dialog. It then
                    // initialises the analytics SDK and asks it for the OAID asynchronously.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startAd();
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        LogUtils.e("权限" + permissions[i] + "  状态：" + grantResults[i] + "同意");

                        UMConfigure.setLogEnabled(true);
                        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
                        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                        // 获取id

                        UMConfigure.getOaid(StartActivity.this, oaid -> {
                            // Every identifier collected below is saved as a string, with null
                            // values and the placeholder MAC in either of its two formats stored
                            // as "".
                            if (oaid == null) {
                                oaid = "";
                            }
                            String mac = Super.getMacAddress(StartActivity.this);
                            String imei = Super.getIMEI(StartActivity.this);
                            String android_id = Super.getAndroidID(StartActivity.this);
                            if (mac.equals("02:00:00:00:00:00") || mac.equals("020000000000")) {
                                mac = "";
                            }
                            Save.instance.put("imei", imei == null ? "" : imei);
                            Save.instance.put("oaid", "" + oaid);
                            Save.instance.put("mac", mac);
                            Save.instance.put("androidId", android_id == null ? "" : android_id);
                        });

                    } else {
                        // A denial still moves on to the ad step. When no rationale may be shown,
                        // the permission is treated as permanently denied and the method returns
                        // after logging.
                        startAd();
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            LogUtils.e("权限" + permissions[i] + "  状态：" + grantResults[i] + "永久拒绝");
                            return;
                        } else {
                            LogUtils.e("权限" + permissions[i] + "  状态：" + grantResults[i] + "拒绝");
                        }
                    }
                }
            } else {
                startAd();
            }
        }
    }

    private void startAd() {
        // The ad is skipped while the current time is before the configured time, or while the
        // timer check reports true. In both cases the flow goes straight to jumpMainActivity.
        if (System.currentTimeMillis() < Time.getTime(AppConfig.extTime)) {
            jumpMainActivity();
        }else if(VivoTimers.isTimer()){
            jumpMainActivity();
        } else {
            // The SDK is initialised with the app id from config. Only its success callback loads
            // the splash ad, and its failure callback goes straight to the main flow.
            TTAdSdk.init(this, new TTAdConfig.Builder()
                    .appId(AppConfig.getConfig().get("juhe_appid"))
                    .useTextureView(false)
                    .appName(Super.getContext().getResources().getString(R.string.app_name))
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .debug(true)
                    .directDownloadNetworkType(4)
                    .supportMultiProcess(false)
                    .asyncInit(true)
                    .build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    // Loads the splash slot from config with a 1080 by 1920 accepted size. The
                    // last argument, 50000, is the load timeout. Error, timeout, skip and
                    // countdown end each hide the ad area and call jumpMainActivity.
                    TTAdSdk.getAdManager().createAdNative(StartActivity.this)
                            .loadSplashAd(new AdSlot.Builder()
                                            .setCodeId(AppConfig.getConfig().get("juhe_kaiping"))
                                            .setExpressViewAcceptedSize(1080, 1920)
                                            .build(),
                                    new TTAdNative.SplashAdListener() {

                                        @Override
                                        public void onError(int i, String s) {
                                            LogUtils.e("StartAd onError:" + i + ":" + s);
                                            ad_layout.setVisibility(View.GONE);
                                            jumpMainActivity();
                                        }

                                        @Override
                                        public void onTimeout() {
                                            ad_layout.setVisibility(View.GONE);
                                            jumpMainActivity();
                                        }

                                        @Override
                                        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                                            // With no ad returned, the flow moves on immediately.
                                            if (ttSplashAd == null) {
                                                jumpMainActivity();
                                                return;
                                            }
                                            //获取SplashView
                                            ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                                @Override
                                                public void onAdClicked(View view, int i) {
                                                }

                                                @Override
                                                public void onAdShow(View view, int i) {
                                                }

                                                @Override
                                                public void onAdSkip() {
                                                    ad_layout.setVisibility(View.GONE);
                                                    jumpMainActivity();
                                                }

                                                @Override
                                                public void onAdTimeOver() {
                                                    ad_layout.setVisibility(View.GONE);
                                                    jumpMainActivity();
                                                }
                                            });
                                            View splashView = ttSplashAd.getSplashView();
                                            // The splash view is attached only if the activity is
                                            // not finishing. The saved "start_ad_upload" flag is
                                            // set only when the view is shown.
                                            if (ad_layout != null && !isFinishing()) {
                                                ad_layout.removeAllViews();
                                                ad_layout.addView(splashView);
                                                Save.instance.put("start_ad_upload", true);
                                            }
                                        }
                                    }, 50000);
                }

                @Override
                public void fail(int i, String s) {
                    LogUtils.e("开屏失败：" + s);
                    jumpMainActivity();
                }
            });
        }
    }


    /**
     * Marks the start as done, then sets up the same HTTP settings as initData and fetches the
     * full source catalogue. On success the catalogue is serialised with Gson and passed as the
     * "source" extra. The saved "isFirst" flag, a different key from "isFirstStart", defaults to
     * false and picks GuideActivity over MainActivity. Only the success path finishes this
     * activity. Several ad and permission callbacks can reach this method.
     */
    private void jumpMainActivity() {
        Save.instance.put("isFirstStart", false);
        WebView webView = new WebView(StartActivity.this);
        String ua = webView.getSettings().getUserAgentString();
        webView.destroy();
        httpBuilder.setUa(ua);
        httpBuilder.setBaseUrl_debug(AppConfig.getConfig().get("debug_url"));
        httpBuilder.setBaseUrl_release(AppConfig.getConfig().get("release_url"));
        httpBuilder.setVersion(Super.getAppVersion());
        httpBuilder.setOs("1");
//                  正式app_id = 1
        httpBuilder.setApp_id("1");
        httpBuilder.setPacket(Super.getApplicationMeta("UMENG_CHANNEL"));
        HttpManager.get().init(StartActivity.this, httpBuilder, true);
        Http.get().getSoursAll(new HttpLibResult<SoursModelAll>() {
            @Override
            public void success(SoursModelAll soursModelAll) {
                String json = new Gson().toJson(soursModelAll);
                if (Save.instance.getBoolean("isFirst", false)) {
                    startActivity(new Intent(StartActivity.this, MainActivity.class).putExtra("source", json));
                } else {
                    startActivity(new Intent(StartActivity.this, GuideActivity.class).putExtra("source", json));
                }
                finish();
            }

            // On a failed fetch the activity does not move on: it stays on the splash screen and
            // shows why.
            @Override
            public void err(String code, String msg) {
                ToastUtils.show(StartActivity.this, msg);
            }

            @Override
            public void over() {

            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_start;
    }

    /**
     * Pager adapter over a prepared list of ImageViews, one page per view. Each view is added to
     * the container on demand and removed again in destroyItem. The view itself is the key object
     * for its page.
     */
    private static class ImageAdapter extends PagerAdapter {
        private Context context;
        private List<ImageView> strDrawable;

        public ImageAdapter(Context context, List<ImageView> strDrawable) {
            this.context = context;
            this.strDrawable = strDrawable;
        }

        @Override
        public int getCount() {
            return strDrawable.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = strDrawable.get(position);
            container.addView(imageView);
            // The layout params are read after addView, because the container supplies default
            // params to a child that has none.
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(lp);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Draws each boolean from the page-flag list as an indicator dot: true uses the selected
     * background, false the plain one.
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
