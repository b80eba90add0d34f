/*
 * Collects order fields typed into a centered form and hands them to an optional pay callback as
 * an OrderBody. show creates the dialog and shows it through the activity's fragment manager;
 * initView binds the seven edit texts that createGameOrder reads later. The close button only
 * dismisses, while confirm dismisses and then builds the order.
 */
package com.cylanex.sdk.ui.recharge;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.open.data.OrderBody;

/**
 * describe: 填写订单信息
 */
public class RechargeOrderEditDialog extends BaseDialogFragment {
    /**
     * Optional; when null, confirm still closes the dialog, but the built order goes nowhere.
     */
    private Callback.Callable<OrderBody> onPayCallback;
    private EditText goodsNameEdit;
    private EditText goodsDescriptionEdit;
    private EditText goodsPriceEdit;
    private EditText serviceIdEdit;
    private EditText serviceNameEdit;
    private EditText roleIdEdit;
    private EditText roleNameEdit;

    /**
     * Reads every field as entered, with no check for empty input; only the price goes through
     * BigDecimalHelper.format.
     */
    private void createGameOrder() {
        OrderBody orderBody = new OrderBody();
        Number productPrice = BigDecimalHelper.format(TextHelper.getEditText(goodsPriceEdit));
        orderBody.setProductName(TextHelper.getEditText(goodsNameEdit));
        orderBody.setProductDesc(TextHelper.getEditText(goodsDescriptionEdit));
        orderBody.setProductPrice(productPrice);
        // The client order number is the current time in milliseconds, so two orders built in the
        // same millisecond get the same number.
        orderBody.setCpNumber(String.valueOf(System.currentTimeMillis()));
        orderBody.setGameServerId(TextHelper.getEditText(serviceIdEdit));
        orderBody.setGameServerName(TextHelper.getEditText(serviceNameEdit));
        orderBody.setRoleId(TextHelper.getEditText(roleIdEdit));
        orderBody.setRoleName(TextHelper.getEditText(roleNameEdit));
        if (onPayCallback != null) {
            onPayCallback.call(orderBody);
        }
    }

    /**
     * Width is 70% of the screen width in portrait and 40% otherwise, so 720 px in landscape gives
     * 288 px; nothing happens until the dialog and its window exist.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        int screenWidth = DisplayHelper.getScreenWidth();
        boolean isVertical = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        window.setLayout((int) (screenWidth * (isVertical ? 0.7f : 0.4f)), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Returns null for a null activity, otherwise the instance from showDialog, so the caller can
     * set the pay callback on it.
     */
    public static RechargeOrderEditDialog show(Activity activity) {
        if (activity == null) {
            return null;
        }
        return (RechargeOrderEditDialog) new RechargeOrderEditDialog().showDialog(activity.getFragmentManager());
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_recharge_order_edit";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "game_order_edit_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        goodsNameEdit = findViewById(view, "game_order_edit_goods_name");
        goodsDescriptionEdit = findViewById(view, "game_order_edit_goods_description");
        goodsPriceEdit = findViewById(view, "game_order_edit_goods_price");
        serviceIdEdit = findViewById(view, "game_order_edit_service_id");
        serviceNameEdit = findViewById(view, "game_order_edit_service_name");
        roleIdEdit = findViewById(view, "game_order_edit_role_id");
        roleNameEdit = findViewById(view, "game_order_edit_role_name");
        TextView confirm = findViewById(view, "game_order_edit_confirm");
        // Puts the confirm button in its selected state, which state-based drawables or colors in
        // the layout can react to.
        confirm.setSelected(true);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first still works because the edit texts stay referenced in fields
                // and keep their text for createGameOrder; dismissAllowingStateLoss also avoids an
                // exception if the state was already saved.
                dismissAllowingStateLoss();
                createGameOrder();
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

    /**
     * Read only when confirm is tapped, so it can be set at any time after show returns and before
     * that tap.
     */
    public void setOnPayCallback(Callback.Callable<OrderBody> onPayCallback) {
        this.onPayCallback = onPayCallback;
    }
}
