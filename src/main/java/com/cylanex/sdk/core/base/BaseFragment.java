package com.cylanex.sdk.core.base;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * Fragment基类：按名称加载布局，然后依次调用 initView 与 initData
 */
public abstract class BaseFragment extends Fragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike BaseDialogFragment, initData runs inside onCreateView before the view is
        // returned, so getView() is still null in initView and initData.
        View view = inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
        initView(view);
        initData();
        return view;
    }

    protected <T extends View> T findViewById(View parent, String idName) {
        return ResHelper.findViewById(parent, idName);
    }

    protected int getDrawableId(String name) {
        return ResHelper.getDrawableId(getActivity(), name);
    }

    protected Drawable getDrawable(String name) {
        return getActivity().getDrawable(getDrawableId(name));
    }
}
