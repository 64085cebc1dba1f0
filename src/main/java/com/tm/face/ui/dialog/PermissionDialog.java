/*
 * Consent dialog that back presses and outside taps cannot close. It only reports "submit" or
 * "exit" through the callback and leaves closing it to the caller. setTipsListener builds the
 * notice from fixed text pieces plus the app name and colors the terms and privacy titles. Tapping
 * either title opens WebActivity with a title and a URL read from AppConfig. Span offsets come
 * from the piece lengths, so the text pieces and those offsets must change together.
 */
package com.tm.face.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tm.face.R;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.WebActivity;

public class PermissionDialog extends BaseDialog {

    private Call call;

    private TextView text_1;

    public PermissionDialog(Context context, Call call) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__up__center, true);
        this.call = call;
    }

    @Override
    protected void initView() {
        this.setCancelable(false);
        setCanceledOnTouchOutside(false);
        text_1 = findViewById(R.id.text_1);
        // Runs from initView because it needs text_1, which is found just above.
        setTipsListener();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.submit).setOnClickListener(v -> call.call("submit"));
        findViewById(R.id.exit).setOnClickListener(v -> call.call("exit"));
    }

    @Override
    protected void initData() {

    }

    private void setTipsListener(){
        SpannableString tipsStart = new SpannableString("为了给您提供更优质的视频编辑服务，");
        SpannableString appName = new SpannableString(getContext().getResources().getString(R.string.app_name));
        SpannableString tipsMiddle = new SpannableString("将使用您的手机信息。请在使用前查看并同意");

        SpannableString termsText = new SpannableString("《使用条款》");
        SpannableString andText = new SpannableString("和");
        SpannableString privacyText = new SpannableString("《隐私政策》");

        SpannableString tipsEnd = new SpannableString("若不同意将无法使用" + getContext().getResources().getString(R.string.app_name) + "及相关服务。");

        // The order of these appends fixes the offsets used below: start text, app name, middle
        // text, terms, the joining word, privacy, end text.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(tipsStart);
        stringBuilder.append(appName);
        stringBuilder.append(tipsMiddle);
        stringBuilder.append(termsText);
        stringBuilder.append(andText);
        stringBuilder.append(privacyText);
        stringBuilder.append(tipsEnd);

        // Opens WebActivity from the dialog's context, passing a fixed title and the configured
        // terms URL as extras.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The URL comes from the config map key "fuwu_url".
                getContext().startActivity(new Intent(getContext(), WebActivity.class).putExtra("title", "用户协议").putExtra("url", AppConfig.getConfig().get("fuwu_url")));
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                getContext().startActivity(new Intent(getContext(), WebActivity.class).putExtra("title", "隐私政策").putExtra("url", AppConfig.getConfig().get("yinsi_url")));
            }
        };

        // 37 为应用名前后两段固定提示文字的总长度
        stringBuilder.setSpan(clickableSpan1, 37 + getContext().getResources().getString(R.string.app_name).length(), tipsStart.length() + appName.length() + tipsMiddle.length() + termsText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Both terms spans run from 37 plus the app name length to the end of the terms text. With
        // a four-character app name that is 41 to 47, which covers the six characters of the
        // bracketed title.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00FFBE")), 37 + getContext().getResources().getString(R.string.app_name).length(), tipsStart.length() + appName.length() + tipsMiddle.length() + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The privacy spans start one character past the end of the terms text, skipping the
        // one-character joining word; with the same four-character name they cover 48 to 54.
        stringBuilder.setSpan(clickableSpan2, 37 + getContext().getResources().getString(R.string.app_name).length() + termsText.length() + andText.length(), tipsStart.length() + appName.length() + tipsMiddle.length() + termsText.length() + andText.length() + privacyText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The color spans are EXCLUSIVE_EXCLUSIVE, so only the clickable spans would stretch over
        // text inserted right after them.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00FFBE")), 37 + getContext().getResources().getString(R.string.app_name).length() + termsText.length() + andText.length(), tipsStart.length() + appName.length() + tipsMiddle.length() + termsText.length() + andText.length() + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the titles would only
        // be colored.
        text_1.setMovementMethod(LinkMovementMethod.getInstance());
        text_1.setText(stringBuilder);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_permission;
    }
}
