/*
 * Lists the user's rebate applications page by page, with pull-to-refresh, load-more and an
 * empty-state view. The viewRefreshState field records whether a request is the initial load, a
 * refresh or a load-more. getOrderList uses it to pick the page number, decide on the loading
 * dialog, choose how the adapter merges rows and tell the refresh layout which animation to end.
 * Tapping a row shows its admin remarks, and confirming that dialog marks the item as read on the
 * server. A missing token or server code 1001 brings up the token-expired dialog, and back
 * navigation is handed to the host via setOnBackCallback.
 */
package com.cylanex.sdk.ui.order;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RebateOrderList;
import com.cylanex.sdk.ui.order.adapter.RebateOrderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返利记录列表
 */
public class RebateOrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Created in initView, so any request sent before initView runs simply skips the loading
     * dialog.
     */
    private LoadingDialogWrapper loadingDialogWrapper;
    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;

    /**
     * PagingHelper turns the current viewRefreshState into the page number sent with each list
     * request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final RebateOrderAdapter adapter = new RebateOrderAdapter();

    /**
     * Starts as Default so the first fetch from initData counts as the initial load. Only
     * onRefresh and onLoadMore assign it afterwards, and nothing in this class sets it back to
     * Default.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private Runnable onBackCallback;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_rebate_order_list";
    }

    @Override
    protected void initView(View rootView) {
        this.loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolbar = findViewById(rootView, "rebate_order_list_toolbar");
        toolbar.setTitle("申请记录");
        toolbar.setTitleStyle(Typeface.BOLD);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the host never set a callback, the toolbar's back button does nothing.
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        this.refreshLayoutView = findViewById(rootView, "rebate_order_refresh_layout");
        this.refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView listView = findViewById(rootView, "rebate_order_list_view");
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RebateOrderList rebateOrderList = adapter.getItem(position);
                showDetailDialog(rebateOrderList);
            }
        });

        stateContainer = findViewById(rootView, "state_view_container");
        ImageView ivStateIcon = findViewById(rootView, "state_view_icon");
        TextView tvStateText = findViewById(rootView, "state_view_text");
        // The empty-state view text is fixed here, and the view is shown only when the initial
        // load returns no rows.
        ivStateIcon.setImageResource(getDrawableId("yc_icon_status_no_data"));
        tvStateText.setText("暂无数据");
    }

    @Override
    protected void initData() {
        getOrderList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    /**
     * The host should set this before the user can tap back, because the click handler reads the
     * field at click time.
     */
    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    /**
     * 获取申请记录
     */
    private void getOrderList() {
        LogHelper.d("加载充值返利列表");
        final String token = AccountManager.with().getToken();
        // Without a token no request is sent, and the user is asked to log in again instead.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // The blocking loading dialog appears only for the initial load and only while the
        // fragment is visible to the user. Refresh and load-more rely on the refresh layout's own
        // indicator.
        if (viewRefreshState == ViewRefreshState.Default && loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getApplyRecord, param, new Callback.PrepareCallback<String, ResultBody<List<RebateOrderList>>>() {

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // The refresh or load-more animation must be ended on every outcome, including
                // failure, or the layout stays in its loading state.
                refreshLayoutView.finish(viewRefreshState);
                ToastHelper.show("加载列表失败!");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                refreshLayoutView.finish(viewRefreshState);
                ToastHelper.show("加载列表失败!");
            }

            @Override
            public void onSuccess(ResultBody<List<RebateOrderList>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    List<RebateOrderList> list = result.getData();
                    // An empty result hides the list only on the initial load. For example,
                    // Default with [] shows the "暂无数据" view, while LoadMore with [] keeps the
                    // existing rows on screen.
                    if (viewRefreshState == ViewRefreshState.Default && (list == null || list.isEmpty())) {
                        stateContainer.setVisibility(View.VISIBLE);
                        refreshLayoutView.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.GONE);
                        refreshLayoutView.setVisibility(View.VISIBLE);
                    }
                    // Only a non-null empty page counts as the end of the data; a null list does
                    // not mark noMoreData.
                    boolean noMoreData = list != null && list.isEmpty();
                    refreshLayoutView.finish(viewRefreshState, noMoreData);
                    if (list != null) {
                        // The flag passed to the adapter is true for the initial load and refresh,
                        // and false only for load-more. A null list leaves the adapter's rows
                        // untouched.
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
            public ResultBody<List<RebateOrderList>> prepare(String rawData) throws Throwable {
                // Parsing of the raw response into a list is left to RebateOrderList.format.
                return RebateOrderList.format(rawData);
            }
        });
    }

    /**
     * 修改返利申请订单是否已读取的状态
     */
    private void modifyRebateOrderReadState(final RebateOrderList item) {
        // The same token rule as getOrderList applies: with no token the request is skipped and
        // the login prompt is shown.
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("id", String.valueOf(item.getId()));
        // This request shows the loading dialog whenever the fragment is visible, whatever
        // viewRefreshState holds.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.modifyRebateOrderReadState, param, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // A failed or cancelled update is only logged, and the adapter keeps the item's
                // current read state.
                LogHelper.d("修改返利订单读取状态异常：" + (e != null && e.getMessage() != null ? e.getMessage() : ""));
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogHelper.d("修改返利订单读取状态异常：" + (throwable != null && throwable.getMessage() != null ? throwable.getMessage() : ""));
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    // On success only this one item is updated in the adapter, without reloading
                    // the list.
                    adapter.setOrderReadState(item);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public ResultBody<String> prepare(String rawData) throws Throwable {
                return ResultBody.format(rawData);
            }
        });
    }

    /**
     * 显示申请描述对话框
     *
     * @param item 列表item
     */
    private void showDetailDialog(final RebateOrderList item) {
        MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder();
        // The cancel button is turned off, so confirm is the only way to close the dialog from its
        // buttons, and each confirm sends the read-state request for this item.
        builder.setTitle("提示")
                .setMessage(item.getAdminRemarks())
                .setCancelButtonEnable(false)
                .setOnConfirmListener("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        modifyRebateOrderReadState(item);
                    }
                }).show(getChildFragmentManager());
    }

}
