/*
 * Spinner dialog that cannot be cancelled by touch or back and closes itself eight seconds after
 * each show unless marked forever. show starts the rotation and a fresh timer, and dismiss cancels
 * the timer. setForever decides, at the end of the timer, whether the dialog closes itself.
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

public class LoadingDialog extends BaseDialog {

    private CountDownTimer timer;
    private ImageView img_1;

    private Animation rotateAnimation;
    private boolean isForever = false;

    public LoadingDialog(Context context) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__min__max);
    }

    @Override
    protected void initView() {
        img_1 = findViewById(R.id.img_1);
        // The animation is loaded once here and reused on every show; the linear interpolator
        // keeps the rotation at constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_anim_voice);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
    }

    @Override
    protected void initData() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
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
        // A repeated show drops the earlier timer, so only the latest 8000 ms countdown can
        // dismiss the dialog.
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
                // isForever is read when the timer ends, so calling setForever(true) after show
                // still keeps the dialog up.
                if (!isForever) {
                    dismiss();
                }
            }
        }.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果返回键按下
        if(keyCode== KeyEvent.KEYCODE_BACK)
            return false;
        // Back presses return false above without reaching Dialog's default handling, so they
        // never close the dialog; other keys pass through normally.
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
