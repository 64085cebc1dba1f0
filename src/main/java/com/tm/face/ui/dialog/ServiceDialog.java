/*
 * Shows the service contact from AppConfig and copies it to the clipboard on request. The text is
 * filled in setListener. The copy button reads it back from the view, posts a toast for 200 ms
 * later and dismisses at once; the close button only dismisses.
 */
package com.tm.face.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.tm.face.R;
import com.tm.face.root.AppConfig;
import com.tm.face.utils.ToastUtils;

public class ServiceDialog extends BaseDialog {

    public ServiceDialog(Context context) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__min__max);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {
        TextView service_number = findViewById(R.id.service_number);
        service_number.setText(AppConfig.config.getService());
        // Clipboard failures are ignored, so the success toast is posted regardless.
        findViewById(R.id.copy_service_number).setOnClickListener(v -> {
            try {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(null, service_number.getText().toString());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
            }catch (Exception e){
            }
            // The Handler is bound to the calling thread's looper, which for a click is the UI
            // thread, and the toast uses the dialog's context after the dialog has been dismissed.
            new Handler().postDelayed(() -> ToastUtils.show(getContext(), "复制成功, 前往微信添加吧"), 200);
            dismiss();
        });
        findViewById(R.id.close_btn).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog__service;
    }

    @Override
    protected void initData() {

    }
}
