/*
 * Dialog that lets the user pick one secondary account from a wheel. with() copies the list into
 * the argument bundle and shows the dialog with its class name as the tag. initView styles the
 * wheel and wires the buttons, and initData loads the accounts and selects the first one. Confirm
 * passes the chosen account to the callback set through setOnCompletedCallbacks and closes the
 * dialog; cancel closes it without calling back.
 */
package com.cylanex.sdk.ui.welfare;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.widget.wheelview.OptionWheelView;
import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

public class SecondaryAccountSelectorDialog extends BaseDialogFragment {

    private final static String EXTRA_ACCOUNT_LIST = "account_list";

    private OptionWheelView wheelView;
    /**
     * Read only when confirm is clicked, so it can be set after with() has already shown the
     * dialog.
     */
    private OnConsumer<SecondaryAccount> onCompletedCallbacks;

    public static SecondaryAccountSelectorDialog with(FragmentManager fm, List<SecondaryAccount> list) {
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList because putParcelableArrayList accepts only that
        // type.
        bundle.putParcelableArrayList(EXTRA_ACCOUNT_LIST, new ArrayList<>(list));
        String fragmentTag = SecondaryAccountSelectorDialog.class.getSimpleName();
        return (SecondaryAccountSelectorDialog) new SecondaryAccountSelectorDialog().showDialog(fm, fragmentTag, bundle);
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_secondary_account_selector";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());

        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;

        ArrayList<SecondaryAccount> accounts = bundle.getParcelableArrayList(EXTRA_ACCOUNT_LIST);
        wheelView.setAdapter(accounts);
        // The wheel always opens on the first account.
        wheelView.getFirstWheelView().setCurrentItem(0);

    }

    @Override
    protected void initView(View rootView) {
        wheelView = findViewById(rootView, "account_wheel_view");
        int textColorHint = Color.parseColor("#8a8a8a");
        int textColorCenter = Color.parseColor("#F9F9F9");
        int dividerColor = Color.parseColor("#8a8a8a");

        wheelView.setTextSize(16)
                .setLineSpacingMultiplier(2.0f)
                .setTextColor(textColorCenter)
                .setTextColorHint(textColorHint)
                .setDividerColor(dividerColor);

        findViewById(rootView, "selector_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecondaryAccountSelectorDialog.this.dismiss();
            }
        });
        findViewById(rootView, "selector_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionWheelView.Result result = wheelView.getSelectedResultIndex();
                ArrayWheelAdapter<SecondaryAccount> adapter = wheelView.firstAdapter();
                // The index is checked against the item count, so an empty list or an out-of-range
                // index does nothing; in that case the dialog also stays open.
                if (adapter != null && adapter.getItemsCount() > result.index1) {
                    SecondaryAccount selectedAccount = adapter.getItem(result.index1);
                    if (onCompletedCallbacks != null) {
                        onCompletedCallbacks.accept(selectedAccount);
                    }
                    SecondaryAccountSelectorDialog.this.dismiss();
                }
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
        // setDialogWindowSize does nothing while there is no dialog window, so it is applied again
        // here and on every configuration change, because the width depends on orientation.
        setDialogWindowSize(getResources().getConfiguration());
    }

    public void setOnCompletedCallbacks(OnConsumer<SecondaryAccount> onCompletedCallbacks) {
        this.onCompletedCallbacks = onCompletedCallbacks;
    }

    /**
     * Width is a share of the screen width in dp, converted to pixels: 70% in portrait and 45%
     * otherwise. For example, 360dp in portrait gives 252dp and 800dp in landscape gives 360dp.
     * Height wraps the content, and the window is centred on a transparent background.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
                float screenWidth = newConfig.screenWidthDp * (isPortrait ? 0.7f : 0.45f);
                window.setLayout(DisplayHelper.dp2px(getActivity(), (int) screenWidth), WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }
}
