/*
 * Shows the personal center as a full-screen dialog with four switchable side pages and a
 * secondary layer that can cover them. initView makes this fragment the click listener of every
 * tab and item, looked up by layout name, and builds the three-page message pager. initData fills
 * the nickname and registers with MessageDispatcher; onDestroyView undoes that registration.
 * onClick routes by each view's resource entry name: side tabs go to showPage, message sub-tabs
 * switch the pager, and each account item builds a fresh fragment, passes it to showSecondary and
 * sets the returned Runnable as its back callback. Unread counts arrive through the
 * OnMessageStateChangedCallbacks methods and are written into the message sub-tab labels.
 */
package com.cylanex.sdk.ui.menu;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.cylanex.sdk.core.widget.viewpager.OnFragmentResult;
import com.cylanex.sdk.core.widget.viewpager.ViewPager;
import com.cylanex.sdk.ui.account.BindMobileFragment;
import com.cylanex.sdk.ui.account.CouponFragment;
import com.cylanex.sdk.ui.account.GiftFragment;
import com.cylanex.sdk.ui.account.ModifyNickNameDialog;
import com.cylanex.sdk.ui.account.ModifyPwdFragment;
import com.cylanex.sdk.ui.account.RealNameAuthFragment;
import com.cylanex.sdk.ui.account.SecondaryAccountListFragment;
import com.cylanex.sdk.ui.account.WalletFragment;
import com.cylanex.sdk.ui.account.WelfareCoinFragment;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.ActivityMessageList;
import com.cylanex.sdk.ui.data.model.CommentMessageList;
import com.cylanex.sdk.ui.data.model.PayConfigUtils;
import com.cylanex.sdk.ui.message.ActivityMessageDetailFragment;
import com.cylanex.sdk.ui.message.ActivityMessageListFragment;
import com.cylanex.sdk.ui.message.CommentMessageDetailFragment;
import com.cylanex.sdk.ui.message.CommentMessageListFragment;
import com.cylanex.sdk.ui.message.MessageDispatcher;
import com.cylanex.sdk.ui.message.NoticeMessageListFragment;
import com.cylanex.sdk.ui.message.callback.OnMessageStateChangedCallbacks;
import com.cylanex.sdk.ui.order.RebateOrderListFragment;
import com.cylanex.sdk.ui.order.RechargeOrderListFragment;
import com.cylanex.sdk.ui.service.CustomerServiceFragment;
import com.cylanex.sdk.ui.welfare.WelfareFragment;

/**
 * 个人中心（全屏弹框），由 YCSDKApi.showMenu 与悬浮球打开，只在已登录时打开。
 * 左侧四页：账号、福利、消息、客服。账号页的各项把对应页面放进 secondary 容器盖住整个菜单，
 * 返回时移除；消息页是公告、活动、回复三个列表，列表的详情同样放进 secondary 容器。
 */
public class MenuFragment extends BaseDialogFragment implements View.OnClickListener, OnMessageStateChangedCallbacks {

    /**
     * PAGES and TABS are parallel arrays: the same index names a page and its tab, in the order
     * account 0, welfare 1, message 2, service 3. showPage and the tab cases in onClick both
     * depend on this order.
     */
    private static final String[] PAGES = {"menu_account_page", "menu_welfare_page", "menu_message_page", "menu_service_page"};
    private static final String[] TABS = {"menu_tab_account", "menu_tab_welfare", "menu_tab_message", "menu_tab_service"};

