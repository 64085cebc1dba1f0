/*
 * Remove-or-cancel prompt that reports "remove" or "cancel" through the callback before
 * dismissing. A tap on the root layout or outside the dialog closes it with no callback.
 */
package com.tm.face.ui.dialog;

import android.content.Context;

import com.tm.face.R;

public class RemoveImgDialog extends BaseDialog {

    private Call call;

    public RemoveImgDialog(Context context, Call call) {
        super(context, R.style.dialogAlphaBack, R.style.dialogAnimation__down__center);
        this.call = call;
    }

    @Override
    protected void initView() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void setListener() {
        // Dismisses without any callback, so the caller learns nothing from this path.
        findViewById(R.id.root_layout).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.remove).setOnClickListener(v -> {
            call.call("remove");
            dismiss();
        });

        findViewById(R.id.cancel).setOnClickListener(v -> {
            call.call("cancel");
            dismiss();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_remove_img;
    }

    @Override
    protected void initData() {

    }
}
