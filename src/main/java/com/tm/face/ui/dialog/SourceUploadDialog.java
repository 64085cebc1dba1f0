/*
 * Shows a spinning loading image for four seconds and then reports back through the callback.
 * show() starts the rotation prepared in initData() and a CountDownTimer. When the timer ends it
 * calls the callback with an empty string and dismisses. dismiss() stops the spin and cancels any
 * pending timer, so closing the dialog early never fires the callback.
 */
package com.tm.face.ui.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.tm.face.R;

public class SourceUploadDialog extends BaseDialog {
    private BaseDialog.Call call;
    private ImageView loading_img;
    private Animation rotateAnimation;
    private CountDownTimer timer;

    public SourceUploadDialog(Context context, BaseDialog.Call call) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__min__max);
        this.call = call;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_source_upload;
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initView() {
        loading_img = findViewById(R.id.loading_img);
    }

    @Override
    protected void initData() {
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_anim_voice);
        LinearInterpolator lir = new LinearInterpolator();
        // A linear interpolator keeps the spin at a constant speed instead of easing in and out.
        rotateAnimation.setInterpolator(lir);
    }

    @Override
    public void show() {
        super.show();
        if (rotateAnimation != null) loading_img.startAnimation(rotateAnimation);
        // Cancelling a timer left by an earlier show() means repeated calls leave only one
        // countdown, so the callback fires once for the latest show.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // 4000 ms in total with 1000 ms ticks; the ticks do nothing and only onFinish matters.
        timer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                call.call("");
                dismiss();
            }
        }.start();

    }

    @Override
    public void dismiss() {
        super.dismiss();
        loading_img.clearAnimation();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