    /**
     * Kept from initView so showPage and setUnread can look up views later.
     */
    private View rootView;
    /**
     * The main menu body; it is hidden while a page sits in secondaryContainer and shown again by
     * that page's back Runnable.
     */
    private View container;
    private FrameLayout secondaryContainer;
    private TextView tvNickname;
    private ViewPager messagePager;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_menu";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        rootView = view;
        container = findViewById(view, "menu_container");
        secondaryContainer = findViewById(view, "menu_secondary_container");
        tvNickname = findViewById(view, "menu_tv_nickname");
        // Every name here must exist in the layout, since the lookup result is used without a null
        // check, and each one also appears as a case in onClick; a new item needs both.
        for (String name : new String[]{"menu_tv_close", "menu_tv_nickname", "menu_tab_account", "menu_tab_welfare",
                "menu_tab_message", "menu_tab_service", "menu_tab_notice", "menu_tab_activity", "menu_tab_comment",
                "menu_item_wallet", "menu_item_welfare_coin", "menu_item_coupon", "menu_item_gift", "menu_item_order",
                "menu_item_rebate", "menu_item_secondary_account", "menu_item_bind_mobile", "menu_item_password",
                "menu_item_real_name"}) {
            findViewById(view, name).setOnClickListener(this);
        }
        messagePager = findViewById(view, "menu_message_pager");
        FragmentPageAdapter adapter = createMessageAdapter();
        messagePager.setAdapter(adapter);
        // The off-screen limit is taken from the adapter's count, three here, so it covers every
        // message list page.
        messagePager.setOffscreenPageLimit(adapter.getCount());
    }

    @Override
    protected void initData() {
        Account account = AccountManager.with().getAccount();
        // When no Account is loaded, the label falls back to the stored username.
        tvNickname.setText(account != null ? account.getNickname() : AccountManager.with().getUsername());
        // Paired with unregister in onDestroyView; the callbacks write into this fragment's views,
        // so the registration must not outlive them.
        MessageDispatcher.with().register(this);
        // 钱包充值页的快充金额
        PayConfigUtils.GetInfo();
    }

    @Override
    public void onDestroyView() {
        MessageDispatcher.with().unregister(this);
        super.onDestroyView();
    }

    // 消息页的三个列表：0 公告，1 活动，2 回复；公告没有详情页
    private FragmentPageAdapter createMessageAdapter() {
        // The argument order sets the pager indices that the three message sub-tab cases in
        // onClick select, so reordering the factories means changing those cases too.
        return new FragmentPageAdapter(getChildFragmentManager()).setDataChanged(new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return new NoticeMessageListFragment();
            }
        }, new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                ActivityMessageListFragment fragment = new ActivityMessageListFragment();
                // Tapping an activity entry builds a detail page from that message and lays it
                // over the whole menu.
                fragment.setOnActivityMessageDetailCallback(new OnConsumer<ActivityMessageList>() {
                    @Override
                    public void accept(ActivityMessageList message) {
                        ActivityMessageDetailFragment detail = new ActivityMessageDetailFragment();
                        detail.setArguments(ActivityMessageDetailFragment.toBundle(message));
                        // showSecondary commits the detail straight away; the Runnable it returns
                        // is stored as the detail's back callback and runs only when the detail
                        // calls it, restoring the menu.
                        detail.setOnBackCallback(showSecondary(detail));
                    }
                });
                return fragment;
            }
        }, new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                CommentMessageListFragment fragment = new CommentMessageListFragment();
                // Same pattern as the activity list, with the comment detail built from the tapped
                // reply message.
                fragment.setOnCommentMessageDetailCallback(new OnConsumer<CommentMessageList>() {
                    @Override
                    public void accept(CommentMessageList message) {
                        CommentMessageDetailFragment detail = new CommentMessageDetailFragment();
                        detail.setArguments(CommentMessageDetailFragment.toBundle(message));
                        detail.setOnBackCallback(showSecondary(detail));
                    }
                });
                return fragment;
            }
        });
    }

    /**
     * 把页面放进 secondary 容器盖住菜单，返回值作为该页的返回回调：恢复菜单并移除该页
     */
    private Runnable showSecondary(final Fragment fragment) {
        // The menu is hidden before the layer is shown, so only one of the two is visible at a
        // time.
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the transaction go ahead even after the host state has been
        // saved, where commit would throw; such a transaction may be lost on restore.
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        return new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                // The Runnable closes over this exact fragment, so the back path removes the page
                // that showSecondary added.
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                // Fragment commits run later, so clearing the container's views at once keeps the
                // old page from lingering on screen until the removal executes.
                secondaryContainer.removeAllViews();
            }
        };
    }

    // 切换左侧的页；福利与客服页第一次显示时才创建
    private void showPage(int index) {
        // Only the selected page is made visible and its tab gets the highlight colour; every
        // other tab gets the plain colour.
        for (int i = 0; i < PAGES.length; i++) {
            findViewById(rootView, PAGES[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(rootView, TABS[i])).setTextColor(i == index ? 0xFF0FC8C8 : 0xFFF9F9F9);
        }
        ViewGroup page = findViewById(rootView, PAGES[index]);
        // An empty page means its fragment was never added, so welfare (1) and service (3) are
        // built on the first visit only. The first welfare click adds a WelfareFragment; later
        // clicks find a child and add nothing. Account (0) and message (2) never get a fragment
        // here.
        if (page.getChildCount() == 0 && (index == 1 || index == 3)) {
            Fragment fragment = index == 1 ? new WelfareFragment() : new CustomerServiceFragment();
            getChildFragmentManager().beginTransaction().add(page.getId(), fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // The switch keys on resource entry names, so each case string must equal the layout id
        // name; getResourceEntryName throws Resources.NotFoundException for an id with no
        // resource.
        switch (getResources().getResourceEntryName(v.getId())) {
            case "menu_tv_close":
                dismissAllowingStateLoss();
                break;
            case "menu_tv_nickname":
                ModifyNickNameDialog dialog = new ModifyNickNameDialog();
                dialog.showDialog(getChildFragmentManager(), ModifyNickNameDialog.class.getSimpleName());
                // The completion callback writes the new nickname straight into the label.
                dialog.setOnCompletedCallback(new Callback.Callable<String>() {
                    @Override
                    public void call(String nickname) {
                        tvNickname.setText(nickname);
                    }
                });
                break;
            case "menu_tab_account":
                showPage(0);
                break;
            case "menu_tab_welfare":
                showPage(1);
                break;
            case "menu_tab_message":
                showPage(2);
                break;
            case "menu_tab_service":
                showPage(3);
                break;
            case "menu_tab_notice":
                // These indices follow the order of the factories given in createMessageAdapter.
                messagePager.setCurrentItem(0, false);
                break;
            case "menu_tab_activity":
                messagePager.setCurrentItem(1, false);
                break;
            case "menu_tab_comment":
                messagePager.setCurrentItem(2, false);
                break;
            case "menu_item_wallet":
                // Each account item creates a new fragment per click; showSecondary shows it, and
                // the returned Runnable, set as its back callback, brings the menu back.
                WalletFragment wallet = new WalletFragment();
                wallet.setOnBackCallback(showSecondary(wallet));
                break;
            case "menu_item_welfare_coin":
                WelfareCoinFragment welfareCoin = new WelfareCoinFragment();
                welfareCoin.setOnBackCallback(showSecondary(welfareCoin));
                break;
            case "menu_item_coupon":
                CouponFragment coupon = new CouponFragment();
                coupon.setOnBackCallback(showSecondary(coupon));
                break;
            case "menu_item_gift":
                GiftFragment gift = new GiftFragment();
                gift.setOnBackCallback(showSecondary(gift));
                break;
            case "menu_item_order":
                RechargeOrderListFragment order = new RechargeOrderListFragment();
                order.setOnBackCallback(showSecondary(order));
                break;
            case "menu_item_rebate":
                RebateOrderListFragment rebate = new RebateOrderListFragment();
                rebate.setOnBackCallback(showSecondary(rebate));
                break;
            case "menu_item_secondary_account":
                SecondaryAccountListFragment secondaryAccount = new SecondaryAccountListFragment();
                secondaryAccount.setOnBackCallback(showSecondary(secondaryAccount));
                break;
            case "menu_item_bind_mobile":
                BindMobileFragment bindMobile = new BindMobileFragment();
                bindMobile.setOnBackCallback(showSecondary(bindMobile));
                break;
            case "menu_item_password":
                ModifyPwdFragment password = new ModifyPwdFragment();
                password.setOnBackCallback(showSecondary(password));
                break;
            case "menu_item_real_name":
                RealNameAuthFragment realName = new RealNameAuthFragment();
                realName.setOnBackCallback(showSecondary(realName));
                break;
            default:
                break;
        }
    }

    // 消息页签上显示未读数（总数减已读数）
    private void setUnread(String tab, String title, int total, int readTotal) {
        // Unread is total minus readTotal. For example, total 5 and readTotal 2 label the tab with
        // its title followed by 3, while a result of 0 or below shows just the title.
        int unread = total - readTotal;
        ((TextView) findViewById(rootView, tab)).setText(unread > 0 ? title + " " + unread : title);
    }

    @Override
    public void onNoticeMessageState(int total, int readTotal) {
        setUnread("menu_tab_notice", "公告", total, readTotal);
    }

    @Override
    public void onActivityMessageState(int total, int readTotal) {
        setUnread("menu_tab_activity", "活动", total, readTotal);
    }

    @Override
    public void onCommentMessageState(int total, int readTotal, int replyTotal) {
        setUnread("menu_tab_comment", "回复", total, readTotal);
    }
}
