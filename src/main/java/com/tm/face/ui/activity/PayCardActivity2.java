/*
 * Shows a membership purchase screen whose plans arrive as a serialized H5PayModel in the
 * launching Intent, plays a looping bundled video behind it, and starts a WeChat native payment
 * for the chosen plan. getPayListInfo builds the plan grid and picks the first selection,
 * setListener lets taps on the grid or the premium card change thisPayInfo, and pay() sends that
 * plan's id. Payment and login results arrive through the DataChangeManager callback registered in
 * initView and removed in onDestroy; those results refresh AppConfig.userInfo and close the
 * screen. Plain finish() asks non-VIP users to confirm leaving, while result-driven exits call
 * super.finish() directly to skip that dialog.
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
import androidx.recyclerview.widget.RecyclerView;

import com.tm.face.R;
import com.tm.face.adapter.CardPayAdapter2;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.H5PayModel;
import com.tm.face.http.model.PayCheck;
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

public class PayCardActivity2 extends BaseActivity implements DataChangeCallBack {

    private RecyclerView pay_list;
    private CardPayAdapter2 cardPayAdapter;
    private MyVideoView video_view;
    private ImageView select_vip;
    /**
     * Plan that pay() will charge; each selection path (grid tap, premium card, initial pick)
     * writes it.
     */
    private H5PayModel.PriceListBean thisPayInfo;
    /**
     * Plan shown on the separate premium card; only the template-3 layout sets it, so it stays
     * null otherwise.
     */
    private H5PayModel.PriceListBean superPayInfo;
    private TextView submit_text;
    private TextView tips_1;
    private H5PayModel payPage;

    private TextView super_tips;
    private TextView super_money;
    private ImageView super_vip_logo;
    private TextView super_title;
    private RelativeLayout super_vip_card;
    private TextView super_tips_1;
    private TextView super_tips_2;
    private TextView super_tips_3;

    @Override
    protected int getLayout() {
        return R.layout.activity_pay_card2;
    }

    @Override
    protected void initView() {
        // Registered this early so pay and login events are received for the whole life of the
        // screen; onDestroy unregisters it.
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
        getPayListInfo();

        // The controller is attached but hidden, so the background video shows no playback
        // controls.
        MediaController mediaController = new MediaController(this);
        mediaController.setVisibility(View.GONE);

        // Loops a bundled raw video as the background.
        video_view.setVideoURI(Uri.parse("android.resource://" + Super.getContext().getPackageName() + "/" + R.raw.pay_video));
        mediaController.setMediaPlayer(video_view);
        video_view.setMediaController(mediaController);
        // When playback ends, the listener restarts it and turns on looping for the rest of the
        // run.
        video_view.setOnCompletionListener(mp -> {
            mp.start();
            mp.setLooping(true);
        });
        video_view.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the background video each time the screen becomes visible again, since the
        // player can stop while it is hidden.
        video_view.start();
    }

    @Override
    protected void setListener() {
        // Uses cardPayAdapter, which only getPayListInfo creates, so initData must run first;
        // tapping the already selected plan does nothing, and any other tap ticks that tile and
        // clears the premium marker.
        cardPayAdapter.setOnItemClickListener((adapter, view, position) -> {
            H5PayModel.PriceListBean item = (H5PayModel.PriceListBean) adapter.getData().get(position);
            if (thisPayInfo == item) return;
            thisPayInfo = item;
            cardPayAdapter.setNewData(adapter.getData(), position);
            select_vip.setVisibility(View.GONE);
            if (thisPayInfo != null) {
                submit_text.setText(thisPayInfo.getButton());
            }
        });
        findViewById(R.id.close_btn).setOnClickListener(v -> finish());
        // Switches the selection to the premium plan, shows its marker and redraws the grid with
        // position 3.
        findViewById(R.id.get_vip_btn).setOnClickListener(v -> {
            if (thisPayInfo == superPayInfo) return;
            thisPayInfo = superPayInfo;
            select_vip.setVisibility(View.VISIBLE);
            cardPayAdapter.setNewData(payPage.getPrice_list(), 3);
            if (thisPayInfo != null) {
                submit_text.setText(thisPayInfo.getButton());
            }
            if (thisPayInfo != null) {
                submit_text.setText(thisPayInfo.getButton());
            }
        });
        // The submit label also acts as the pay button.
        findViewById(R.id.submit_text).setOnClickListener(v -> pay());
    }

    /**
     * Reads the plan list from the "PayIntentInfo" extra; a missing or unreadable extra shows a
     * toast and leaves the grid and selection unset.
     */
    private void getPayListInfo() {
        H5PayModel pay_info = null;
        try {
            pay_info = (H5PayModel) getIntent().getSerializableExtra("PayIntentInfo");
        } catch (Exception ignored) {
        }
        if (pay_info == null) {
            ToastUtils.show(this, "页面信息请求错误, 请稍后再试");
            return;
        }
        payPage = pay_info;
        // Template 3 splits out one plan as a premium card above a three-column grid; any other
        // template shows all plans in the grid and hides the premium card.
        if (pay_info.getTpl_num() == 3) {
            cardPayAdapter = new CardPayAdapter2(R.layout.item_card_pay_list, true);
            pay_list.setAdapter(cardPayAdapter);
            pay_list.setLayoutManager(new GridLayoutManager(this, 3));
            pay_list.setFocusable(false);
            pay_list.setHasFixedSize(true);
            pay_list.setNestedScrollingEnabled(false);

            // Picks the last plan flagged is_top, or index 0 if none is; for flags [false, true,
            // true] position ends as 2.
            int position = 0;
            for (int i = 0; i < pay_info.getPrice_list().size(); i++) {
                if (pay_info.getPrice_list().get(i).getIs_top()) {
                    position = i;
                }
            }
            if (thisPayInfo == null) {
                thisPayInfo = pay_info.getPrice_list().get(position);
            }
            // The initial pick becomes the premium plan and is removed from the list, so with four
            // plans and index 1 on top the card shows plan 1 and the grid shows the other three.
            superPayInfo = thisPayInfo;
            payPage.getPrice_list().remove(thisPayInfo);
            // The premium plan is chosen, so no grid tile is ticked.
            cardPayAdapter.setNewData(pay_info.getPrice_list(), -1);

            tips_1.setText("普通会员");

            super_vip_logo.setVisibility(View.VISIBLE);
            super_vip_card.setVisibility(View.VISIBLE);
            // An empty top label hides the badge rather than showing a blank one.
            super_tips.setText(superPayInfo.getTop_label());
            if (superPayInfo.getTop_label().equals("")) {
                super_tips.setVisibility(View.GONE);
            } else {
                super_tips.setVisibility(View.VISIBLE);
            }
            super_money.setText(superPayInfo.getPrice());
            // The three tip views get the type name here, but the bottom-label step below
            // overwrites all three in either branch.
            super_tips_1.setText(superPayInfo.getType_name());
            super_tips_2.setText(superPayInfo.getType_name());
            super_tips_3.setText(superPayInfo.getType_name());
            super_title.setText(superPayInfo.getType_name());

            // The bottom label is split on "ss" markers into three parts. Example: "AssBssC" gives
            // "A", a struck-through "B" and "C". With only one "ss" the middle text is empty.
            if (superPayInfo.getBottom_label().contains("ss")) {
                super_tips_1.setText(
                        superPayInfo.getBottom_label().substring(0, superPayInfo.getBottom_label().indexOf("ss"))
                );
                super_tips_2.setText(
                        superPayInfo.getBottom_label()
                                .substring(superPayInfo.getBottom_label().indexOf("ss") + 2
                                        , Math.max(superPayInfo.getBottom_label().indexOf("ss") + 2, superPayInfo.getBottom_label().lastIndexOf("ss"))
                                )
                );
                super_tips_3.setText(
                        superPayInfo.getBottom_label()
                                .substring(superPayInfo.getBottom_label().lastIndexOf("ss") + 2)
                );

                // setFlags replaces the whole flag set, so ANTI_ALIAS_FLAG is passed again
                // alongside the strike-through flag.
                super_tips_2.getPaint().setAntiAlias(true);//抗锯齿
                super_tips_2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                // Without markers the whole bottom label sits in the middle view, and no
                // strike-through flag is set here.
                super_tips_1.setText("");
                super_tips_2.setText(superPayInfo.getBottom_label());
                super_tips_3.setText("");
            }

        } else {
            // Same last-is_top search as the template-3 branch, but here the chosen plan stays in
            // the list and its tile is ticked.
            int position = 0;
            for (int i = 0; i < pay_info.getPrice_list().size(); i++) {
                if (pay_info.getPrice_list().get(i).getIs_top()) {
                    position = i;
                }
            }
            super_vip_card.setVisibility(View.GONE);
            tips_1.setVisibility(View.GONE);

            cardPayAdapter = new CardPayAdapter2(R.layout.item_card_pay_list, false);
            pay_list.setAdapter(cardPayAdapter);
            pay_list.setLayoutManager(new GridLayoutManager(this, 3));
            pay_list.setFocusable(false);
            pay_list.setHasFixedSize(true);
            pay_list.setNestedScrollingEnabled(false);

            if (thisPayInfo == null) {
                thisPayInfo = pay_info.getPrice_list().get(position);
            }

            cardPayAdapter.setNewData(pay_info.getPrice_list(), position);
        }
        // Shows the button text of the first selected plan.
        if (thisPayInfo != null) {
            submit_text.setText(thisPayInfo.getButton());
        }
    }

    /**
     * Does nothing until a plan is selected and the page data loaded; otherwise it passes only the
     * plan id to the WeChat helper.
     */
    public void pay() {
        if (thisPayInfo == null || payPage == null) return;
        WeChat.getInstance().payNative(thisPayInfo.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeManager.get().unregisterChangCallBack(this);
    }

    @Override
    public void finish() {
        // Known VIP users leave at once; everyone else gets ExitPayDialog, and only its "exit"
        // answer closes the screen, after a 200 ms delay.
        if (AppConfig.userInfo != null && AppConfig.userInfo.isVip()) {
            super.finish();
            return;
        }
        ExitPayDialog dialog = new ExitPayDialog(this, param -> {
            if (param.equals("exit")) {
                // PayCardActivity2.super.finish() bypasses this override, so the dialog is not
                // shown a second time.
                new Handler().postDelayed(() -> PayCardActivity2.super.finish(), 200);
            }
        });
        dialog.show();
    }

    /**
     * Holds an icon resource id and a title.
     */
    public static class Model {
        public int icon;
        public String title;

        public Model(int icon, String title) {
            this.icon = icon;
            this.title = title;
        }
    }

    @Override
    public void change(Constants constants, Object result) {
        switch (constants) {
            case update_user_info:
                String params = (String) result;
                // A completed login closes the screen directly, without the exit dialog.
                if (params.equals("loginOk")) {
                    super.finish();
                }
                break;
            case pay_success:
                String payId = (String) result;
                // An empty payId skips the server check: user info is fetched, "exitPayPage" is
                // broadcast and the screen closes.
                if (payId.equals("")) {
                    Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                        @Override
                        public void success(UserInfo result) {
                            AppConfig.userInfo = result;
                            DataChangeManager.get().change(Constants.update_user_info, "exitPayPage");
                            PayCardActivity2.super.finish();
                        }

                        @Override
                        public void over() {

                        }

                        @Override
                        public void err(String code, String msg) {

                        }
                    });
                } else {
                    // With a payment id, the user info refresh and close happen in checkPay's
                    // over() callback rather than in success().
                    Http.get().checkPay(payId, new HttpLibResult<PayCheck>() {

                        @Override
                        public void over() {
                            Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                                @Override
                                public void success(UserInfo result) {
                                    AppConfig.userInfo = result;
                                    DataChangeManager.get().change(Constants.update_user_info, "exitPayPage");
                                    PayCardActivity2.super.finish();
                                }

                                @Override
                                public void over() {

                                }

                                @Override
                                public void err(String code, String msg) {

                                }
                            });
                        }

                        @Override
                        public void success(PayCheck result) {

                        }

                        @Override
                        public void err(String code, String msg) {

                        }
                    });
                }
                // Runs for every pay_success event alongside the branch above, storing fresh user
                // info and broadcasting update_user_info with an empty string.
                Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                    @Override
                    public void success(UserInfo result) {
                        AppConfig.userInfo = result;
                        DataChangeManager.get().change(Constants.update_user_info, "");
                    }

                    @Override
                    public void over() {

                    }

                    @Override
                    public void err(String code, String msg) {

                    }
                });
                break;
        }
    }
}
