/*
 * Plays a result video given by the "video_url" extra, with the "theme_url" image as its cover,
 * and starts it at once with the progress and time widgets hidden. The reset button closes the
 * screen. The save button opens ChangeFaceSaveActivity with the same URLs. If that screen returns
 * result code 100, this screen stores 100 and finishes, so finish() passes 100 back to its own
 * caller. Playback pauses in onStop, and the player is released when the screen finishes.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.layout.JiaoZiVideoPlayView;
import com.tm.face.utils.ToastUtils;

public class PreviewVideoResultActivity extends BaseActivity {

    private String video_url;
    private String merge_over_theme;
    private String theme_url;
    private String active_id;
    private String id;
    private JiaoZiVideoPlayView video_view;

    @Override
    protected void initView() {
        video_view = findViewById(R.id.video_view);
        save = findViewById(R.id.save);
        reset = findViewById(R.id.reset);

        video_url = getIntent().getStringExtra("video_url");
        merge_over_theme = getIntent().getStringExtra("merge_over_theme");
        theme_url = getIntent().getStringExtra("theme_url");
        active_id = getIntent().getStringExtra("active_id");
        id = getIntent().getStringExtra("id");
        if (active_id == null) {
            active_id = "";
        }
        if (id == null) {
            id = "";
        }
    }

    @Override
    protected void initData() {
        // With no URL, the player is never set up and never started. Only the toast appears, while
        // the buttons are still wired in setListener.
        if (video_url == null) {
            ToastUtils.show(this, "视频播放失败");
            return;
        }
        video_view.setUp(video_url, JiaoZiVideoPlayView.SCREEN_WINDOW_LIST, "");
        // 封面
        Glide.with(this).load(theme_url).into(video_view.thumbImageView);

        // Clicking the start button from code starts playback as if the user had tapped it.
        video_view.startButton.performClick();
        // These six widgets are hidden so that no full-screen switch, progress bar or time display
        // shows over the preview.
        video_view.fullscreenButton.setVisibility(View.GONE);
        video_view.progressBar.setVisibility(View.GONE);
        video_view.bottomProgressBar.setVisibility(View.GONE);
        video_view.videoCurrentTime.setVisibility(View.GONE);
        video_view.currentTimeTextView.setVisibility(View.GONE);
        video_view.totalTimeTextView.setVisibility(View.GONE);
    }

    private TextView reset, save;

    @Override
    protected void setListener() {

        reset.setOnClickListener(view -> finish());
        save.setOnClickListener(view -> {
            Intent intent = new Intent(PreviewVideoResultActivity.this, ChangeFaceSaveActivity.class);
            intent.putExtra("merge_over_theme", merge_over_theme);
            intent.putExtra("theme_img", theme_url);
            intent.putExtra("download_url", video_url);
            // Request code 100 is sent here, but onActivityResult checks only the result code.
            startActivityForResult(intent, 100);
        });
    }

    /**
     * Stays 0 after reset or back, and becomes 100 only once the save screen reports 100. finish()
     * hands this value to setResult either way.
     */
    private int resultCode = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            this.resultCode = 100;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clicking start again while leaving the screen relies on the player toggling, so playback
        // pauses in the background; a paused or finished one would start again instead.
        if (video_view.currentState == JiaoZiVideoPlayView.CURRENT_STATE_PLAYING)
            video_view.startButton.performClick();
    }

    @Override
    public void finish() {
        // The result must be set before super.finish() for the caller to receive it. The player is
        // released afterwards in every finishing path.
        setResult(resultCode);
        super.finish();
        video_view.release();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_video_result;
    }


}
