/*
 * Shows the user's coupons in three pages (unused, used, expired), each a CouponListFragment for
 * one TicketType, under a header of three tabs that carry count badges. The tab rows and the
 * ViewPager share the index order 0 unused, 1 used, 2 expired: a tap moves the pager to its index
 * and restyles the header, and a swipe restyles it through the page listener. getCouponCount
 * fetches the three totals in initData and fills the badges. setTextColorAndSelect keeps one tab
 * highlighted by resetting all three before styling the chosen one.
 */
package com.cylanex.sdk.ui.account;

import android.app.Fragment;
import android.graphics.Color;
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
import com.cylanex.sdk.ui.data.model.TicketType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponFragment extends BaseFragment {

    /**
     * Tab labels and their count badges; getCouponCount hides a badge whose count is zero or
     * missing.
     */
    private TextView tvExpired, tvUsed, tvUnused,tvExpiredCount, tvUsedCount, tvUnusedCount;

    private LinearLayout xt_ll_expired, xt_ll_used,xt_ll_unused;

    private ViewPager viewPager;

    private Runnable onBackCallback;

    /**
     * The order of the three factories fixes the page indexes that the click handlers and
     * onPageSelected rely on, so reordering them here means changing both of those too.
     */
    private FragmentPageAdapter createAdapter() {
        return new FragmentPageAdapter(getChildFragmentManager()).setDataChanged(new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return CouponListFragment.with(TicketType.UNUSED);
            }
        }, new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return CouponListFragment.with(TicketType.USED);
            }
        }, new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return CouponListFragment.with(TicketType.EXPIRED);
            }
        });
    }

    /**
     * 获取优惠券的数量
     */
    private void getCouponCount() {
        // Without a token no request is made, and the expired-login dialog is shown instead.
        String token = AccountManager.with().getToken();

        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        ClientRequest.with().post(HostConstants.getMyCouponNumber, params, new Callback.PrepareCallback<String, ResultBody<String>>() {

            // Cancellation and errors are ignored, so the badges keep whatever state they had.
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 200) {

                    try {
                        // The reply's data is itself a JSON string, parsed here into the object
                        // holding the three totals.
                        JSONObject jsonObject = new JSONObject(result.getData());

                        // optInt gives 0 for a missing or non-numeric key, which hides that badge;
                        // for example {"not_total":3} shows 3 on the unused badge and hides the
                        // other two.
                        int unusedCount = jsonObject.optInt("not_total");

                        if (unusedCount > 0) {
                            tvUnusedCount.setVisibility(View.VISIBLE);
                            tvUnusedCount.setText(String.valueOf(unusedCount));
                        } else {
                            tvUnusedCount.setVisibility(View.GONE);
                        }

                        int useTotal = jsonObject.optInt("use_total");

                        if (useTotal > 0) {
                            tvUsedCount.setVisibility(View.VISIBLE);
                            tvUsedCount.setText(String.valueOf(useTotal));
                        } else {
                            tvUsedCount.setVisibility(View.GONE);
                        }

                        int expireTotal = jsonObject.optInt("expire_total");

                        if (expireTotal > 0) {
                            tvExpiredCount.setVisibility(View.VISIBLE);
                            tvExpiredCount.setText(String.valueOf(expireTotal));
                        } else {
                            tvExpiredCount.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // Only the constructor above can throw here, so a parse failure is logged
                        // and leaves all three badges unchanged.
                        LogHelper.d(e.getMessage());
                    }
                }
            }

            @Override
            public ResultBody<String> prepare(String src) throws Throwable {
                return ResultBody.format(src);
            }
        });
    }

    /**
     * 设置字体变色以及选中
     */
    private void setTextColorAndSelect(TextView view, LinearLayout linearLayout, TextView countView) {
        // Every tab is first reset to the unselected color and background, so the previous
        // highlight is cleared without tracking which tab held it; the chosen label, badge and row
        // are then restyled.
        tvUnused.setTextColor(Color.parseColor("#D0D0D0"));
        tvUsed.setTextColor(Color.parseColor("#D0D0D0"));
        tvExpired.setTextColor(Color.parseColor("#D0D0D0"));
        tvUnusedCount.setTextColor(Color.parseColor("#D0D0D0"));
        tvUsedCount.setTextColor(Color.parseColor("#D0D0D0"));
        tvExpiredCount.setTextColor(Color.parseColor("#D0D0D0"));
        tvUnusedCount.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        tvUsedCount.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        tvExpiredCount.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        xt_ll_unused.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        xt_ll_used.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        xt_ll_expired.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        // Only the label TextViews take the selected state; badges and rows change by color and
        // background alone.
        tvUnused.setSelected(false);
        tvUsed.setSelected(false);
        tvExpired.setSelected(false);
        view.setTextColor(Color.parseColor("#0FC8C8"));
        countView.setTextColor(Color.parseColor("#0FC8C8"));
        countView.setBackgroundResource(getDrawableId("yc_draw_item_background2"));
        linearLayout.setBackgroundResource(getDrawableId("yc_draw_item_background2"));
        view.setSelected(true);
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_coupon";
    }

    @Override
    protected void initData() {
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // The offscreen limit is the adapter's page count, three with createAdapter, so it follows
        // the length of the page list.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        // Counts are fetched only here; nothing else in this fragment refreshes the badges.
        getCouponCount();
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "coupon_toolbar");
        toolBar.setTitle("我的优惠券");
        toolBar.setTitleStyle(android.graphics.Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });

        xt_ll_expired = findViewById(view, "xt_ll_expired");
        xt_ll_used = findViewById(view, "xt_ll_used");
        xt_ll_unused = findViewById(view, "xt_ll_unused");

        tvUnused = findViewById(view, "xt_tv_unused");
        tvUsed = findViewById(view, "xt_tv_used");
        tvExpired = findViewById(view, "xt_tv_expired");

        tvUnusedCount = findViewById(view, "xt_tv_unused_count");
        tvUsedCount = findViewById(view, "xt_tv_used_count");
        tvExpiredCount = findViewById(view, "xt_tv_expired_count");

        viewPager = findViewById(view, "coupon_view_pager");


        xt_ll_unused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前位置
                viewPager.setCurrentItem(0, false);
                // Styling is applied directly here as well as by the page listener; since
                // setTextColorAndSelect resets every tab first, styling the same tab twice gives
                // the same result.
                setTextColorAndSelect(tvUnused, xt_ll_unused, tvUnusedCount);
            }
        });
        xt_ll_used.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
                setTextColorAndSelect(tvUsed, xt_ll_used, tvUsedCount);
            }
        });
        xt_ll_expired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, false);
                setTextColorAndSelect(tvExpired, xt_ll_expired, tvExpiredCount);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 map to unused and used; default covers 2, the expired page,
                // and any other index.
                switch (position) {
                    case 0:
                        //当前位置
                        setTextColorAndSelect(tvUnused, xt_ll_unused, tvUnusedCount);
                        break;
                    case 1:
                        setTextColorAndSelect(tvUsed, xt_ll_used, tvUsedCount);
                        break;
                    default:
                        setTextColorAndSelect(tvExpired, xt_ll_expired, tvExpiredCount);
                        break;
                }
            }
        });
        // The unused tab is the starting page, and its header styling is set here directly.
        viewPager.setCurrentItem(0, false);
        setTextColorAndSelect(tvUnused, xt_ll_unused, tvUnusedCount);
    }

    /**
     * 设置返回的回调
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        // The toolbar's back arrow runs this callback; while it is null the tap does nothing.
        this.onBackCallback = onBackCallback;
    }
}
