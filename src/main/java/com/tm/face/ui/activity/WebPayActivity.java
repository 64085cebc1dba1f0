package com.tm.face.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;

import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.UserInfo;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.layout.MyVideoView;
import com.tm.face.utils.LogUtils;
import com.tm.face.utils.Super;

import java.util.HashMap;
import java.util.Map;

public class WebPayActivity extends BaseActivity {
    /**
     * Referer sent with the next tenpay load; after each such load it becomes that page's URL, so
     * a chain of tenpay pages each carries the one before it.
     */
    private String referer;
    private MyVideoView video_view;
    private WebView webview;

    @Override
    protected int getLayout() {
        return R.layout.activity_web_pay;
    }

    @Override
    protected void initView() {
        video_view = findViewById(R.id.video_view);
        webview = findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        MediaController mediaController = new MediaController(this);
        // The controller is attached but hidden, so the video shows no playback controls.
        mediaController.setVisibility(View.GONE);

        //如果是raw 文件
        Uri uri = Uri.parse("android.resource://" + Super.getContext().getPackageName() + "/" + R.raw.pay_video);
        video_view.setVideoURI(uri);

        //输入视频数据
        mediaController.setMediaPlayer(video_view);
        //设置控制器
        video_view.setMediaController(mediaController);

        //监听视频播放完毕事件
        video_view.setOnCompletionListener(mp -> {
            mp.start();
            //选择循环播放
            mp.setLooping(true);
        });

        video_view.start();


        String url = getIntent().getStringExtra("url");
        referer = getIntent().getStringExtra("referer");
        WebSettings settings = webview.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        //支持内容重新布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(true);
        settings.setDefaultFontSize(12);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the hand-off to an outside app is guarded; if startActivity throws, for
                // example when no installed app handles the scheme, returning false leaves the URL
                // to the WebView.
                try {
                    //微信h5支付
                    if (url.startsWith("weixin://") //微信
                        || url.startsWith("alipays://") //支付宝
                    ) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                // Matched with contains, so any URL that includes this text anywhere is loaded
                // with the Referer header.
                if (url.contains("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                    referer = url;
                    return true;
                }

                // Other URLs load in this WebView; true is returned because the load was already
                // started here.
                view.loadUrl(url);
                return true;
            }
        });
        webview.loadUrl(url);
        //背景透明
        webview.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.close_btn).setOnClickListener(v -> finish());

    }

    //播放器切换到app后台，不能后台播放视频的情况下，回到app后继续播放视频
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen returns to the foreground, so playback resumes.
        video_view.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so coming back from a payment app refreshes
        // the user data.
        Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
            @Override
            public void over() {

            }

            @Override
            public void success(UserInfo user) {
                AppConfig.userInfo = user;
                // AppConfig.userInfo is static and shared; the change is broadcast with an empty
                // payload so listeners reread it.
                DataChangeManager.get().change(Constants.update_user_info,"");
                LogUtils.e("用户信息更新成功" + user.getVip_time());
            }

            // Errors are dropped, leaving the previous AppConfig.userInfo in place.
            @Override
            public void err(String code, String msg) {

            }
        });

    }
}
