/*
 * Lists the user's gifts in a paged pull-to-refresh ListView, lets a row's claim button claim that
 * gift, and forwards row taps to onGiftDetailCallbacks. The field viewRefreshState ties the flow
 * together. onRefresh and onLoadMore set it before calling getGiftList, which reads it to pick the
 * page number, parse the response, finish the refresh layout and choose between replacing and
 * appending rows. It stays Default only for the first load from initData, which alone uses the
 * loading dialog and the empty-state view. A successful claim writes the returned key into the
 * row's GiftList and tells the adapter to redraw it.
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
import com.cylanex.sdk.ui.data.model.GiftList;
import com.cylanex.sdk.ui.welfare.adapter.GiftListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的礼包
 */
public class GameGiftListFragment extends BaseFragment implements OnRefreshLoadMoreListener {
    /**
     * Turns the current viewRefreshState into the page number sent with each request.
     */
    @SuppressWarnings("all")
    private final PagingHelper paging = PagingHelper.create();
    private final GiftListAdapter adapter = new GiftListAdapter();
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Default until the first pull gesture; it is never set back to Default, so later requests
     * never show the loading dialog or the empty-state view.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;

    /**
     * Receives the tapped row's GiftList, for example to open the detail screen; taps do nothing
     * while it is null.
     */
    private OnConsumer<GiftList> onGiftDetailCallbacks;

    /**
     * 获取礼包列表
     */
    private void getGiftList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            Map<String, String> query = new HashMap<>();
            query.put("token", token);
            // The page depends on the state set just before this call, so onRefresh and onLoadMore
            // must assign viewRefreshState first.
            query.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
            // Only the initial load shows the loading dialog, and only while the fragment is
            // visible.
            if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
            Callback.PrepareCallback<String, ResultBody<List<GiftList>>> callback = new Callback.PrepareCallback<String, ResultBody<List<GiftList>>>() {
                @Override
                public void onSuccess(ResultBody<List<GiftList>> result) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    if (result.getCode() == 200) {
                        final List<GiftList> data = result.getData();
                        // The empty state replaces the list only when the initial load returns a
                        // null or empty list; an empty refresh keeps the list visible.
                        if (viewRefreshState == ViewRefreshState.Default && (data == null || data.isEmpty())) {
                            stateContainer.setVisibility(View.VISIBLE);
                            refreshLayoutView.setVisibility(View.GONE);
                        } else {
                            stateContainer.setVisibility(View.GONE);
                            refreshLayoutView.setVisibility(View.VISIBLE);
                        }
                        // A null list counts as not empty here, unlike the check above, so only a
                        // real empty list is reported to finish.
                        boolean isEmpty = (data != null && data.isEmpty());
                        refreshLayoutView.finish(viewRefreshState, isEmpty);
                        if (data != null) {
                            // Default and Refresh replace the adapter's rows, while LoadMore
                            // appends; null data leaves the rows unchanged.
                            adapter.setDataChanged(data, viewRefreshState != ViewRefreshState.LoadMore);
                        }
                    } else if (result.getCode() == 1001) {
                        // Each non-success path still calls finish so the refresh or load-more
                        // indicator stops.
                        refreshLayoutView.finish(viewRefreshState);
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        refreshLayoutView.finish(viewRefreshState);
                        if (getUserVisibleHint())
                            ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // Network errors and cancellations end silently with no toast, unlike failed
                    // claims.
                    refreshLayoutView.finish(viewRefreshState);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    refreshLayoutView.finish(viewRefreshState);
                }

                @Override
                public ResultBody<List<GiftList>> prepare(String rawResult) throws Throwable {
                    // Parsing also receives the state, so the shape of the result can depend on
                    // whether this is a load-more.
                    return GiftList.format(rawResult, viewRefreshState);
                }
            };
            ClientRequest.with().post(HostConstants.getGiftList, query, callback);
        }
    }

    /**
     * 领取礼包
     *
     * @param gift 礼包实体
     */
    private void receiveGift(final GiftList gift) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            Map<String, String> query = new HashMap<>();
            query.put("token", token);
            query.put("gift_id", String.valueOf(gift.getId()));
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
            Callback.PrepareCallback<String, ResultBody<String>> callback = new Callback.PrepareCallback<String, ResultBody<String>>() {
                @Override
                public void onSuccess(ResultBody<String> result) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // On 200 the returned key is stored on the row's own GiftList object, so the
                    // adapter can redraw just that row.
                    if (result.getCode() == 200) {
                        // 成功显示礼包码
                        String key = result.getData();
                        showReceiveSuccessAlert(key);
                        gift.setKey(key);
                        adapter.notifyDataChanged(gift);
                    }
                    // This is a separate if rather than an else-if. After a 200 success the else
                    // branch below also runs and toasts the server message when the fragment is
                    // visible.
                    if (result.getCode() == 1001) {
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        if (getUserVisibleHint())
                            ToastHelper.show(result.getMsg());
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    ToastHelper.show("领取礼包失败!");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    ToastHelper.show("领取礼包失败!");
                }

                @Override
                public ResultBody<String> prepare(String rawResult) throws Throwable {
                    return ResultBody.format(rawResult);
                }
            };
            // Claims go to the same receiveGift endpoint with the same token and gift_id query as
            // the detail screen.
            ClientRequest.with().post(HostConstants.receiveGift, query, callback);
        }
    }

    /**
     * 领取成功
     */
    private void showReceiveSuccessAlert(String key) {
        String tag = GiftReceiveAlertDialog.class.getSimpleName();

        new GiftReceiveAlertDialog().showDialog(getChildFragmentManager(), tag, GiftReceiveAlertDialog.toBundle(key));
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_refresh_list";
    }

    @Override
    protected void initData() {
        // The first load runs with viewRefreshState still Default.
        getGiftList();
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        refreshLayoutView = findViewById(view, "refresh_layout");
        refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView listView = findViewById(view, "refresh_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is used directly as an index into the adapter.
                if (onGiftDetailCallbacks != null)
                    onGiftDetailCallbacks.accept(adapter.getItem(position));
            }
        });

        adapter.setOnReceiveCallback(new OnConsumer<GiftList>() {
            @Override
            public void accept(GiftList gift) {
                // The adapter hands back the row's GiftList, which receiveGift later updates in
                // place.
                receiveGift(gift);
            }
        });

        // Shown only by getGiftList when the initial load is empty, with the gift icon and "暂无礼包"
        // text set below.
        stateContainer = findViewById(view, "state_view_container");
        ImageView stateViewIcon = findViewById(view, "state_view_icon");
        TextView stateViewText = findViewById(view, "state_view_text");

        stateViewIcon.setImageResource(getDrawableId("yc_icon_status_gift"));
        stateViewText.setText("暂无礼包");
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The state must be assigned before getGiftList, which reads it when building the page
        // number.
        viewRefreshState = ViewRefreshState.LoadMore;
        getGiftList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh reloads with replace semantics, so old rows are dropped when data arrives.
        viewRefreshState = ViewRefreshState.Refresh;
        getGiftList();
    }

    public void setOnGiftDetailCallbacks(OnConsumer<GiftList> onGiftDetailCallbacks) {
        this.onGiftDetailCallbacks = onGiftDetailCallbacks;
    }
}
