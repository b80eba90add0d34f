/*
 * Shows a drop-down list of saved login records under an anchor view and reports the record the
 * user picks. create(anchor) must run first: it inflates the list, builds the adapter and sets the
 * click and dismiss listeners. show() does nothing while no anchor is set. show loads records from
 * AccountManager for a type. Any close, whether by an item tap, an outside touch or the activity
 * pausing, stopping or being destroyed, resets isShowing and runs the dismiss callback.
 */
package com.cylanex.sdk.ui.auth;

import android.app.Activity;
import android.content.Context;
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
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.auth.adapter.LoginListAdapter;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.LoginRecord;

public class LoginRecordWindow extends ActivityLifecycleCompat {

    private OnConsumer<LoginRecord> onItemClickCallback;
    private Runnable onDismissCallback;
    private LoginListAdapter adapter;

    private final PopupWindow popupWindow;

    /**
     * Mirrors the popup's state: set in show and cleared only by the dismiss listener.
     */
    private boolean isShowing;
    private View parent;

    public LoginRecordWindow(Context context) {
        super(context);

        // An outside-touchable popup with a background set closes on a touch outside it. The
        // background is transparent, so the list keeps its own look.
        popupWindow = new PopupWindow(context);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void create(View parent) {
        this.parent = parent;

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View content = layoutInflater.inflate(ResHelper.getLayout(getActivity(), "yc_popwind_login_record"), null);

        popupWindow.setContentView(content);
        // Width is taken from the anchor at create time; show updates it to the anchor's current
        // width.
        popupWindow.setWidth(parent.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = ResHelper.findViewById(content, "list");
        listView.setAdapter(adapter = new LoginListAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs only for a position inside the adapter's data; the popup
                // closes either way.
                if (onItemClickCallback != null && adapter.getCount() > position) {
                    onItemClickCallback.accept(adapter.getItem(position));
                }
                dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowing = false;
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }
        });
    }

    public void dismiss() {
        // Acts only while the popup is shown, so the lifecycle hooks can call it repeatedly and
        // before show.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    @Override
    protected void onDestroy(Activity activity) {
        super.onDestroy(activity);
        dismiss();
    }

    @Override
    protected void onPause(Activity activity) {
        // Pause, stop and destroy of the activity all close the list, so it does not stay over a
        // screen leaving the foreground.
        super.onPause(activity);
        dismiss();
    }

    @Override
    protected void onStop(Activity activity) {
        super.onStop(activity);
        dismiss();
    }

    public void setOnDismissCallback(Runnable callback) {
        this.onDismissCallback = callback;
    }

    public void setOnItemClickCallback(OnConsumer<LoginRecord> callback) {
        this.onItemClickCallback = callback;
    }

    public void show() {
        // Passes a null type to the record lookup.
        show(null);
    }

    public void show(AuthType type) {
        if (popupWindow != null && parent != null) {
            // Places the list 10 pixels below the anchor. It then loads records and calls update,
            // so the height wraps the newly loaded rows.
            popupWindow.showAsDropDown(parent, 0, 10);
            adapter.setDataChanged(AccountManager.with().findLoginRecordByType(type));
            popupWindow.update(parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            isShowing = true;
        }
    }
}
