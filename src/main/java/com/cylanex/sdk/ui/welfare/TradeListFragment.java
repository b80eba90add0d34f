/*
 * Lists the user's trades page by page from the server and offers to open another app for more
 * detail. viewRefreshState records whether the current request is the first load, a
 * pull-to-refresh or a load-more. getTradeList uses it to pick the page, to decide whether to show
 * the loading dialog, and to decide whether results replace or extend the adapter's data.
 * onRefresh and onLoadMore set that state before calling getTradeList, and each callback finishes
 * the refresh layout with the same state. Tapping a trade, or the bottom button with no trade,
 * shows a prompt whose confirm button starts the other app.
 */
package com.cylanex.sdk.ui.welfare;

import android.content.ComponentName;
import android.content.Intent;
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
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.Constant;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.GameTradeList;
import com.cylanex.sdk.ui.welfare.adapter.TradeListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Page counter whose current page getTradeList reads according to viewRefreshState.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final TradeListAdapter adapter = new TradeListAdapter();
    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;
    /**
     * Starts as Default, which getTradeList treats as the first load: it shows the loading dialog,
     * may show the empty-state view, and replaces the adapter's data.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    private LoadingDialogWrapper loadingDialogWrapper;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_trade_list";
    }

    @Override
    protected void initData() {
        getTradeList();
    }

    @Override
    protected void initView(View rootView) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        refreshLayoutView = findViewById(rootView, "trade_list_refresh");
        refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView tradeListView = findViewById(rootView, "trade_list_view");
        tradeListView.setAdapter(adapter);
        tradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped trade so that confirm opens that order's details.
                showAlertDialog(adapter.getItem(position));
            }
        });

        View tradeBottomButton = findViewById(rootView, "trade_bottom_button");
        ViewHelper.setSingleClick(tradeBottomButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null means no specific trade, so confirm opens the trade page instead of
                // an order.
                showAlertDialog(null);
            }
        });

        stateContainer = findViewById(rootView, "state_view_container");
        ImageView stateIcon = findViewById(rootView, "state_view_icon");
        TextView stateTip = findViewById(rootView, "state_view_text");
        stateIcon.setImageResource(getDrawableId("yc_icon_status_trade"));
        stateTip.setText("暂无交易");
    }

    private void getTradeList() {
        String token = AccountManager.with().getToken();
        // With no token, no request is sent and the token-expired dialog is shown instead.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // The blocking loading dialog appears only for the first load and only while the fragment
        // is visible to the user; refresh and load-more rely on the refresh layout's own
        // indicator.
        if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getTradeList, params, new Callback.PrepareCallback<String, ResultBody<List<GameTradeList>>>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                refreshLayoutView.finish(viewRefreshState);
            }

            @Override
            public void onSuccess(ResultBody<List<GameTradeList>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Code 200 is success, 1001 is handled as an expired token, and any other code is
                // shown as a toast with the server's message.
                if (result.getCode() == 200) {
                    List<GameTradeList> dataList = result.getData();
                    // A missing list counts as empty here.
                    if (viewRefreshState == ViewRefreshState.Default && (dataList == null || dataList.isEmpty())) {
                        stateContainer.setVisibility(View.VISIBLE);
                        refreshLayoutView.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.GONE);
                        refreshLayoutView.setVisibility(View.VISIBLE);
                    }
                    // Only an empty list sets the last-page flag; a null list finishes loading
                    // without it. For example, a load-more that returns [] passes true.
                    boolean isLastPage = dataList != null && dataList.isEmpty();
                    refreshLayoutView.finish(viewRefreshState, isLastPage);
                    // Default and Refresh replace the adapter's data; only LoadMore appends to it.
                    boolean isReplace = viewRefreshState != ViewRefreshState.LoadMore;
                    if (dataList != null) {
                        adapter.setDataChanged(dataList, isReplace);
                    }
                } else if (result.getCode() == 1001) {
                    refreshLayoutView.finish(viewRefreshState);
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    refreshLayoutView.finish(viewRefreshState);
                    // On an error code during the first load, the empty-state view replaces the
                    // list; during a refresh or load-more, the existing list stays visible.
                    if (viewRefreshState == ViewRefreshState.Default) {
                        stateContainer.setVisibility(View.VISIBLE);
                        refreshLayoutView.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.GONE);
                        refreshLayoutView.setVisibility(View.VISIBLE);
                    }
                    // The toast is not shown while the fragment is not visible to the user.
                    if (getUserVisibleHint()) {
                        ToastHelper.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                refreshLayoutView.finish(viewRefreshState);
            }

            @Override
            public ResultBody<List<GameTradeList>> prepare(String value) throws Throwable {
                return GameTradeList.format(value);
            }

        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Sets the state before requesting, so the page number, the finish call and the
        // replace-or-append choice all use Refresh.
        viewRefreshState = ViewRefreshState.Refresh;
        getTradeList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Sets the state before requesting, so the page number, the finish call and the choice to
        // append all use LoadMore.
        viewRefreshState = ViewRefreshState.LoadMore;
        getTradeList();
    }

    private void showAlertDialog(GameTradeList item) {
        // Without an item the id is 0 and the order number empty, and startCylaNexApp uses the
        // empty number to pick the trade page.
        final int id = item != null ? item.getId() : 0;
        final String number = item != null ? item.getOrdernumber() : "";

        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("前往APP查看更多交易")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCylaNexApp(id, number);
                    }
                })
                .show(getChildFragmentManager());
    }

    /**
     * 打开App：无订单号时打开交易页，否则打开对应订单详情
     *
     * @param id      交易id
     * @param number  订单号
     */
    private void startCylaNexApp(int id, String number) {
        if (TextHelper.isEmpty(number)) {
            ComponentName comp = new ComponentName("com.youcsy.gameapp", "com.youcsy.gameapp.ui.activity.MainActivity");
            // If the app's activity cannot be started, the app's commoditydetails page (with no
            // order) is opened through Constant.startCylaNexApp.
            try {
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.putExtra("jumpType", 1);
                intent.putExtra("user_package_name", getActivity().getPackageName());
                intent.putExtra("accesskey", getActivity().getPackageName());
                intent.putExtra("tabPosition", "2");
                // FLAG_ACTIVITY_NEW_TASK starts the other app's activity in its own task instead
                // of on top of this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                LogHelper.d("没有找到对应app");
                Constant.startCylaNexApp(getActivity(), String.format(Constant.getAppAuthUrl(), "commoditydetails"));
            }
        } else {
            // With an order number, the auth URL's placeholder is filled with commoditydetails and
            // the order is appended; for example, id 12 and number "A1" add
            // &order_id=12&ordernumber=A1.
            Constant.startCylaNexApp(getActivity(), String.format(Constant.getAppAuthUrl(), "commoditydetails") + "&order_id=" + id + "&ordernumber=" + number);
        }
    }
}
