/*
 * Shows a bottom-anchored dialog listing coupons, reports the tapped coupon or a cancel to
 * optional callbacks, and then closes. Callers build the arguments with toBundle; initData reads
 * the list back under the same key into the adapter that initView attaches to the list. Window
 * size follows the Configuration in initData, onResume and onConfigurationChanged.
 */
package com.cylanex.sdk.ui.recharge;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;
import com.cylanex.sdk.ui.recharge.adapter.RechargeCouponAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 优惠券列表
 */
public class RechargeCouponListDialog extends BaseDialogFragment {
    private static final String EXTRA_COUPON_LIST = "coupon_list";
    private final RechargeCouponAdapter adapter = new RechargeCouponAdapter();
    /**
     * Both callbacks are plain fields, not arguments, so an instance rebuilt by the framework has
     * none until they are set again; either may stay null.
     */
    private Runnable onCancelCallbacks;
    private OnConsumer<RechargeOrderCouponList> onSelectedCallbacks;

    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        boolean isVertical = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Width is the full screen width in portrait and half of it otherwise, in dp before
        // conversion: 800 dp in landscape gives 400 dp.
        float width = newConfig.screenWidthDp;
        if (!isVertical) {
            width *= 0.50f;
        }
        window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Bottom gravity with wrap-content height keeps the sheet against the lower edge of the
        // screen.
        window.setGravity(Gravity.BOTTOM);
    }

    public static Bundle toBundle(List<RechargeOrderCouponList> datas) {
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList because this Bundle method takes one; a null list
        // throws NullPointerException here.
        bundle.putParcelableArrayList(EXTRA_COUPON_LIST, new ArrayList<>(datas));
        return bundle;
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.BottomSheetDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_recharge_coupon_list";
    }

    @Override
    protected void initData() {
        setGravity(Gravity.BOTTOM);
        setDialogWindowSize(getResources().getConfiguration());
        // Without arguments, or without the key, couponList is null and is passed to the adapter
        // as is.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ArrayList<RechargeOrderCouponList> couponList = bundle.getParcelableArrayList(EXTRA_COUPON_LIST);
        adapter.setDataChanged(couponList);
    }

    @Override
    protected void initView(View view) {
        ListView listView = findViewById(view, "xt_lv_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected coupon is delivered before dismiss, and the dialog closes even when
                // no callback is set.
                if (onSelectedCallbacks != null) {
                    onSelectedCallbacks.accept(adapter.getItem(position));
                }
                dismiss();
            }
        });
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel runs its callback, if any, and then closes the dialog.
                if (onCancelCallbacks != null) {
                    onCancelCallbacks.run();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    public void setOnCancelCallbacks(Runnable onCancelCallbacks) {
        this.onCancelCallbacks = onCancelCallbacks;
    }

    public void setOnSelectedCallbacks(OnConsumer<RechargeOrderCouponList> onSelectedCallbacks) {
        this.onSelectedCallbacks = onSelectedCallbacks;
    }
}
