/*
 * Shows the source-upload layout and does nothing else: the view, data and listener hooks are all
 * empty.
 */
package com.tm.face.ui.activity;

import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;

public class SourceUploadActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_source_upload;
    }
}
