/*
 * Shows a user's welfare coin balance and a paged, filterable list of coin records, with a nested
 * note screen. initData sends two separate token-authenticated POSTs: one fills the balance text
 * and the other fills the list adapter. The shared fields type and viewRefreshState decide which
 * filter and page the record request asks for and how its response is applied. The sort window,
 * pull-to-refresh and load-more all set these fields first and then call getWelfareCoinRecord
 * again. Tapping the note text hides the main container and shows a child WelfareCoinNoteFragment
 * until its back callback restores the main view.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.account.adapter.WelfareCoinRecordAdapter;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.WelfareCoinRecord;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelfareCoinFragment extends BaseFragment implements OnRefreshLoadMoreListener {
    /**
     * Turns the current viewRefreshState into the page number sent with each record request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final WelfareCoinRecordAdapter adapter = new WelfareCoinRecordAdapter();
    /**
     * The record callbacks read this field when the response arrives, not the value it had when
     * the request was sent.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Run by the toolbar's navigation tap; while null, that tap does nothing.
     */
    private Runnable onBackCallback;
    private RefreshViewLayout refreshViewLayout;
    /**
     * Filter index sent as the "type" parameter; it starts at 0 and is replaced by the index the
     * sort window reports.
     */
    private int type = 0;
    private TextView tvOver;
    private TextView tvCondition;
    private LinearLayout container;
    private FrameLayout secondaryContainer;
    private LinearLayout stateContainer;

    /**
     * Maps a filter index to the label shown in tvCondition, in the same order the sort window
     * lists its options; 1 and 2 get their own labels, and every other value, 0 included, falls
     * back to the first label.
     */
    private String getSortText(int i) {
        String text;
        switch (i) {
            case 1:
                text = "收入";
                break;
            case 2:
                text = "支出";
                break;
            default:
                text = "全部";
                break;
        }
        return text;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_welfare_coin";
    }

    @Override
    protected void initData() {
        // The two requests do not wait on each other, and each checks the token itself, so an
        // empty token shows the expiry dialog once per request.
        getWelfareCoinBalance();
        getWelfareCoinRecord();
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        container = findViewById(view, "welfare_coin_container");
        secondaryContainer = findViewById(view, "welfare_coin_secondary_container");
        MaterialToolBar toolBar = findViewById(view, "welfare_coin_toolbar");
        toolBar.setTitle("福利币余额");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        xt_ll_view = findViewById(view, "xt_ll_view");
        tvOver = findViewById(view, "xt_tv_over");
        tvCondition = findViewById(view, "xt_tv_condition");
        refreshViewLayout = findViewById(view, "xt_wallet_spring");
        // Pull and load-more gestures come back through onRefresh and onLoadMore below.
        refreshViewLayout.setOnRefreshLoadMoreListener(this);

        ListView listView = findViewById(view, "xt_wallet_list");
        listView.setAdapter(adapter);
        findViewById(view, "xt_tv_text").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWelfareNoteFragment();
            }
        });
        WalletSortWindow walletSortWindow = new WalletSortWindow(getActivity());
        LinearLayout sortView = findViewById(view, "welfare_coin_sort");
        walletSortWindow.create(sortView);
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletSortWindow.show("全部", "收入", "支出");
            }
        });
        // Choosing a filter reloads as a first load: with Default, the request can show the
        // loading dialog and the empty state, and the adapter gets a non-LoadMore update.
        walletSortWindow.setOnItemClickCallback(new OnConsumer<Integer>() {
            @Override
            public void accept(Integer index) {
                viewRefreshState = ViewRefreshState.Default;
                tvCondition.setText(getSortText(index));
                type = index;
                getWelfareCoinRecord();
            }
        });
        // The empty-state icon and text are set once here; the container is shown only when a
        // Default load returns no records.
        stateContainer = findViewById(view, "state_view_container");
        ImageView imageChild = findViewById(view, "state_view_icon");
        TextView textChild = findViewById(view, "state_view_text");
        imageChild.setImageResource(getDrawableId("yc_icon_status_no_data"));
        textChild.setText("暂无数据");
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getWelfareCoinRecord();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getWelfareCoinRecord();
    }

    private void getWelfareCoinBalance() {
        String token = AccountManager.with().getToken();
        // Without a token no request is sent and the user only sees the expiry dialog.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        ClientRequest.with().post(HostConstants.getWalletUserInfo, paramsMap, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                String message = "加载详情失败!";
                // A missing "welfare" key gives an empty string from optString, which is passed to
                // BigDecimalHelper.format unchanged.
                if (result.getCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData());
                        String welfare = jsonObject.optString("welfare");
                        Number money = BigDecimalHelper.format(welfare);
                        // RoundingMode.DOWN truncates toward zero instead of rounding, so with two
                        // places 12.349 shows as 12.34.
                        tvOver.setText(BigDecimalHelper.formatAmount(money, 2, RoundingMode.DOWN));
                        // Returning here skips the toast. A JSON failure falls through to the
                        // default message, and a non-200 code shows the server's message instead.
                        return;
                    } catch (JSONException ignored) {
                    }
                } else {
                    message = result.getMsg();
                }
                ToastHelper.show(message);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("加载详情失败!");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("加载详情失败!");
            }
        });
    }

    private void getWelfareCoinRecord() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        paramsMap.put("type", String.valueOf(type));
        paramsMap.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // 首次加载时，显示加载对话框.
        if (viewRefreshState == ViewRefreshState.Default && loadingDialogWrapper != null && getUserVisibleHint()) {
            // Shown only while the fragment reports itself visible to the user; every callback
            // below dismisses it, whatever the outcome.
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getWelfareDetail, paramsMap, new Callback.PrepareCallback<String, ResultBody<List<WelfareCoinRecord>>>() {
            @Override
            public ResultBody<List<WelfareCoinRecord>> prepare(String result) throws Throwable {
                return WelfareCoinRecord.format(result);
            }

            @Override
            public void onSuccess(ResultBody<List<WelfareCoinRecord>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    List<WelfareCoinRecord> data = result.getData();
                    // The empty state appears only on a Default load. A Refresh or LoadMore that
                    // returns no rows keeps the list visible, so paging past the end does not
                    // blank the screen.
                    if (viewRefreshState == ViewRefreshState.Default && (data == null || data.isEmpty())) {
                        refreshViewLayout.setVisibility(View.GONE);
                        stateContainer.setVisibility(View.VISIBLE);
                    } else {
                        refreshViewLayout.setVisibility(View.VISIBLE);
                        stateContainer.setVisibility(View.GONE);
                    }
                    // Only a non-null empty list marks the end of the data; null data still
                    // finishes the gesture without that flag.
                    boolean isFinishNoMore = data != null && data.isEmpty();
                    refreshViewLayout.finish(viewRefreshState, isFinishNoMore);
                    // hasChanged is false only for LoadMore and true for Default and Refresh.
                    boolean hasChanged = viewRefreshState != ViewRefreshState.LoadMore;
                    // Null data leaves the adapter's current rows untouched.
                    if (data != null) {
                        adapter.setDataChanged(data, hasChanged);
                    }
                } else if (result.getCode() == 1001) {
                    refreshViewLayout.finish(viewRefreshState);
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    refreshViewLayout.finish(viewRefreshState);
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Cancellation and errors only stop the refresh or load-more indicator; unlike the
                // balance request, no toast is shown.
                refreshViewLayout.finish(viewRefreshState);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                refreshViewLayout.finish(viewRefreshState);
            }
        });
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    private void showWelfareNoteFragment() {
        // The main content is hidden before the child fragment is added, so only the note screen
        // is visible.
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final WelfareCoinNoteFragment fragment = new WelfareCoinNoteFragment();
        // commitAllowingStateLoss lets the transaction go ahead even after the host's state has
        // been saved.
        getChildFragmentManager()
                .beginTransaction()
                .replace(secondaryContainer.getId(), fragment)
                .commitAllowingStateLoss();
        // Setting the callback after commit still works, because the callback is read only when
        // the child's toolbar is tapped.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
                // Clears any views left in the secondary container after the child fragment is
                // removed.
                secondaryContainer.removeAllViews();
            }
        });
    }

    private LinearLayout xt_ll_view;
    private TextView xt_tv_text;
}
