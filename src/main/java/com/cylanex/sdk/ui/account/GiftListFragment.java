/*
 * Shows a paged list of the signed-in user's gifts for an integer list type, which the with
 * factory stores in the fragment arguments; GiftFragment uses types 2 and 1. initView binds the
 * refresh layout, the list and a fixed empty-state message, and initData reads the type and starts
 * the first load. Refresh and load-more gestures set viewRefreshState and call getGiftList. Its
 * callbacks read that field again to choose which spinner to finish, whether the adapter resets
 * and when the empty state replaces the list. Unlike the coupon list, an HTTP 500 error also
 * switches to the empty state.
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
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.account.adapter.GiftListAdapter;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.GiftList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Bundle key for the int list type, which with writes and initData reads.
     */
    private static final String EXTRA_LIST_TYPE= "list_type";

    /**
     * Sent as the type request argument; it is 2 when the arguments lack it.
     */
    private int type;
    private final PagingHelper paging = PagingHelper.create();
    private final GiftListAdapter adapter = new GiftListAdapter();
    /**
     * Default for the first load, then the state of the last gesture, because nothing sets it back
     * to Default.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private LoadingDialogWrapper loadingDialogWrapper;

    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;

    /**
     * Builds and posts the gift request for the current viewRefreshState. With no token it
     * finishes the spinner and shows the expired-login dialog.
     */
    private void getGiftList() {
        final String userToken = AccountManager.with().getToken();
        if(TextHelper.isEmpty(userToken)){
            // The spinner is closed even though no request is sent, so the gesture does not stay
            // in its loading state.
            refreshLayoutView.finish(viewRefreshState);
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> args = new HashMap<>();
        args.put("token", userToken);
        args.put("type", String.valueOf(type));
        // The page number comes from PagingHelper for the current state, so the state has to be
        // set before this method runs.
        args.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // Only the first load shows the loading dialog, and only while the fragment reports itself
        // visible to the user.
        if (viewRefreshState == ViewRefreshState.Default) {
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
        }

        ClientRequest.with().post(HostConstants.getMyGiftList, args,
                new Callback.PrepareCallback<String, ResultBody<List<GiftList>>>() {

                    @Override
                    public ResultBody<List<GiftList>> prepare(String s) throws Throwable {
                        return GiftList.format(s);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<GiftList>> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        if (result.getCode() == 200) {
                            List<GiftList> data = result.getData();
                            // The empty state is shown only when the first load returns no items
                            // (or a null list).
                            if (viewRefreshState == ViewRefreshState.Default && (data == null || data.isEmpty())) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshLayoutView.setVisibility(View.GONE);
                            } else {
                                stateContainer.setVisibility(View.GONE);
                                refreshLayoutView.setVisibility(View.VISIBLE);
                            }

                            // Paging stops only on a non-null empty page; a null page leaves
                            // paging open and the adapter as it was.
                            boolean loadNoMore = data != null && data.isEmpty();
                            // Default and Refresh ask the adapter to reset its index and LoadMore
                            // does not. For example, a refresh returning two items passes those
                            // two items with resetIndex true.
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
                        refreshLayoutView.finish(viewRefreshState);

                        // A server 500 is treated as no data: the empty state replaces the list
                        // for any refresh state, even after earlier pages have loaded. Other
                        // errors only end the spinner.
                        if (error instanceof HttpException) {
                            if (((HttpException) error).getCode() == 500) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshLayoutView.setVisibility(View.GONE);
                            }
                        }
                    }

                    // A cancelled request just closes the dialog and the spinner.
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
     * Stores the int list type in the arguments; initData reads it back, with 2 as the fallback.
     */
    public static GiftListFragment with(int type) {
        final Bundle args = new Bundle();
        args.putInt(EXTRA_LIST_TYPE, type);

        final GiftListFragment fragment = new GiftListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        // Uses the same layout and view names as the coupon list.
        return "yc_fragment_refresh_list";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        refreshLayoutView = findViewById(view, "refresh_layout");
        refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView listView = findViewById(view, "refresh_list_view");
        listView.setAdapter(adapter);

        stateContainer = findViewById(view, "state_view_container");
        ImageView stateIcon = findViewById(view, "state_view_icon");
        TextView stateText = findViewById(view, "state_view_text");
        stateIcon.setImageResource(getDrawableId("yc_icon_status_no_data"));
        // The empty-state text is the same for every gift type.
        stateText.setText("暂无数据");
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // A missing Bundle falls back to an empty one, so the default type 2 is used.
        if(args == null){
            args = Bundle.EMPTY;
        }

        type = args.getInt(EXTRA_LIST_TYPE, 2);
        // The callbacks use refreshLayoutView and stateContainer, so initView must already have
        // bound them.
        getGiftList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The state is set first, so getGiftList requests the refresh page and the callback resets
        // the adapter.
        viewRefreshState = ViewRefreshState.Refresh;
        getGiftList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The state is set first, so the request asks for the next page and the callback adds to
        // the list rather than resetting it.
        viewRefreshState = ViewRefreshState.LoadMore;
        getGiftList();
    }
}
