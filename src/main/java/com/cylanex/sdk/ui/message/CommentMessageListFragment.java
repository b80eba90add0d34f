/*
 * Loads the user's comment messages page by page from the comment-message endpoint and shows them
 * in a pull-to-refresh list, or an empty-state view when the first load finds nothing. Each
 * trigger (initial load, pull-down refresh, load-more, or a COMMENT list change) first sets
 * viewRefreshState and then calls getMessageList. The request's parameters, the loading dialog and
 * the way the reply updates the views and adapter all depend on that state. Every reply that
 * carries data also relays its total, read and reply counts through MessageDispatcher. Tapping an
 * answered item hands it to an optional detail callback.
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
import com.cylanex.sdk.ui.data.model.CommentMessageList;
import com.cylanex.sdk.ui.data.model.MessageBody;
import com.cylanex.sdk.ui.message.adapter.CommentMessageAdapter;
import com.cylanex.sdk.ui.message.callback.MessageType;
import com.cylanex.sdk.ui.message.callback.OnMessageListChangedCallbacks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comment-message list page. Registers with MessageDispatcher in initData (and unregisters in
 * onDestroyView) so that a COMMENT list change reloads it in Append mode; viewRefreshState
 * records which kind of load is in flight and decides both the request and how the result is
 * merged.
 */
public class CommentMessageListFragment extends BaseFragment implements OnRefreshLoadMoreListener, OnMessageListChangedCallbacks {


    /**
     * Turns viewRefreshState into the page number sent with each request.
     */
    private final PagingHelper paging = PagingHelper.create();


    private final CommentMessageAdapter adapter = new CommentMessageAdapter();
    /**
     * Nothing in this class sets this back to Default, so Default applies only to the first load
     * made from initData.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private RefreshViewLayout refreshViewLayout;
    private LinearLayout stateContainer;
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Optional; if it is null, tapping an answered item does nothing.
     */
    private OnConsumer<CommentMessageList> onCommentMessageDetailCallback;

    private void getMessageList() {

        // With no token, no request is sent and only the token dialog is shown.
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            // user_play is sent for every state except LoadMore.
            if (viewRefreshState != ViewRefreshState.LoadMore) {
                params.put("user_play", AccountManager.with().getUid());
            }
            params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
            // The blocking dialog appears only for the Default load and only while the fragment is
            // visible to the user, so refreshes, load-more and appends run without it.
            if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
            // prepare parses the raw reply string into the typed ResultBody that onSuccess
            // receives.
            ClientRequest.with().post(HostConstants.getCommentMessageList, params, new Callback.PrepareCallback<String, ResultBody<MessageBody<List<CommentMessageList>>>>() {
                @Override
                public void onSuccess(ResultBody<MessageBody<List<CommentMessageList>>> result) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // Counts are read and broadcast before the result code is checked; a reply
                    // without data leaves the listeners' counts as they were.
                    if (result.getData() != null) {
                        final int total = result.getData().total;
                        final int readTotal = result.getData().readTotal;
                        final int replyTotal = result.getData().replyTotal;
                        MessageDispatcher.with().notifyCommentState(total, readTotal, replyTotal);
                    }
                    // Only code 200 touches the list; 1001 and any other code just end the refresh
                    // or load animation.
                    if (result.getCode() == 200) {
                        final List<CommentMessageList> list = result.getData() != null ? result.getData().message : null;
                        // The empty state needs both the Default load and a null or empty list, so
                        // a Refresh that returns an empty list keeps the list layout visible and
                        // hides the empty view.
                        if (viewRefreshState == ViewRefreshState.Default && (list == null || list.isEmpty())) {
                            stateContainer.setVisibility(View.VISIBLE);
                            refreshViewLayout.setVisibility(View.GONE);
                        } else {
                            stateContainer.setVisibility(View.GONE);
                            refreshViewLayout.setVisibility(View.VISIBLE);
                        }
                        // The flag is true only for a non-null empty list; a null list passes
                        // false.
                        refreshViewLayout.finish(viewRefreshState, list != null && list.isEmpty());
                        if (list != null) {
                            // A null list leaves the adapter as it was. The flag is false only for
                            // LoadMore and true for Default, Refresh and Append.
                            adapter.setDataChanged(list, viewRefreshState != ViewRefreshState.LoadMore);
                        }
                    } else if (result.getCode() == 1001) {
                        // Token no longer valid
                        refreshViewLayout.finish(viewRefreshState);
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        refreshViewLayout.finish(viewRefreshState);
                        // The server message is shown as a toast only when the fragment is
                        // visible, so a hidden page fails silently.
                        if (getUserVisibleHint()) {
                            ToastHelper.show(result.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // Failures and cancellations show no message; they only dismiss the dialog and
                    // end the refresh or load state.
                    refreshViewLayout.finish(viewRefreshState);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    refreshViewLayout.finish(viewRefreshState);
                }

                @Override
                public ResultBody<MessageBody<List<CommentMessageList>>> prepare(String s) throws Throwable {
                    return CommentMessageList.format(s);
                }
            });
        }
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_message_list";
    }

    @Override
    protected void initData() {
        // Registration happens before the first request, so a COMMENT change that arrives while
        // that request is running triggers another load in Append mode.
        MessageDispatcher.with().register(this);
        getMessageList();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops list-change events from calling getMessageList after the views
        // are gone.
        MessageDispatcher.with().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initView(View view) {
        // The reply handlers use refreshViewLayout and stateContainer without null checks, so both
        // must be bound before any reply arrives.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        refreshViewLayout = findViewById(view, "message_list_refresh");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        ListView listViewer = findViewById(view, "message_list_view");
        listViewer.setAdapter(adapter);
        listViewer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommentMessageList commentMessageList = adapter.getItem(position);
                // Status 0 marks an item with no reply yet; it shows a toast instead of opening
                // the detail.
                if (commentMessageList.getStatus() == 0) {
                    ToastHelper.show("该问题暂无回复!");
                } else if (onCommentMessageDetailCallback != null) {
                    onCommentMessageDetailCallback.accept(commentMessageList);
                }
            }
        });
        stateContainer = findViewById(view, "state_view_container");
        ImageView stateViewIcon = findViewById(view, "state_view_icon");
        TextView stateViewText = findViewById(view, "state_view_text");
        // The drawable is looked up by resource name, in the same way as the layout and view ids.
        stateViewIcon.setImageResource(getDrawableId("yc_icon_status_msg"));
        stateViewText.setText("暂无相关消息");
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The state must be set before the call, because getMessageList reads it to build the
        // page, the user_play parameter and the merge.
        viewRefreshState = ViewRefreshState.LoadMore;
        getMessageList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getMessageList();
    }

    @Override
    public void onMessageListChanged(MessageType type) {
        if (type == MessageType.COMMENT) {
            viewRefreshState = ViewRefreshState.Append;
            getMessageList();
        }
    }

    public void setOnCommentMessageDetailCallback(OnConsumer<CommentMessageList> onCommentMessageDetailCallback) {
        this.onCommentMessageDetailCallback = onCommentMessageDetailCallback;
    }
}
