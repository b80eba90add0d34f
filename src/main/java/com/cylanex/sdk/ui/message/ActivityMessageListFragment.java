/*
 * Lists activity messages page by page in a pull-to-refresh ListView. One field, viewRefreshState,
 * records why the current request was made: first load, refresh, load more, or a dispatcher-driven
 * append. That state decides the page number, whether the loading dialog and the empty view can
 * appear, how the refresh layout is finished, and whether the adapter's rows are replaced or
 * extended. The fragment registers with MessageDispatcher in initData and unregisters in
 * onDestroyView. An ACTIVITY change triggers a new request, and each reply carrying data pushes
 * its total and read counts back through the dispatcher. Tapping a row hands that item to the
 * consumer given to setOnActivityMessageDetailCallback.
 */
package com.cylanex.sdk.ui.message;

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
import com.cylanex.sdk.ui.data.model.ActivityMessageList;
import com.cylanex.sdk.ui.data.model.MessageBody;
import com.cylanex.sdk.ui.message.adapter.ActivityMessageAdapter;
import com.cylanex.sdk.ui.message.callback.MessageType;
import com.cylanex.sdk.ui.message.callback.OnMessageListChangedCallbacks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMessageListFragment extends BaseFragment implements OnRefreshLoadMoreListener, OnMessageListChangedCallbacks {

    /**
     * Turns the current refresh state into the page number sent with each request.
     */
    private final PagingHelper paging = PagingHelper.create();

    private LoadingDialogWrapper loadingDialogWrapper;

    private final ActivityMessageAdapter adapter = new ActivityMessageAdapter();
    /**
     * Starts at Default, and no path sets it back, so only the first request runs in that state.
     * The refresh, load-more and change callbacks each overwrite it just before requesting.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Receives the tapped row's item; while it is null, row clicks are ignored.
     */
    private OnConsumer<ActivityMessageList> onActivityMessageDetailCallback;

    private RefreshViewLayout refreshViewLayout;

    /**
     * Empty-state view that takes the refresh layout's place when the first load returns no
     * messages.
     */
    private LinearLayout stateContainer;

    private void getMessageList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Besides the token, the request carries the account's uid as user_play and a page number
        // derived from the state.
        params.put("user_play", AccountManager.with().getUid());
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // The blocking dialog only appears for the Default request and only while the fragment is
        // visible.
        if (loadingDialogWrapper != null
                && viewRefreshState == ViewRefreshState.Default
                && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(
                HostConstants.getActivityMessageList, params,
                new Callback.PrepareCallback<String, ResultBody<MessageBody<List<ActivityMessageList>>>>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Cancel and error only end the refresh layout's current state, leaving
                        // the rows and the empty view as they were.
                        refreshViewLayout.finish(viewRefreshState);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshViewLayout.finish(viewRefreshState);
                    }

                    @Override
                    public void onSuccess(ResultBody<MessageBody<List<ActivityMessageList>>> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // The counts are read before the code is checked; a reply without data
                        // (an error code, for instance) leaves the listeners' counts as they were.
                        if (result.getData() != null) {
                            int total = result.getData().total;//消息总条数
                            int readTotal = result.getData().readTotal;//已读消息总统计
                            MessageDispatcher.with().notifyActivityState(total, readTotal);
                        }

                        int code = result.getCode();
                        if (code == 200) {
                            final List<ActivityMessageList> data = result.getData() != null ? result.getData().message : null;
                            // The empty view replaces the list only when the first load comes back
                            // empty or without a list. In any later state the list is shown again,
                            // even if this page was empty.
                            if (viewRefreshState == ViewRefreshState.Default
                                    && (data == null || data.isEmpty())) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshViewLayout.setVisibility(View.GONE);
                            } else {
                                stateContainer.setVisibility(View.GONE);
                                refreshViewLayout.setVisibility(View.VISIBLE);
                            }
                            // An empty list tells the layout there is no more data; for example, a
                            // load more that returns 0 items ends paging. A null list is not
                            // treated that way.
                            boolean isFinishNoMoreState;
                            if (data != null) {
                                isFinishNoMoreState = data.isEmpty();
                            } else {
                                isFinishNoMoreState = false;
                            }

                            refreshViewLayout.finish(viewRefreshState, isFinishNoMoreState);
                            // Load more appends the page to the adapter, while Default, Refresh
                            // and Append all replace its contents.
                            boolean clearData;
                            if (viewRefreshState == ViewRefreshState.LoadMore) {
                                clearData = false;
                            } else {
                                clearData = true;
                            }
                            // A null list leaves the adapter's current rows unchanged.
                            if (data != null) {
                                adapter.setDataChanged(data, clearData);
                            }
                        } else if (code == 1001) {
                            // Code 1001 is handled like a missing token: the layout is finished,
                            // then the token alert dialog is shown.
                            refreshViewLayout.finish(viewRefreshState);
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            refreshViewLayout.finish(viewRefreshState);
                            // Server messages are only toasted while the fragment is visible, so a
                            // reload in the background shows nothing beyond finishing the layout.
                            if (getUserVisibleHint()) {
                                ToastHelper.show(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public ResultBody<MessageBody<List<ActivityMessageList>>> prepare(String source) throws Throwable {
                        // Parses the raw response string into the nested ResultBody that onSuccess
                        // receives.
                        return ActivityMessageList.format(source);
                    }
                }
        );
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_message_list";
    }

    @Override
    protected void initView(View rootView) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        refreshViewLayout = findViewById(rootView, "message_list_refresh");
        // The fragment itself answers pull-to-refresh and load-more, through onRefresh and
        // onLoadMore below.
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        ListView listView = findViewById(rootView, "message_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (onActivityMessageDetailCallback != null) {
                    // The click position is passed straight to the adapter, and the item it
                    // returns goes to the consumer unchanged.
                    onActivityMessageDetailCallback.accept(adapter.getItem(position));
                }
            }
        });
        stateContainer = findViewById(rootView, "state_view_container");
        ImageView stateIcon = findViewById(rootView, "state_view_icon");
        TextView stateText = findViewById(rootView, "state_view_text");
        stateIcon.setImageResource(getDrawableId("yc_icon_status_msg"));
        stateText.setText("暂无相关消息");
    }

    @Override
    protected void initData() {
        // Paired with unregister in onDestroyView. Between the two calls, dispatcher changes can
        // start requests whose replies write to this fragment's views.
        MessageDispatcher.with().register(this);
        getMessageList();
    }

    @Override
    public void onDestroyView() {
        MessageDispatcher.with().unregister(this);
        super.onDestroyView();
    }

    public void setOnActivityMessageDetailCallback(OnConsumer<ActivityMessageList> callback) {
        this.onActivityMessageDetailCallback = callback;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The state is set first because getMessageList reads it both for the page number and when
        // handling the reply.
        viewRefreshState = ViewRefreshState.Refresh;
        getMessageList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getMessageList();
    }

    @Override
    public void onMessageListChanged(MessageType type) {
        // Only ACTIVITY changes are handled; ActivityMessageDetailFragment sends one on each
        // successful detail reply. The reload runs in the Append state, which replaces the
        // adapter's rows and never shows the loading dialog.
        if (type == MessageType.ACTIVITY) {
            viewRefreshState = ViewRefreshState.Append;
            getMessageList();
        }
    }
}
