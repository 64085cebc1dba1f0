/*
 * Runs the login screen. The user must tick the agreement box before WeChat login starts, and can
 * also switch to SMS login or a test login. The WeChat auth code arrives later through change,
 * which is registered with DataChangeManager while the screen lives. The code is exchanged for a
 * uid, then the user info is fetched and stored in AppConfig.userInfo before other listeners are
 * told and the screen closes. The SMS entry shows only before a configured time, and the test
 * entry only when the server switch is "1".
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.SwStateInfo;
import com.tm.face.http.model.UserInfo;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeCallBack;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.utils.Save;
import com.tm.face.utils.Time;
import com.tm.face.utils.ToastUtils;
import com.tm.face.wxapi.WeChat;

public class LoginActivity extends BaseActivity implements DataChangeCallBack {

    private ImageView return_btn, login_btn, checkbox;
    private TextView tips_text, sms_login, tv_test_login;
    /**
     * Agreement state. It starts unticked, and login is refused until it is set.
     */
    private boolean isSelect = false;
    private boolean isAutoLogin = false;//是否是自动跳转登录的


    private LoadingDialog loadingDialog;
    @Override
    protected int getLayout() {
        // Registered here, early in creation, and released in onDestroy, so a WeChat reply can
        // reach this screen for its whole life.
        DataChangeManager.get().registerChangCallBack(this);
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        tips_text = findViewById(R.id.tips_text);
        checkbox = findViewById(R.id.checkbox);
        sms_login = findViewById(R.id.sms_login);
        return_btn = findViewById(R.id.return_btn);
        login_btn = findViewById(R.id.login_btn);
        tv_test_login = findViewById(R.id.tv_test_login);
        // SMS login is offered only while the current time is earlier than the time parsed from
        // AppConfig.extTime; after that the option is hidden.
        if (System.currentTimeMillis() < Time.getTime(AppConfig.extTime)) {
            isSelect = false;
            sms_login.setVisibility(View.VISIBLE);
        } else {
            sms_login.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        setTipsListener();
        checkbox.setImageResource(isSelect ? R.mipmap.checkbox_on : R.mipmap.checkbox_off);

        // The server switch decides the test-login entry: "1" shows it and any other value hides
        // it. An error leaves the entry as the layout set it.
        Http.get().getSwState(new HttpLibResult<SwStateInfo>() {
            @Override
            public void success(SwStateInfo model) {
                if(model.getSw_state().equals("1")){
                    tv_test_login.setVisibility(View.VISIBLE);
                }else{
                    tv_test_login.setVisibility(View.GONE);
                }
            }

            @Override
            public void err(String code, String msg) {

            }

            @Override
            public void over() {

            }
        });
    }

    @Override
    protected void setListener() {
        checkbox.setOnClickListener(view -> {
            isSelect = !isSelect;
            checkbox.setImageResource(isSelect ? R.mipmap.checkbox_on : R.mipmap.checkbox_off);
        });
        login_btn.setOnClickListener(v -> {
            // Without the ticked box nothing is sent, and a toast asks for consent.
            if(!isSelect){
                ToastUtils.show(this, "请先勾选同意协议和条款");
                return;
            }
            // Starts WeChat auth. The result comes back later through change, not here.
            WeChat.getInstance().login(WeChat.Type.LOGIN_DEFAULT);
        });
        sms_login.setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, LoginSMSActivity.class));
            // Switching to another login screen closes this one instead of leaving it underneath.
            finish();
        });
        return_btn.setOnClickListener(v -> {
            finish();
        });
        tv_test_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, LoginTestActivity.class));
                finish();
            }
        });
    }

    private void setTipsListener() {
        // The span offsets below depend on these lengths. Part one is 13 characters, so 《服务条款》
        // covers 13 to 19, 和 sits at 19, and 《隐私政策》 covers 20 to 26. Editing any of this text
        // means recomputing the offsets.
        SpannableString login_tips1 = new SpannableString("登录即同意并已阅读本产品的");
        SpannableString login_tips2 = new SpannableString("《服务条款》");
        SpannableString login_tips3 = new SpannableString("和");
        SpannableString login_tips4 = new SpannableString("《隐私政策》");
        SpannableStringBuilder login_tips = new SpannableStringBuilder()
                .append(login_tips1)
                .append(login_tips2)
                .append(login_tips3)
                .append(login_tips4);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The link urls are read from the AppConfig config map under fuwu_url and
                // yinsi_url.
                startActivity(new Intent(LoginActivity.this, WebActivity.class).putExtra("title", "服务条款").putExtra("url", AppConfig.getConfig().get("fuwu_url")));
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(LoginActivity.this, WebActivity.class).putExtra("title", "隐私政策").putExtra("url", AppConfig.getConfig().get("yinsi_url")));
            }
        };
        login_tips.setSpan(clickableSpan, 13, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Both titles get semi-transparent white, with alpha 0x4D in the ARGB value.
        login_tips.setSpan(new ForegroundColorSpan(Color.parseColor("#4DFFFFFF")), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        login_tips.setSpan(clickableSpan2, 20, 26, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        login_tips.setSpan(new ForegroundColorSpan(Color.parseColor("#4DFFFFFF")), 20, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tips_text.setMovementMethod(LinkMovementMethod.getInstance());
        tips_text.setText(login_tips);
    }

    @Override
    public void change(Constants constants, Object value) {
        switch (constants){
            // Only the WeChat code event is handled; its value is the auth code. All other
            // constants are ignored.
            case get_we_chat_code:
                if(loadingDialog==null)loadingDialog=new LoadingDialog(this);
                loadingDialog.show();
                // The uid is saved and put in the shared request header before getUserInfo, since
                // that call identifies the user by the header. Errors on either call close the
                // loading dialog and show the message.
                Http.get().weChatLogin(value.toString(), new HttpLibResult<CreateApp>() {
                    @Override
                    public void success(CreateApp model) {
                        String uid = model.getUid();
                        Save.instance.put("uid",uid);
                        HttpManager.get().updateHeader("uid",uid);
                        Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                            @Override
                            public void success(UserInfo model) {
                                AppConfig.userInfo = model;
                                // Tells other registered listeners that login is complete; the
                                // screen then closes 200 ms after the success toast.
                                DataChangeManager.get().change(Constants.update_user_info,"loginOk");
                                if(loadingDialog!=null)loadingDialog.dismiss();
                                ToastUtils.show(LoginActivity.this, "登录成功");
                                new Handler().postDelayed(LoginActivity.this::finish,200);
                            }

                            @Override
                            public void err(String code, String msg) {
                                if(loadingDialog!=null)loadingDialog.dismiss();
                                ToastUtils.show(LoginActivity.this, msg);
                            }

                            @Override
                            public void over() {

                            }
                        });
                    }

                    @Override
                    public void err(String code, String msg) {
                        if(loadingDialog!=null)loadingDialog.dismiss();
                        ToastUtils.show(LoginActivity.this, msg);
                    }

                    @Override
                    public void over() {

                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling back into a destroyed screen.
        DataChangeManager.get().unregisterChangCallBack(this);
    }
}
