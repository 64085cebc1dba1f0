/*
 * Download progress dialog. initView() binds the bar and its label, initData() sets the range from
 * 0 to 100, and callers push percentages through setProgress().
 */
package com.tm.face.ui.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.face.R;

public class VideoDownloadDialog extends BaseDialog {

    private ProgressBar progress;
    private TextView progress_text;

    public VideoDownloadDialog(Context context) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__min__max, false);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_download_video;
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initView() {
        progress = findViewById(R.id.progress);
        progress_text = findViewById(R.id.progress_text);
    }

    @Override
    protected void initData() {
        progress.setMax(100);
        progress.setProgress(0);
    }

    /**
     * Takes a percent: 42 fills the bar to 42 of 100 and shows "42%". If initView() has not yet
     * bound the bar, the call is ignored.
     */
    public void setProgress(int value) {
        if (progress != null) {
            progress.setProgress(value);
            progress_text.setText(value + "%");
        }
    }
}
