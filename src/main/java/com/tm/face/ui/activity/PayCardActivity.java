/*
 * Shows a VIP purchase screen built from a PayPage passed in the launching intent, with a looping
 * background video, a grid or list of plans and, for some page types, a separate super-VIP card.
 * initView binds views and registers for data-change events. initData reads the intent through
 * getPayListInfo and starts the video, and setListener wires plan taps, the super card button and
 * the submit button. thisPayInfo holds the chosen plan that pay() sends to WeChat. change() closes
 * the page on a login or payment-success event after refreshing AppConfig.userInfo.
 */
package com.tm.face.ui.activity;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tm.face.R;
import com.tm.face.adapter.CardPayAdapter;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.PayCheck;
import com.tm.face.http.model.PayPage;
import com.tm.face.http.model.UserInfo;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeCallBack;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.ExitPayDialog;
import com.tm.face.ui.layout.MyVideoView;
import com.tm.face.utils.Super;
import com.tm.face.utils.ToastUtils;
import com.tm.face.wxapi.WeChat;

/**
 * vip支付页面
 */

public class PayCardActivity extends BaseActivity implements DataChangeCallBack {

    /**
     * super_tips_1, super_tips_2 and super_tips_3 show the three parts of the super plan's content
     * text; only super_tips_2 gets the strike-through paint.
     */
    private TextView tips_1, super_tips, super_money, submit_text, super_title, super_tips_1, super_tips_2, super_tips_3;
    private ImageView super_vip_logo, select_vip;
    private RecyclerView pay_list;
    private MyVideoView video_view;
    private PayPage payPage;
    /**
     * thisPayInfo is the plan pay() will buy. superPayInfo is the plan taken out of the list for
     * the super card, and stays null when Pay_page is neither "1" nor "5".
     */
    private PayPage.PayInfoBean thisPayInfo, superPayInfo;
    private CardPayAdapter cardPayAdapter;
    private RelativeLayout super_vip_card;
    /**
     * Only ever cleared in this class, when the super card button is pressed.
     */
    private PayPage.PayInfoBean.CouponBean.AvailableBean coupons;

    //设置布局;
    @Override
    protected int getLayout() {
        return R.layout.activity_pay_card;
    }

    @Override
    protected void initView() {
        // Registers so change() receives update_user_info and pay_success events; onDestroy
        // unregisters, otherwise the manager would keep calling a destroyed activity.
        DataChangeManager.get().registerChangCallBack(this);
        video_view = findViewById(R.id.video_view);
        select_vip = findViewById(R.id.select_vip);
        pay_list = findViewById(R.id.pay_list);
        tips_1 = findViewById(R.id.tips_1);
        super_tips = findViewById(R.id.super_tips);
        super_money = findViewById(R.id.super_money);
        super_vip_logo = findViewById(R.id.super_vip_logo);
        super_vip_card = findViewById(R.id.super_vip_card);
        super_tips_1 = findViewById(R.id.super_tips_1);
        super_tips_2 = findViewById(R.id.super_tips_2);
        super_tips_3 = findViewById(R.id.super_tips_3);
        submit_text = findViewById(R.id.submit_text);
        super_title = findViewById(R.id.super_title);
    }

    @Override
    protected void initData() {
        // Runs before the video setup; on a missing PayPage it returns early with a toast, but the
        // video below still plays.
        getPayListInfo();
        MediaController mediaController = new MediaController(this);
        // The controller is hidden so no playback controls appear over the background video.
        mediaController.setVisibility(View.GONE);
        video_view.setVideoURI(Uri.parse("android.resource://" + Super.getContext().getPackageName() + "/" + R.raw.pay_video));
        mediaController.setMediaPlayer(video_view);
        video_view.setMediaController(mediaController);
        //循环播放视频
        video_view.setOnCompletionListener(mp -> {
            mp.start();
            mp.setLooping(true);
        });
        video_view.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting again in onStart resumes the video when the activity comes back to the
        // foreground.
        video_view.start();
    }

