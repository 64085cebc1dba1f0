/*
 * Adds a press-and-release scale effect and a rate-limited click to a GridLayout. On press the
 * view shrinks by Config.animationFloat. Moving outside the bounds, lifting or cancelling springs
 * it back. Only a lift that stayed inside reaches the listener stored by setOnClickListener(), and
 * only if enough time has passed since the last accepted click.
 */
package com.tm.face.ui.layout;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.GridLayout;

public class ClickGridLayout extends GridLayout {
    /**
     * Set on press and cleared once the finger leaves the view; a lift counts as a click only
     * while this is true.
     */
    private boolean isEnabled;
    private PointF clickPoint;
    private View.OnClickListener onClickListener;
    private long clickTime = 0;


    public ClickGridLayout(Context context) {
        super(context);
        initClickAnimation();
    }

    public ClickGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickAnimation();
    }

    public ClickGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickAnimation();
    }

    private void initClickAnimation() {
        setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isEnabled = true;
                    if (clickPoint == null) {
                        clickPoint = new PointF();
                    }
                    clickPoint.x = motionEvent.getX();
                    clickPoint.y = motionEvent.getY();
                    startAnimation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Event coordinates are local to the view, so x or y below 0 or past the width
                    // or height means the finger left. The flag stops this from repeating.
                    if (isEnabled && (motionEvent.getX() < 0 || motionEvent.getX() > getWidth() || motionEvent.getY() < 0 || motionEvent.getY() > getHeight())) {
                        stopAnimation();
                        isEnabled = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isEnabled) {
                        clickEvent();
                        stopAnimation();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopAnimation();
                    break;
            }
            // Consuming every event keeps the rest of the gesture coming here; pointer-down or
            // pointer-up of extra fingers matches none of the cases.
            return true;
        });
    }

    private void clickEvent() {
        if (onClickListener != null) {
            // Requires more than 500 ms since the last accepted click: an accepted click at 2000
            // blocks a tap at 2500 (exactly 500 ms) but allows one at 2501. clickTime starting at
            // 0 admits the first tap.
            if (System.currentTimeMillis() - clickTime > Config.clickSpaceTime) {
                clickTime = System.currentTimeMillis();
                onClickListener.onClick(this);
            }
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is held here rather than given to View, so the throttled touch path is the
        // only way clicks are delivered.
        onClickListener = l;
    }

    private void startAnimation() {
        // Shrinks to 0.95 around the centre over 150 ms and, with fill-after, stays small until
        // the release animation runs.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f - Config.animationFloat, 1.0f, 1.0f - Config.animationFloat
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(Config.animationTime);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        startAnimation(scaleAnimation);
    }

    private void stopAnimation() {
        // Restores 0.95 back to full size; it replaces whatever scale animation is running.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f - Config.animationFloat, 1.0f, 1.0f - Config.animationFloat, 1.0f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(Config.animationTime);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        startAnimation(scaleAnimation);
    }

}
