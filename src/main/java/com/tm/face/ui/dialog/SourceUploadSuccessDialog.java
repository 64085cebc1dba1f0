/*
 * Confirmation dialog that just closes when its submit view is tapped; it takes no callback, and
 * its view and data setup are empty.
 */
package com.tm.face.ui.dialog;

import android.content.Context;

import com.tm.face.R;

public class SourceUploadSuccessDialog extends BaseDialog {
    public SourceUploadSuccessDialog(Context context) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__min__max);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_source_upload_success;
    }

    @Override
    protected void setListener() {
        // Only dismisses, so the caller is not told about the tap.
        findViewById(R.id.submit).setOnClickListener(view -> {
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
