/*
 * Shows the signed-in user's rebate activities in a pull-to-refresh list, with an empty-state
 * panel when the first load returns nothing. initView wires the views and callbacks, and initData
 * starts the first fetch. onRefresh and onLoadMore set viewRefreshState before they fetch again,
 * and each response handler reads that field to choose the isRefresh flag for the adapter and how
 * to finish the refresh widget. Taps on a row and the adapter's apply action are passed on to
 * consumers the host registers through the two setters.
 */
package com.cylanex.sdk.ui.welfare;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RebateActivityList;
import com.cylanex.sdk.ui.welfare.adapter.ActivityListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityListFragment extends BaseFragment implements OnRefreshLoadMoreListener{

    private final PagingHelper paging = PagingHelper.create();
    private RefreshViewLayout refreshLayoutView;
    private final ActivityListAdapter adapter = new ActivityListAdapter();
    /**
     * Records what started the current fetch. It begins as Default and afterwards keeps whichever
     * of Refresh or LoadMore was set last.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Host-supplied consumers. Each use checks them for null, so they can be registered before or
     * after initView, or not at all.
     */
    private OnConsumer<RebateActivityList> onRebateApplyCallbacks;
    private OnConsumer<RebateActivityList> onRebateDetailCallbacks;
    private LinearLayout stateContainer;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_refresh_list";
    }

    @Override
    protected void initView(View contentView) {

        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        refreshLayoutView = findViewById(contentView, "refresh_layout");
        // Load-more is disabled, so fetches here come from initData and pull-to-refresh.
        // onLoadMore is still implemented for the listener interface.
        refreshLayoutView.setEnableLoadMore(false);
        refreshLayoutView.setOnRefreshLoadMoreListener(this);
        refreshLayoutView.finish(viewRefreshState, false);

        ListView refreshListView = findViewById(contentView, "refresh_list_view");
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onRebateDetailCallbacks != null) {
                    onRebateDetailCallbacks.accept(adapter.getItem(position));
                }
            }
        });
        // The adapter reports apply taps here, and they are passed on to the host consumer read at
        // tap time, so a later setter call still takes effect.
        adapter.setOnRebateApplyCallbacks(new OnConsumer<RebateActivityList>() {
            @Override
            public void accept(RebateActivityList item) {
                if (onRebateApplyCallbacks != null) {
                    onRebateApplyCallbacks.accept(item);
                }
            }
        });

        stateContainer = findViewById(contentView, "state_view_container");
        ImageView iconView = findViewById(contentView, "state_view_icon");
        TextView textView = findViewById(contentView, "state_view_text");
        // Fills the layout's empty-state panel with this list's icon and message. onSuccess
        // switches the panel's visibility.
        iconView.setImageResource(getDrawableId("yc_icon_status_activity"));
        textView.setText("暂无活动");
    }

    @Override
    protected void initData() {
        getActivityList();
    }

    private void getActivityList() {
        String token = AccountManager.with().getToken();
        // Without a token no request is sent and the refresh widget is not finished. The
        // token-exceed dialog is shown instead.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        // Only the token is posted; no page number is sent.
        Map<String,String> params = new HashMap<>();
        params.put("token", token);

        // The blocking dialog appears only for the initial Default load and only while the
        // fragment is user-visible. Refresh and load-more fetches show no dialog.
        if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getGameRebateActivity, params,
                new Callback.PrepareCallback<String, ResultBody<List<RebateActivityList>>>() {

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // Cancellation and errors both dismiss the dialog and finish the widget
                        // without touching the adapter, so the previous rows stay.
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshLayoutView.finish(viewRefreshState);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshLayoutView.finish(viewRefreshState);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<RebateActivityList>> resultBody) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (resultBody.getCode() == 200) {
                            List<RebateActivityList> newDatas = resultBody.getData();
                            // For example, a first Default load that returns [] shows the empty
                            // panel and hides the list. A Refresh that returns [] keeps the list
                            // visible and passes [] to the adapter with isRefresh true.
                            if (viewRefreshState == ViewRefreshState.Default && (newDatas == null || newDatas.isEmpty())) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshLayoutView.setVisibility(View.GONE);
                            } else {
                                stateContainer.setVisibility(View.GONE);
                                refreshLayoutView.setVisibility(View.VISIBLE);
                            }
                            // A non-null empty list counts as exhausted: [] gives true. A null
                            // list gives false and also skips the adapter call below.
                            boolean isNoMoreData = newDatas != null && newDatas.isEmpty();
                            refreshLayoutView.finish(viewRefreshState, isNoMoreData);
                            // Default and Refresh both pass true; only LoadMore passes false to
                            // the adapter.
                            boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                            if (newDatas != null) {
                                adapter.setDataChanged(newDatas, isRefresh);
                            }
                        } else if (resultBody.getCode() == 1001) {
                            refreshLayoutView.finish(viewRefreshState);
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            refreshLayoutView.finish(viewRefreshState);
                            if (getUserVisibleHint()) {
                                ToastHelper.show(resultBody.getMsg());
                            }
                        }
                    }

                    @Override
                    public ResultBody<List<RebateActivityList>> prepare(String rawResult) throws Throwable {
                        // Converts the raw response text into the typed ResultBody that onSuccess
                        // receives.
                        return RebateActivityList.format(rawResult);
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getActivityList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getActivityList();
    }

    public void setOnRebateApplyCallbacks(OnConsumer<RebateActivityList> onRebateApplyCallbacks) {
        this.onRebateApplyCallbacks = onRebateApplyCallbacks;
    }

    public void setOnRebateDetailCallbacks(OnConsumer<RebateActivityList> onRebateDetailCallbacks) {
        this.onRebateDetailCallbacks = onRebateDetailCallbacks;
    }

}
