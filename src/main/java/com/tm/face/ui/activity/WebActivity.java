/*
 * Shows the page from the "url" extra in a WebView, with the "title" extra as heading, JavaScript
 * and DOM storage on and caching off. A loading dialog is shown before the first load and closed
 * when a page finishes. The back button walks the WebView history and closes the screen only at
 * the first page.
 */
package com.tm.face.ui.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.LoadingDialogClose;

public class WebActivity extends BaseActivity {
    private TextView title;
    private ImageView close_btn;
    private WebView web_view;
    private LoadingDialogClose loadingDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_web;
    }


    @Override
    protected void setListener() {
        // Goes back one page while history exists; finishes only when there is nothing to go back
        // to.
        close_btn.setOnClickListener(v -> {
            if (web_view.canGoBack()) {
                web_view.goBack();
            } else {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        close_btn = findViewById(R.id.return_btn);
        web_view = findViewById(R.id.web_view);
    }

    @Override
    protected void initData() {
        String title_val = getIntent().getStringExtra("title");
        // A missing title shows as empty text.
        title.setText(title_val == null ? "" : title_val);
        String url = getIntent().getStringExtra("url");
        loadingDialog = new LoadingDialogClose(this);
        WebSettings settings = web_view.getSettings();
        settings.setDomStorageEnabled(true);
        // No cache means every load, including going back, fetches from the network.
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
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished fires for each page; the isShowing check makes every call after
                // the first do nothing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        // Shown before loadUrl so that onPageFinished is what closes it.
        loadingDialog.show();
        web_view.loadUrl(url);
    }
}
