/*
 * Video player view that loops playback: after the parent handles an automatic completion,
 * onAutoCompletion() calls startVideo() to play the same video again.
 */
package com.tm.face.ui.layout;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

public class JiaoZiVideoPlayView extends JZVideoPlayerStandard {
    public JiaoZiVideoPlayView(Context context) {
        super(context);
    }

    public JiaoZiVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        startVideo();
    }

}
