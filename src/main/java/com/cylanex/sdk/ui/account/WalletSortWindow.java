/*
 * Wraps a PopupWindow whose lifetime follows its Activity through the pause, stop and destroy
 * overrides. create(anchor) inflates the list and records the anchor; show(labels) then fills the
 * list, sizes the popup from the anchor and drops it below; a row tap passes the row position to
 * the callback and then closes the popup.
 */
package com.cylanex.sdk.ui.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.account.adapter.WalletSortAdapter;

import java.util.Arrays;

/**
 * 收支明细的分类下拉框，显示在分类控件下方，回调所点项的序号（0 全部，1 收入，2 支出）；
 * 页面暂停、停止或销毁时自行关闭。
 */
public class WalletSortWindow extends ActivityLifecycleCompat {

    private final PopupWindow popupWindow;
    private final WalletSortAdapter adapter = new WalletSortAdapter();
    private OnConsumer<Integer> onItemClickCallback;
    private View parent;

    public WalletSortWindow(Activity activity) {
        super(activity);
        popupWindow = new PopupWindow(activity);
        popupWindow.setOutsideTouchable(true);
        // A focusable popup with outside touches enabled closes when the user taps outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 在 show 之前调用：设定锚点与列表
     */
    public void create(View parent) {
        this.parent = parent;
        // Inflated with a null root, so the layout root's own size params are dropped; the height
        // is set to wrap just below.
        View content = LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), "yc_popwind_wallet_sort"), null);
        popupWindow.setContentView(content);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = ResHelper.findViewById(content, "list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (onItemClickCallback != null) {
                    // The position indexes the labels last passed to show.
                    onItemClickCallback.accept(position);
                }
                dismiss();
            }
        });
    }

    public void dismiss() {
        // Skips closing a popup that is not showing, so the lifecycle overrides can call this in
        // any state.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy(Activity activity) {
        super.onDestroy(activity);
        dismiss();
    }

    @Override
    protected void onPause(Activity activity) {
        super.onPause(activity);
        // Pause, stop and destroy each close the popup after the parent class has handled the
        // event.
        dismiss();
    }

    @Override
    protected void onStop(Activity activity) {
        super.onStop(activity);
        dismiss();
    }

    public void setOnItemClickCallback(OnConsumer<Integer> callback) {
        this.onItemClickCallback = callback;
    }

    /**
     * create 之前调用时不显示
     */
    public void show(String... items) {
        if (parent != null) {
            // The labels are replaced on every show.
            adapter.setDataChanged(Arrays.asList(items));
            // At least 80dp wide: an anchor 120px wide on a density-2 screen gets a 160px popup.
            popupWindow.setWidth(Math.max(parent.getWidth(), DisplayHelper.dp2px(getActivity(), 80)));
            popupWindow.showAsDropDown(parent);
        }
    }
}
