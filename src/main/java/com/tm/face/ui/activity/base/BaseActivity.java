/*
 * Gives each subclass screen a fixed startup sequence. onCreate removes the title bar, locks
 * portrait orientation, makes the status bar translucent and inflates the subclass layout. It then
 * calls initView, initData and setListener in that order, so data setup can rely on views already
 * being found. It also offers helpers for the status bar color and the soft keyboard.
 */
package com.tm.face.ui.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import qiu.niorgai.StatusBarCompat;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Kept so subclasses can read the restore bundle from their init hooks; it is null on a fresh
     * launch.
     */
    public Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // 去掉系统标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 沉浸式状态栏
        StatusBarCompat.translucentStatusBar(this, true);
        // Comes after the window feature request above, because requesting a feature once content
        // has been added throws.
        setContentView(getLayout());
        initView();
        initData();
        setListener();
    }

    // 设置顶部状态栏颜色
    public void setTopBarColor(int color) {
        StatusBarCompat.setStatusBarColor(this, color);
    }

    protected abstract int getLayout();

    // 初始化view
    protected abstract void initView();

    // 初始化数据
    protected abstract void initData();

    // 设置监听
    protected abstract void setListener();

    // 切换输入法
    public void toggleInput(Context activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }


    // 隐藏输入法
    public void hideInput(Context activity, View v) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
        // The view must be attached to a window; otherwise its token is null and no keyboard is
        // hidden.
        imm.hideSoftInputFromWindow(v.getWindowToken(),0); //隐藏键盘
    }
}
