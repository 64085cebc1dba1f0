/*
 * Dialog that blocks back presses and outside taps for its first two seconds, then unlocks. The
 * exit button reports "exit" through the callback; submit and close simply dismiss.
 */
package com.tm.face.ui.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;

import com.tm.face.R;

public class ExitPayDialog extends BaseDialog {

    private Call call;
    private CountDownTimer timer;
    private LinearLayout root_layout;
    private View exit;

    public ExitPayDialog(Context context, Call call) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__down__center, false);
        this.call = call;
    }

    @Override
    protected void initView() {
        this.setCancelable(false);
        setCanceledOnTouchOutside(false);
        exit = findViewById(R.id.exit);
        root_layout = findViewById(R.id.root_layout);
    }

    @Override
    protected void initData() {
        // Counts down 2000 ms and ignores the 1000 ms ticks. onFinish then sets the exit view's
        // alpha to zero, enables it and makes the dialog cancelable.
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                exit.setAlpha(0);
                exit.setEnabled(true);
                setCancelable(true);
                setCanceledOnTouchOutside(true);
            }
        }.start();
    }

    @Override
    public void dismiss() {
        // Cancelling the timer stops onFinish from touching views after any dismissal, including
        // one from the three buttons.
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.submit).setOnClickListener(v -> dismiss());
        findViewById(R.id.exit).setOnClickListener(v -> {
            // The callback runs before dismissal; the other two buttons never notify the caller.
            call.call("exit");
            dismiss();
        });
        findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog__exit_pay;
    }
}
