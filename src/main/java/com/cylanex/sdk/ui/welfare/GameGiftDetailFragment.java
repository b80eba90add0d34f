/*
 * Shows the details of one gift passed in through the arguments built by toBundle, and lets the
 * user claim it or copy its code. initData reads that GiftList and fills views that initView looks
 * up, so those lookups must already have run. Claiming posts the token and gift id to the
 * receiveGift endpoint. On code 200 it marks the same GiftList object as claimed, stores the
 * returned key and shows GiftReceiveAlertDialog. It then swaps the claim button for the copy
 * button, so the copy listener reads the new key. Toolbar back navigation is handed to whatever
 * Runnable the host set with setOnBackCallback.
 */
package com.cylanex.sdk.ui.welfare;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.GiftList;

import java.util.HashMap;
import java.util.Map;

/**
 * 礼包详情
 */
public class GameGiftDetailFragment extends BaseFragment {
    /**
     * Key shared by toBundle (writer) and initData (reader); changing it in one place only breaks
     * the hand-off.
     */
    @SuppressWarnings("all")
    private static final String EXTRA_GIFT_DETAIL = "gift_detail";
    /**
     * Run when the toolbar navigation icon is tapped; while it is null the tap does nothing.
     */
    private Runnable onBackCallback;

    // 礼包图标
    private ImageView ivGameIcon;
    // 礼包名称
    private TextView tvGiftName;
    // 礼包码
    private TextView tvGiftCode;
    // 立即领取(按钮)
    private TextView tvGiftReceiver;
    // 领取形式
    private TextView xt_tv_draw_content;
    // 激活码
    private TextView xt_tv_jihuo;
    // 复制形式(按钮)
    private TextView tvGiftCopy;
    // 有效期
    private TextView tvGiftPeriod;
    // 礼包内容
    private TextView tvGiftContent;
    // 使用说明
    private TextView tvGiftInstructions;

