/*
 * Shows a feedback form. Submit checks the typed text and then opens a device dialog, asks for
 * input, or thanks the user and closes.
 */
package com.tm.face.ui.activity;

import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.DeviceDialog;
import com.tm.face.utils.ToastUtils;

public class FeedBackActivity extends BaseActivity {

    private TextView title;
    private EditText edit;
    private RelativeLayout submit;

    @Override
    protected int getLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        edit = findViewById(R.id.edit);
        submit = findViewById(R.id.submit);
    }

    @Override
    protected void initData() {
        title.setText("问题反馈");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.return_btn).setOnClickListener(v -> finish());
        submit.setOnClickListener(v -> {
            String content = edit.getText().toString();
            // The device checks run first. Text containing "设备" opens DeviceDialog with false, and
            // text starting with the fixed prefix opens it with true, both before the empty check.
            // Text that is only whitespace gets the prompt.
            if (content.contains("设备")) {
                new DeviceDialog(this, false).show();
            } else if (content.startsWith("checkSetting2021")) {
                new DeviceDialog(this, true).show();
            } else if (edit.getText().toString().trim().equals("")) {
                ToastUtils.show(FeedBackActivity.this, "请输入内容后提交哦～");
            } else {
                // Any other non-empty text only shows thanks and closes the screen.
                ToastUtils.show(FeedBackActivity.this, "感谢反馈，我们会尽快解决您的问题。");
                finish();
            }
        });
    }


}
