/*
 * Search entry screen. It sets the title and lets the back button close the screen. When the
 * keyboard's search action fires, it hides the keyboard, takes the trimmed text and clears the
 * field. It then opens SearchResultActivity with the keyword as the title and isNotResult set to
 * true, so the result screen shows its empty state. The text watcher callbacks do nothing.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;

public class SearchActivity extends BaseActivity {

    private TextView title;
    private ImageView return_btn;
    private EditText search_edit;

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        return_btn = findViewById(R.id.return_btn);
        search_edit = findViewById(R.id.search_edit);
    }

    @Override
    protected void initData() {
        title.setText("搜索");
    }

    @Override
    protected void setListener() {

        return_btn.setOnClickListener(view -> finish());
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // 设置“搜索”监听事件
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action is handled. Returning false in every case leaves the editor's
            // default action handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideInput(this, search_edit);
                // Input made only of spaces trims to "" and still opens the result screen. That
                // non-null empty title keeps the header visible there.
                String keyword = search_edit.getText().toString().trim();
                search_edit.setText("");
                startActivity(new Intent(SearchActivity.this, SearchResultActivity.class)
                        .putExtra("isNotResult", true)
                        .putExtra("title", keyword)
                );
            }
            return false;
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_search;
    }
}