    @Override
    protected void setListener() {

        // cardPayAdapter is created in getPayListInfo and stays null when the intent held no
        // PayPage; the page then shows only the error toast.
        if (cardPayAdapter != null) {
            // A tap on the already chosen plan is ignored. Otherwise the tapped plan becomes
            // thisPayInfo, the adapter gets the same list with the tapped index so it marks that
            // item, and the super card tick is hidden.
            cardPayAdapter.setOnItemClickListener((adapter, view, position) -> {
                PayPage.PayInfoBean item = (PayPage.PayInfoBean) adapter.getData().get(position);
                if (thisPayInfo == item) {
                    return;
                }
                thisPayInfo = item;
                cardPayAdapter.setNewData(adapter.getData(), position);
                select_vip.setVisibility(View.GONE);
                if (thisPayInfo != null) {
                    submit_text.setText(thisPayInfo.getButton());
                }
            });
        }

        // finish() is overridden below, so for non-VIP users this opens the exit dialog instead of
        // closing at once.
        findViewById(R.id.close_btn).setOnClickListener(v -> {
            finish();
        });

        // Makes the super plan the chosen one and shows its tick. Index 3 is passed as the
        // selected position, the same Is_select value that makes getPayListInfo show select_vip.
        findViewById(R.id.get_vip_btn).setOnClickListener(v -> {
            if (thisPayInfo == superPayInfo) {
                return;
            }
            thisPayInfo = superPayInfo;
            select_vip.setVisibility(View.VISIBLE);
            cardPayAdapter.setNewData(payPage.getPayInfo(), 3);
            if (thisPayInfo != null) {
                submit_text.setText(thisPayInfo.getButton());
            }
            if (thisPayInfo != null) {
                submit_text.setText(thisPayInfo.getButton());
            }
            if (coupons != null) {
                coupons = null;
            }
        });
        // Starts payment for whatever thisPayInfo currently holds.
        findViewById(R.id.submit_text).setOnClickListener(v -> {
            pay();
        });
    }


