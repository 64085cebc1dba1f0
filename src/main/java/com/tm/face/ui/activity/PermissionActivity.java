/*
 * Shows a one-time consent screen that the user can only pass by ticking a box agreeing to the
 * service terms and privacy policy, whose titles in the tip text open WebActivity. A saved
 * "isFirstShowPermission" flag makes later launches close the screen immediately, and each exit
 * through finish() reports result code 99 to the caller.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.face.R;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;

public class PermissionActivity extends BaseActivity {

    private ImageView checkbox;

    private Button submit_btn;

    private TextView tips_text;

    @Override
    protected int getLayout() {
        return R.layout.activity_permission;
    }

    @Override
    protected void initView() {
        checkbox = findViewById(R.id.checkbox);
        submit_btn = findViewById(R.id.submit_btn);
        tips_text = findViewById(R.id.tips_text);
    }

    @Override
    protected void initData() {
        // The button reads "进入" followed by the app name from resources.
        submit_btn.setText("进入" + this.getResources().getString(R.string.app_name));

        // Once the flag is saved the screen closes on every later launch; the flag is written
        // before the user agrees, so the screen is shown at most once.
        if (Save.instance.getBoolean("isFirstShowPermission", false)) {
            finish();
            return;
        }
        Save.instance.put("isFirstShowPermission", true);

        setTipsListener();

        // Draws the unchecked box, since isSelect starts false.
        checkbox.setImageResource(isSelect ? R.mipmap.checkbox_on : R.mipmap.checkbox_off);
    }

    /**
     * Whether the agreement box is ticked; the submit button is blocked until it is true.
     */
    private boolean isSelect = false;

    @Override
    protected void setListener() {
        checkbox.setOnClickListener(v -> {
            isSelect = !isSelect;
            checkbox.setImageResource(isSelect ? R.mipmap.checkbox_on : R.mipmap.checkbox_off);
        });
        submit_btn.setOnClickListener(v -> {
            if (!isSelect) {
                ToastUtils.show(this, "请先勾选同意协议和条款");
                return;
            }
            finish();
        });
    }

    @Override
    public void finish() {
        // Setting result 99 here covers both the submit button and the skip in initData, so the
        // caller gets the same code either way.
        setResult(99);
        super.finish();
    }

    /**
     * Joins four text pieces and makes the two bracketed titles clickable, each opening
     * WebActivity with a title and a URL from AppConfig.
     */
    private void setTipsListener() {
        SpannableString str1 = new SpannableString("登录即同意并已阅读本产品的");
        SpannableString str2 = new SpannableString("《服务条款》");
        SpannableString str3 = new SpannableString("和");
        SpannableString str4 = new SpannableString("《隐私政策》");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(str1);
        builder.append(str2);
        builder.append(str3);
        builder.append(str4);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is read from the config map when the link is clicked, not when the text
                // is built.
                startActivity(
                        new Intent(PermissionActivity.this, WebActivity.class)
                                .putExtra("title", "服务条款")
                                .putExtra("url", AppConfig.getConfig().get("fuwu_url"))
                );
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(
                        new Intent(PermissionActivity.this, WebActivity.class)
                                .putExtra("title", "隐私政策")
                                .putExtra("url", AppConfig.getConfig().get("yinsi_url"))
                );
            }
        };
        // Offsets follow the piece lengths: the first piece has 13 characters, so "《服务条款》" spans
        // 13 to 19, "和" takes 19, and "《隐私政策》" spans 20 to 26; changing any piece text requires
        // new offsets.
        builder.setSpan(clickableSpan1, 13, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The ARGB value makes the links about 30% opaque white.
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#4DFFFFFF"));
        builder.setSpan(colorSpan1, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(clickableSpan2, 20, 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#4DFFFFFF"));
        builder.setSpan(colorSpan2, 20, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        tips_text.setMovementMethod(LinkMovementMethod.getInstance());
        tips_text.setText(builder);
    }
}
