/*
 * Shows the result of a face merge. It loads the theme_img preview with Glide. If download_url is
 * present, it downloads the video while a loading dialog is shown, then refreshes the album with
 * the saved file. Share sends the same URL through WeChat with fixed title and description texts.
 * Every way of closing passes through finish, which reports resultCode to the calling activity.
 */
package com.tm.face.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.utils.FileUtils;
import com.tm.face.utils.OkDown;
import com.tm.face.utils.ToastUtils;
import com.tm.face.wxapi.WeChat;

public class ChangeFaceSaveActivity extends BaseActivity {
    private ImageView preview_image;
    private TextView title;
    private Button resetOne;

    /**
     * Reported to the caller by finish(). It starts at 100 and resetOne sets it to 100 again, so
     * the return button and resetOne report the same code.
     */
    private int resultCode = 100;

    @Override
    protected int getLayout() {
        return R.layout.activity_change_face_save;
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        preview_image = findViewById(R.id.preview_image);
        resetOne = findViewById(R.id.resetOne);
    }

    @Override
    protected void initData() {
        String img_url = getIntent().getStringExtra("theme_img");
        Glide.with(this)
                .load(img_url)
                .into(preview_image);
        title.setText("合成结果");
        String downloadUrl = getIntent().getStringExtra("download_url");
        // The download starts as soon as data loads. The download button only shows a toast and
        // saves nothing itself.
        if (downloadUrl != null && downloadUrl.length() > 0)
            downloadVideo(downloadUrl);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.download).setOnClickListener(v -> {
            ToastUtils.show(this, "保存成功");
        });
        findViewById(R.id.share).setOnClickListener(v -> {
            String videoUrl = getIntent().getStringExtra("download_url");
            String shareTitle = getResources().getString(R.string.app_name);
            WeChat.getInstance().shareVideo(videoUrl, "我在" + shareTitle + "上看到一个好玩的地方，给你看看", "查看好友分享给你的视频", this);
        });
        findViewById(R.id.return_btn).setOnClickListener(v -> finish());
        resetOne.setOnClickListener(v -> {
            resultCode=100;
            finish();
        });
    }


    private void downloadVideo(String download_url) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setForever(true);
        loadingDialog.show();
        OkDown okDown = new OkDown();
        // The file is named from the current time in milliseconds, e.g. 1234567890123.mp4, so
        // repeated downloads do not overwrite each other.
        okDown.download(download_url, "video", System.currentTimeMillis() + ".mp4", new OkDown.DownloadListener() {
            @Override
            public void onDownloadSuccess(String filePathName) {
                // Posting to the main looper keeps dialog and album work on the UI thread,
                // whatever thread OkDown calls back on.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    FileUtils.refreshAlbum(ChangeFaceSaveActivity.this, filePathName, true);
                });


            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed(Exception e) {
                // On failure the dialog is closed and an error toast is shown; nothing is retried.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    ToastUtils.show(ChangeFaceSaveActivity.this,"视频保存错误");

                });


            }
        });
    }

    @Override
    public void finish() {
        // setResult must come before super.finish so the code reaches the caller.
        setResult(resultCode);
        super.finish();
    }
}
