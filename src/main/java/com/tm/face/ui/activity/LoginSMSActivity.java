/*
 * Signs a user in by phone number and SMS code. The send button requests a code for an
 * 11-character number and then runs a 60-second countdown. The timer field doubles as the marker
 * that a countdown is running, and isSendSMSCode blocks a second request while one is pending.
 * Login, from the button or the keyboard's Go action, goes ahead only while the agreement checkbox
 * is ticked. A successful login stores the uid, loads the user's info into AppConfig, broadcasts
 * update_user_info and closes the screen, and the agreement line links to the terms and privacy
 * pages in WebActivity.
 */
package com.tm.face.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.UserInfo;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.utils.Save;
import com.tm.face.utils.Time;
import com.tm.face.utils.ToastUtils;

public class LoginSMSActivity extends BaseActivity {

    private ImageView login_back_img;
    private TextView tips_text;
    private ImageView checkbox;
    /**
     * Whether the agreement checkbox is ticked; login goes ahead only while this is true. initData
     * overwrites this default from the clock before it is first used.
     */
    private boolean isSelect = true;
    private ImageView return_btn;
    private ImageView login_btn;
    private LoadingDialog loadingDialog;
    private EditText code_number;
    EditText phone_number;
    TextView send_code;

    @Override
    protected void initView() {
        login_back_img = findViewById(R.id.login_back_img);
        tips_text = findViewById(R.id.tips_text);
        send_code = findViewById(R.id.send_code);
        phone_number = findViewById(R.id.phone_number);
        code_number = findViewById(R.id.code_number);
        checkbox = findViewById(R.id.checkbox);
        return_btn = findViewById(R.id.return_btn);
        login_btn = findViewById(R.id.login_btn);
    }

    @Override
    protected void initData() {
        // Builds the clickable agreement text into tips_text, which initView has already bound.
        setTipsListener();
        // The checkbox starts unticked while the current time is before
        // Time.getTime(AppConfig.extTime), and ticked from that moment on; the image set below
        // matches the flag.
        if (System.currentTimeMillis() < Time.getTime(AppConfig.extTime)) {
            isSelect = false;
        } else {
            isSelect = true;
        }
        //加载数据
        checkbox.setImageResource(isSelect ? R.mipmap.checkbox_on : R.mipmap.checkbox_off);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login_sms;
    }

