/*
 * Prompt with two buttons. Each button reports which one was tapped to the callback, as "close" or
 * "submit", and then dismisses the dialog.
 */
package com.tm.face.ui.dialog;

import android.app.Activity;

import com.tm.face.R;

public class TipsLoginDialog extends BaseDialog {
    private BaseDialog.Call call;

    public TipsLoginDialog(Activity activity, BaseDialog.Call call) {
        super(activity, R.style.dialogBlackBack, R.anim.dialog_in_animation__min__max);
        this.call = call;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog__tips_login;
    }

    @Override
    protected void setListener() {

        findViewById(R.id.close_btn).setOnClickListener(view -> {
            // The callback runs before dismiss(), so it runs while the dialog is still showing.
            call.call("close");
            dismiss();
        });

        findViewById(R.id.submit).setOnClickListener(view -> {
            call.call("submit");
            dismiss();
        });

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

}
