/*
 * Chooser dialog that reports the user's pick through a callback. The camera button sends "camera"
 * and the photo button sends "select". The close button only dismisses and sends nothing.
 */
package com.tm.face.ui.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.face.R;

public class AddPhotoDialog extends BaseDialog {

    private BaseDialog.Call call;

    private ImageView close_btn;
    private TextView camera_btn;
    private TextView select_photo_btn;

    public AddPhotoDialog(Context context, Call call) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__min__max);
        this.call = call;
    }

    @Override
    protected void initView() {
        close_btn = findViewById(R.id.close_btn);
        camera_btn = findViewById(R.id.camera_btn);
        select_photo_btn = findViewById(R.id.select_photo_btn);
    }

    @Override
    protected void setListener() {
        close_btn.setOnClickListener(v -> dismiss());
        // The dialog is dismissed before the callback runs, so whatever the caller opens next
        // appears with this dialog already gone.
        camera_btn.setOnClickListener(v -> {
            dismiss();
            call.call("camera");
        });
        select_photo_btn.setOnClickListener(v -> {
            dismiss();
            call.call("select");
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_add_photo;
    }
}
