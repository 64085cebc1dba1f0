/*
 * Constants shared by the Click layouts: the click gap, the shrink fraction and the animation
 * length.
 */
package com.tm.face.ui.layout;

public class Config {

    public static final long clickSpaceTime = 500;    //可响应点击的间隔时间
    public static final float animationFloat = 0.05f; //点击后的动画

    public static final int animationTime = 150;      //点击动画的时间

}
