package com.cylanex.sdk.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * Activity基类：按名称设置布局，然后依次调用 initView 与 initData
 */
public abstract class BaseActivity extends Activity {

    protected abstract String getLayoutResName();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * The layout is set before initView so that views looked up there already exist, and initData
     * runs after the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResHelper.getLayout(this, getLayoutResName()));
        initView();
        initData();
    }

    protected <T extends View> T findViewById(String idName) {
        return findViewById(ResHelper.getId(this, idName));
    }
}
