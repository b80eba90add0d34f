/*
 * Shows one comment message together with its reply. The list item's id is sent with the session
 * token as opinion_id to the comment-detail endpoint, and the parsed reply fills four text views
 * with the message, the reply and both creation times. The request callbacks write to the views
 * that initView looks up, so initView must have run before a reply arrives. Every successful reply
 * notifies MessageDispatcher with the COMMENT type, and the toolbar's back arrow only runs the
 * Runnable given to setOnBackCallback.
 */
package com.cylanex.sdk.ui.message;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.CommentMessageDetail;
import com.cylanex.sdk.ui.data.model.CommentMessageList;
import com.cylanex.sdk.ui.message.callback.MessageType;

import java.util.HashMap;

public class CommentMessageDetailFragment extends BaseFragment {
    /**
     * Key written by toBundle and read by initData; the two must match for the list item to
     * arrive.
     */
    private static final String EXTRA_MESSAGE_DETAIL = "message_detail";

    private LoadingDialogWrapper loadingDialogWrapper;

    private TextView message;
    private TextView replymessage;
    private TextView createtime;
    private TextView replycreatetime;

    /**
     * Set by the host through setOnBackCallback; while it is null, the navigation click does
     * nothing.
     */
    private Runnable onBackCallback;

    private void getMessageDetail(int opinionId) {
        String token = AccountManager.with().getToken();
        // Without a token the request is never sent and the token alert dialog is shown, so no
        // loading dialog appears.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("opinion_id", String.valueOf(opinionId));

        // The dialog is only shown while the fragment is visible, yet every outcome below
        // dismisses it whenever the wrapper exists.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(
                HostConstants.getCommentMessageDetail, params,
                new Callback.PrepareCallback<String, ResultBody<CommentMessageDetail>>() {

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // A cancel and an error give the same failure toast and leave all four
                        // views as they were.
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("加载详情失败!");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("加载详情失败!");
                    }

                    @Override
                    public void onSuccess(ResultBody<CommentMessageDetail> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // The notification goes out before the code is checked, so it is also sent
                        // when the reply carries 1001 or another error code.
                        MessageDispatcher.with().notifyMessageList(MessageType.COMMENT);
                        int code = result.getCode();
                        // Code 200 fills the views, 1001 is handled like a missing token, and any
                        // other code toasts the server's message text.
                        if (code == 200) {
                            CommentMessageDetail detail = result.getData();
                            // On a non-200 code none of these setters run, so the views keep
                            // whatever they showed before.
                            message.setText(detail.getMessage());
                            replymessage.setText(detail.getReplyMessage());
                            createtime.setText(detail.getCreateTime());
                            replycreatetime.setText(detail.getReplyCreateTime());
                        } else if (code == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public ResultBody<CommentMessageDetail> prepare(String source) throws Throwable {
                        // Parses the raw response string into the typed ResultBody that onSuccess
                        // receives.
                        return CommentMessageDetail.format(source);
                    }
                }
        );
    }

    /**
     * Packs a list item under EXTRA_MESSAGE_DETAIL. The fragment's arguments are expected to be
     * this bundle, since initData reads the item back and uses only its id.
     */
    public static Bundle toBundle(CommentMessageList message) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MESSAGE_DETAIL, message);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_comment_message_detail";
    }

    @Override
    protected void initView(View rootView) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(rootView, "comment_message_toolbar");
        toolBar.setTitle("回复详情");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });


        message = findViewById(rootView, "xt_feedback_det_tv_message");
        replymessage = findViewById(rootView, "xt_feedback_det_tv_replymessage");
        createtime = findViewById(rootView, "xt_feedback_det_tv_createtime");
        replycreatetime = findViewById(rootView, "xt_feedback_det_tv_replycreatetime");
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle rather than dereferencing getArguments()
        // directly. The item is then read under the key that toBundle wrote.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        CommentMessageList message = bundle.getParcelable(EXTRA_MESSAGE_DETAIL);
        getMessageDetail(message.id);
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }
}
