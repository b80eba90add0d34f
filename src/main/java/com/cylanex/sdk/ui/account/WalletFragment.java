/*
 * Shows the platform coin balance and a paged list of wallet records, filtered as all, income or
 * expense, with pull to refresh, load more and a recharge sub-page. The shared viewRefreshState
 * field is set before each getWalletRecord call, and the response callbacks read it to decide how
 * the loading dialog, empty state, adapter and refresh layout react. getWalletDetail fills the
 * balance separately. A recharge callback registered in initData reloads both after any recharge,
 * and onDestroyView removes it. Recharge opens a child fragment inside a second container while
 * the main container is hidden.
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
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.PayControlUtils;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.ui.account.adapter.WalletRecordAdapter;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.WalletRecord;
import com.cylanex.sdk.ui.pay.PayDispatcher;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 钱包主页面*/
public class WalletFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * getCurrentPage(viewRefreshState) supplies the page parameter of each record request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final WalletRecordAdapter adapter = new WalletRecordAdapter();

    /**
     * Record filter sent as the "type" parameter: 0 is all, 1 is income and 2 is expense, matching
     * getSortText.
     */
    private int type = 0;
    /**
     * The record callbacks read this field when the response arrives, not the value it held when
     * the request was sent.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private LoadingDialogWrapper loadingDialogWrapper;

    private Runnable onBackCallback;

    /**
     * Main page content, hidden while the recharge fragment shows in secondaryContainer and shown
     * again when it closes.
     */
    private LinearLayout container;
    private FrameLayout secondaryContainer;

    /**
     * Empty-state view, shown only when a Default load returns no records.
     */
    private LinearLayout stateContainer;

    private TextView tvOver;
    private TextView tvCondition;
    private RefreshViewLayout refreshViewLayout;
    private ListView listView;
    private ImageView xt_iv_activity;
    private TextView toPay;
    /**
     * Kept so onDestroyView removes the same instance that initData registered.
     */
    private OnRechargeResultCallbacks rechargeCallback;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_wallet";
    }

    @Override
    protected void initData() {
        getWalletDetail();
        getWalletRecord();

        // After any recharge result, success or not, the state is set to Append and both balance
        // and records are fetched again, while the page's view lives.
        PayDispatcher.with().setRechargeCallback(rechargeCallback = new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int rechargeResult) {
                LogHelper.d("充值完成，刷新钱包数据，充值结果："+rechargeResult);
                viewRefreshState = ViewRefreshState.Append;
                getWalletDetail();
                getWalletRecord();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PayDispatcher.with().removeRechargeCallback(rechargeCallback);
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        container = findViewById(view,"wallet_container");
        secondaryContainer = findViewById(view,"wallet_secondary_container");

        MaterialToolBar toolBar = findViewById(view,"wallet_toolbar");
        toolBar.setTitle("平台币余额");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) onBackCallback.run();
            }
        });

        tvOver = findViewById(view,"xt_tv_over");
        tvCondition = findViewById(view,"xt_tv_condition");
        refreshViewLayout = findViewById(view,"xt_wallet_spring");
        // This fragment is the listener, so pulls reach onRefresh and onLoadMore.
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        listView = findViewById(view,"xt_wallet_list");
        listView.setAdapter(adapter);
        xt_iv_activity = findViewById(view, "xt_iv_activity");

        View sortView = findViewById(view,"wallet_sort");
        toPay = findViewById(view, "xt_tv_pay");
        // INVISIBLE keeps the button's space in the layout while hiding it.
        if (!PayControlUtils.getInstance().checkCanShow()) {
            toPay.setVisibility(View.INVISIBLE);
        }

        final WalletSortWindow walletSortWindow = new WalletSortWindow(getActivity());
        walletSortWindow.create(sortView);

        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                walletSortWindow.show("全部","收入","支出");
            }
        });
        // The chosen index resets the mode to Default, so the loading dialog can show again, and
        // it is stored in type before the request so the new filter is sent.
        walletSortWindow.setOnItemClickCallback(new OnConsumer<Integer>() {
            @Override
            public void accept(Integer index) {
                viewRefreshState = ViewRefreshState.Default;
                tvCondition.setText(getSortText(index));
                type = index;
                getWalletRecord();
            }
        });
        toPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWalletRechargeFragment();
            }
        });

        //状态布局
        stateContainer = findViewById(view, "state_view_container");
        ImageView stateIcon = findViewById(view, "state_view_icon");
        TextView stateText = findViewById(view, "state_view_text");
        stateIcon.setImageResource(getDrawableId("yc_icon_status_no_data"));
        stateText.setText("暂无明细");

    }

    /** 获取排序文字*/
    private String getSortText(int index){
        // Any index other than 1 or 2 reads as 全部, although type still keeps the raw index.
        switch (index){
            case 1: return "收入";
            case 2: return "支出";
            default: return "全部";
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getWalletRecord();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getWalletRecord();
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    /** 获取钱包详情*/
    private void getWalletDetail(){
        // Unlike the record request, a missing token here opens the token dialog without touching
        // the refresh layout.
        String accessToken = AccountManager.with().getToken();
        if (TextHelper.isEmpty(accessToken)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String,String> param = new HashMap<>();
        param.put("token", accessToken);

        ClientRequest.with().post(HostConstants.getWalletUserInfo, param, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("加载详情失败!");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastHelper.show("加载详情失败!");
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                String toast = "加载详情失败!";
                if (result.getCode() == 200) {
                    try {
                        // The data is a JSON string whose "money" field holds the balance;
                        // RoundingMode.DOWN truncates toward zero, so 12.349 at two places is
                        // 12.34.
                        JSONObject object = new JSONObject(result.getData());
                        Number num = BigDecimalHelper.format(object.optString("money"));
                        tvOver.setText(BigDecimalHelper.formatAmount(num,2, RoundingMode.DOWN));
                        // Returning skips the toast; if the JSON fails to parse, toast still holds
                        // the default and the failure message is shown.
                        return;
                    } catch (JSONException ignored) {
                    }
                } else {
                    toast= result.getMsg();
                }
                ToastHelper.show(toast);
            }
        });
    }

    /** 获取钱包明细*/
    private void getWalletRecord(){
        String accessToken = AccountManager.with().getToken();
        if (TextHelper.isEmpty(accessToken)) {
            // Finishing the layout here stops any running refresh or load-more indicator even
            // though no request is sent.
            refreshViewLayout.finish(viewRefreshState);
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String,String> param = new HashMap<>();
        param.put("token", accessToken);
        param.put("type", String.valueOf(type));
        param.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // Only Default loads show the dialog; Refresh, LoadMore and the Append set after recharge
        // rely on the layout instead.
        if (viewRefreshState == ViewRefreshState.Default && loadingDialogWrapper != null && getUserVisibleHint())
            loadingDialogWrapper.show();

        ClientRequest.with().post(HostConstants.getMoneyDetail, param, new Callback.PrepareCallback<String, ResultBody<List<WalletRecord>>>() {

            @Override
            public ResultBody<List<WalletRecord>> prepare(String result) throws Throwable {
                return WalletRecord.format(result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                refreshViewLayout.finish(viewRefreshState);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                refreshViewLayout.finish(viewRefreshState);
            }

            @Override
            public void onSuccess(ResultBody<List<WalletRecord>> result) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    List<WalletRecord> records = result.getData();
                    // A null or empty result hides the list only in Default mode; in the other
                    // modes the list stays visible.
                    if (viewRefreshState == ViewRefreshState.Default && (records == null || records.isEmpty())) {
                        refreshViewLayout.setVisibility(View.GONE);
                        stateContainer.setVisibility(View.VISIBLE);
                    }else{
                        refreshViewLayout.setVisibility(View.VISIBLE);
                        stateContainer.setVisibility(View.GONE);
                    }
                    // The second argument is true only when a non-null but empty list came back.
                    refreshViewLayout.finish(viewRefreshState, records != null && records.isEmpty());
                    // Null records leave the adapter untouched; the flag passed is true for every
                    // state except LoadMore.
                    if (records != null) adapter.setDataChanged(records, viewRefreshState != ViewRefreshState.LoadMore);
                }else if (result.getCode() == 1001) {
                    refreshViewLayout.finish(viewRefreshState);
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    refreshViewLayout.finish(viewRefreshState);
                    ToastHelper.show(result.getMsg());
                }
            }
        });
    }

    /**
     * Swaps the visible containers first, then places a new recharge fragment in
     * secondaryContainer; commitAllowingStateLoss lets the commit go ahead even after the state
     * has been saved.
     */
    private void showWalletRechargeFragment(){
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        WalletRechargeFragment fragment = new WalletRechargeFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(),fragment).commitAllowingStateLoss();

        // Reverses the swap, removes the fragment and clears leftover views; the balance reload
        // comes from the recharge callback, not from this back path.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();

            }
        });
    }
}
