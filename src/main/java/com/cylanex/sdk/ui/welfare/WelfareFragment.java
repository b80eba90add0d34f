/*
 * Runs a four-tab welfare screen for discounts, gifts, activities and trades, with tab layouts in
 * a header row driving a ViewPager. The pager's pages come from an adapter built in initData. A
 * tab click and a page swipe both restyle the tabs by highlighting the chosen layout and title. On
 * load the stored token is posted to fetch per-tab counts, which fill the count badges and dots.
 * The gift and activity pages call back here to open detail or apply screens. Each of those
 * screens is swapped into a secondary container while the main container is hidden, and its back
 * callback undoes that.
 */
package com.cylanex.sdk.ui.welfare;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.cylanex.sdk.core.widget.viewpager.OnFragmentResult;
import com.cylanex.sdk.core.widget.viewpager.ViewPager;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.GiftList;
import com.cylanex.sdk.ui.data.model.RebateActivityList;
import com.cylanex.sdk.ui.data.model.WelfareCount;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to clicks on its own four tab layouts; onClick maps each one to a page index from 0 to 3
 * that matches the adapter's page order.
 */
public class WelfareFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab bar row whose top padding setNavTabContainerPadding adjusts by screen orientation.
     */
    private LinearLayout navTabContainer;
    private FrameLayout rootView;
    /**
     * Holds the tab bar and pager; hidden while a detail or apply screen is shown in
     * secondaryContainer.
     */
    private LinearLayout container;
    /**
     * Hosts one detail or apply child fragment at a time; its id is the target of each replace
     * transaction.
     */
    private FrameLayout secondaryContainer;
    /**
     * Each tab has a layout that gets the selected background, a title whose colour marks
     * selection, and a count badge that is hidden when its count is zero or below.
     */
    private RelativeLayout layoutDiscount;
    private TextView tvDiscount;
    private TextView tvDiscountNum;
    private RelativeLayout layoutGift;
    private TextView tvGift;
    private TextView tvGiftNum;
    private RelativeLayout layoutActive;
    private TextView tvActive;
    private TextView tvActiveNum;
    private RelativeLayout layoutTransaction;
    private TextView tvTransaction;
    private TextView tvTransactionNum;
    /**
     * Dot indicators for the discount, activity and gift tabs, toggled by getWelfareCount.
     */
    private ImageView xtIvCouponDot,xtIvActiveDot,xtIvGiftDot;
    /**
     * Pages are in the order discount, gift, activity, trade, so positions 0 to 3 match the tab
     * order used in onClick and findViewByPosition.
     */
    private ViewPager viewPager;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_welfare";
    }

    @Override
    protected void initView(View rootView) {
        navTabContainer = findViewById(rootView, "xt_layout_bar");
        // Assigns the field explicitly because the parameter of the same name shadows it.
        this.rootView = findViewById(rootView, "welfare_root");
        this.container = findViewById(rootView, "welfare_container");
        this.secondaryContainer = findViewById(rootView, "welfare_secondary_container");
        layoutDiscount = findViewById(rootView, "xt_layout_discount");
        tvDiscount = findViewById(rootView, "xt_tv_discount");
        tvDiscountNum = findViewById(rootView, "xt_tv_discount_count");
        layoutGift = findViewById(rootView, "xt_layout_gift");
        tvGift = findViewById(rootView, "xt_tv_gift");
        tvGiftNum = findViewById(rootView, "xt_tv_gift_count");
        layoutActive = findViewById(rootView, "xt_layout_active");
        tvActive = findViewById(rootView, "xt_tv_active");
        tvActiveNum = findViewById(rootView, "xt_tv_active_count");
        layoutTransaction = findViewById(rootView, "xt_layout_transaction");
        tvTransaction = findViewById(rootView, "xt_tv_transaction");
        tvTransactionNum = findViewById(rootView, "xt_tv_transaction_count");
        xtIvCouponDot = findViewById(rootView, "xt_iv_coupon_dot");
        xtIvActiveDot = findViewById(rootView, "xt_iv_active_dot");
        xtIvGiftDot = findViewById(rootView, "xt_iv_gift_dot");
        // All four tabs share this one listener; onClick tells them apart by view id.
        layoutDiscount.setOnClickListener(this);
        layoutGift.setOnClickListener(this);
        layoutActive.setOnClickListener(this);
        layoutTransaction.setOnClickListener(this);

        viewPager = findViewById(rootView, "welfare_view_pager");
        // Keeps the tabs in step when the page changes by swipe; tab clicks style the tabs
        // themselves before switching pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 3 fall back to the discount tab in both lookups.
                TextView currTv = findViewByPosition(position);
                RelativeLayout currLayout = findLayoutByPosition(position);
                setTabStyle(currLayout, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
                setTabTextStyle(currTv, tvDiscount, tvGift, tvActive, tvTransaction);
            }
        });
    }

    @Override
    protected void initData() {
        // Applies orientation padding once at start; later orientation changes arrive through
        // onConfigurationChanged.
        setNavTabContainerPadding(getResources().getConfiguration());
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // Sets the offscreen page limit to the number of pages the adapter reports, which is four
        // here.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        // Starts with the discount tab highlighted to match page 0, the pager's first page.
        setTabStyle(layoutDiscount, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
        setTabTextStyle(tvDiscount, tvDiscount, tvGift, tvActive, tvTransaction);
        // Badge counts are fetched only here, so nothing else in this class refreshes them.
        getWelfareCount();
    }

    // 福利列表适配器
    private FragmentPageAdapter createAdapter() {
        // Each OnFragmentResult creates one page, and their order fixes the page positions. Adding
        // or reordering pages here must be matched in onClick, findViewByPosition and
        // findLayoutByPosition.
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(new OnFragmentResult() {
                            @Override
                            public Fragment createFragment() {
                                return new DiscountListFragment();
                            }
                        }, new OnFragmentResult() {
                            @Override
                            public Fragment createFragment() {
                                GameGiftListFragment fragment = new GameGiftListFragment();
                                // The gift page reports a tapped gift back here, so the detail
                                // opens over the whole welfare screen rather than inside the pager
                                // page.
                                fragment.setOnGiftDetailCallbacks(new OnConsumer<GiftList>() {
                                    @Override
                                    public void accept(GiftList value) {
                                        showGiftDetail(value);
                                    }
                                });
                                return fragment;
                            }
                        }, new OnFragmentResult() {
                            @Override
                            public Fragment createFragment() {
                                ActivityListFragment fragment = new ActivityListFragment();
                                // The activity page has two hooks: apply opens RebateApplyFragment
                                // and detail opens RebateDetailFragment, both in
                                // secondaryContainer.
                                fragment.setOnRebateApplyCallbacks(new OnConsumer<RebateActivityList>() {
                                    @Override
                                    public void accept(RebateActivityList value) {
                                        rebateActivityApply(value);
                                    }
                                });
                                fragment.setOnRebateDetailCallbacks(new OnConsumer<RebateActivityList>() {
                                    @Override
                                    public void accept(RebateActivityList value) {
                                        showRebateDetail(value);
                                    }
                                });
                                return fragment;
                            }
                        }, new OnFragmentResult() {
                            @Override
                            public Fragment createFragment() {
                                return new TradeListFragment();
                            }
                        }
                );
    }

    // 获取福利Tab数量
    private void getWelfareCount() {
        String token = AccountManager.with().getToken();
        // Without a token no request is sent; the expired-token dialog is shown instead and the
        // badges keep their layout defaults.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // prepare parses the raw response string into a ResultBody before onSuccess receives it.
        ClientRequest.with().post(HostConstants.getWelfareCount, map, new Callback.PrepareCallback<String, ResultBody<WelfareCount>>() {
            @Override
            public ResultBody<WelfareCount> prepare(String rawResult) throws Throwable {
                return WelfareCount.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<WelfareCount> result) {
                // Any code other than 200 shows the server message as a toast and leaves the
                // badges unchanged.
                if (result.getCode() != 200) {
                    ToastHelper.show(result.getMsg());
                } else {
                    // Each total count above zero is shown as text on its badge, and zero or a
                    // negative value hides the badge. For example, a gift total of 3 shows "3" and
                    // a gift total of 0 hides tvGiftNum.
                    WelfareCount welfareCount = result.getData();
                    if (welfareCount.getDiscountTotalCount() > 0) {
                        tvDiscountNum.setVisibility(View.VISIBLE);
                        tvDiscountNum.setText(String.valueOf(welfareCount.getDiscountTotalCount()));
                    } else {
                        tvDiscountNum.setVisibility(View.GONE);
                    }
                    // The coupon dot depends on the received count, and any value above zero shows
                    // it.
                    if (welfareCount.getDiscountReceivedCount() > 0) {
                        xtIvCouponDot.setVisibility(View.VISIBLE);
                    } else {
                        xtIvCouponDot.setVisibility(View.GONE);
                    }
                    if (welfareCount.getGiftTotalCount() > 0) {
                        tvGiftNum.setVisibility(View.VISIBLE);
                        tvGiftNum.setText(String.valueOf(welfareCount.getGiftTotalCount()));
                    } else {
                        tvGiftNum.setVisibility(View.GONE);
                    }
                    // The gift dot shows only when the received count is exactly 1, so a count of
                    // 0 or 2 hides it.
                    if (1 == welfareCount.getGiftReceivedCount()) {
                        xtIvGiftDot.setVisibility(View.VISIBLE);
                    } else {
                        xtIvGiftDot.setVisibility(View.GONE);
                    }
                    if (welfareCount.getActivityTotalCount() > 0) {
                        tvActiveNum.setVisibility(View.VISIBLE);
                        tvActiveNum.setText(String.valueOf(welfareCount.getActivityTotalCount()));
                    } else {
                        tvActiveNum.setVisibility(View.GONE);
                    }
                    // The activity dot follows a boolean flag rather than a count.
                    xtIvActiveDot.setVisibility(welfareCount.isActivityBadge() ? View.VISIBLE : View.GONE);
                    if (welfareCount.getTradeTotalCount() > 0) {
                        tvTransactionNum.setVisibility(View.VISIBLE);
                        tvTransactionNum.setText(String.valueOf(welfareCount.getTradeTotalCount()));
                    } else {
                        tvTransactionNum.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged and the badges stay as they were; a null exception logs
                // an empty message.
                LogHelper.d("获取福利Tab数量异常：" + (ex == null ? "" : ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.d("获取福利Tab数量异常：" + (cex == null ? "" : cex.getMessage()));
            }
        });
    }

    // 显示礼包详情
    private void showGiftDetail(GiftList gift) {
        // Hides the tabbed content and clears any views left in secondaryContainer before showing
        // the gift detail there.
        container.setVisibility(View.GONE);
        secondaryContainer.removeAllViews();
        secondaryContainer.setVisibility(View.VISIBLE);
        final GameGiftDetailFragment fragment = new GameGiftDetailFragment();
        fragment.setArguments(GameGiftDetailFragment.toBundle(gift));
        // commitAllowingStateLoss lets the transaction go through even after the host's state has
        // been saved, at the cost of that change not being restored.
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        // Back shows the pager again, hides the secondary host, removes this exact child fragment
        // and clears leftover views. The fragment is declared final so the callback can refer to
        // it.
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

    // 显示活动返利详情
    private void showRebateDetail(RebateActivityList activityList) {
        // Uses the same swap-in and back handling as showGiftDetail, but with the rebate detail
        // fragment.
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);
        final RebateDetailFragment fragment = new RebateDetailFragment();
        fragment.setArguments(RebateDetailFragment.toBundle(activityList));
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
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

    // 返利申请
    private void rebateActivityApply(RebateActivityList activityList) {
        // Opens the rebate apply form in the same way, replacing whatever child currently sits in
        // secondaryContainer.
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);
        final RebateApplyFragment fragment = new RebateApplyFragment();
        fragment.setArguments(RebateApplyFragment.toBundle(activityList));
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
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

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at click time. Each branch highlights its tab and then jumps to
        // the page with the same index.
        if (v.getId() == ResHelper.getId(getActivity(), "xt_layout_discount")) {
            setTabStyle(layoutDiscount, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
            setTabTextStyle(tvDiscount, tvDiscount, tvGift, tvActive, tvTransaction);
            viewPager.setCurrentItem(0, false);

        } else if (v.getId() == ResHelper.getId(getActivity(), "xt_layout_gift")) {
            setTabStyle(layoutGift, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
            setTabTextStyle(tvGift, tvDiscount, tvGift, tvActive, tvTransaction);
            viewPager.setCurrentItem(1, false);

        } else if (v.getId() == ResHelper.getId(getActivity(), "xt_layout_active")) {
            setTabStyle(layoutActive, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
            setTabTextStyle(tvActive, tvDiscount, tvGift, tvActive, tvTransaction);
            viewPager.setCurrentItem(2, false);

        } else if (v.getId() == ResHelper.getId(getActivity(), "xt_layout_transaction")) {
            setTabStyle(layoutTransaction, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
            setTabTextStyle(tvTransaction, tvDiscount, tvGift, tvActive, tvTransaction);
            viewPager.setCurrentItem(3, false);
        }
    }

    // 设置Tab样式
    private void setTabStyle(View curLayout, View... layouts) {
        // Compares ids rather than references, so the tab layouts need distinct ids. The matching
        // layout gets the alternate background and the selected state, and every other layout gets
        // the default.
        for (View layout : layouts) {
            String drawable = layout.getId() == curLayout.getId() ? "yc_draw_item_background2" : "yc_draw_item_background";
            layout.setBackgroundResource(ResHelper.getDrawableId(getActivity(), drawable));
            layout.setSelected(layout.getId() == curLayout.getId());
        }
    }

    // 设置Tab文字颜色样式
    private void setTabTextStyle(TextView curTv, TextView... tvs) {
        for (TextView tv : tvs) {
            // The selected title uses #0FC8C8 and every other title uses #F9F9F9; selection is
            // matched by id, as in setTabStyle.
            String color = tv.getId() == curTv.getId() ? "#0FC8C8" : "#F9F9F9";
            tv.setTextColor(Color.parseColor(color));
            tv.setSelected(tv.getId() == curTv.getId());
        }
    }

    // 横竖屏适配：竖屏时顶部留出状态栏高度
    private void setNavTabContainerPadding(Configuration newConfig) {
        // The null check covers a call made before initView has found the tab bar.
        if (navTabContainer != null) {
            boolean portrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
            // Portrait uses the status bar height as top padding and landscape uses a fixed 10,
            // both in pixels since setPaddingRelative takes pixel values.
            int top = portrait ? DisplayHelper.getStatusBarHeight(getActivity()) : 10;
            // Only the top padding changes; start, end and bottom keep their current values.
            navTabContainer.setPaddingRelative(navTabContainer.getPaddingStart(), top, navTabContainer.getPaddingEnd(), navTabContainer.getPaddingBottom());
        }
    }

    /**
     * Maps a page position to its tab title, following the adapter's page order.
     */
    private TextView findViewByPosition(int position) {
        switch (position) {
            case 0:
                return tvDiscount;
            case 1:
                return tvGift;
            case 2:
                return tvActive;
            case 3:
                return tvTransaction;
        }
        // Any other position defaults to the discount title.
        return tvDiscount;
    }

    /**
     * Same position mapping as findViewByPosition, but returning the tab layout instead of the
     * title.
     */
    private RelativeLayout findLayoutByPosition(int position) {
        switch (position) {
            case 0:
                return layoutDiscount;
            case 1:
                return layoutGift;
            case 2:
                return layoutActive;
            case 3:
                return layoutTransaction;
        }
        return layoutDiscount;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the tab bar padding for the new orientation. This runs only when the activity
        // handles configuration changes itself rather than being recreated.
        setNavTabContainerPadding(newConfig);
    }
}
