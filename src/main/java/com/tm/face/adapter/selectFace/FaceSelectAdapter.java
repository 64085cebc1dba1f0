/*
 * Binds a grid of SelectFaceModel cells in item_select_face, sizing each root layout to a square
 * one third of Super.getWidth() on a side. A model with select set shows the fixed
 * select_photo_img picture; otherwise Glide loads its imgUrl.
 */
package com.tm.face.adapter.selectFace;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tm.face.R;
import com.tm.face.utils.Super;

public class FaceSelectAdapter extends BaseQuickAdapter<SelectFaceModel, BaseViewHolder> {


    public FaceSelectAdapter() {
        super(R.layout.item_select_face);
    }


    @Override
    protected void convert(BaseViewHolder helper, SelectFaceModel item) {
        RelativeLayout layout = helper.getView(R.id.root_layout);

        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.width = Super.getWidth() / 3;
        lp.height = Super.getWidth() / 3;
        ImageView img = helper.getView(R.id.img);
        // A selected cell ignores imgUrl entirely.
        if (item.select) {
            Glide.with(mContext).load(R.mipmap.select_photo_img).into(img);
        } else {
            Glide.with(mContext).load(item.imgUrl).into(img);
        }
    }

}
