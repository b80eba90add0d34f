/*
 * Shows the signed-in user's secondary accounts in a list and lets the user add, edit, delete,
 * mark as default and switch to one of them. initData creates the loading dialog and fetches the
 * list. Each server reply is parsed in prepare and then applied to the shared adapter, whose row
 * callbacks route back into the private action methods. Editing hides the list container and hosts
 * a child fragment in the second container until one of its callbacks restores the list. Every
 * request first reads the token from AccountManager and shows the token dialog instead when it is
 * empty.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.ui.account.adapter.SecondaryAccountAdapter;
import com.cylanex.sdk.ui.auth.UserApiDispatcher;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondaryAccountListFragment extends BaseFragment {
    /**
     * Single source of the rows, the selection flags and the per-row action callbacks; list
     * reloads and the default-account change both go through it.
     */
    private final SecondaryAccountAdapter adapter = new SecondaryAccountAdapter();
    /**
     * Stays null until initData runs, which is why every show and dismiss is null-checked; a
     * request made earlier simply runs without a spinner.
     */
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * The list screen and the edit host container are toggled as a pair, so exactly one is visible
     * after each modifyAccount step.
     */
    private LinearLayout listContainer;
    private FrameLayout secondaryContainer;
    /**
     * Supplied by the owner through setOnBackCallback; the toolbar's navigation click does nothing
     * while it is unset.
     */
    private Runnable onBackCallback;

    /**
     * Hands the account to the delete dialog as a bundle; the list is fetched again only once the
     * dialog reports completion, so the rows reflect what the server now holds.
     */
    private void deleteAccount(SecondaryAccount account) {
        Bundle bundle = SecondaryAccountDeleteDialog.toBundle(account);
        SecondaryAccountDeleteDialog dialog = new SecondaryAccountDeleteDialog();
        dialog.showDialog(getChildFragmentManager(), SecondaryAccountDeleteDialog.class.getSimpleName(), bundle);
        dialog.setOnCompletedCallbacks(new Runnable() {
            @Override
            public void run() {
                getAccountList();
            }
        });
    }

    /**
     * Replaces the whole adapter content with the server's list; it is called on first load and
     * after edits and deletes, not after a default change.
     */
    private void getAccountList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The spinner is shown only while the fragment's user-visible hint is true; the dismiss
        // calls below run regardless, so a hidden spinner is simply dismissed again.
        if ((null != loadingDialogWrapper) && this.getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with()
                .post(HostConstants.getSubList, params, new Callback.PrepareCallback<String, ResultBody<List<SecondaryAccount>>>() {
                    @Override
                    public ResultBody<List<SecondaryAccount>> prepare(String result) throws Throwable {
                        return SecondaryAccount.formatList(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<SecondaryAccount>> result) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Code 200 swaps in the list produced by formatAccountList, code 1001
                        // shows the token dialog, and any other code shows the server's message.
                        if (result.getCode() == 200) {
                            adapter.setDataChanged(SecondaryAccount.formatAccountList(result.getData()));
                        } else if (result.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    // Error and cancellation both dismiss the spinner before the toast, so it is
                    // never left open on a failed fetch.
                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("加载小号列表失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("加载小号列表失败!");
                    }
                });
    }

    /**
     * A null account means a new entry, so the edit fragment gets no arguments; a non-null one is
     * passed in as a bundle for editing.
     */
    private void modifyAccount(SecondaryAccount account) {
        listContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);
        SecondaryAccountModifyFragment fragment = new SecondaryAccountModifyFragment();
        if (null != account) {
            fragment.setArguments(SecondaryAccountModifyFragment.toBundle(account));
        }
        // commitAllowingStateLoss lets the swap go through even after the state has been saved, at
        // the cost of the transaction not surviving a restore.
        getChildFragmentManager().beginTransaction()
                .replace(secondaryContainer.getId(), fragment)
                .commitAllowingStateLoss();
        // Plain back returns to the list without reloading it and drops the child's views from the
        // host container.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                listContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                secondaryContainer.removeAllViews();
            }
        });
        // Same restore as back, plus a reload so an added or edited account shows up.
        fragment.setOnAccountChangedCallback(new Runnable() {
            @Override
            public void run() {
                listContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                secondaryContainer.removeAllViews();
                // 重新加载列表
                getAccountList();
            }
        });
    }

    /**
     * The token is checked before the account, so with no token the token dialog wins even when
     * the account is null.
     */
    private void setDefaultAccount(final SecondaryAccount account) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        if (null == account) {
            ToastHelper.show("请选择要设置的小号");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", String.valueOf(account.getId()));
        // is_all carries the account's current isDefault value as text; the same value is passed
        // to the adapter on success.
        params.put("is_all", String.valueOf(account.getIsDefault()));
        if ((null != loadingDialogWrapper) && this.getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.userPlayTransfer, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                if (null != loadingDialogWrapper) {
                    loadingDialogWrapper.dismiss();
                }
                // On success the adapter is patched in place instead of reloading the list, so
                // only the local flag changes.
                if (result.getCode() == 200) {
                    //设置成功后修改下列表
                    adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            // Error and cancellation show the same toast and log the message, leaving the list
            // untouched.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (null != loadingDialogWrapper) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");
                LogHelper.e(throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (null != loadingDialogWrapper) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");
                LogHelper.e(e.getMessage());
            }
        });
    }

    /**
     * Works on the row the item-click handler marked as selected; with nothing selected, or a
     * status of 0, it stops with a toast before any dialog opens.
     */
    private void switchAccount() {
        final SecondaryAccount account = adapter.getSelectedAccount();
        if (null == account) {
            ToastHelper.show("请选择要切换的小号");
            return;
        }
        // 判断当前账号是否可用
        if (account.getStatus() == 0) {
            ToastHelper.show("当前小号不可用");
            return;
        }
        new MsgAlertDialog.Builder().setTitle("切换小号")
                .setMessage("是否切换小号")
                .setOnConfirmListener("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The uid is stored under "secondary_account_uid" only when it is
                        // non-empty; useSecondaryAccountLogin removes it again when the server
                        // replies.
                        if (TextHelper.isNotEmpty(account.getUid())) {
                            // 保存待切换的小号uid
                            PreferencesHelper.getDefault().put("secondary_account_uid", account.getUid());
                        }
                        // Menu and float window are hidden before either login path starts.
                        YCSDKApi.with().showMenu(false);
                        YCSDKApi.with().showFloatWindow(false);
                        // The dispatcher decides the path: with auto-login set, YCSDKApi.autoLogin
                        // runs and this fragment sends no login request of its own.
                        if (UserApiDispatcher.with().isAfterSwitchAccountAutoLogin()) {
                            YCSDKApi.with().autoLogin();
                        } else {
                            useSecondaryAccountLogin(account.getUid());
                        }
                    }
                }).show(getChildFragmentManager());
    }

    /**
     * Posts uid and token, then reports the outcome to UserApiDispatcher's switch listener; the
     * spinner follows the same visibility rule as the list fetch.
     */
    private void useSecondaryAccountLogin(String uid) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        if (null != loadingDialogWrapper && this.getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.userPlayLogin, params, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String result) throws Throwable {
                return SecondaryAccountLoginResult.format(result);
            }

            @Override
            public void onSuccess(ResultBody<SecondaryAccountLoginResult> result) {
                // The stored uid is cleared on any server reply, whatever its code, but kept on
                // network error or cancellation.
                PreferencesHelper.getDefault().remove("secondary_account_uid");
                if (null != loadingDialogWrapper) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    final SecondaryAccountLoginResult loginResult = result.getData();
                    // The listener is notified only from the consumer passed to
                    // saveSecondaryAccount, so the switch is reported after the account has been
                    // handed to AccountManager; uid and token come from the captured loginResult.
                    AccountManager.with().saveSecondaryAccount(loginResult, new OnConsumer<SecondaryAccountLoginResult>() {
                        @Override
                        public void accept(SecondaryAccountLoginResult secondaryAccountLoginResult) {
                            LogHelper.d("切换成功后的小号：" + secondaryAccountLoginResult.toString());
                            AuthResult authResult = new AuthResult();
                            authResult.setCode(2);
                            authResult.setUid(loginResult.getUid());
                            authResult.setToken(loginResult.getUserPlayToken());
                            UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
                        }
                    });
                } else {
                    // A non-200 reply, a network error and a cancellation all report an AuthResult
                    // built with -2, so the listener cannot tell these failures apart.
                    AuthResult authResult = new AuthResult(-2);
                    UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogHelper.e("小号切换：" + throwable.getMessage());
                if (null != loadingDialogWrapper) {
                    loadingDialogWrapper.dismiss();
                }
                AuthResult authResult = new AuthResult(-2);
                UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogHelper.e("小号切换：" + e.getMessage());
                if (null != loadingDialogWrapper) {
                    loadingDialogWrapper.dismiss();
                }
                AuthResult authResult = new AuthResult(-2);
                UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
            }
        });
    }

    /**
     * The layout, like every view below, is looked up by resource name rather than by a generated
     * id.
     */
    @Override
    protected String getLayoutResName() {
        return "yc_fragment_secondary_account";
    }

    @Override
    protected void initView(View view) {
        // Both containers must be found here before modifyAccount or its callbacks toggle them.
        listContainer = findViewById(view, "secondary_account_container");
        secondaryContainer = findViewById(view, "secondary_container");
        MaterialToolBar materialToolBar = findViewById(view, "secondary_account_toolbar");
        materialToolBar.setTitle("小号管理");
        materialToolBar.setTitleStyle(Typeface.BOLD);
        materialToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });

        // The list view is bound to the shared adapter, so later adapter updates redraw it.
        ListView listView = findViewById(view, "refresh_list_view");
        listView.setAdapter(adapter);

        // Keeps at most one row selected: the clicked row is toggled and every other row cleared;
        // clicking an already selected row at position 2 leaves no row selected.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's state is read before the loop because the loop overwrites it.
                boolean isSelected = adapter.getItem(position).isSelected();
                for (int i = 0; i < adapter.getCount(); i++) {
                    SecondaryAccount account = adapter.getItem(i);
                    if (i == position) {
                        account.setSelected(!isSelected);
                    } else {
                        account.setSelected(false);
                    }
                }
                // The flags are changed on the adapter's items directly, so the list must be told
                // to redraw.
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnModifyAccountCallbacks(new OnConsumer<SecondaryAccount>() {
            @Override
            public void accept(SecondaryAccount account) {
                modifyAccount(account);
            }
        });
        // Deleting needs a confirmation first; only the confirm button reaches deleteAccount,
        // which then opens its own delete dialog.
        adapter.setOnDeleteAccountCallbacks(new OnConsumer<SecondaryAccount>() {
            @Override
            public void accept(final SecondaryAccount secondaryAccount) {
                new MsgAlertDialog.Builder().setTitle("提示")
                        .setMessage("小号一旦删除不可恢复,是否删除当前小号?")
                        .setOnConfirmListener("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteAccount(secondaryAccount);
                            }
                        }).show(getChildFragmentManager());
            }
        });
        adapter.setOnDefaultAccountCallbacks(new OnConsumer<SecondaryAccount>() {
            @Override
            public void accept(SecondaryAccount account) {
                setDefaultAccount(account);
            }
        });
        // The add button reuses the edit flow with a null account.
        findViewById(view, "secondary_account_list_add").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyAccount(null);
            }
        });
        // The switch button acts on whichever row is currently selected.
        findViewById(view, "secondary_account_list_switcher").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    /**
     * The loading dialog is created before the first fetch so that fetch can already show it.
     */
    @Override
    protected void initData() {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        getAccountList();
    }
}
