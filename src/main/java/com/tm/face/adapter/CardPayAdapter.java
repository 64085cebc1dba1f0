/*
 * Binds payment-option rows for a list of PayPage.PayInfoBean items, showing a top tip, a title, a
 * price and a three-part content line in each row. The caller picks the highlighted row through
 * setNewData(data, index), which stores the index before handing the list to the base adapter.
 * convert then compares that index with each row's layout position to choose check-mark
 * visibility, text colour and background. The layout resource and the isDef flag given to the
 * constructor add a special look for position 1 when the row layout is item_card_pay_list.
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
import com.tm.face.http.model.PayPage;

import java.util.List;

public class CardPayAdapter extends BaseQuickAdapter<PayPage.PayInfoBean, BaseViewHolder> {

    /**
     * Layout position of the highlighted row. It starts at 0, so the first row is highlighted
     * until setNewData(data, index) sets another value, and a value outside the list highlights no
     * row.
     */
    private int selectIndex;
    /**
     * Row layout resource, kept so convert can tell whether the position-1 styling applies.
     */
    private int layoutId;
    /**
     * Chooses the position-1 look in item_card_pay_list. True gives that row the normal selected
     * and unselected styles; false gives it the yellow card with brown text in both states.
     */
    private boolean isDefLayout;

    public CardPayAdapter(int layoutResId, boolean isDef) {
        super(layoutResId);
        this.layoutId = layoutResId;
        this.isDefLayout = isDef;
    }

    /**
     * Sets the highlight before the base class takes the new list, so rows bound for that list
     * already see the new index. Calling the inherited one-argument setNewData keeps the old
     * index.
     */
    public void setNewData(List<PayPage.PayInfoBean> data, int index) {
        this.selectIndex = index;
        super.setNewData(data);
    }


    @Override
    protected void convert(BaseViewHolder helper, PayPage.PayInfoBean item) {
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

        // getTip2 is called with equals, so it must not be null here; an empty tip hides the
        // label.
        if (item.getTip2().equals("")) {
            tips.setText(item.getTip2());
            tips.setVisibility(View.GONE);
        } else {
            tips.setText(item.getTip2());
            tips.setVisibility(View.VISIBLE);
        }

        vipType.setText(item.getTip1());
        money.setText(item.getPrice());

        // Each branch sets every text colour and the background on each bind, because a recycled
        // holder otherwise keeps what the previous row left.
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

            // Worked case for item_card_pay_list with isDef false and selectIndex 0: position 0
            // gets pay_card_new_2_back and #00543E text, position 1 gets pay_card_yellow_back and
            // #801B00 text with the check hidden, and position 2 gets pay_card_new_1_back and
            // #00FFBE text.
            if (layoutId == R.layout.item_card_pay_list) {
                if (helper.getLayoutPosition() == 1) {
                    // With isDef true the selected position-1 row looks like any other selected
                    // row. With false it gets the yellow card and brown text, overriding the
                    // colours set just above.
                    if (isDefLayout) {
                        rootLayout.setBackgroundResource(R.drawable.pay_card_new_2_back);
                    } else {
                        rootLayout.setBackgroundResource(R.mipmap.pay_card_yellow_back);
                        vipType.setTextColor(Color.parseColor("#801B00"));
                        vipType2.setTextColor(Color.parseColor("#801B00"));
                        moneyLeft.setTextColor(Color.parseColor("#801B00"));
                        money.setTextColor(Color.parseColor("#801B00"));
                        moneyRight.setTextColor(Color.parseColor("#801B00"));
                        lastMoney1.setTextColor(Color.parseColor("#801B00"));
                        lastMoney2.setTextColor(Color.parseColor("#801B00"));
                        lastMoney3.setTextColor(Color.parseColor("#801B00"));
                    }
                } else {
                    rootLayout.setBackgroundResource(R.drawable.pay_card_new_2_back);
                }
            } else {
                rootLayout.setBackgroundResource(R.drawable.pay_card_new_2_back);
            }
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
            if (layoutId == R.layout.item_card_pay_list) {
                if (helper.getLayoutPosition() == 1) {
                    // The colours set here repeat the unselected defaults, so with isDef true
                    // position 1 matches every other unselected row.
                    if (isDefLayout) {
                        rootLayout.setBackgroundResource(R.drawable.pay_card_new_1_back);
                        vipType.setTextColor(Color.parseColor("#00FFBE"));
                        vipType2.setTextColor(Color.parseColor("#00FFBE"));
                        moneyLeft.setTextColor(Color.parseColor("#00FFBE"));
                        money.setTextColor(Color.parseColor("#00FFBE"));
                        moneyRight.setTextColor(Color.parseColor("#00FFBE"));
                        lastMoney1.setTextColor(Color.parseColor("#00FFBE"));
                        lastMoney2.setTextColor(Color.parseColor("#00FFBE"));
                        lastMoney3.setTextColor(Color.parseColor("#00FFBE"));
                    } else {
                        // With isDef false position 1 shows the same yellow card and brown text
                        // whether selected or not, so only the check mark tells the two states
                        // apart.
                        rootLayout.setBackgroundResource(R.mipmap.pay_card_yellow_back);
                        vipType.setTextColor(Color.parseColor("#801B00"));
                        vipType2.setTextColor(Color.parseColor("#801B00"));
                        moneyLeft.setTextColor(Color.parseColor("#801B00"));
                        money.setTextColor(Color.parseColor("#801B00"));
                        moneyRight.setTextColor(Color.parseColor("#801B00"));
                        lastMoney1.setTextColor(Color.parseColor("#801B00"));
                        lastMoney2.setTextColor(Color.parseColor("#801B00"));
                        lastMoney3.setTextColor(Color.parseColor("#801B00"));
                    }
                } else {
                    rootLayout.setBackgroundResource(R.drawable.pay_card_new_1_back);
                }
            } else {
                rootLayout.setBackgroundResource(R.drawable.pay_card_new_1_back);
            }
        }

        // Content is split on its first and last "ss": for "Ass99ssB" the three views show "A",
        // "99" and "B", and the middle part is struck through. With only one "ss" the middle is
        // empty, e.g. "AssB" gives "A", "" and "B".
        if (item.getContent().contains("ss")) {
            lastMoney1.setText(item.getContent().substring(0, item.getContent().indexOf("ss")));
            lastMoney2.setText(item.getContent().substring(item.getContent().indexOf("ss") + 2, Math.max(item.getContent().indexOf("ss") + 2, item.getContent().lastIndexOf("ss"))));
            lastMoney3.setText(item.getContent().substring(item.getContent().lastIndexOf("ss") + 2));
            lastMoney2.getPaint().setAntiAlias(true);
            lastMoney2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            lastMoney1.setText("");
            lastMoney2.setText(item.getContent());
            lastMoney3.setText("");

        }
    }
}
