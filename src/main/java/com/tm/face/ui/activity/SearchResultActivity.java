/*
 * Shows either a "no result" panel or a two-column grid, chosen by the isNotResult extra, which
 * defaults to true. The header shows the "title" extra and is hidden when that extra is absent.
 * The "more" link opens another instance of this same screen with isNotResult false and a fixed
 * title, stacked on top of this one. A grid item click opens PreviewVideoActivity.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tm.face.R;
import com.tm.face.adapter.mainTab.SourceAdapter;
import com.tm.face.ui.activity.base.BaseActivity;

public class SearchResultActivity extends BaseActivity {


    private LinearLayout search_not_result;
    private TextView jump_more_video;
    private RecyclerView source_list;
    private SourceAdapter sourceAdapter;


    @Override
    protected void initView() {

        source_list = findViewById(R.id.source_list);
        jump_more_video = findViewById(R.id.jump_more_video);
        search_not_result = findViewById(R.id.search_not_result);
    }

    @Override
    protected void initData() {
        // Defaults to true, so a launch without this extra shows the empty panel rather than the
        // list.
        boolean isNotResult = getIntent().getBooleanExtra("isNotResult", true);
        String title = getIntent().getStringExtra("title");
        if (isNotResult) {
            search_not_result.setVisibility(View.VISIBLE);
            source_list.setVisibility(View.GONE);
        } else {
            search_not_result.setVisibility(View.GONE);
            source_list.setVisibility(View.VISIBLE);
        }
        TextView view = findViewById(R.id.title);
        // Only a missing title hides the header; an empty string still shows an empty header.
        if (title == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(title);
        }

        // No items are added to the adapter in this file, so the grid starts empty. setListener
        // uses this adapter, so initData must run before setListener.
        sourceAdapter = new SourceAdapter();
        source_list.setAdapter(sourceAdapter);
        source_list.setLayoutManager(new GridLayoutManager(SearchResultActivity.this, 2));
    }

    @Override
    protected void setListener() {
        // Opens a new instance instead of switching this one to list mode, so back returns to the
        // empty-result screen.
        jump_more_video.setOnClickListener(view -> {
            startActivity(new Intent(SearchResultActivity.this, SearchResultActivity.class)
                    .putExtra("isNotResult", false)
                    .putExtra("title", "热门推荐")
            );
        });
        sourceAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The preview is launched without any extras.
            startActivity(new Intent(SearchResultActivity.this, PreviewVideoActivity.class));
        });
        findViewById(R.id.return_btn).setOnClickListener(view -> finish());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_search_result;
    }
}
