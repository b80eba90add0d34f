/*
 * Shows one rebate activity passed in through the argument bundle: toBundle stores it, initView
 * looks up the views and builds a JavaScript-enabled WebView in code, and initData fills the text
 * fields, loads the activity's page and sets up the apply button. initData dereferences the view
 * fields, so initView must run before it. Pressing the button swaps the main container for a child
 * RebateApplyFragment in the secondary container, and that fragment's back callback swaps them
 * back. The WebView follows the fragment's lifecycle: it is paused and resumed with the fragment
 * and destroyed when the view goes away.
 */
package com.cylanex.sdk.ui.welfare;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.content.ContextCompat;
import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.data.model.RebateActivityList;

import java.util.Date;

/**
 * 返利详情
 */
public class RebateDetailFragment extends BaseFragment {

    /**
     * Key shared by toBundle and initData; both must use it or the rebate never arrives.
     */
    private final static String EXTRA_REBATE_DETAIL = "rebate_detail";

    private LinearLayout container;
    private FrameLayout secondaryContainer;

    private TextView txtActivityTitle;
    private TextView txtActivityStatus;
    private TextView txtActivityType;
    private TextView txtActivityTime;
    private TextView txtDistributionMethod;
    private TextView txtRewardSelect;
    private TextView txtRewardDes;
    private Button btnApplyRebate;

    private FrameLayout frameWebview;
    private WebView webView;

    /**
     * Set by the host through setOnBackCallback; while it is unset, the toolbar's navigation
     * button does nothing.
     */
    private Runnable onBackCallbacks;

