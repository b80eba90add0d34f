/*
 * Shows a paged list of the signed-in user's coupons for one TicketType, which the with factory
 * stores in the fragment arguments. initView binds the refresh layout, the list and the
 * empty-state views. initData then reads the type, sets the empty tip and the adapter type, and
 * starts the first load. Pull-to-refresh and load-more set viewRefreshState and call getCouponList
 * again. The reply callbacks read that same field to decide which spinner to finish, whether the
 * adapter resets and when the empty state replaces the list, so the field must still hold the
 * state of the request in flight.
 */
package com.cylanex.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.account.adapter.CouponListAdapter;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.CouponList;
import com.cylanex.sdk.ui.data.model.TicketType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Bundle key for the TicketType, which with stores as its enum name and initData reads back.
     */
    private static final String EXTRA_LIST_TYPE = "list_type";

    /**
     * Null until initData sets it. getCouponList needs it for the type argument, and getEmptyTips
     * needs it for the empty-state tip.
     */
    private TicketType type;
    /**
     * Turns the current viewRefreshState into the page number sent with each request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final CouponListAdapter adapter = new CouponListAdapter();
    /**
     * Which gesture the next request serves. It starts as Default for the first load, then holds
     * whichever of Refresh or LoadMore ran last, because nothing sets it back to Default.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Null until initView runs, hence the null checks around every show and dismiss.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;
    private TextView stateText;

    /**
     * Builds and posts the coupon request for the current viewRefreshState. With no token it
     * finishes the refresh spinner, shows the expired-login dialog and sends nothing.
     */
    private void getCouponList() {
        final String userToken = AccountManager.with().getToken();
        if (TextHelper.isEmpty(userToken)) {
            // The spinner is finished even though no request goes out, so a refresh or load-more
            // gesture does not stay in its loading state.
            refreshLayoutView.finish(viewRefreshState);
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> args = new HashMap<>();
        args.put("token", userToken);
        // The server receives the TicketType's numeric mode field, not its enum name.
        args.put("type", String.valueOf(type.mode));
        // PagingHelper derives the page from the state, so the state must be set before this
        // method runs, as onRefresh and onLoadMore do.
        args.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // The loading dialog is shown only for the first load, and only while the fragment reports
        // itself visible to the user; refresh and load-more rely on the layout's own indicators.
        if (viewRefreshState == ViewRefreshState.Default) {
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
        }

        ClientRequest.with().post(HostConstants.getMyCoupon, args,
                new Callback.PrepareCallback<String, ResultBody<List<CouponList>>>() {

                    @Override
                    public ResultBody<List<CouponList>> prepare(String s) throws Throwable {
                        // Parses the raw response string into a ResultBody holding the coupon
                        // list.
                        return CouponList.format(s);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<CouponList>> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        if (result.getCode() == 200) {
                            List<CouponList> data = result.getData();
                            // The empty-state view replaces the list only on the first load. An
                            // empty refresh or load-more keeps the list showing. A null data list
                            // counts as empty here.
                            if (viewRefreshState == ViewRefreshState.Default && (data == null || data.isEmpty())) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshLayoutView.setVisibility(View.GONE);
                            } else {
                                stateContainer.setVisibility(View.GONE);
                                refreshLayoutView.setVisibility(View.VISIBLE);
                            }
                            // No-more-pages is signalled only for a non-null empty list, and a
                            // null list neither ends paging nor reaches the adapter. For example,
                            // a load-more that returns an empty list finishes with loadNoMore true
                            // and passes the empty list to the adapter without resetting it.
                            boolean loadNoMore = data != null && data.isEmpty();
                            // Asks the adapter to reset its index for Default and Refresh, and not
                            // for LoadMore.
                            boolean resetIndex = viewRefreshState != ViewRefreshState.LoadMore;

                            refreshLayoutView.finish(viewRefreshState, loadNoMore);
                            if (data != null) {
                                adapter.setDataChanged(data, resetIndex);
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
                    public void onError(Throwable error, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // A failure only closes the dialog and the spinner; the list and the
                        // empty-state view stay as they were.
                        refreshLayoutView.finish(viewRefreshState);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshLayoutView.finish(viewRefreshState);
                    }
                });
    }

    /**
     * Maps the list type to its empty-state message, with a generic message for any type not
     * listed in the switch.
     */
    private String getEmptyTips(TicketType type) {
        String tipsText;
        switch (type) {
            case UNUSED:
                tipsText = "暂无未使用优惠券";
                break;
            case USED:
                tipsText = "暂无已使用优惠券";
                break;
            case EXPIRED:
                tipsText = "暂无已过期优惠券";
                break;
            default:
                tipsText = "暂无数据";
                break;
        }
        return tipsText;
    }

    /**
     * Creates the fragment with the ticket type stored by enum name in its arguments; initData
     * turns the name back into a TicketType.
     */
    public static CouponListFragment with(TicketType ticketType) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_LIST_TYPE, ticketType.name());

        final CouponListFragment fragment = new CouponListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        // GiftListFragment uses the same layout; initView looks up its views by these resource
        // names.
        return "yc_fragment_refresh_list";
    }

    @Override
    protected void initView(View view) {
        // Created here, before initData calls getCouponList, so the dialog exists for the first
        // load.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        refreshLayoutView = findViewById(view, "refresh_layout");
        refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView listView = findViewById(view, "refresh_list_view");
        listView.setAdapter(adapter);

        stateContainer = findViewById(view, "state_view_container");
        ImageView stateIcon = findViewById(view, "state_view_icon");
        stateText = findViewById(view, "state_view_text");

        stateIcon.setImageResource(getDrawableId("yc_icon_status_no_data"));
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args == null) {
            // Falls back to an empty Bundle, so a fragment created without with still loads the
            // UNUSED list.
            args = Bundle.EMPTY;
        }

        String typeText = args.getString(EXTRA_LIST_TYPE, TicketType.UNUSED.name());
        // valueOf throws IllegalArgumentException if the stored name is not a TicketType constant.
        type = TicketType.valueOf(typeText);
        // Needs stateText from initView and the type set just above, which fixes this order before
        // the first load.
        stateText.setText(getEmptyTips(type));
        adapter.setType(type);
        getCouponList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The state is set first, so that getCouponList and its callback treat this call as a
        // refresh.
        viewRefreshState = ViewRefreshState.Refresh;
        getCouponList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The state is set first, so the page number and the adapter call both follow load-more
        // rules.
        viewRefreshState = ViewRefreshState.LoadMore;
        getCouponList();
    }
}
