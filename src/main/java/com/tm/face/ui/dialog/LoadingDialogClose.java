/*
 * Spinner dialog that the user may cancel with back or an outside tap, and that otherwise closes
 * itself 8000 ms after each show unless setForever(true) was called. show starts the rotation and
 * a new timer, and dismiss stops both. Dialog.cancel ends in dismiss, so a user cancel stops them
 * as well.
 */
package com.tm.face.ui.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.tm.face.R;

public class LoadingDialogClose extends BaseDialog {

    private CountDownTimer timer;
    private ImageView img_1;

    private Animation rotateAnimation;
    private boolean isForever = false;

    public LoadingDialogClose(Context context) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__min__max);
    }

    @Override
    protected void initView() {
        img_1 = findViewById(R.id.img_1);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_anim_voice);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
    }

    @Override
    protected void initData() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void setForever(boolean isForever) {
        this.isForever = isForever;
    }

    @Override
    public void show() {
        super.show();
        if (rotateAnimation != null){
            img_1.startAnimation(rotateAnimation);
        }
        // Any earlier timer is cancelled, so repeated show calls leave only one countdown running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new CountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                // The flag is read at the end of the countdown, so setForever(true) still works
                // after show.
                if (!isForever) {
                    dismiss();
                }
            }
        }.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Relies on initView having set img_1 and rotateAnimation. Clearing the animation stops
        // the spin, and the next show restarts it.
        img_1.clearAnimation();
        rotateAnimation.cancel();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates every key, back included, so back cancels the dialog as setCancelable(true)
        // allows.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog__loading_layout;
    }

    @Override
    protected void setListener() {
    }
}