    /**
     * Created in initView; the null checks cover calls that could come before that.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    public GameGiftDetailFragment() {
    }

    /**
     * Builds the arguments for this fragment, read back in initData under the same
     * EXTRA_GIFT_DETAIL key.
     */
    public static Bundle toBundle(GiftList giftList) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_GIFT_DETAIL, giftList);
        return bundle;
    }

    /**
     * 领取礼包
     *
     * @param gift 礼包实体
     */
    private void receiveGift(GiftList gift) {
        // An empty token skips the request entirely and only shows the expired-token dialog.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            Map<String, String> query = new HashMap<>();
            query.put("token", token);
            query.put("gift_id", String.valueOf(gift.getId()));
            // The loading dialog is shown only while the fragment is visible to the user, but
            // every callback path dismisses it unconditionally.
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
            Callback.PrepareCallback<String, ResultBody<String>> callback = new Callback.PrepareCallback<String, ResultBody<String>>() {
                @Override
                public void onSuccess(ResultBody<String> result) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // Code 200 is success, 1001 is handled as an expired token, and any other code
                    // shows the server message as a toast.
                    if (result.getCode() == 200) {
                        // With the status set to 1 just above, the check below hides the claim
                        // button and shows the copy button.
                        gift.setGift_status(1);
                        // 成功显示礼包码
                        gift.setKey(result.getData());
                        showReceiveSuccessAlert(gift.getKey());
                        if (gift.getGift_status() == 1) {
                            tvGiftReceiver.setVisibility(View.INVISIBLE);
                            tvGiftCopy.setVisibility(View.VISIBLE);
                        } else if (gift.getGift_status() == 0) {
                            tvGiftReceiver.setVisibility(View.VISIBLE);
                            tvGiftCopy.setVisibility(View.INVISIBLE);
                        }
                    } else if (result.getCode() == 1001) {
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // onError and onCancelled give the same failure toast, so the user cannot tell
                    // a network error from a cancelled request.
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
                    // Turns the raw response string into a ResultBody before onSuccess sees it.
                    return ResultBody.format(rawResult);
                }
            };
            ClientRequest.with().post(HostConstants.receiveGift, query, callback);
        }
    }

    /**
     * 领取成功
     */
    private void showReceiveSuccessAlert(String key) {
        // The dialog's simple class name serves as its fragment tag in the child fragment manager.
        String tag = GiftReceiveAlertDialog.class.getSimpleName();

        new GiftReceiveAlertDialog().showDialog(getChildFragmentManager(), tag, GiftReceiveAlertDialog.toBundle(key));
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_gift_detail";
    }

    @Override
    protected void initData() {
        // Precondition: the arguments must hold a GiftList stored by toBundle; with no arguments
        // the lookup runs against Bundle.EMPTY and finds nothing.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;

        final GiftList wrapperGiftList = arguments.getParcelable(EXTRA_GIFT_DETAIL);

        // Status 1 means claimed (show copy), 0 means unclaimed (show claim); any other value
        // leaves both buttons at their layout visibility.
        if (wrapperGiftList.getGift_status() == 1) {
            tvGiftReceiver.setVisibility(View.INVISIBLE);
            tvGiftCopy.setVisibility(View.VISIBLE);
        } else if (wrapperGiftList.getGift_status() == 0) {
            tvGiftReceiver.setVisibility(View.VISIBLE);
            tvGiftCopy.setVisibility(View.INVISIBLE);
        }
        ImageManagerImpl.with().bind(ivGameIcon, wrapperGiftList.getGame_icon());
        tvGiftName.setText(wrapperGiftList.getName());
        // A non-empty key fills the code view and reveals the activation label. The next line
        // hides the code view only for a key exactly equal to "", so a null key leaves it visible
        // with its layout text.
        if (TextHelper.isNotEmpty(wrapperGiftList.getKey())) {
            tvGiftCode.setText(wrapperGiftList.getKey());
            xt_tv_jihuo.setVisibility(View.VISIBLE);
        }
        tvGiftCode.setVisibility("".equals(wrapperGiftList.getKey()) ? View.GONE : View.VISIBLE);
        tvGiftInstructions.setText(wrapperGiftList.getInstructions());
        tvGiftContent.setText(wrapperGiftList.getContent());
        // An end time starting with "永" gets no prefix, so "永久" renders as "有效期 永久". Any other
        // value X renders as "有效期 至X".
        String date = wrapperGiftList.getEndtime().startsWith("永") ? "" : "至";
        tvGiftPeriod.setText(String.format("有效期 %s%s", date, wrapperGiftList.getEndtime()));
        xt_tv_draw_content.setText(wrapperGiftList.getAmount());
        tvGiftReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveGift(wrapperGiftList);
            }
        });
        tvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current key of the shared GiftList, which receiveGift may have just
                // updated; the toast runs from the completion Runnable.
                TextHelper.plainText(wrapperGiftList.getKey(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("礼包码复制成功!");
                    }
                });
            }
        });
    }

    @Override
    protected void initView(View view) {
        // Created before any request can start, since receiveGift is reachable only through
        // listeners set in initData.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar materialToolBar = findViewById(view, "gift_detail_toolbar");

        materialToolBar.setTitle("礼包详情");
        materialToolBar.setTitleStyle(Typeface.BOLD);
        materialToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        // Views are looked up by resource-name strings, so a renamed layout id fails only at
        // runtime. Note that tvGiftCode maps to "xt_game_name".
        xt_tv_draw_content = findViewById(view, "xt_tv_draw_content");
        ivGameIcon = findViewById(view, "xt_gift_icon");
        tvGiftName = findViewById(view, "xt_gift_name");
        tvGiftCode = findViewById(view, "xt_game_name");
        xt_tv_jihuo = findViewById(view, "xt_tv_jihuo");
        tvGiftReceiver = findViewById(view, "xt_gift_receive");
        tvGiftCopy = findViewById(view, "xt_gift_copy");
        tvGiftPeriod = findViewById(view, "xt_gift_period");
        tvGiftContent = findViewById(view, "xt_gift_content");
        tvGiftInstructions = findViewById(view, "xt_gift_instructions");
    }

    /**
     * Called by the host to decide what a back tap does, for example popping this fragment.
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }
}
