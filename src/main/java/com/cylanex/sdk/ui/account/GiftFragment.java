/*
 * Builds a two-tab gift screen: a toolbar with a back action, two tab headers with count badges,
 * and a ViewPager whose pages are GiftListFragment lists. initView binds the views and sends both
 * tab clicks and page swipes to setTabStyle, so the headers match the page shown whichever way it
 * changes. initData attaches the pager adapter and then asks the server for the totals shown in
 * the badges. The back action is whatever Runnable the host passed to setOnBackCallback; with none
 * set, the toolbar's navigation click does nothing.
 */
package com.cylanex.sdk.ui.account;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.cylanex.sdk.core.widget.viewpager.OnFragmentResult;
import com.cylanex.sdk.core.widget.viewpager.ViewPager;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends BaseFragment {

    /**
     * Supplied by the host and may stay null; the toolbar click checks for null before running it.
     */
    private Runnable onBackCallback;
    private ViewPager viewPager;

    /**
     * Tab header containers: xt_ll_used is tab 0 and xt_ll_expired is tab 1, matching the pager
     * positions.
     */
    private LinearLayout xt_ll_expired, xt_ll_used;
    private TextView tvUsed, tvUsedCount;
    private TextView tvExpired, tvExpiredCount;


    public void setOnBackCallback(Runnable onBack) {
        this.onBackCallback = onBack;
    }

    /**
     * Page 0 shows GiftListFragment type 2 and page 1 shows type 1. The adapter builds the pages
     * through these factories under the child fragment manager.
     */
    private FragmentPageAdapter createAdapter() {
        final FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());

        return adapter.setDataChanged(new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return GiftListFragment.with(2);
            }
        }, new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return GiftListFragment.with(1);
            }
        });
    }

    // 显示礼包数量
    private void getGiftCount() {
        // With no token the expired-login dialog appears, no request is sent and the badges stay
        // as the layout defined them.
        final String userToken = AccountManager.with().getToken();
        if (TextHelper.isEmpty(userToken)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> args = new HashMap<>();
        args.put("token", userToken);
        ClientRequest.with().post(HostConstants.getMyGiftTotal, args,
                new Callback.PrepareCallback<String, ResultBody<String>>() {

                    @Override
                    public ResultBody<String> prepare(String s) throws Throwable {
                        return ResultBody.format(s);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        if (result.getCode() == 200) {
                            try {
                                // getData holds the totals as a JSON object string; a malformed
                                // string is caught below and only logged.
                                JSONObject dataJSON = new JSONObject(result.getData());
                                // optInt returns 0 for a missing or non-numeric key, so a missing
                                // total leaves its badge untouched. not_total feeds the tab 0
                                // badge.
                                int used = dataJSON.optInt("not_total");
                                if (used > 0) {
                                    tvUsedCount.setVisibility(View.VISIBLE);
                                    tvUsedCount.setText(String.valueOf(used));
                                }
                                // use_total feeds the tab 1 badge, and only a count above zero
                                // makes it visible.
                                int expired = dataJSON.optInt("use_total");
                                if (expired > 0) {
                                    tvExpiredCount.setVisibility(View.VISIBLE);
                                    tvExpiredCount.setText(String.valueOf(expired));
                                }
                            } catch (JSONException e) {
                                LogHelper.d(e.getMessage());
                            }
                        }
                    }

                    // Failures and cancellations change nothing, so the badges keep their layout
                    // state.
                    @Override
                    public void onError(Throwable error, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }
                });

    }

    /**
     * Styles tab pos as selected and the other tab as not: 0 selects the first tab and any other
     * value selects the second. Colours and backgrounds are swapped between the two tabs, so
     * exactly one tab has the selected look.
     */
    private void setTabStyle(int pos) {
        tvUsedCount.setTextColor(pos == 0 ? Color.parseColor("#0FC8C8") : Color.parseColor("#D0D0D0"));
        tvExpiredCount.setTextColor(pos == 0 ? Color.parseColor("#D0D0D0") : Color.parseColor("#0FC8C8"));

        tvUsedCount.setBackgroundResource(getDrawableId(pos == 0 ? "yc_draw_item_background2" : "yc_draw_item_background"));
        tvExpiredCount.setBackgroundResource(getDrawableId(pos == 0 ? "yc_draw_item_background" : "yc_draw_item_background2"));

        xt_ll_used.setBackgroundResource(getDrawableId(pos == 0 ? "yc_draw_item_background2" : "yc_draw_item_background"));
        xt_ll_expired.setBackgroundResource(getDrawableId(pos == 0 ? "yc_draw_item_background" : "yc_draw_item_background2"));

        tvUsed.setSelected(pos == 0);
        tvExpired.setSelected(pos != 0);
    }


    @Override
    protected String getLayoutResName() {
        return "yc_fragment_gift";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "gift_toolbar");
        toolBar.setTitle("我的礼包");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        xt_ll_expired = findViewById(view, "xt_ll_expired");
        xt_ll_used = findViewById(view, "xt_ll_used");
        tvUsed = findViewById(view, "xt_tv_used");
        tvUsedCount = findViewById(view, "xt_tv_used_count");
        tvExpired = findViewById(view, "xt_tv_expired");
        tvExpiredCount = findViewById(view, "xt_tv_expired_count");

        viewPager = findViewById(view, "gift_view_pager");

        xt_ll_used.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to page 0 without a scroll animation and restyles the tabs at once.
                viewPager.setCurrentItem(0, false);
                setTabStyle(0);
            }
        });

        xt_ll_expired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first tab, for page 1.
                viewPager.setCurrentItem(1, false);
                setTabStyle(1);
            }
        });

        // Keeps the tab style in step when the user swipes instead of tapping a header.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabStyle(position);
            }
        });
    }

    @Override
    protected void initData() {
        FragmentPageAdapter adapter = createAdapter();
        // setAdapter needs the viewPager bound in initView, so initData must run after initView.
        viewPager.setAdapter(adapter);
        // The badge request runs independently of the page lists, which load their own data.
        getGiftCount();
    }
}