    /**
     * Reads the PayPage from the "PayIntentInfo" extra and picks a layout by Pay_page: "1" is a
     * three-column grid plus a super card taken from index 3, "4" a three-column grid without one,
     * "5" a two-column grid plus a super card taken from index 2, anything else a single list.
     * Is_select is parsed with Integer.parseInt as the initial index, so a non-numeric value
     * throws NumberFormatException.
     */
    private void getPayListInfo() {
        PayPage intentInfo = null;
        try {
            // A missing extra or a value of another type is swallowed here, leaving intentInfo
            // null so the toast branch runs.
            intentInfo = (PayPage) getIntent().getSerializableExtra("PayIntentInfo");
        } catch (Exception e) {
        }
        if (intentInfo == null) {
            ToastUtils.show(this, "页面信息请求错误, 请稍后再试");
            return;
        }
        payPage = intentInfo;
        // equals is called on the server value, so a null Pay_page throws NullPointerException.
        if (intentInfo.getPay_page().equals("1")) {
            cardPayAdapter = new CardPayAdapter(R.layout.item_card_pay_list, true);
            pay_list.setAdapter(cardPayAdapter);
            pay_list.setLayoutManager(new GridLayoutManager(this, 3));
            pay_list.setFocusable(false);
            pay_list.setHasFixedSize(true);
            pay_list.setNestedScrollingEnabled(false);
            if (thisPayInfo == null) {
                // The initial plan is picked from the full list before any removal. For example,
                // Is_select "3" here picks the super plan itself, so the super card button then
                // sees it as already chosen.
                thisPayInfo = intentInfo.getPayInfo().get(Integer.parseInt(intentInfo.getIs_select()));
            }
            // payPage and intentInfo are the same object, so removing index 3 also shortens the
            // list given to the adapter. The list needs at least four entries, or get and remove
            // throw IndexOutOfBoundsException.
            superPayInfo = payPage.getPayInfo().get(3);
            payPage.getPayInfo().remove(3);
            cardPayAdapter.setNewData(intentInfo.getPayInfo(), Integer.parseInt(intentInfo.getIs_select()));
            tips_1.setText("普通会员");
            super_vip_logo.setVisibility(View.VISIBLE);
            super_vip_card.setVisibility(View.VISIBLE);
            // All tip views first receive Tip1 as a default; the content split below then
            // overwrites super_tips_1 to super_tips_3.
            super_tips.setText(superPayInfo.getTip2());
            super_money.setText(superPayInfo.getPrice());
            super_tips_1.setText(superPayInfo.getTip1());
            super_tips_2.setText(superPayInfo.getTip1());
            super_tips_3.setText(superPayInfo.getTip1());
            super_title.setText(superPayInfo.getTip1());
            if (superPayInfo.getContent().contains("ss")) {
                super_tips_1.setText(superPayInfo.getContent().substring(0, superPayInfo.getContent().indexOf("ss")));
                // The super card text is split on the two-character marker "ss": the part before
                // the first marker, the part between the first and last marker, and the part after
                // the last. For example "abcssdefssghi" gives "abc", "def" and "ghi", and the
                // middle part is drawn with a strike-through line. With one marker the middle is
                // empty: "abcssghi" gives "abc", "" and "ghi".
                super_tips_2.setText(superPayInfo.getContent().substring(superPayInfo.getContent().indexOf("ss") + 2, Math.max(superPayInfo.getContent().indexOf("ss") + 2, superPayInfo.getContent().lastIndexOf("ss"))));
                super_tips_3.setText(superPayInfo.getContent().substring(superPayInfo.getContent().lastIndexOf("ss") + 2));
                super_tips_2.getPaint().setAntiAlias(true);//抗锯齿
                // setFlags replaces every paint flag with strike-through plus anti-alias, so the
                // setAntiAlias call above is kept only through ANTI_ALIAS_FLAG here.
                super_tips_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                // With no marker the whole content goes to the middle view, and the strike-through
                // flag is not set in this branch.
                super_tips_1.setText("");
                super_tips_2.setText(superPayInfo.getContent());
                super_tips_3.setText("");
            }
        } else if (payPage.getPay_page().equals("4")) {
            super_vip_card.setVisibility(View.GONE);
            tips_1.setVisibility(View.GONE);
            cardPayAdapter = new CardPayAdapter(R.layout.item_card_pay_list, false);
            pay_list.setAdapter(cardPayAdapter);
            pay_list.setLayoutManager(new GridLayoutManager(this, 3));
            pay_list.setFocusable(false);
            pay_list.setHasFixedSize(true);
            pay_list.setNestedScrollingEnabled(false);
            if (thisPayInfo == null) {
                thisPayInfo = intentInfo.getPayInfo().get(Integer.parseInt(intentInfo.getIs_select()));
            }
            cardPayAdapter.setNewData(intentInfo.getPayInfo(), Integer.parseInt(intentInfo.getIs_select()));
        } else if (payPage.getPay_page().equals("5")) {
            cardPayAdapter = new CardPayAdapter(R.layout.item__card_new, false);
            pay_list.setAdapter(cardPayAdapter);
            pay_list.setLayoutManager(new GridLayoutManager(this, 2));
            pay_list.setFocusable(false);
            pay_list.setHasFixedSize(true);
            pay_list.setNestedScrollingEnabled(false);
            if (thisPayInfo == null) {
                thisPayInfo = intentInfo.getPayInfo().get(Integer.parseInt(intentInfo.getIs_select()));
            }
            // Both removals use index 2. The first drops the super plan, and the second drops the
            // plan that then moved into its place. For example, plans A, B, C, D, E leave A, B, E.
            // The list needs at least four entries.
            superPayInfo = payPage.getPayInfo().get(2);
            payPage.getPayInfo().remove(2);
            payPage.getPayInfo().remove(2);
            cardPayAdapter.setNewData(intentInfo.getPayInfo(), Integer.parseInt(intentInfo.getIs_select()));
            tips_1.setText("普通会员");
            super_vip_logo.setVisibility(View.VISIBLE);
            super_vip_card.setVisibility(View.VISIBLE);
            super_tips.setText(superPayInfo.getTip2());
            super_money.setText(superPayInfo.getPrice());
            super_tips_1.setText(superPayInfo.getTip1());
            super_tips_2.setText(superPayInfo.getTip1());
            super_tips_3.setText(superPayInfo.getTip1());
            super_title.setText(superPayInfo.getTip1());
            if (superPayInfo.getContent().contains("ss")) {
                super_tips_1.setText(superPayInfo.getContent().substring(0, superPayInfo.getContent().indexOf("ss")));
                super_tips_2.setText(superPayInfo.getContent().substring(superPayInfo.getContent().indexOf("ss") + 2, Math.max(superPayInfo.getContent().indexOf("ss") + 2, superPayInfo.getContent().lastIndexOf("ss"))));
                super_tips_3.setText(superPayInfo.getContent().substring(superPayInfo.getContent().lastIndexOf("ss") + 2));
                super_tips_2.getPaint().setAntiAlias(true);//抗锯齿
                super_tips_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                super_tips_1.setText("");
                super_tips_2.setText(superPayInfo.getContent());
                super_tips_3.setText("");
            }

        } else {
            cardPayAdapter = new CardPayAdapter(R.layout.item_list_pay_list, false);
            pay_list.setAdapter(cardPayAdapter);
            pay_list.setLayoutManager(new LinearLayoutManager(this));
            pay_list.setFocusable(false);
            pay_list.setHasFixedSize(true);
            pay_list.setNestedScrollingEnabled(false);
            cardPayAdapter.setNewData(intentInfo.getPayInfo(), Integer.parseInt(intentInfo.getIs_select()));

            // List layouts label the header as super member and hide the separate super card.
            tips_1.setText("超级会员");
            super_vip_logo.setVisibility(View.GONE);
            super_vip_card.setVisibility(View.GONE);
            if (thisPayInfo == null) {
                thisPayInfo = intentInfo.getPayInfo().get(Integer.parseInt(intentInfo.getIs_select()));
            }
        }
        if (thisPayInfo != null) {
            submit_text.setText(thisPayInfo.getButton());
        }
        // The super card tick shows only when the initial selection index is exactly "3".
        if (intentInfo.getIs_select().equals("3")) {
            select_vip.setVisibility(View.VISIBLE);
        } else {
            select_vip.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until a plan and a page exist. Method "1" calls WeChat pay with this activity;
     * any other value calls payNative with only the plan id. The payment outcome arrives later
     * through change() as pay_success.
     */
    public void pay() {
        if (thisPayInfo == null) {
            return;
        }
        if (payPage == null) {
            return;
        }
        if (payPage.getMethod().equals("1")) {
            if (coupons == null) {
                WeChat.getInstance().pay(thisPayInfo.getId(), PayCardActivity.this);
            } else {
                WeChat.getInstance().pay(thisPayInfo.getId(), PayCardActivity.this);
            }
        } else {
            if (coupons == null) {
                WeChat.getInstance().payNative(thisPayInfo.getId());
            } else {
                WeChat.getInstance().payNative(thisPayInfo.getId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        DataChangeManager.get().unregisterChangCallBack(this);
    }


    @Override
    public void finish() {
        // VIP users close directly. Others get ExitPayDialog, and only the "exit" type closes the
        // page, 200 ms later. super::finish skips this override so the dialog is not shown again.
        if (AppConfig.userInfo != null && AppConfig.userInfo.isVip()) {
            super.finish();
            return;
        }
        new ExitPayDialog(this, type -> {
            if (type.equals("exit")) {
                new Handler().postDelayed(super::finish, 200);
            }
        }).show();
    }


    /**
     * Plain holder of an icon resource id and a title; nothing in this class uses it.
     */
    public static class Model {
        public int icon;
        public String title;

        public Model(int icon, String title) {
            this.icon = icon;
            this.title = title;
        }
    }

    // 数据变动管理器回调
    @Override
    public void change(Constants action, Object data) {
        // The data is cast to String in both cases, so a non-String payload throws
        // ClassCastException.
        switch (action) {
            // 通知用户信息更新
            case update_user_info:
                // Only "loginOk" closes the page. The "exitPayPage" and "" values that this class
                // broadcasts itself are ignored here, so its own events do not loop back into a
                // second close.
                if (!((String) data).equals("loginOk")) {
                    return;
                }
                // super.finish skips the exit dialog, because the page should close without asking
                // once the user is logged in.
                super.finish();
                break;
            case pay_success:
                String orderId = (String) data;
                // An empty order id means there is nothing to verify, so user info is fetched
                // straight away and the page closes when it arrives.
                if (orderId.equals("")) {
                    Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                        @Override
                        public void over() {

                        }

                        @Override
                        public void err(String code, String msg) {

                        }

                        @Override
                        public void success(UserInfo value) {
                            AppConfig.userInfo = value;
                            // The update is broadcast before closing, so other listeners see the
                            // new user info; this class ignores the "exitPayPage" value.
                            DataChangeManager.get().change(Constants.update_user_info, "exitPayPage");
                            PayCardActivity.super.finish();
                        }
                    });
                } else {
                    Http.get().checkPay(orderId, new HttpLibResult<PayCheck>() {
                        @Override
                        public void over() {
                            // The user-info request is made in over() rather than success(), so
                            // the PayCheck body is never read and the page closes only if this
                            // later request succeeds.
                            Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                                @Override
                                public void over() {

                                }

                                @Override
                                public void err(String code, String msg) {

                                }

                                @Override
                                public void success(UserInfo value) {
                                    AppConfig.userInfo = value;
                                    DataChangeManager.get().change(Constants.update_user_info, "exitPayPage");
                                    PayCardActivity.super.finish();
                                }
                            });
                        }

                        @Override
                        public void err(String code, String msg) {

                        }

                        @Override
                        public void success(PayCheck value) {

                        }
                    });
                }

                // 获取最新用户信息
                Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                    @Override
                    public void over() {

                    }

                    @Override
                    public void err(String code, String msg) {

                    }

                    @Override
                    public void success(UserInfo value) {
                        AppConfig.userInfo = value;
                        DataChangeManager.get().change(Constants.update_user_info, "");
                    }
                });
                break;
        }
    }
}
