package com.tm.face.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;

/**
 * Base of the app's dialogs: a theme style for the window, and an animation that is either a
 * window-animation style (R.style.dialogAnimation__*) or a view animation (R.anim.*) played on
 * the content at each show. On first show onCreate sets the content from getLayout(), then runs
 * initView, initData and setListener in that order.
 */
public abstract class BaseDialog extends Dialog {

    private final int animRes;

    public BaseDialog(Context context, int themeResId, int animRes) {
        this(context, themeResId, animRes, true);
    }

    /**
     * @param cancelable whether back and outside touch close the dialog; a subclass may still
     *                   change it in its own hooks
     */
    public BaseDialog(Context context, int themeResId, int animRes, boolean cancelable) {
        super(context, themeResId);
        this.animRes = animRes;
        setCancelable(cancelable);
        // One flag sets both the back key and outside touch.
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        Window window = getWindow();
        if (window != null) {
            // A layout root that asks for match_parent gets a full-width or full-height window;
            // otherwise the floating window wraps it, so a touch beside it counts as outside.
            ViewGroup.LayoutParams lp = content().getLayoutParams();
            // A root of match_parent by 300dp gives a window of MATCH_PARENT by WRAP_CONTENT;
            // fixed sizes become wrap.
            window.setLayout(lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            // A style animation is set on the window once; an anim animation replays at each show
            // in onStart.
            if ("style".equals(animType())) {
                window.setWindowAnimations(animRes);
            }
        }
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if ("anim".equals(animType())) {
            // onStart runs at every show, so the view animation plays again each time.
            content().startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
        }
    }

    /**
     * The root view of getLayout().
     */
    private View content() {
        // This is valid only after setContentView in onCreate.
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * "style", "anim", or null when the id names no resource.
     */
    private String animType() {
        try {
            // The type part of the id, e.g. "style" for R.style ids; an animRes of 0 throws and
            // gives null, so nothing animates.
            return getContext().getResources().getResourceTypeName(animRes);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    /**
     * Answer of a dialog to its caller, e.g. "submit", "exit", "camera", "remove".
     */
    public interface Call {
        void call(String value);
    }
}
