/*
 * Binds material rows from SoursModelAll.ListBean.MterialListBean into the fixed
 * item_main_tab_source layout. Glide loads the material image, showing soures_def_img until it
 * arrives, and also loads the head image; the nick name fills the text view.
 */
package com.tm.face.adapter.mainTab;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tm.face.R;
import com.tm.face.http.model.SoursModelAll;

public class SourceAdapter extends BaseQuickAdapter<SoursModelAll.ListBean.MterialListBean, BaseViewHolder> {


    public SourceAdapter() {
        // Every row uses the same layout, so no layout id is passed in.
        super(R.layout.item_main_tab_source);
    }


    @Override
    protected void convert(BaseViewHolder helper, SoursModelAll.ListBean.MterialListBean item) {
        ImageView sourceImg = helper.getView(R.id.source_img);
        ImageView icon = helper.getView(R.id.icon);
        TextView name = helper.getView(R.id.name);

        Glide.with(mContext).load(item.getMaterial_url()).placeholder(R.mipmap.soures_def_img).into(sourceImg);

        Glide.with(mContext).load(item.getHead_url()).into(icon);

        name.setText(item.getNick_name());

    }
}
