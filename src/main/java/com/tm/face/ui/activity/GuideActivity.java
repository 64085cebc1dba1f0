/*
 * Shows a three-page swipe guide on first launch and sends later launches straight to
 * MainActivity. The "isFirst" flag is read once in initData and then set true on both paths, so
 * the guide appears only the first time. Leaving the guide, either by the button on the last page
 * or on a repeat launch, forwards the incoming "source" extra to MainActivity and finishes this
 * screen.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.utils.Save;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class GuideActivity extends BaseActivity {

    private ViewPager viewpager;
    private TextView btn;
    private List<View> list = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        viewpager = findViewById(R.id.viewpager);
        btn = findViewById(R.id.btn);
    }

    @Override
    protected void initData() {
        // The default of false means a fresh install shows the guide.
        if (!Save.instance.getBoolean("isFirst", false)) {
            list = new ArrayList<View>();
            View view1, view2, view3;
            LayoutInflater mInflater = LayoutInflater.from(this);
            view1 = mInflater.inflate(R.layout.guide_1, null);
            view2 = mInflater.inflate(R.layout.guide_2, null);
            view3 = mInflater.inflate(R.layout.guide_3, null);
            ((GifImageView)view1.findViewById(R.id.guide1)).setImageResource(R.drawable.start_gif_1);
            ((GifImageView)view1.findViewById(R.id.guide1)).setScaleType(ImageView.ScaleType.CENTER_CROP);

            ((GifImageView)view2.findViewById(R.id.guide2)).setImageResource(R.drawable.start_gif_2);
            ((GifImageView)view2.findViewById(R.id.guide2)).setScaleType(ImageView.ScaleType.CENTER_CROP);

            ((GifImageView)view3.findViewById(R.id.guide3)).setImageResource(R.drawable.start_gif_3);
            ((GifImageView)view3.findViewById(R.id.guide3)).setScaleType(ImageView.ScaleType.CENTER_CROP);

            list.add(view1);
            list.add(view2);
            list.add(view3);
            // The adapter keeps these three inflated views and reuses the same instances whenever
            // a page is shown.
            viewpager.setAdapter(new ViewPagerAdatper(list));

        } else {
            String source=getIntent().getStringExtra("source");
            startActivity(new Intent(this, MainActivity.class).putExtra("source",source));
            finish();
        }
        // This runs on both branches, so the guide is skipped next time even if it was closed
        // before its last page.
        Save.instance.put("isFirst", true);
    }

    @Override
    protected void setListener() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the last of the three pages. Earlier pages advance by one, and the
                // last page opens MainActivity. This bound must change if pages are added.
                if (viewpager.getCurrentItem() < 2) {
                    viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                } else {
                    String source=getIntent().getStringExtra("source");
                    startActivity(new Intent(GuideActivity.this, MainActivity.class).putExtra("source",source));
                    finish();
                }
            }
        });
    }


    public class ViewPagerAdatper extends PagerAdapter {
        private List<View> mViewList;

        public ViewPagerAdatper(List<View> mViewList) {
            this.mViewList = mViewList;
        }


        @Override
        public int getCount() { // 获得的当前页视图数组大小
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) { // 这里就是去作比较
            // instantiateItem returns the page's View itself, so an identity check matches each
            // key to its view.
            return view == obj;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) { // position 当前将要显示的数据
            // Each position owns one fixed View, which is added here and removed in destroyItem. A
            // view must be detached before it can be added to the container again.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        //PagerAdapter只缓存三张要显示的图片，如果滑动的图片超出了缓存的范围，就会调用这个方法，将图片销毁
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }


    }
}
