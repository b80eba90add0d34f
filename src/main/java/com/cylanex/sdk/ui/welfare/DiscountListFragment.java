/*
 * Lists coupons for the signed-in user in a paged pull-to-refresh list and lets the user claim
 * one. getDiscountList posts the token and a page number that PagingHelper gives for the current
 * viewRefreshState. On success it passes the rows to the adapter with an isRefresh flag, or shows
 * an empty-state panel when the first load is empty. Claiming goes through receiveDiscount, which
 * posts the coupon id and, on success, hands the coupon back to the adapter. Tapping any row opens
 * the same prompt dialog, whichever coupon was tapped.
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
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.Constant;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.DiscountList;
import com.cylanex.sdk.ui.welfare.adapter.DiscountListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Computes the page to request from the refresh mode. It is read once for each list fetch.
     */
    private final PagingHelper paging = PagingHelper.create();
    private RefreshViewLayout refreshLayoutView;
    private final DiscountListAdapter adapter = new DiscountListAdapter();
    /**
     * The response callbacks read this when they run; it is not captured at request time. A second
     * trigger before a reply arrives therefore changes how that earlier reply is applied.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private LoadingDialogWrapper loadingDialogWrapper;
    private LinearLayout stateContainer;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_refresh_list";
    }

    @Override
    protected void initView(View contentView) {

        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        refreshLayoutView = findViewById(contentView, "refresh_layout");
        // Load-more stays enabled here, unlike the activity list, so the widget may call
        // onLoadMore.
        refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView refreshListView = findViewById(contentView, "refresh_list_view");
        refreshListView.setAdapter(adapter);
        // The adapter's claim action goes straight to receiveDiscount with that row's coupon.
        adapter.setOnReceiveCallback(new OnConsumer<DiscountList>() {
            @Override
            public void accept(DiscountList target) {
                receiveDiscount(target);
            }
        });
        // Row position and id are ignored, so every tap shows the same dialog.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDiscountDetail();
            }
        });

        stateContainer = findViewById(contentView, "state_view_container");
        ImageView iconView = findViewById(contentView, "state_view_icon");
        TextView textView = findViewById(contentView, "state_view_text");
        iconView.setImageResource(getDrawableId("yc_icon_status_coupon"));
        textView.setText("暂无优惠券");
    }

    @Override
    protected void initData() {
        getDiscountList();
    }

    /**
     * Claims one coupon by id. The dialog shows whenever the fragment is user-visible, whatever
     * viewRefreshState is, and each callback path dismisses it before reacting.
     */
    private void receiveDiscount(DiscountList discount) {
        String token = AccountManager.with().getToken();
        // With no token the claim is not sent and the token-exceed dialog appears.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("token", token);
        // String.valueOf turns the id into text, so a numeric id such as 42 is posted as "42".
        params.put("coupon_id", String.valueOf(discount.getId()));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.receiveCoupon, params,
                new Callback.PrepareCallback<String, ResultBody<String>>() {

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // Cancellation and errors show the same fixed failure toast, even when the
                        // fragment is not user-visible.
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("领取优惠券失败!");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("领取优惠券失败!");
                    }

                    @Override
                    public void onSuccess(ResultBody<String> resultBody) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (resultBody.getCode() == 200) {
                            ToastHelper.show("领取优惠券成功!");
                            // The coupon captured from the enclosing call is passed to the
                            // adapter. The list is not fetched again.
                            adapter.notifyDataChanged(discount);
                        } else if (resultBody.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            // Other codes show the server message only while the fragment is
                            // user-visible. Code 1001 shows the token-exceed dialog even when it
                            // is not.
                            if (getUserVisibleHint()) {
                                ToastHelper.show(resultBody.getMsg());
                            }
                        }
                    }

                    @Override
                    public ResultBody<String> prepare(String rawResult) throws Throwable {
                        // The claim reply is parsed with the generic ResultBody.format rather than
                        // a list parser, since onSuccess reads only its code and message.
                        return ResultBody.format(rawResult);
                    }
                });
    }

    private void showDiscountDetail() {
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("前往APP查看更多优惠")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // String.format puts the fixed section name into the auth URL template.
                        // Constant then opens that URL with this fragment's activity.
                        Constant.startCylaNexApp(getActivity(), String.format(Constant.getAppAuthUrl(), "gamedetails"));
                    }
                })
                .show(getChildFragmentManager());
    }

    private void getDiscountList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("token", token);
        // onRefresh and onLoadMore both set viewRefreshState before calling this method, so the
        // page is always computed for the trigger that started this fetch.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // The blocking dialog shows only for the first Default load while the fragment is visible.
        if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getDiscountList, params,
                new Callback.PrepareCallback<String, ResultBody<List<DiscountList>>>() {

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Failed or cancelled fetches finish the widget in the current mode and
                        // leave the adapter untouched.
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
                    public void onSuccess(ResultBody<List<DiscountList>> resultBody) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (resultBody.getCode() == 200) {
                            List<DiscountList> newDatas = resultBody.getData();
                            // For example, an initial Default load that returns [] shows the
                            // coupon empty panel. A LoadMore that returns [] keeps the list
                            // visible, finishes with noMoreData true and passes [] to the adapter
                            // with isRefresh false.
                            if (viewRefreshState == ViewRefreshState.Default && (newDatas == null || newDatas.isEmpty())) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshLayoutView.setVisibility(View.GONE);
                            } else {
                                stateContainer.setVisibility(View.GONE);
                                refreshLayoutView.setVisibility(View.VISIBLE);
                            }
                            // Only a non-null empty page marks the end. A null data field finishes
                            // with false and skips the adapter.
                            boolean isNoMoreData = newDatas != null && newDatas.isEmpty();
                            refreshLayoutView.finish(viewRefreshState, isNoMoreData);
                            // Default and Refresh pass true; only LoadMore passes false to the
                            // adapter.
                            boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                            if (newDatas != null) {
                                adapter.setDataChanged(newDatas, isRefresh);
                            }
                        } else if (resultBody.getCode() == 1001) {
                            // Code 1001 shows the token-exceed dialog, and other codes show the
                            // server message only while the fragment is visible. Both branches
                            // finish the widget first so the pending refresh or load is ended.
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
                    public ResultBody<List<DiscountList>> prepare(String rawResult) throws Throwable {
                        // DiscountList.format converts the raw text into the typed list result
                        // that onSuccess receives.
                        return DiscountList.format(rawResult);
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Each trigger sets the mode before fetching, so the page number and the isRefresh flag
        // follow it.
        viewRefreshState = ViewRefreshState.Refresh;
        getDiscountList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getDiscountList();
    }

}
