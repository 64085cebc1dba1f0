/*
 * Base for fragments that inflate a layout and then run subclass hooks in a fixed order:
 * initView(), initData(), setListener(). It saves whether the fragment was hidden. On recreation
 * it replays hide or show through a transaction, so a restored fragment keeps its visibility.
 */
package com.tm.face.ui.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseFragment extends Fragment {
    public View mRootView = null;
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    public Bundle savedInstanceState;
    protected LayoutInflater inflater;
    protected ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //历史加载界面
        if (savedInstanceState != null) {
            this.savedInstanceState = savedInstanceState;
            // A missing key reads as false, which leads to show().
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);

            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        mRootView = null;
        mRootView = inflater.inflate(getLayout(), container, false);
        // An exception thrown by initView() is printed and swallowed, so initData() and
        // setListener() still run.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initData() runs before setListener(), so subclasses can create objects there that their
        // listeners need, as MainTabs does with its adapter.
        initData();
        setListener();
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    //获取控件
    public final <VIEW extends View> VIEW findViewById(int id) {
        // Searches only inside the inflated root, so it works only after onCreateView() has
        // inflated it; before that, mRootView is null.
        return mRootView.findViewById(id);
    }

    //获取布局
    protected abstract int getLayout();

    //设置视图之间的监听
    protected abstract void setListener();

    //初始化控件
    protected abstract void initView();

    //初始化数据
    protected abstract void initData();

}
