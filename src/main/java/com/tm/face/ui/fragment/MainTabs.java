/*
 * One tab page that shows a grid of materials. It takes the shared model and its own index, shows
 * that entry's material list in two columns, and opens PreviewVideoActivity for a tapped item. The
 * entry is also saved as JSON in the arguments, so a page recreated by the system through the
 * no-argument constructor can rebuild a one-entry model. BaseFragment's call order matters here:
 * initData() creates the adapter that setListener() then attaches to.
 */
package com.tm.face.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tm.face.R;
import com.tm.face.adapter.mainTab.SourceAdapter;
import com.tm.face.http.model.SoursModelAll;
import com.tm.face.ui.activity.PreviewVideoActivity;
import com.tm.face.ui.fragment.base.BaseFragment;

import java.util.Collections;

public class MainTabs extends BaseFragment {

    private SoursModelAll soursModelAll;
    /**
     * Position of this page's entry in soursModelAll's list. The no-argument constructor leaves it
     * at 0, which matches the single entry rebuilt from the arguments.
     */
    private int thisIndex;
    private SourceAdapter sourceAdapter;
    private SmartRefreshLayout refresh_layout;
    private ClassicsHeader refresh_header;
    private ClassicsFooter load_more;
    private RecyclerView source_list;
    private String pageNumber = "1";

    public MainTabs() {
    }

    public MainTabs(SoursModelAll soursModelAll, int thisIndex) {
        this.soursModelAll = soursModelAll;
        this.thisIndex = thisIndex;
        // The tab's own entry, for the system to hand back when it recreates this page.
        Bundle arguments = new Bundle();
        // Example: with thisIndex 3, list entry 3 is stored; after recreation that entry is the
        // only element and is read back at index 0.
        arguments.putString("tab", new Gson().toJson(soursModelAll.getList().get(thisIndex)));
        setArguments(arguments);
    }

    @Override
    protected void initView() {
        refresh_layout = findViewById(R.id.refresh_layout);
        refresh_header = findViewById(R.id.refresh_header);
        load_more = findViewById(R.id.load_more);
        source_list = findViewById(R.id.source_list);
    }

    @Override
    protected void initData() {
        refresh_header.setTextSizeTime(14);
        refresh_header.setTextSizeTitle(14);
        refresh_header.setDrawableSize(14);
        refresh_header.setEnableLastTime(false);
        load_more.setTextSizeTitle(14);
        load_more.setDrawableSize(14);
        if (soursModelAll == null) {
            // Recreated by the system: the page shows its entry from the arguments, at index 0.
            soursModelAll = new SoursModelAll();
            soursModelAll.setList(Collections.singletonList(new Gson().fromJson(getArguments().getString("tab"), SoursModelAll.ListBean.class)));
        }
        sourceAdapter = new SourceAdapter();
        source_list.setAdapter(sourceAdapter);
        source_list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter holds the entry's material list; a tap later reads the item back from
        // adapter.getData() by position.
        sourceAdapter.setNewData(soursModelAll.getList().get(thisIndex).getMterial_list());
    }

    @Override
    protected void setListener() {
        sourceAdapter.setOnItemClickListener((adapter, view, position) -> {
            SoursModelAll.ListBean.MterialListBean bean = (SoursModelAll.ListBean.MterialListBean) adapter.getData().get(position);
            // The tab's target name becomes the title. The numeric id is turned into a String by
            // concatenation, so the receiver must read that extra as a String.
            startActivity(new Intent(getActivity(), PreviewVideoActivity.class)
                    .putExtra("title", soursModelAll.getList().get(thisIndex).getTarget_name())
                    .putExtra("video_url", bean.getVideo_url())
                    .putExtra("theme_url", bean.getMaterial_url())
                    .putExtra("userName", bean.getNick_name())
                    .putExtra("active_id", bean.getActive_id())
                    .putExtra("id", bean.getId() + "")

            );
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_tabs;
    }

}
