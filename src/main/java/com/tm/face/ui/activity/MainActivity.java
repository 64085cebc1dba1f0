/*
 * Builds the main tabbed screen from a JSON material list passed in the source extra, adding a
 * shuffled 推荐 tab at the front that holds every material from all categories. Each tab is a
 * MainTabs fragment for its index in the same model, paged by a ViewPager linked to a sliding tab
 * bar. After the tabs are built it registers the device to get a uid, loads user info into
 * AppConfig and fetches the version config. The mine button and the user-info chain share one
 * loading dialog: while user info is missing, the button reruns that chain and its success opens
 * the mine screen.
 */
package com.tm.face.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.tm.face.R;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.SoursModelAll;
import com.tm.face.http.model.UserInfo;
import com.tm.face.http.model.VersionStat;
import com.tm.face.pos.DataChanger.Constants;
import com.tm.face.pos.DataChanger.DataChangeManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.LoadingDialog;
import com.tm.face.ui.fragment.MainTabs;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    /**
     * Time of the last back press that showed the exit hint; 0 means there was none yet.
     */
    private long exitTime = 0;
    private SlidingTabLayout tab_layout;
    private ViewPager viewPager;
    /**
     * Tab titles in the same order as fragments; the adapter reads its page titles from here.
     */
    private String[] titles;
    private TextView search_tv;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        tab_layout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPage);
        search_tv = findViewById(R.id.search_tv);
    }
    private LoadingDialog loadingDialog;
    @Override
    protected void initData() {
        // The extra is parsed only when present; without it model stays null and the error branch
        // below is taken.
        String sour = getIntent().getStringExtra("source");
        SoursModelAll model = null;
        if (sour != null)
             model = new Gson().fromJson(sour, SoursModelAll.class);
        // The dialog is created before the early return because onStop and the mine button use it
        // even when the tabs fail to load.
        loadingDialog=new LoadingDialog(this);
        // With no usable list the method returns here, so no tabs are built and neither the uid
        // and user-info chain nor the config request starts.
        if (model==null || model.getList()==null || model.getList().size()==0){
            //数据错误
            ToastUtils.show(this, "数据错误, 重新启动试试");
            return;
        }
        //在第一个位置显示全部素材的tab
        List<SoursModelAll.ListBean.MterialListBean> all=new ArrayList<>();
        // The added tab gets id 0 and active_id "0".
        SoursModelAll.ListBean bean = new SoursModelAll.ListBean();
        bean.setTarget_name("推荐");
        bean.setActive_id("0");
        bean.setId(0);
        // Collects every category's materials into one list: categories holding 3 and 5 items give
        // 8 in the first tab.
        for (SoursModelAll.ListBean listBean : model.getList()) {
            all.addAll(listBean.getMterial_list());
        }
        bean.setMterial_list(all);
        // Shuffling gives the first tab a different order on each launch.
        Collections.shuffle(all);
        // Inserted at index 0, so tab i maps to model.getList().get(i) with the added tab first: 2
        // categories become 3 tabs.
        model.getList().add(0, bean);


        titles = new String[model.getList().size()];
        for (int i = 0; i < titles.length; i++) {
            // Titles and fragments are filled only when status is "1"; otherwise titles holds
            // nulls and fragments stays empty, so the pager shows no pages.
            if (model.getStatus().equals("1")) {//如果是1 显示Fragment
                titles[i] = model.getList().get(i).getTarget_name();
                fragments.add(new MainTabs(model, i));
            }
        }


        // With this behaviour only the visible fragment reaches RESUMED, while neighbouring pages
        // stop at STARTED.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(myPagerAdapter);
        tab_layout.setViewPager(viewPager, titles, this, fragments);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        // Bolds the title of tab 0, which is the added 推荐 tab.
        tab_layout.getTitleView(0).getPaint().setFakeBoldText(true);
        getUserInfo();
        getHttpConfig();
    }

    private void getUserInfo() {
        // Saved device identifiers, each defaulting to an empty string, are sent as one JSON
        // object in the param header before createApp runs.
        String imei = Save.instance.getString("imei", "");
        String oaid = Save.instance.getString("oaid", "");
        String mac = Save.instance.getString("mac", "");

        Map<String, String> map = new HashMap<>();
        map.put("mac", mac);
        map.put("imei", imei);
        map.put("oaid", oaid);
        String param = new Gson().toJson(map);
        HttpManager.get().updateHeader("param", param);
        Http.get().createApp(new HttpLibResult<CreateApp>() {
            @Override
            public void success(CreateApp createApp) {
                // The new uid is saved and set as a header, then user info is requested.
                Save.instance.put("uid", createApp.getUid());
                HttpManager.get().updateHeader("uid", createApp.getUid());
                Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
                    @Override
                    public void success(UserInfo userInfo) {
                        AppConfig.userInfo=userInfo;
                        // Broadcasts update_user_info with an empty payload, where the login
                        // screens send "loginOk".
                        DataChangeManager.get().change(Constants.update_user_info, "");
                        // The dialog shows only while the mine button waits for this retry.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            startActivity(new Intent(MainActivity.this, MineActivity.class));
                        }
                    }

                    @Override
                    public void over() {
                        // When the start_ad_upload flag is set, one upload event is sent with the
                        // juhe_kaiping config value and the flag is cleared, so it goes out once
                        // per setting.
                        if (Save.instance.getBoolean("start_ad_upload", false)){
                            Http.get().upload("启动开屏广告", "1", AppConfig.getConfig().get("juhe_kaiping"), null);
                            Save.instance.put("start_ad_upload", false);
                        }
                    }

                    @Override
                    public void err(String errcode, String msg) {
                        // Errors close the dialog, ending any mine-button wait, and show the
                        // server message.
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        ToastUtils.show(MainActivity.this, msg);
                    }
                });
            }

            @Override
            public void err(String errcode, String msg) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                ToastUtils.show(MainActivity.this, msg);
            }

            @Override
            public void over() {

            }
        });
    }

    private void getHttpConfig() {
        Http.get().getVersionStat(new HttpLibResult<VersionStat>() {
            @Override
            public void success(VersionStat config) {
                // Stores the fetched VersionStat in AppConfig.config; the error callback leaves
                // that field unchanged.
                AppConfig.config = config;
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
    protected void setListener() {
        search_tv.setOnClickListener(view -> {
            startActivity(new Intent(this, SearchActivity.class));
        });
        findViewById(R.id.mine_btn).setOnClickListener(view -> {
            // When userInfo is null the dialog stays up during the retry, which closes it and opens
            // Mine, or shows its error.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // With user info already loaded, Mine opens at once while the dialog is still up;
            // onStop then dismisses the dialog as this screen stops.
            if (AppConfig.userInfo!=null) {
                startActivity(new Intent(this, MineActivity.class));
            }else{
                getUserInfo();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses a dialog left showing when another screen opens over this one or the app moves
        // to the background.
        if (loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @SuppressLint("WrongConstant")
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(@NonNull @NotNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @NotNull
        @Override
        public Fragment getItem(int position) {
            // Pages come straight from the fragments list built in initData, so its size sets the
            // page count.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @org.jetbrains.annotations.Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
            // fragments are kept, never destroyed
        }

        @Override
        public int getItemPosition(@NonNull @NotNull Object object) {
            // POSITION_NONE tells the pager that every item has changed, so notifyDataSetChanged
            // rebuilds each page.
            return POSITION_NONE;
        }
    }


    //处理安卓返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving needs two back presses within 2000 ms. A press at 10000 with exitTime 9000
            // (gap 1000) goes to super and leaves. One at 12500 (gap 3500) only resets exitTime
            // and shows the hint. Because exitTime starts at 0, the first press always shows the
            // hint.
            if ((System.currentTimeMillis() - exitTime) > 2000) {//2000默认退出时间
                //提示用户
                exitTime = System.currentTimeMillis();
                ToastUtils.show(this, "再按一次退出APP");
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        // Other keys are reported as unhandled without calling super.
        return false;

    }


}
