/*
 * Binds price-option rows for a list of H5PayModel.PriceListBean items: a top label, a type name,
 * a price and a bottom label split into three views. setNewData(data, index) stores the
 * highlighted layout position before passing the list to the base adapter. convert compares that
 * position with each row's position to pick the check mark, a dark #00543E or light #00FFBE text
 * colour, and the matching card background. Unlike CardPayAdapter, no row gets a position-specific
 * look.
 */
package com.tm.face.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tm.face.R;
import com.tm.face.http.model.H5PayModel;

import java.util.List;

public class CardPayAdapter2 extends BaseQuickAdapter<H5PayModel.PriceListBean, BaseViewHolder> {

    /**
     * Layout position of the highlighted row. It is 0 until setNewData(data, index) changes it, so
     * the first row starts highlighted.
     */
    private int selectIndex;
    private int layoutId;
    private boolean isDefLayout;

    public CardPayAdapter2(int layoutResId, boolean isDef) {
        super(layoutResId);
        this.layoutId = layoutResId;
        this.isDefLayout = isDef;
    }

    /**
     * Stores the index first so the rebinding done by the base class uses it. The inherited
     * one-argument setNewData leaves the index unchanged.
     */
    public void setNewData(List<H5PayModel.PriceListBean> data, int index) {
        this.selectIndex = index;
        super.setNewData(data);
    }


    @Override
    protected void convert(BaseViewHolder helper, H5PayModel.PriceListBean item) {
        RelativeLayout rootLayout = helper.getView(R.id.root_layout);

        TextView tips = helper.getView(R.id.tips);

        ImageView selectVip = helper.getView(R.id.select_vip);

        TextView vipType = helper.getView(R.id.vip_type);
        TextView vipType2 = helper.getView(R.id.vip_type2);
        TextView moneyLeft = helper.getView(R.id.money_left);
        TextView money = helper.getView(R.id.money);
        TextView moneyRight = helper.getView(R.id.money_right);
        TextView lastMoney1 = helper.getView(R.id.last_money_1);
        TextView lastMoney2 = helper.getView(R.id.last_money_2);
        TextView lastMoney3 = helper.getView(R.id.last_money_3);

        // getTop_label must not be null, since equals is called on it; an empty label hides the
        // tips view.
        if (item.getTop_label().equals("")) {
            tips.setText(item.getTop_label());
            tips.setVisibility(View.GONE);
        } else {
            tips.setText(item.getTop_label());
            tips.setVisibility(View.VISIBLE);
        }

        vipType.setText(item.getType_name());
        money.setText(item.getPrice());

        // Both branches set all eight text colours and the background on every bind, so a recycled
        // holder never keeps the previous row's state.
        if (selectIndex == helper.getLayoutPosition()) {
            //选中
            selectVip.setVisibility(View.VISIBLE);
            vipType.setTextColor(Color.parseColor("#00543E"));
            vipType2.setTextColor(Color.parseColor("#00543E"));
            moneyLeft.setTextColor(Color.parseColor("#00543E"));
            money.setTextColor(Color.parseColor("#00543E"));
            moneyRight.setTextColor(Color.parseColor("#00543E"));
            lastMoney1.setTextColor(Color.parseColor("#00543E"));
            lastMoney2.setTextColor(Color.parseColor("#00543E"));
            lastMoney3.setTextColor(Color.parseColor("#00543E"));
            rootLayout.setBackgroundResource(R.drawable.pay_card_new_2_back);
        } else {
            //未选中
            selectVip.setVisibility(View.GONE);
            vipType.setTextColor(Color.parseColor("#00FFBE"));
            vipType2.setTextColor(Color.parseColor("#00FFBE"));
            moneyLeft.setTextColor(Color.parseColor("#00FFBE"));
            money.setTextColor(Color.parseColor("#00FFBE"));
            moneyRight.setTextColor(Color.parseColor("#00FFBE"));
            lastMoney1.setTextColor(Color.parseColor("#00FFBE"));
            lastMoney2.setTextColor(Color.parseColor("#00FFBE"));
            lastMoney3.setTextColor(Color.parseColor("#00FFBE"));
            rootLayout.setBackgroundResource(R.drawable.pay_card_new_1_back);
        }

        // The bottom label is cut on its first and last "ss". "Ass99ssB" fills the views with "A",
        // "99" (struck through) and "B". A single "ss", as in "AssB", leaves the middle empty,
        // because Math.max keeps the end index from falling before the start.
        if (item.getBottom_label().contains("ss")) {
            lastMoney1.setText(item.getBottom_label().substring(0, item.getBottom_label().indexOf("ss")));
            lastMoney2.setText(item.getBottom_label().substring(item.getBottom_label().indexOf("ss") + 2, Math.max(item.getBottom_label().indexOf("ss") + 2, item.getBottom_label().lastIndexOf("ss"))));
            lastMoney3.setText(item.getBottom_label().substring(item.getBottom_label().lastIndexOf("ss") + 2));
            lastMoney2.getPaint().setAntiAlias(true);
            lastMoney2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            lastMoney1.setText("");
            lastMoney2.setText(item.getBottom_label());
            lastMoney3.setText("");
        }
    }
}
