/*
 * Shows a list of stored device identifiers and lets the user copy one or all of them to the
 * clipboard. initData reads five values from Save, adds two extra rows when isRoot is set and
 * hands the list to the adapter. setListener wires the per-row copy button and the copy-all
 * button; each copies, shows a toast and dismisses. The same listData list backs both the adapter
 * and the copy-all text.
 */
package com.tm.face.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tm.face.R;
import com.tm.face.utils.Save;
import com.tm.face.utils.ToastUtils;

import java.util.ArrayList;

public class DeviceDialog extends BaseDialog {

    private RecyclerView list;
    private Adapter adapter;

    /**
     * Set only through the constructor; when true, the list gets two extra rows whose value is
     * "-".
     */
    private boolean isRoot = false;
    private ArrayList<Model> listData;

    public DeviceDialog(Context context, boolean isRoot) {
        super(context, R.style.dialogBlackBack, R.style.dialogAnimation__min__max);
        this.isRoot = isRoot;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
    }

    @Override
    protected void initData() {
        adapter = new Adapter(R.layout.item_dialog_device);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        listData = new ArrayList<>();
        // Each row's title is also its storage key, and every read passes the string "null" as its
        // second argument.
        listData.add(new Model("uid", Save.instance.getString("uid", "null")));
        listData.add(new Model("oaid", Save.instance.getString("oaid", "null")));
        listData.add(new Model("imei", Save.instance.getString("imei", "null")));
        listData.add(new Model("mac", Save.instance.getString("mac", "null")));
        listData.add(new Model("androidId", Save.instance.getString("androidId", "null")));
        if (isRoot) {
            listData.add(new Model("重载", "-"));
            listData.add(new Model("切换环境", "-"));
        }
        adapter.setNewData(listData);
    }

    @Override
    protected void setListener() {
        // Fires for a row's copy view, which convert registers as a child click target. Whatever
        // the row, its value is copied unchanged, including "-" for the extra rows.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            Model item = ((Adapter) adapter).getData().get(position);
            switch (item.title) {
                case "重载":
                    break;
            }
            copy(item.value);
            ToastUtils.show(getContext(), "已复制！");
            dismiss();
        });
        findViewById(R.id.copy_all).setOnClickListener(v -> {
            StringBuilder user_str = new StringBuilder();
            for (Model model : listData) {
                // Each row becomes a title=value line, and an empty value is written as null; for
                // example, an empty mac gives "mac=null" followed by a newline.
                user_str.append(model.title).append("=").append(model.value.equals("")?"null":model.value).append("\n");
            }
            copy(user_str.toString());
            ToastUtils.show(getContext(), "已复制全部！");
            dismiss();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_device;
    }


    private static class Adapter extends BaseQuickAdapter<Model, BaseViewHolder> {

        public Adapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, Model item) {
            TextView title = helper.getView(R.id.title);
            TextView value = helper.getView(R.id.value);
            helper.addOnClickListener(R.id.copy);
            title.setText(item.title);
            // Empty values show the text null on the error background, so missing identifiers
            // stand out from filled ones.
            value.setText(item.value.equals("")?"null":item.value);
            if (item.value.equals("")) {
                value.setBackgroundResource(R.drawable.item_dialog_device_right_err);
            } else {
                value.setBackgroundResource(R.drawable.item_dialog_device_right);
            }
        }
    }

    private static class Model {
        public String title="";
        public String value="";

        public Model(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    /**
     * Any exception while reaching the clipboard is ignored, so callers show their success toast
     * either way.
     */
    public void copy(String copyStr) {
        try {
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText(null, copyStr);
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
        }catch (Exception e){
        }
    }
}
