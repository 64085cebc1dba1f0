/*
 * Offers a test-account login and also completes a WeChat login when a code arrives as a
 * DataChangeManager event. Tapping the test button fetches the test user's info directly. The
 * get_we_chat_code event first exchanges the code for a uid, saves it and sets it as a header,
 * then fetches the same test user info. Either path puts the result in AppConfig.userInfo,
 * broadcasts update_user_info and finishes the screen 200 ms later. Events are registered for in
 * getLayout and unregistered in onDestroy.
 */
package com.tm.face.ui.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.UserInfo;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeCallBack;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;

public class LoginTestActivity extends BaseActivity implements DataChangeCallBack {
    private TextView tv_login_test;
    /**
     * Created on the first WeChat code event and reused for later ones.
     */
    private LoadingDialog loadingDialog;
    private ImageView return_btn_test;

    @Override
    protected int getLayout() {
        // Registration happens when the layout is requested and is undone in onDestroy; events
        // arriving between the two reach change().
        DataChangeManager.get().registerChangCallBack(this);
        return R.layout.activity_login_test;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_login_test = findViewById(R.id.tv_login_test);
        return_btn_test = findViewById(R.id.return_btn_test);
    }

    @Override
    protected void setListener() {
        return_btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        tv_login_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test login has no uid step and goes straight to the user-info request.
                Http.get().getTestUserInfo(new HttpLibResult<UserInfo>() {
                    @Override
                    public void success(UserInfo userInfo) {
                        AppConfig.userInfo = userInfo;
                        DataChangeManager.get().change(Constants.update_user_info, "loginOk");
                        ToastUtils.show(LoginTestActivity.this, "测试账号登录成功");
                        // finish is posted to run 200 ms later instead of at once, on the looper
                        // of the thread that creates the Handler.
                        new Handler().postDelayed(LoginTestActivity.this::finish, 200);
                    }

                    @Override
                    public void over() {
                    }

                    @Override
                    public void err(String errcode, String msg) {

                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeManager.get().unregisterChangCallBack(this);
    }

    @Override
    public void change(Constants type, Object o) {

        // Only get_we_chat_code is handled; other event types, including the update_user_info this
        // class broadcasts, fall through the switch untouched.
        switch (type) {
            case get_we_chat_code:
                // The dialog is created once and reused for every later code event.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(LoginTestActivity.this);
                }
                loadingDialog.show();
                // The event payload is turned into a string with toString() and sent as the WeChat
                // code.
                Http.get().weChatLogin(o.toString(), new HttpLibResult<CreateApp>() {

                    @Override
                    public void success(CreateApp createApp) {

                        //通过code获取token
                        String uid = createApp.getUid();
                        // The uid returned is stored and sent as the "uid" header on later
                        // requests.
                        Save.instance.put("uid",uid);
                        //更新header
                        HttpManager.get().updateHeader("uid",uid);
                        Http.get().getTestUserInfo(new HttpLibResult<UserInfo>() {

                            @Override
                            public void success(UserInfo userInfo) {
                                AppConfig.userInfo=userInfo;
                                DataChangeManager.get().change(Constants.update_user_info, "loginOk");
                                // Each request's success and error paths dismiss the dialog; the
                                // over() callbacks leave it alone.
                                if (loadingDialog!=null){
                                    loadingDialog.dismiss();
                                }
                                ToastUtils.show(LoginTestActivity.this, "测试账号登录成功");
                                new Handler().postDelayed(LoginTestActivity.this::finish, 200);
                            }

                            @Override
                            public void err(String errcode, String msg) {
                                if (loadingDialog!=null){
                                    loadingDialog.dismiss();
                                }
                                ToastUtils.show(LoginTestActivity.this, msg);
                            }

                            @Override
                            public void over() {
                            }
                        });

                    }

                    @Override
                    public void err(String errcode, String msg) {
                        if (loadingDialog!=null){
                            loadingDialog.dismiss();
                        }
                        ToastUtils.show(LoginTestActivity.this, msg);
                    }

                    @Override
                    public void over() {

                    }
                });
                break;



        }
    }
}