    public static Bundle toBundle(RebateActivityList list) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_DETAIL, list);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_rebate_detail";
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so rebate is null and none of the fields
        // below are filled.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final RebateActivityList rebate = bundle.getParcelable(EXTRA_REBATE_DETAIL);

        if (rebate != null) {
            if (TextUtils.isEmpty(rebate.getType_name())) {
                txtActivityTitle.setText(rebate.getTitle());
            } else {
                // With a type name, the title becomes title|type; for example, "Spring" and
                // "Top-up" give "Spring|Top-up".
                txtActivityTitle.setText(String.format("%s|%s", rebate.getTitle(), rebate.getType_name()));
            }

            String status;
            // An activity_time of 0 marks a dated activity whose status depends on its end time;
            // any other value is treated as permanent and always shown as ongoing (进行中).
            if (rebate.getActivity_time() == 0) {
                long timeMillis = 0;
                // The current time goes through the same timestamp parser as the end time, so both
                // are compared on the same basis; a value that fails to parse stays 0.
                Date date = DateHelper.findDateByTimestamp(String.valueOf(System.currentTimeMillis()));
                if (date != null) {
                    timeMillis = date.getTime();
                }
                long endTime = 0;
                date = DateHelper.findDateByTimestamp(rebate.getEndtime());
                if (date != null) {
                    endTime = date.getTime();
                }
                // An end time equal to or before now gives ended (已结束); an end time that cannot be
                // parsed stays 0, so it also counts as ended whenever the current time parses.
                if (endTime <= timeMillis) {
                    status = "已结束";
                } else {
                    status = "进行中";
                }
            } else {
                status = "进行中";
            }
            txtActivityStatus.setText(status);

            setSpannableStringBuilder(txtActivityType, "活动类型：" + rebate.getType_name());

            // Dated activities show both dates as yyyy-MM-dd joined by a dash; permanent ones show
            // 永久 instead.
            if (rebate.getActivity_time() == 0) {
                String start = DateHelper.formatDate(DateHelper.findDateByTimestamp(rebate.getStarttime()), "yyyy-MM-dd");
                String end = DateHelper.formatDate(DateHelper.findDateByTimestamp(rebate.getEndtime()), "yyyy-MM-dd");
                setSpannableStringBuilder(txtActivityTime, "活动时间：" + start + "-" + end);
            } else {
                setSpannableStringBuilder(txtActivityTime, "活动时间：" + "永久");
            }
            // A pid_type of 0 means the rebate is granted on application and any other value means
            // it is granted automatically; the button below follows the same split.
            if (rebate.getPid_type() == 0) {
                setSpannableStringBuilder(txtDistributionMethod, "发放方式：申请发放");
            } else {
                setSpannableStringBuilder(txtDistributionMethod, "发放方式：自动发放");
            }
            setSpannableStringBuilder(txtRewardSelect, "奖励选择：" + rebate.getReward_type_name());

            txtRewardDes.setText(rebate.getActivity_description());

            webView.loadUrl(rebate.getHref());

            // Only application-based rebates get an enabled button with the active background;
            // automatic ones get a disabled button labelled for automatic rebate.
            if (rebate.getPid_type() == 0) {
                btnApplyRebate.setEnabled(true);
                btnApplyRebate.setText("申请返利");
                btnApplyRebate.setBackground(ContextCompat.getDrawable(getActivity(), ResHelper.getDrawableId(getActivity(), "yc_draw_item_background6")));
            } else {
                btnApplyRebate.setEnabled(false);
                btnApplyRebate.setText("自动返利");
                btnApplyRebate.setBackground(ContextCompat.getDrawable(getActivity(), ResHelper.getDrawableId(getActivity(), "yc_draw_item_background")));
            }
        }

        btnApplyRebate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous listener captures rebate, which is why it is declared final.
                startRebateApply(rebate);
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        container = findViewById(rootView, "rebate_detail_container");
        secondaryContainer = findViewById(rootView, "rebate_detail_secondary_container");

        MaterialToolBar toolBar = findViewById(rootView, "rebate_detail_toolbar");
        toolBar.setTitle("活动详情");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallbacks != null) {
                    onBackCallbacks.run();
                }
            }
        });

        txtActivityTitle = findViewById(rootView, "txtActivityTitle");
        txtActivityStatus = findViewById(rootView, "txtActivityStatus");
        txtActivityType = findViewById(rootView, "txtActivityType");
        txtActivityTime = findViewById(rootView, "txtActivityTime");
        txtDistributionMethod = findViewById(rootView, "txtDistributionMethod");
        txtRewardSelect = findViewById(rootView, "txtRewardSelect");
        txtRewardDes = findViewById(rootView, "txtRewardDes");
        btnApplyRebate = findViewById(rootView, "btnApplyRebate");

        frameWebview = findViewById(rootView, "frameWebview");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The WebView is created here rather than taken from the layout, and it is added with full
        // width and content height so that it grows with the loaded page inside frameWebview.
        webView = new WebView(getActivity());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // A plain WebViewClient makes links load inside this view rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        frameWebview.addView(webView, layoutParams);
    }

    public void setOnBackCallback(Runnable onBackCallbacks) {
        this.onBackCallbacks = onBackCallbacks;
    }

    /**
     * Hides the detail content and hosts a RebateApplyFragment for the same rebate in the
     * secondary container; commitAllowingStateLoss lets this run even after state has been saved,
     * at the cost of the transaction not being restored.
     */
    private void startRebateApply(final RebateActivityList detailItem) {
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final RebateApplyFragment fragment = new RebateApplyFragment();
        fragment.setArguments(RebateApplyFragment.toBundle(detailItem));
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        // The back callback undoes each step in reverse: it shows the details again, removes the
        // child fragment and clears any views left in the secondary container, so the next apply
        // starts empty.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * Colours everything after the first five characters, which is the length of each label the
     * callers pass, such as 活动类型：. For 发放方式：申请发放 (9 characters), the span covers indices 5 to 9,
     * which is the value part. Text shorter than five characters would make setSpan throw.
     */
    private void setSpannableStringBuilder(TextView textView, String text) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f9f9f9")), 5, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(stringBuilder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view is detached from frameWebview before destroy, because a WebView that is still
        // attached to a parent should not be destroyed.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            frameWebview.removeView(webView);
            webView.destroy();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // pauseTimers acts on every WebView in the process, not just this one, so it is paired
        // with resumeTimers in onResume.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

}
