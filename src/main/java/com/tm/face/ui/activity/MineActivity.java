/*
 * Shows the user's profile screen: avatar, name, VIP state, a list of actions under a switch
 * header, and a banner ad. initData reads the install channel, builds the list, registers with
 * DataChangeManager and calls updateUserInfo, which redraws everything from the shared
 * AppConfig.userInfo. setListener then wires the clicks and needs the onOffView that this first
 * redraw assigned. The trial, logout and cancel requests replace AppConfig.userInfo and broadcast
 * update_user_info, which comes back through change() to redraw the screen. Videos picked for
 * upload return through onActivityResult to the upload dialogs, and onDestroy undoes the callback
 * registration.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.SwStateInfo;
import com.tm.face.http.model.UserInfo;
import com.tm.face.manager.PayManager;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeCallBack;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.SourceUploadDialog;
import com.tm.face.ui.dialog.SourceUploadSuccessDialog;
import com.tm.face.ui.layout.OnOffView;
import com.tm.face.utils.MineBanner;
import com.tm.face.utils.Save;
import com.tm.face.utils.Super;
import com.tm.face.utils.Time;
import com.tm.face.utils.ToastUtils;
import com.tm.face.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DataChangeCallBack so that user-info broadcasts sent from anywhere, including this
 * activity's own network callbacks, trigger updateUserInfo.
 */
public class MineActivity extends BaseActivity implements DataChangeCallBack {
    private RecyclerView mine_more_list;
    private ImageView icon;
    private RelativeLayout vip_layout;
    private TextView nickname;
    private LinearLayout user_info_layout;
    private ImageView vip_img;
    private TextView vip_go_in;
    private TextView vip_time;
    private ImageView return_btn;
    /**
     * Reassigned on every updateUserInfo, because each call inflates a fresh header that holds its
     * own switch.
     */
    private OnOffView onOffView;
    private MineAdapter mineAdapter;
    private FrameLayout ad_layout;
    private TextView tv_vip_tryout;
    /**
     * Channel name from the application meta-data. The value "kuaishoujiabai" hides the VIP
     * section and lets the switch toggle without payment.
     */
    private String channel;

    @Override
    protected int getLayout() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initView() {
        mine_more_list = findViewById(R.id.mine_more_list);
        icon = findViewById(R.id.icon);
        vip_layout = findViewById(R.id.vip_layout);
        nickname = findViewById(R.id.nickname);
        user_info_layout = findViewById(R.id.user_info_layout);
        vip_img = findViewById(R.id.vip_img);
        vip_go_in = findViewById(R.id.vip_go_in);
        vip_time = findViewById(R.id.vip_time);
        return_btn=findViewById(R.id.return_btn);
        tv_vip_tryout=findViewById(R.id.tv_vip_tryout);
        ad_layout=findViewById(R.id.ad_layout);
    }

