/*
 * Shows the signed-in account's recharge orders as a paged, pull-to-refresh list, and opens a
 * chosen order's detail in place of the list. initView wires the views, and initData makes the
 * first request. The refresh listener callbacks set viewRefreshState before calling getOrderList.
 * getOrderList posts the token, user id and page, then applies the parsed response to the adapter,
 * the refresh layout and the empty placeholder. Tapping a row hides container and shows a
 * RechargeOrderDetailFragment in orderSecondary; that fragment's callbacks swap the views back and
 * can trigger a reload.
 */
package com.cylanex.sdk.ui.order;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrderList;
import com.cylanex.sdk.ui.order.adapter.RechargeOrderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeOrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener {
    /**
     * Supplies the page number sent with each request, picked by passing it the current
     * viewRefreshState.
     */
    private final PagingHelper paging = PagingHelper.create();
    /**
     * Holds the rows on screen; getOrderList either replaces or extends its contents depending on
     * the state.
     */
    private final RechargeOrderAdapter adapter = new RechargeOrderAdapter();
    private RefreshViewLayout refreshLayoutView;
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Records which kind of load is in progress. The response callbacks read this field when they
     * run, not when the request was sent. So if a gesture changes it before a response arrives,
     * that response is applied under the new state.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Hosts the detail fragment; it is visible only while a detail is open, and container is
     * hidden for that time.
     */
    private FrameLayout orderSecondary;
    private LinearLayout container;

    private LinearLayout stateContainer;
    /**
     * Runs when the toolbar navigation is pressed; if it was never set, pressing it does nothing.
     */
    private Runnable onBackCallback;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_recharge_order_list";
    }

    @Override
    protected void initView(View rootView) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        container = findViewById(rootView, "recharge_order_container");
        orderSecondary = findViewById(rootView, "recharge_order_secondary");
        MaterialToolBar toolBar = findViewById(rootView, "recharge_order_toolbar");
        toolBar.setTitle("我的订单");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });
        RelativeLayout hintView = findViewById(rootView, "recharge_order_hint");
        // Tapping the hint hides it for the rest of this view's life; nothing here shows it again.
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintView.setVisibility(View.GONE);
            }
        });
        refreshLayoutView = findViewById(rootView, "recharge_order_refresh_layout");
        refreshLayoutView.setOnRefreshLoadMoreListener(this);
        ListView orderListView = findViewById(rootView, "recharge_order_list");
        orderListView.setAdapter(adapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the adapter's list by position, so the detail opens with the order
                // of the tapped row.
                showOrderDetail(adapter.getItem(position));
            }
        });
        // Placeholder for an empty first load; its icon and text are set once here, and
        // getOrderList only toggles its visibility.
        stateContainer = findViewById(rootView, "state_view_container");
        ImageView hintIcon = findViewById(rootView, "state_view_icon");
        TextView hintText = findViewById(rootView, "state_view_text");
        hintIcon.setImageResource(getDrawableId("yc_icon_status_no_data"));
        hintText.setText("暂无订单");
    }

    @Override
    protected void initData() {
        // This first request runs with viewRefreshState still Default, the only state that shows
        // the loading dialog or can switch to the empty placeholder.
        getOrderList();
    }

    private void getOrderList() {
        String token = AccountManager.with().getToken();
        // With no token nothing is requested; a pull gesture is finished here.
        if (TextHelper.isEmpty(token)) {
            refreshLayoutView.finish(viewRefreshState);
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        // order_type is fixed at 1, user_play carries the account uid, and page comes from paging
        // for the current state.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("order_type", "1");
        params.put("user_play", AccountManager.with().getUid());
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // Pull gestures skip the blocking dialog; it shows only for the Default load, and only
        // while the fragment is visible to the user.
        if (viewRefreshState == ViewRefreshState.Default && null != loadingDialogWrapper && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getSpendOrder, params,
                new Callback.PrepareCallback<String, ResultBody<List<RechargeOrderList>>>() {

                    // Cancel and error are handled the same way: dismiss the dialog, end the pull
                    // for the current state and toast a failure. The rows stay as they were.
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshLayoutView.finish(viewRefreshState);
                        ToastHelper.show("加载列表失败!");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshLayoutView.finish(viewRefreshState);
                        ToastHelper.show("加载列表失败!");
                    }

                    @Override
                    public void onSuccess(ResultBody<List<RechargeOrderList>> result) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Code 200 is success, and 1001 takes the same path as a missing token.
                        // Any other code ends the pull and toasts the server's message.
                        if (result.getCode() == 200) {
                            List<RechargeOrderList> list = result.getData();
                            // Only a Default load with a null or empty list swaps to the
                            // placeholder; for Refresh, LoadMore or Append, an empty result keeps
                            // the list visible.
                            if (viewRefreshState == ViewRefreshState.Default && (list == null || list.isEmpty())) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshLayoutView.setVisibility(View.GONE);
                            } else {
                                stateContainer.setVisibility(View.GONE);
                                refreshLayoutView.setVisibility(View.VISIBLE);
                            }
                            // isEmpty is true only for a non-null empty list, so a null data field
                            // reaches finish as not empty.
                            boolean isEmpty = null != list && list.isEmpty();
                            refreshLayoutView.finish(viewRefreshState, isEmpty);
                            // Refresh, Default and Append replace the rows, LoadMore appends them.
                            if (null != list) {
                                adapter.setDataChanged(list, viewRefreshState != ViewRefreshState.LoadMore);
                            }
                        } else if (result.getCode() == 1001) {
                            refreshLayoutView.finish(viewRefreshState);
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            refreshLayoutView.finish(viewRefreshState);
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public ResultBody<List<RechargeOrderList>> prepare(String rawResult) throws Throwable {
                        return RechargeOrderList.format(rawResult);
                    }
                });
    }

    /**
     * viewRefreshState is never reset to Default; a changed order reloads with Append.
     */
    @Override
    public void onLoadMore(RefreshLayout refresh) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    @Override
    public void onRefresh(RefreshLayout refresh) {
        // The state is set first because getOrderList reads it to pick the page and to decide
        // whether the adapter replaces or appends.
        viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    private void showOrderDetail(RechargeOrderList order) {
        // The list and the detail share the screen by visibility: container is hidden while
        // orderSecondary holds the detail.
        container.setVisibility(View.GONE);
        orderSecondary.setVisibility(View.VISIBLE);
        RechargeOrderDetailFragment secondaryFragment = new RechargeOrderDetailFragment();
        // Only the order number is handed to the detail fragment, through its arguments bundle.
        secondaryFragment.setArguments(RechargeOrderDetailFragment.toBundle(order.getOrderNumber()));
        getChildFragmentManager().beginTransaction().replace(orderSecondary.getId(), secondaryFragment)
                .commitAllowingStateLoss();
        // Back hides the detail, removes the fragment and clears orderSecondary's views, so the
        // next detail starts empty; the list rows are left unchanged.
        secondaryFragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                orderSecondary.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(secondaryFragment).commitAllowingStateLoss();
                orderSecondary.removeAllViews();
            }
        });
        // Same teardown as back, then a reload of the first page that replaces the rows.
        secondaryFragment.setOnOrderChangedCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                orderSecondary.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(secondaryFragment).commitAllowingStateLoss();
                orderSecondary.removeAllViews();
                viewRefreshState = ViewRefreshState.Append;
                getOrderList();
            }
        });
    }

    /**
     * Set by the hosting code; the stored Runnable is only run from the toolbar navigation click.
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }
}
