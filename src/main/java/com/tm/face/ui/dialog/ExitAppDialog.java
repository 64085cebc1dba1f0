/*
 * Static dialog that only inflates its layout; it finds no views, loads no data and registers no
 * listeners.
 */
package com.tm.face.ui.dialog;

import android.content.Context;

import com.tm.face.R;

public class ExitAppDialog extends BaseDialog {

    public ExitAppDialog(Context context) {
        // Unlike the other dialogs, it passes an animation resource and false to the base
        // constructor.
        super(context, R.style.dialogBlackBack, R.anim.dialog_in_animation__up__center, false);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_exit_app;
    }

    @Override
    protected void setListener() {

    }
}