    @Override
    protected void initData() {
        // Read before the first redraw because the switch handlers set up in updateUserInfo
        // compare against it.
        channel = Super.getApplicationMeta("UMENG_CHANNEL");
        mineAdapter = new MineAdapter();
        mine_more_list.setAdapter(mineAdapter);
        mine_more_list.setLayoutManager(new LinearLayoutManager(this));
        // Registered before the first redraw; onDestroy removes this registration.
        DataChangeManager.get().registerChangCallBack(this);
        updateUserInfo();
        // Runs after updateUserInfo, so the app name overrides the username here. A later redraw
        // through change() writes the username back if it is non-empty.
        switch (AppConfig.getPhoneMode()) {
            case STORE_YYB:
                vip_layout.setVisibility(View.GONE);
                nickname.setText(getResources().getString(R.string.app_name));
                break;
        }
        Http.get().getIsVipState(new HttpLibResult<SwStateInfo>() {
            @Override
            public void success(SwStateInfo swStateInfo) {
                // The trial label shows only when the server switch is exactly "1" and the user is
                // not VIP. Any other state hides it. Nothing is done on error.
                if (swStateInfo.getSw_state().equals("1") && !UserUtils.isVip()) {
                    tv_vip_tryout.setVisibility(View.VISIBLE);
                } else {
                    tv_vip_tryout.setVisibility(View.GONE);
                }
            }

            @Override
            public void err(String code, String msg) {

            }

            @Override
            public void over() {

            }
        });
        if (channel.equals("kuaishoujiabai")) {
            vip_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole screen from AppConfig.userInfo. An empty avatar or username leaves the
     * view as it was, so stale values stay until replaced.
     */
    private void updateUserInfo() {
        if (!AppConfig.userInfo.getAvatar().equals(""))
            Glide.with(this).load(AppConfig.userInfo.getAvatar()).into(icon);
        if (!AppConfig.userInfo.getUsername().equals(""))
            nickname.setText(AppConfig.userInfo.getUsername());
        if (AppConfig.userInfo.isVip()) {
            // A vip_time of -1 takes its own branch: a different badge, no date text and no renew
            // button.
            if (AppConfig.userInfo.getVip_time() == -1) {
                vip_img.setImageResource(R.mipmap.vip_state_img_3);
                vip_time.setText("");
                vip_go_in.setVisibility(View.GONE);
            } else {
                vip_img.setImageResource(R.mipmap.vip_state_img_2);
                vip_time.setVisibility(View.VISIBLE);
                long vipTime = AppConfig.userInfo.getVip_time();
                // vip_time is multiplied by 1000 before formatting, so it is treated as seconds.
                // For example, 1,000 becomes 1,000,000 ms.
                vip_time.setText(Time.getFromTime("yyyy-MM-dd", vipTime * 1000) + " 到期");
                vip_go_in.setVisibility(View.VISIBLE);
                vip_go_in.setText("续费VIP");
            }
        } else {
            vip_img.setImageResource(R.mipmap.vip_state_img_1);
            vip_time.setText("");
            vip_go_in.setVisibility(View.VISIBLE);
            vip_go_in.setText("立即开通");
        }

        // Signed-in users get seven entries: the five shared ones plus logout and account
        // cancellation. Others get only the five. The item click handler matches these exact
        // strings.
        if (AppConfig.userInfo.isSign()) {
            List<String> mines = new ArrayList<>();
            mines.add("上传素材");
            mines.add("问题反馈");
            mines.add("服务协议");
            mines.add("隐私政策");
            mines.add("版权声明");
            mines.add("退出登录");
            mines.add("注销");
            mineAdapter.setNewData(mines);
            View header = LayoutInflater.from(this).inflate(R.layout.item_mine_list_header, null);
            mineAdapter.setHeaderView(header);

            onOffView = header.findViewById(R.id.onOffView);
            // The stored flag is the negation of the checked state the callback receives, and it
            // is fed back here on every rebuild. It defaults to true when nothing has been saved
            // yet.
            onOffView.setDefOff(Save.instance.getBoolean("ai_check_switch", true));
            onOffView.setCheckBoxCall(checked -> {
                Save.instance.put("ai_check_switch", !checked);
            });
            onOffView.setOnClick(() -> {
                // The "kuaishoujiabai" channel and VIP users get true. Others are taken to payment
                // and false is returned.
                if (channel.equals("kuaishoujiabai")) return true;
                if (UserUtils.isVip()) return true;
                PayManager.goPay(this);
                return false;
            });
            TextView title = header.findViewById(R.id.title);
            title.setText("AI一键换脸水印");
        } else {
            List<String> mines = new ArrayList<>();
            mines.add("上传素材");
            mines.add("问题反馈");
            mines.add("服务协议");
            mines.add("隐私政策");
            mines.add("版权声明");
            mineAdapter.setNewData(mines);
            View header = LayoutInflater.from(this).inflate(R.layout.item_mine_list_header, null);
            mineAdapter.setHeaderView(header);

            onOffView = header.findViewById(R.id.onOffView);
            onOffView.setDefOff(Save.instance.getBoolean("ai_check_switch", true));
            onOffView.setCheckBoxCall(checked -> {
                Save.instance.put("ai_check_switch", !checked);
            });
            onOffView.setOnClick(() -> {
                if (channel.equals("kuaishoujiabai")) return true;
                if (UserUtils.isVip()) return true;
                PayManager.goPay(this);
                return false;
            });
            TextView title = header.findViewById(R.id.title);
            title.setText("AI一键换脸水印");
        }

        // Shown on every redraw, using the MineBanner instance obtained with this activity.
        ad_layout.setVisibility(View.VISIBLE);
        MineBanner.getInstance(this).showAdView(ad_layout);
    }

    @Override
    protected void setListener() {
        // Closes this screen.
        return_btn.setOnClickListener(v -> {
            finish();
        });
        // Registered after initData, so these replace the handlers updateUserInfo attached to the
        // current header. Any later updateUserInfo inflates a new header with its own handlers,
        // the same channel check included.
        onOffView.setCheckBoxCall(checked -> {
            Save.instance.put("ai_check_switch", !checked);
        });
        onOffView.setOnClick(() -> {
            if (channel.equals("kuaishoujiabai")) return true;
            if (UserUtils.isVip()) return true;
            PayManager.goPay(this);
            return false;
        });
        // Asks the server for VIP user info, replaces the shared user info and broadcasts the
        // update, so change() redraws the VIP section. Errors are ignored.
        tv_vip_tryout.setOnClickListener(v -> {
            Http.get().getVipUserInfo(new HttpLibResult<UserInfo>() {
                @Override
                public void success(UserInfo userInfo) {
                    AppConfig.userInfo = userInfo;
                    DataChangeManager.get().change(Constants.update_user_info, "");
                }

                @Override
                public void err(String code, String msg) {

                }

                @Override
                public void over() {

                }
            });
        });
        user_info_layout.setOnClickListener(v -> {
            // In STORE_YYB mode, taps on the user area do nothing.
            switch (AppConfig.getPhoneMode()) {
                case STORE_YYB:
                    return;
            }
            // Login opens only for users who are not signed in. Signed-in users' taps are ignored.
            if (!AppConfig.userInfo.isSign())
                startActivity(new Intent(MineActivity.this, LoginActivity.class));
        });
        vip_layout.setOnClickListener(v -> {
            PayManager.goPay(MineActivity.this);
        });
        // Dispatches on the item's label text, not its position. Renaming a label in
        // updateUserInfo without also changing the matching case here silently disables that item.
        mineAdapter.setOnItemClickListener((adapter, view, position) -> {
            final String item = (String) adapter.getData().get(position);
            switch (item) {
                case "上传素材":
                    // Opens the gallery for videos, with up to nine picks. The selection comes
                    // back to onActivityResult under CHOOSE_REQUEST.
                    PictureSelector.create(MineActivity.this)
                            .openGallery(PictureConfig.TYPE_VIDEO)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .imageSpanCount(3)// 每行显示个数 int
                            .maxSelectNum(9)// 最大图片选择数量 int
                            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 MULTIPLE or SINGLE
                            .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                            .previewImage(true)// 是否可预览图片 true or false
                            .isCamera(false)// 是否显示拍照按钮 ture or false
                            .imageFormat(".JPEG")// 拍照保存图片格式后缀
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                            .enableCrop(true)// 是否裁剪 true or false
                            .freeStyleCropEnabled(true)//自由比例
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                    break;
                case "问题反馈":
                    startActivity(new Intent(MineActivity.this, FeedBackActivity.class));
                    break;
                case "服务协议":
                    startActivity(new Intent(MineActivity.this, WebActivity.class)
                            .putExtra("title", "服务协议")
                            .putExtra("url", AppConfig.getConfig().get("fuwu_url")));
                    break;
                case "隐私政策":
                    startActivity(new Intent(MineActivity.this, WebActivity.class)
                            .putExtra("title", "隐私政策")
                            .putExtra("url", AppConfig.getConfig().get("yinsi_url")));
                    break;
                case "版权声明":
                    startActivity(new Intent(MineActivity.this, WebActivity.class)
                            .putExtra("title", "版权声明")
                            .putExtra("url", AppConfig.getConfig().get("banquan_url")));
                    break;
                // Both entries call the same logout request; only the success toast differs.
                case "注销":
                case "退出登录":
                    Http.get().logout(new HttpLibResult<CreateApp>() {
                        @Override
                        public void success(CreateApp createApp) {
                            if (item.equals("注销"))
                                ToastUtils.show(MineActivity.this, "注销成功");
                            else
                                ToastUtils.show(MineActivity.this, "退出成功");

                            // The new uid from the server is saved and put into the shared request
                            // header before getUserInfo runs, so that request is sent with the new
                            // uid.
                            String uid = createApp.getUid();
                            Save.instance.put("uid", uid);
                            HttpManager.get().updateHeader("uid",uid);

                            Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                                @Override
                                public void success(UserInfo userInfo) {
                                    // Replacing the shared info and broadcasting makes change()
                                    // rebuild the list. Because the user is no longer signed in,
                                    // the logout and cancel entries drop out.
                                    AppConfig.userInfo = userInfo;
                                    DataChangeManager.get().change(Constants.update_user_info, "");
                                }

                                @Override
                                public void err(String code, String msg) {
                                    ToastUtils.show(MineActivity.this, msg);
                                }

                                @Override
                                public void over() {

                                }
                            });
                        }

                        @Override
                        public void err(String code, String msg) {
                            ToastUtils.show(MineActivity.this, msg);
                        }

                        @Override
                        public void over() {

                        }
                    });
                    break;
            }
        });
    }

    /**
     * Binds each label string to the title view of one item_mine_list row. The click handler
     * relies on these labels.
     */
    private static class MineAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public MineAdapter() {
            super(R.layout.item_mine_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            TextView title = helper.getView(R.id.title);
            title.setText(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request opened above is handled here.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            // The upload dialog opens only for an OK result with at least one picked item. Its
            // callback then shows the success dialog.
            if (data != null && resultCode == RESULT_OK && result != null && result.size() != 0) {
                new SourceUploadDialog(this, o -> {
                    new SourceUploadSuccessDialog(MineActivity.this).show();
                }).show();
            }
        }
    }

    @Override
    public void change(Constants constants, Object obj) {
        // Only update_user_info is handled; other constants are ignored.
        switch (constants) {
            case update_user_info:
                updateUserInfo();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData.
        DataChangeManager.get().unregisterChangCallBack(this);
    }
}
