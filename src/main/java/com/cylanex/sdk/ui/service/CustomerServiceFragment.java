/*
 * Shows the customer-service screen: a list of common question categories loaded from the server,
 * plus buttons for online contact details and problem feedback. Each server call first reads the
 * stored token; if it is empty, it shows the token-expired dialog and stops. Otherwise it posts
 * the token, parses the raw response in prepare and handles it in onSuccess, where code 200 means
 * success and 1001 an expired token. Picking a category hides the main container and shows a
 * QuestionListFragment in the secondary container, until its back callback swaps them back.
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
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.OnlineService;
import com.cylanex.sdk.ui.data.model.ServiceQuestion;
import com.cylanex.sdk.ui.service.adapter.ServiceQuestionAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceFragment extends BaseFragment {
    /**
     * Created with the fragment so the ListView can take it in initView before any data arrives;
     * getServiceQuestionList fills it later.
     */
    private final ServiceQuestionAdapter adapter = new ServiceQuestionAdapter();
    /**
     * Null until initData runs, so every use checks for null first.
     */
    private LoadingDialogWrapper loadingDialogWrapper;
    private LinearLayout serviceContainer;
    private FrameLayout serviceSecondaryContainer;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_service";
    }

    @Override
    protected void initData() {
        // Created before the fetch so the first request can show it.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        getServiceQuestionList();
    }

    @Override
    protected void initView(View parentView) {
        MaterialToolBar toolBar = findViewById(parentView, "service_toolbar");
        toolBar.setTitle("常见问题");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationVisibility(View.INVISIBLE);

        serviceContainer = findViewById(parentView, "service_container");
        serviceSecondaryContainer = findViewById(parentView, "service_secondary_container");

        ListView listView = findViewById(parentView, "service_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showQuestionList(adapter.getItem(position));
            }
        });

        ViewHelper.setSingleClick(findViewById(parentView, "service_online"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnlineServiceDialog();
            }
        });

        ViewHelper.setSingleClick(findViewById(parentView, "service_problem_feedback"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProblemFeedbackDialog();
            }
        });
    }

    private void getServiceQuestionList() {
        String token = AccountManager.with().getToken();

        // With no token, show the expired-token dialog instead of posting a request.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("token", token);

        // The spinner only appears while the fragment is visible to the user, so a fetch started
        // while it is hidden runs without one.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getQuestionType, requestParams, new Callback.PrepareCallback<String, ResultBody<List<ServiceQuestion>>>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Every outcome dismisses the loading dialog. A cancelled or failed fetch leaves
                // the list unchanged and shows no message.
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
            }

            @Override
            public void onSuccess(ResultBody<List<ServiceQuestion>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Codes other than 200 and 1001 are ignored here, unlike the online-service
                // request, which toasts the server message.
                if (result.getCode() == 200) {
                    adapter.setDataChanged(result.getData());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                }
            }

            @Override
            public ResultBody<List<ServiceQuestion>> prepare(String rawData) throws Throwable {
                // Turns the raw response string into the typed ResultBody that onSuccess receives.
                return ServiceQuestion.format(rawData);
            }
        });
    }

    private void showOnlineServiceDialog() {
        String token = AccountManager.with().getToken();

        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("token", token);

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getOnlineService, requestParams, new Callback.PrepareCallback<String, ResultBody<List<OnlineService>>>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("获取客服信息失败!");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("获取客服信息失败!");
            }

            @Override
            public void onSuccess(ResultBody<List<OnlineService>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // The response can arrive after the fragment is detached, and
                // getChildFragmentManager would then throw, so stop here.
                if (!isAdded()) {
                    return;
                }
                if (result.getCode() == 200) {
                    // The dialog class's simple name serves as the fragment tag.
                    String tag = OnlineServiceDialog.class.getSimpleName();
                    OnlineServiceDialog dialog = new OnlineServiceDialog();
                    // The list is packed into a Bundle that OnlineServiceDialog reads back from
                    // its arguments in initData.
                    Bundle bundle = OnlineServiceDialog.toBundle(result.getData());
                    dialog.showDialog(getChildFragmentManager(), tag, bundle);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public ResultBody<List<OnlineService>> prepare(String rawData) throws Throwable {
                return OnlineService.format(rawData);
            }
        });
    }

    private void showProblemFeedbackDialog() {
        final String tag = ProblemFeedbackDialog.class.getSimpleName();
        ProblemFeedbackDialog dialog = new ProblemFeedbackDialog();
        dialog.showDialog(getChildFragmentManager(), tag);
    }

    /**
     * Swaps the main container for the secondary one and places a new QuestionListFragment for the
     * chosen category there. The back callback reverses both steps.
     */
    private void showQuestionList(final ServiceQuestion question) {
        serviceContainer.setVisibility(View.GONE);
        serviceSecondaryContainer.setVisibility(View.VISIBLE);

        final QuestionListFragment fragment = new QuestionListFragment();
        fragment.setArguments(QuestionListFragment.toBundle(question));
        // commitAllowingStateLoss lets the swap go through even after the host's state has been
        // saved, where commit would throw.
        getChildFragmentManager().beginTransaction()
                .replace(serviceSecondaryContainer.getId(), fragment)
                .commitAllowingStateLoss();

        // The callback closes over this fragment instance, so it removes exactly the fragment
        // added above and restores the main container.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                serviceContainer.setVisibility(View.VISIBLE);
                serviceSecondaryContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            }
        });
    }
}
