/*
 * Fetches pages of notice messages from the server and shows them in a ListView inside a refresh
 * layout that supports pull-to-refresh and load-more. The viewRefreshState field is the shared
 * switch. The first load, onRefresh, onLoadMore and a NOTICE change from MessageDispatcher each
 * set it and then call getMessageList. That method reads it to pick the page, decide on the
 * loading dialog, replace or append adapter rows, and finish the refresh layout. The fragment
 * registers with MessageDispatcher in initData and unregisters in onDestroyView, and a tapped row
 * is handed to the optional detail callback.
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
import com.cylanex.sdk.ui.data.model.MessageBody;
import com.cylanex.sdk.ui.data.model.NoticeMessageList;
import com.cylanex.sdk.ui.message.adapter.NoticeMessageAdapter;
import com.cylanex.sdk.ui.message.callback.MessageType;
import com.cylanex.sdk.ui.message.callback.OnMessageListChangedCallbacks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeMessageListFragment extends BaseFragment implements OnRefreshLoadMoreListener, OnMessageListChangedCallbacks {

    private final PagingHelper paging = PagingHelper.create();
    private final NoticeMessageAdapter adapter = new NoticeMessageAdapter();
    /**
     * Optional, so row taps do nothing while it is null.
     */
    private OnConsumer<NoticeMessageList> onNoticeMessageDetailCallback;
    private LoadingDialogWrapper loadingDialogWrapper;
    private RefreshViewLayout refreshViewLayout;
    private LinearLayout stateContainer;
    /**
     * Starts at Default, so the request from initData counts as the initial load. It is
     * overwritten by each refresh, load-more or notice change and never set back to Default in
     * this class, so the empty-state view and the loading dialog apply only until one of those has
     * happened.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    /**
     * Builds the request from the stored token, the uid and the page the paging helper picks for
     * the current state, then posts it. Every callback path dismisses the dialog and finishes the
     * refresh layout for that same state. With no token it shows the token dialog and returns
     * before any request is sent.
     */
    private void getMessageList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_play", AccountManager.with().getUid());
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // The blocking dialog appears only for the initial load of a fragment the user can see;
        // refresh, load-more and notice-change requests show no dialog.
        if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.getMessageList, params, new Callback.PrepareCallback<String, ResultBody<MessageBody<List<NoticeMessageList>>>>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Cancel and error only end the refresh animation state, leaving adapter rows and
                // view visibility unchanged.
                refreshViewLayout.finish(viewRefreshState);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                refreshViewLayout.finish(viewRefreshState);
            }

            @Override
            public void onSuccess(ResultBody<MessageBody<List<NoticeMessageList>>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Counts are read and dispatched before the code check; a reply without data
                // leaves the listeners' counts as they were.
                if (result.getData() != null) {
                    final int total = result.getData().total;
                    final int readTotal = result.getData().readTotal;
                    MessageDispatcher.with().notifyNoticeState(total, readTotal);
                }

                if (result.getCode() == 200) {
                    List<NoticeMessageList> messageList = result.getData() != null ? result.getData().message : null;

                    // The empty-state view replaces the list only when the initial load brings no
                    // rows. In every other state the list stays visible, so an empty load-more
                    // keeps the rows already shown.
                    if (viewRefreshState == ViewRefreshState.Default && (messageList == null || messageList.isEmpty())) {
                        stateContainer.setVisibility(View.VISIBLE);
                        refreshViewLayout.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.GONE);
                        refreshViewLayout.setVisibility(View.VISIBLE);
                    }

                    // Only a non-null empty list counts as the end of the data; a null list passes
                    // false.
                    boolean noMoreData = messageList != null && messageList.isEmpty();
                    refreshViewLayout.finish(viewRefreshState, noMoreData);
                    if (messageList != null) {
                        // Example: for Refresh or Append the flag is true and the adapter clears
                        // and refills; for LoadMore it is false and the page goes after the
                        // current rows. A null list leaves the rows as they are.
                        adapter.setDataChanged(messageList, viewRefreshState != ViewRefreshState.LoadMore);
                    }
                } else if (result.getCode() == 1001) {
                    refreshViewLayout.finish(viewRefreshState);
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    refreshViewLayout.finish(viewRefreshState);
                    // Server messages are toasted only while the fragment is visible to the user.
                    if (getUserVisibleHint()) {
                        ToastHelper.show(result.getMsg());
                    }
                }
            }

            @Override
            public ResultBody<MessageBody<List<NoticeMessageList>>> prepare(String result) throws Throwable {
                return NoticeMessageList.format(result);
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_message_list";
    }

    @Override
    protected void initData() {
        // Registering before the first request lets a notice change that arrives meanwhile trigger
        // a reload. The response handlers use views found in initView, which must therefore have
        // run first.
        MessageDispatcher.with().register(this);
        getMessageList();
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        refreshViewLayout = findViewById(view, "message_list_refresh");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        ListView listView = findViewById(view, "message_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onNoticeMessageDetailCallback != null) {
                    // Positions index straight into the adapter's list, so the callback gets the
                    // same object the row displays.
                    onNoticeMessageDetailCallback.accept(adapter.getItem(position));
                }
            }
        });

        stateContainer = findViewById(view, "state_view_container");
        ImageView stateViewIcon = findViewById(view, "state_view_icon");
        TextView stateViewText = findViewById(view, "state_view_text");
        // The empty-state icon and text are set once here, with the drawable looked up by name.
        stateViewIcon.setImageResource(getDrawableId("yc_icon_status_msg"));
        stateViewText.setText("暂无相关消息");
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super so the dispatcher stops calling into a fragment whose views are
        // being torn down.
        MessageDispatcher.with().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getMessageList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getMessageList();
    }

    @Override
    public void onMessageListChanged(MessageType messageType) {
        if (messageType == MessageType.NOTICE) {
            // A NOTICE change reloads with Append, which replaces all rows with the fetched page
            // just as a refresh does. Other message types are ignored.
            viewRefreshState = ViewRefreshState.Append;
            getMessageList();
        }
    }

    public void setOnNoticeMessageDetailCallback(OnConsumer<NoticeMessageList> onNoticeMessageDetailCallback) {
        this.onNoticeMessageDetailCallback = onNoticeMessageDetailCallback;
    }
}
