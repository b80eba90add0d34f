/*
 * Shows a paged, pull-to-refresh list of questions for one category, taken from the
 * ServiceQuestion in the arguments. Initial load, refresh and load-more all go through
 * getQuestionList. The page number comes from the paging helper and the current viewRefreshState.
 * The same field later decides whether a result replaces the list or is appended. Tapping a row
 * hides the list and hosts a child QuestionDetailFragment in the detail container. That child's
 * back callback restores the list and removes it. The toolbar back button only runs the host's own
 * callback.
 */
package com.cylanex.sdk.ui.service;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.QuestionList;
import com.cylanex.sdk.ui.data.model.ServiceQuestion;
import com.cylanex.sdk.ui.service.adapter.QuestionListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    private static final String EXTRA_QUESTION = "question";
    /**
     * Holds every row loaded so far; onSuccess replaces or extends its data, and item clicks read
     * from it.
     */
    private final QuestionListAdapter adapter = new QuestionListAdapter();
    private final PagingHelper paging = PagingHelper.create();
    /**
     * Stays Default for the first load from initData. onRefresh and onLoadMore overwrite it before
     * each request, and the response callbacks read it when the answer arrives, not when the
     * request was sent.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private RefreshViewLayout refreshViewLayout;
    private Runnable onBackCallback;
    /**
     * Category set from the arguments in initData; its id is sent as type_id and its name becomes
     * the toolbar title.
     */
    private ServiceQuestion question;
    private MaterialToolBar toolBar;
    private LinearLayout questionContainer;
    private FrameLayout questionDetailContainer;

    /**
     * With no token, only the alert is shown. No request is sent and the refresh layout is not
     * finished.
     */
    private void getQuestionList()
    {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("token",token);
        map.put("type_id",String.valueOf(question.getId()));
        map.put("page",String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getQuestionList,map,new Callback.PrepareCallback<String, ResultBody<List<QuestionList>>>() {
            @Override
            public ResultBody<List<QuestionList>> prepare(String rawData) throws Throwable {
                return QuestionList.format(rawData);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Failure and cancel only end the refresh or load-more animation; the rows already
                // shown stay as they are.
                refreshViewLayout.finish(viewRefreshState);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                refreshViewLayout.finish(viewRefreshState);
            }

            @Override
            public void onSuccess(ResultBody<List<QuestionList>> result) {
                // 200 fills the list, 1001 is an expired token; every other code shows the server
                // message, and the data already listed stays.
                if (result.getCode() == 1001) {
                    refreshViewLayout.finish(viewRefreshState);
                    TokenExceedAlertDialog.show(getActivity());
                    return;
                }
                if (result.getCode() != 200) {
                    refreshViewLayout.finish(viewRefreshState);
                    ToastHelper.show(result.getMsg());
                    return;
                }
                // Only a non-null empty list marks the end of the data. A null data field is not
                // treated as the end.
                boolean noMoreData = result.getData()!=null && result.getData().isEmpty();
                refreshViewLayout.finish(viewRefreshState, noMoreData);
                // Both Default and Refresh replace the adapter's rows; only LoadMore appends. For
                // example, the first load plus one load-more yields page one followed by page two.
                boolean isResetData = viewRefreshState != ViewRefreshState.LoadMore;
                adapter.setDataChanged(result.getData(), isResetData);
            }
        });
    }

    /**
     * replace keeps at most one detail fragment in the container. The back callback is attached
     * right after the commit, and that is enough because the child reads it only when its back
     * button is clicked. Going back shows the list again, removes the child and clears any views
     * left in the container, so the next tap starts from an empty container.
     */
    private void showQuestionDetail(QuestionList questionList) {
        questionContainer.setVisibility(View.GONE);
        questionDetailContainer.setVisibility(View.VISIBLE);
        final QuestionDetailFragment fragment = new QuestionDetailFragment();
        fragment.setArguments(QuestionDetailFragment.toBundle(questionList));
        getChildFragmentManager().beginTransaction().replace(questionDetailContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                questionContainer.setVisibility(View.VISIBLE);
                questionDetailContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                questionDetailContainer.removeAllViews();
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_question_list";
    }

    @Override
    protected void initView(View view) {
        toolBar = findViewById(view, "question_toolbar");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        questionContainer = findViewById(view, "question_list_container");
        questionDetailContainer=findViewById(view,"question_detail_container");
        refreshViewLayout = findViewById(view, "question_list_refresh");
        // This fragment itself handles both pull-to-refresh and load-more.
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        ListView listView = findViewById(view, "question_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item for the tapped position is passed on unchanged, and becomes the
                // detail fragment's argument.
                QuestionList questionList  =adapter.getItem(position);
                showQuestionDetail(questionList);
            }
        });
    }

    @Override
    protected void initData() {
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // The category must be present in the arguments, because its name and id are used right
        // away; toBundle writes it under the matching key.
        question = args.getParcelable(EXTRA_QUESTION);
        toolBar.setTitle(question.getName());
        getQuestionList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Setting the state before the call makes the request ask for the refresh page, and makes
        // the result replace the list.
        viewRefreshState = ViewRefreshState.Refresh;
        getQuestionList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // LoadMore makes the paging helper pick the next page, and makes onSuccess append instead
        // of replacing.
        viewRefreshState = ViewRefreshState.LoadMore;
        getQuestionList();
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    /**
     * Builds the arguments read by initData under EXTRA_QUESTION.
     */
    public static Bundle toBundle(ServiceQuestion question) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_QUESTION, question);
        return bundle;
    }
}
