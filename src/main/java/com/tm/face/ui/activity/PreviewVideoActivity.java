/*
 * Plays a preview of a theme video passed in Intent extras, streaming it through the app's video
 * cache proxy, with the theme image as the thumbnail. The submit button depends on the
 * UMENG_CHANNEL meta value: on "kuaishoujiabai" it downloads the video into the public Downloads
 * folder behind a progress dialog, otherwise it opens FaceSelectActivity with the same video
 * details. A result code of 100 from that screen closes this one too, and every finish releases
 * the player.
 */
package com.tm.face.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tm.face.R;
import com.tm.face.root.BaseApp;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.ServiceDialog;
import com.tm.face.ui.dialog.VideoDownloadDialog;
import com.tm.face.ui.layout.JiaoZiVideoPlayView;
import com.tm.face.utils.FileUtils;
import com.tm.face.utils.OkDown;
import com.tm.face.utils.Super;
import com.tm.face.utils.ToastUtils;

public class PreviewVideoActivity extends BaseActivity {

    private String video_url;
    private String theme_url;
    private String active_id;
    private String id;
    private String userName;
    private String themeTitle;

    private JiaoZiVideoPlayView video_view;
    private ImageView service_btn;
    private TextView user_name;
    private TextView title;
    private ImageView return_btn;
    private TextView submit;

    private String channel;
    private VideoDownloadDialog videoDownloadDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_video;
    }

    /**
     * Set to 100 when the next screen reports that result.
     */
    private int resultCode = 0;

    @Override
    protected void initView() {
        video_view = findViewById(R.id.video_view);
        service_btn = findViewById(R.id.service_btn);
        user_name = findViewById(R.id.user_name);
        title = findViewById(R.id.title);
        return_btn = findViewById(R.id.return_btn);
        submit = findViewById(R.id.submit);

        themeTitle = getIntent().getStringExtra("title");
        video_url = getIntent().getStringExtra("video_url");
        theme_url = getIntent().getStringExtra("theme_url");
        userName = getIntent().getStringExtra("userName");
        active_id = getIntent().getStringExtra("active_id");
        id = getIntent().getStringExtra("id");


        title.setText(themeTitle);
        // Empty strings replace missing ids so the extras passed to FaceSelectActivity are never
        // null.
        if (active_id == null) active_id = "";
        if (id == null) id = "";
        // userName is not defaulted, so a missing extra is shown as the text "null".
        user_name.setText("本视频由" + userName);
    }

    @Override
    protected void initData() {
        videoDownloadDialog = new VideoDownloadDialog(this);
        // getApplicationMeta must return non-null here, because channel is compared without a null
        // check in several places. It is read before the video check, since the buttons use it
        // either way.
        channel = Super.getApplicationMeta("UMENG_CHANNEL");
        if (video_url == null) {
            ToastUtils.show(this, "视频播放失败");
            return;
        }
        // The cache proxy turns the remote URL into a local proxy URL for the player.
        video_view.setUp(BaseApp.getVideoCacheProxy(this).getProxyUrl(video_url), JiaoZiVideoPlayView.SCREEN_WINDOW_LIST, "");
        Glide.with(this).load(theme_url).into(video_view.thumbImageView);
        video_view.startVideo();
        // Hides the player's fullscreen button, progress bars and time labels, leaving a bare
        // preview.
        video_view.fullscreenButton.setVisibility(View.GONE);
        video_view.progressBar.setVisibility(View.GONE);
        video_view.bottomProgressBar.setVisibility(View.GONE);
        video_view.videoCurrentTime.setVisibility(View.GONE);
        video_view.currentTimeTextView.setVisibility(View.GONE);
        video_view.totalTimeTextView.setVisibility(View.GONE);

        // On this channel the button downloads the video as a wallpaper instead of moving on to
        // face selection.
        if (channel.equals("kuaishoujiabai")) {
            submit.setText("下载视频壁纸");
        }
    }

    @Override
    protected void setListener() {
        return_btn.setOnClickListener(v -> {
            finish();
        });
        submit.setOnClickListener(v -> {
            if (channel.equals("kuaishoujiabai")) {
                // From Android 6.0 on, storage writes need a runtime grant; without it the click
                // shows a toast and requests the permission with code 200, and earlier versions
                // download at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        downloadVideo();
                    } else {
                        ToastUtils.show(this, "请先开启存储权限后下载");
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    }
                } else {
                    downloadVideo();
                }
            } else {
                // Request code 200 is also used by the permission request above; onActivityResult
                // checks only the result code.
                startActivityForResult(
                        new Intent(this, FaceSelectActivity.class)
                                .putExtra("video_url", video_url)
                                .putExtra("theme_url", theme_url)
                                .putExtra("active_id", active_id)
                                .putExtra("id", id)
                        , 200
                );
            }
        });

        service_btn.setOnClickListener(v -> {
            new ServiceDialog(this).show();
        });
    }

    /**
     * Shows the progress dialog unless it is already open, then saves the file to Downloads under
     * the current time in milliseconds plus ".mp4".
     */
    private void downloadVideo() {
        if (!videoDownloadDialog.isShowing()) {
            videoDownloadDialog.show();
        }
        if (channel.equals("kuaishoujiabai")) {
            new OkDown().download(
                    video_url,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                    System.currentTimeMillis() + ".mp4",
                    new OkDown.DownloadListener() {
                        @Override
                        public void onDownloadSuccess(String path) {
                            // Each download callback goes through runOnUiThread before touching
                            // the dialog or showing a toast.
                            runOnUiThread(() -> {
                                ToastUtils.show(PreviewVideoActivity.this, "下载成功，已保存：" + path);
                                if (videoDownloadDialog.isShowing()) {
                                    videoDownloadDialog.dismiss();
                                }
                                // Passes the saved path to FileUtils.refreshAlbum after the dialog
                                // closes.
                                FileUtils.refreshAlbum(PreviewVideoActivity.this, path, true);
                            });
                        }

                        @Override
                        public void onDownloading(int progress) {
                            runOnUiThread(() -> {
                                // Progress updates are ignored once the dialog is closed.
                                if (videoDownloadDialog.isShowing()) {
                                    videoDownloadDialog.setProgress(progress);
                                }
                            });
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            runOnUiThread(() -> {
                                ToastUtils.show(PreviewVideoActivity.this, "下载失败，请重试");
                                if (videoDownloadDialog.isShowing()) {
                                    videoDownloadDialog.dismiss();
                                }
                            });
                        }
                    }
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns 100 closes this screen as well, so the whole flow can exit
        // together.
        if (resultCode == 100) {
            this.resultCode = 100;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Performing a click on the start button pauses the video while it is playing, so it stops
        // when the screen is hidden; a paused or finished one would start again instead.
        if (video_view.currentState == JiaoZiVideoPlayView.CURRENT_STATE_PLAYING)
            video_view.startButton.performClick();
    }

    @Override
    public void finish() {
        super.finish();
        // The player is released after super.finish(), so each exit path frees it, including the
        // exit after result 100.
        video_view.release();
    }
}
