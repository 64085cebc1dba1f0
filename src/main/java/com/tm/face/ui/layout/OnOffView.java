package com.tm.face.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap asks the OnClick gate first and
 * toggles only when it answers true, then reports the new state through the CheckBoxCall.
 */
public class OnOffView extends View {

    /**
     * The two colours are the track's fill; the knob is always white.
     */
    private static final int COLOR_ON = Color.parseColor("#00FFBE");
    private static final int COLOR_OFF = Color.parseColor("#666666");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked = false;
    private CheckBoxCall checkBoxCall;
    private OnClick onClick;

    public OnOffView(Context context) {
        super(context);
        init();
    }

    public OnOffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnOffView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        // The toggle lives in this listener, so a later setOnClickListener would replace it and
        // taps would stop toggling. setOnClick and setCheckBoxCall are the hooks instead.
        super.setOnClickListener(v -> {
            // With no gate set, every tap toggles. The gate runs before the state changes, so it
            // sees the old state.
            if (onClick != null && !onClick.onClick()) return;
            checked = !checked;
            invalidate();
            if (checkBoxCall != null) checkBoxCall.onCheck(checked);
        });
    }

    /**
     * Sets the shown state without reporting it: true shows the switch off.
     */
    public void setDefOff(boolean off) {
        // Nothing is reported here, so restoring a saved state does not fire the CheckBoxCall.
        checked = !off;
        invalidate();
    }

    public void setCheckBoxCall(CheckBoxCall checkBoxCall) {
        this.checkBoxCall = checkBoxCall;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wraps to 44 x 24 dp unless the layout gives a size.
        float density = getResources().getDisplayMetrics().density;
        // resolveSize takes the layout's exact size and caps the wrap size by an AT_MOST limit.
        // For example, at density 3 the wrap size is 132 x 72 px.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn while padding takes up the whole view.
        if (w <= 0 || h <= 0) return;
        // A radius of half the height makes both ends of the track half circles.
        float radius = h / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The knob is 80% of the end radius, leaving a rim of track colour. For example, h = 72 px
        // gives a radius of 36 and a knob of 28.8.
        float knob = radius * 0.8f;
        // The knob's centre is the centre of the right end when on and of the left end when off.
        float cx = checked ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), knob, paint);
    }

    /**
     * Receives the state after a tap changed it.
     */
    public interface CheckBoxCall {
        void onCheck(boolean checked);
    }

    /**
     * Gate asked on each tap; false leaves the switch as it is.
     */
    public interface OnClick {
        boolean onClick();
    }
}