    @Override
    protected void setListener() {

        checkbox.setOnClickListener(view -> {
            // Toggles the flag and swaps the image together, so the picture always reflects
            // isSelect.
            isSelect = !isSelect;
            checkbox.setImageResource(isSelect ? R.mipmap.checkbox_on : R.mipmap.checkbox_off);
        });
        login_btn.setOnClickListener(view -> {
            if (!isSelect) {
                ToastUtils.show(LoginSMSActivity.this, "请先勾选同意协议和条款");
            } else {
                gotoLogin();
            }

        });
        send_code.setOnClickListener(view -> {
            // A non-null timer means a countdown is running, so taps during it do nothing.
            if (timer==null){
                // The trimmed number must be exactly 11 characters; a 10-character entry is
                // rejected here before any request is sent.
                if (phone_number.getText().toString().trim().equals("") || phone_number.getText().toString().trim().length()!=11){
                    ToastUtils.show(LoginSMSActivity.this, "请输入正确的手机号码");
                    return;
                }
                // Blocks a second request while the first still waits for its reply; over() clears
                // the flag.
                if (isSendSMSCode){
                    return;
                }
                isSendSMSCode=true;
                Http.get().getSMSCode(getPhoneNumber(), new HttpLibResult<CreateApp>() {

                    @Override
                    public void success(CreateApp createApp) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed request leaves timer null and the button ready for another tap.
                        timer = new CountDownTimer(60000, 1000) {

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onTick(long l) {
                                // l is the milliseconds left, shown in whole seconds by integer
                                // division: 59400 ms shows 59.
                                send_code.setText("重新发送(" + l / 1000 + ")");
                            }

                            @Override
                            public void onFinish() {
                                // When the countdown ends, the button stays hidden if the number
                                // field was cleared in the meantime, matching the text watcher's
                                // rule.
                                if (phone_number.getText().toString().trim().equals("")) {
                                    send_code.setVisibility(View.GONE);
                                } else {
                                    send_code.setVisibility(View.VISIBLE);
                                }
                                send_code.setText("发送验证码");
                                // Setting timer back to null re-enables the send handler and lets
                                // the text watcher hide the button again.
                                timer = null;
                            }
                        };
                        timer.start();

                    }

                    @Override
                    public void over() {
                        // Clears the pending flag so a new code can be requested.
                        isSendSMSCode=false;

                    }

                    @Override
                    public void err(String errcode, String msg) {

                    }
                });
            }



        });
        return_btn.setOnClickListener(view -> {
            finish();
        });
        phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty number hides the send button unless a countdown is running, so the
                // remaining seconds stay visible while it runs.
                if (charSequence.toString().trim().equals("")) {
                    if (timer == null) {
                        send_code.setVisibility(View.GONE);
                    } else {
                        send_code.setVisibility(View.VISIBLE);
                    }
                } else {
                    send_code.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The keyboard action makes the same agreement check as the login button.
        code_number.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                // Returning false leaves the keyboard's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO){
                    if (!isSelect) {
                        ToastUtils.show(LoginSMSActivity.this, "请先勾选同意协议和条款");
                    } else {
                        gotoLogin();
                    }
                }
            return false;
        });
    }


    private void setTipsListener() {

        // The tap targets are set by character offset. The lead-in is 13 characters, so 《使用条款》
        // covers 13–19, 和 sits at 19 and 《隐私政策》 covers 20–26. Changing any of these strings means
        // recounting the offsets below.
        SpannableString spantext = new SpannableString("登录即同意并已阅读本产品的");
        SpannableString span1 = new SpannableString("《使用条款》");
        SpannableString span2 = new SpannableString("和");
        SpannableString span3 = new SpannableString("《隐私政策》");
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(spantext);
        spannableBuilder.append(span1);
        spannableBuilder.append(span2);
        spannableBuilder.append(span3);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Opens the terms page in WebActivity, reading the fuwu_url config entry at tap
                // time, not when the span is built.
                startActivity(new Intent(LoginSMSActivity.this, WebActivity.class).putExtra("title", "使用条款").putExtra("url", AppConfig.getConfig().get("fuwu_url")));
            }
        };
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(LoginSMSActivity.this, WebActivity.class).putExtra("title", "隐私政策").putExtra("url", AppConfig.getConfig().get("yinsi_url")));
            }
        };
        spannableBuilder.setSpan(clickableSpan1, 13, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // #4DFFFFFF is ARGB: white at alpha 0x4D, about 30% opaque, applied over the same range as
        // the link.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#4DFFFFFF"));
        spannableBuilder.setSpan(colorSpan, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableBuilder.setSpan(clickableSpan3, 20, 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#4DFFFFFF"));
        spannableBuilder.setSpan(colorSpan2, 20, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tips_text.setMovementMethod(LinkMovementMethod.getInstance());
        tips_text.setText(spannableBuilder);
    }

    /**
     * The running SMS countdown, or null when none runs; onFinish sets it back to null and
     * onDestroy cancels it.
     */
    CountDownTimer timer;
    /**
     * True from the send request until its over() callback, to stop duplicate code requests.
     */
    boolean isSendSMSCode=false;
    private void gotoLogin() {
        // Uses the same 11-character rule as the send button and also requires a non-empty code;
        // only then is the login request sent.
        if (getPhoneNumber().equals("") || getPhoneNumber().length()!=11|| code_number.getText().toString().trim().equals("")){
            ToastUtils.show(LoginSMSActivity.this, "请输入正确的手机号或验证码");
        }else {
            Http.get().loginPhone(getPhoneNumber(), code_number.getText().toString().trim(), new HttpLibResult<CreateApp>() {
                @Override
                public void success(CreateApp createApp) {
                    // The uid is saved as a string and set as the uid header before getUserInfo is
                    // called, so later requests, the user-info fetch included, carry it.
                    Save.instance.put("uid", "" + createApp.getUid());
                    HttpManager.get().updateHeader("uid", createApp.getUid());
                    Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                        @Override
                        public void success(UserInfo userInfo) {
                            AppConfig.userInfo=userInfo;
                            // Other screens learn of the login through this update_user_info
                            // broadcast with the payload "loginOk".
                            DataChangeManager.get().change(Constants.update_user_info, "loginOk");
                            ToastUtils.show(LoginSMSActivity.this, "登陆成功");
                            finish();

                        }

                        @Override
                        public void err(String errcode, String msg) {

                        }

                        @Override
                        public void over() {

                        }
                    });
                }

                @Override
                public void err(String errcode, String msg) {

                }

                @Override
                public void over() {

                }
            });
        }
    }

    public String getPhoneNumber() {
        // The trimmed text of the number field; the checks and the requests both use this value,
        // so surrounding spaces never reach the server.
        return phone_number.getText().toString().trim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep ticking on the closed screen's views.
        if (timer != null) {
            timer.cancel();
        }
    }
}
