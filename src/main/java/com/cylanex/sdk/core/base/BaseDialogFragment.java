package com.cylanex.sdk.core.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * DialogFragment基类：以 dialogStyle() 命名的主题创建弹窗，按名称加载布局并调用 initView，视图建好后调用 initData
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected void initData() {
    }

    /**
     * 弹窗主题的名称
     */
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved by name through ResHelper each time the fragment is created;
        // STYLE_NO_TITLE drops the dialog title bar.
        setStyle(STYLE_NO_TITLE, ResHelper.getIdentifier(getActivity(), dialogStyle(), "style"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
        initView(view);
        return view;
    }

    /**
     * initData 在视图交给弹窗之后调用，此时 getView() 已可用（例如 SecondaryAccountListDialog 以它延时弹出提示）
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public BaseDialogFragment showDialog(FragmentManager fm) {
        return showDialog(fm, null, null);
    }

    public BaseDialogFragment showDialog(FragmentManager fm, String tag) {
        return showDialog(fm, tag, null);
    }

    /**
     * 把 args 放入参数后以 tag 显示，返回显示的弹窗
     */
    public BaseDialogFragment showDialog(FragmentManager fm, String tag, Bundle args) {
        // Arguments are merged into any existing bundle rather than replacing it, so earlier keys
        // survive unless args holds the same key.
        if (args != null) {
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            getArguments().putAll(args);
        }
        // The returned fragment is this same instance, so calls can be chained after showing.
        show(fm, tag);
        return this;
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

    protected int getAnim(String name) {
        return ResHelper.getIdentifier(getActivity(), name, "anim");
    }

    /**
     * This overload takes a resource name and hands the looked-up id to the int overload of
     * Fragment.getString.
     */
    protected String getString(String name) {
        return getString(ResHelper.getIdentifier(getActivity(), name, "string"));
    }

    protected void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    protected void setDialogWidth(int width) {
        setDialogWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void setDialogWidthAndHeight(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    /**
     * The dialog and its window are null before the dialog is created, so the gravity and size
     * setters then do nothing.
     */
    private Window getWindow() {
        return getDialog() == null ? null : getDialog().getWindow();
    }
}
