/*
 * Drives a form for applying for a rebate on one activity: the host builds arguments with
 * toBundle, and initData reads them back and loads the secondary-account list. Picking an account,
 * either by default or in the selector, sets selectedAccountId, and picking a date sets
 * startRechargeDate. Each pick calls getRechargeAmount, which posts only once token, account and
 * date are all present and writes the amount into txtRechargeMoney. submitRebateApply checks the
 * typed fields, takes the amount back from that label, and posts the application. A successful
 * submit, like toolbar navigation, runs the back callback.
 */
package com.cylanex.sdk.ui.welfare;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TimeSelectorDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.db.OptionManager;
import com.cylanex.sdk.ui.data.model.RebateActivityList;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RebateApplyFragment extends BaseFragment implements View.OnClickListener {
    private TextView txtTrumpet;
    private TextView txtRechargeTime;
    private TextView txtRechargeMoney;
    private TextView txtGameName;
    private EditText editGameZone;
    private EditText editRoleName;
    private EditText editRoleId;
    private EditText xt_et_remarks;

    private static final String EXTRA_REBATE_DETAIL = "rebate_detail";

    /**
     * Run by toolbar navigation and after a submit answered with code 200. While null, both do
     * nothing, so the host must call setOnBackCallback to leave this screen.
     */
    private Runnable onBackCallbacks;
    private RebateActivityList rebate;
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Final and refilled in place by clear and addAll, so the list instance handed to the selector
     * dialog stays the one this fragment updates.
     */
    private final List<SecondaryAccount> secondaryAccounts = new ArrayList<>();
    /**
     * Uid of the chosen secondary account. It stays null until setDefaultAccount finds a match or
     * the user picks one, and while null, amount lookup only logs and submit is refused.
     */
    private String selectedAccountId;
    /**
     * Epoch milliseconds of the chosen recharge day. Zero means no date is chosen, and both
     * getRechargeAmount and submitRebateApply check for it.
     */
    private long startRechargeDate = 0;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_rebate_apply";
    }

    @Override
    protected void initView(View view) {
        // Created here so every request can show it. Each callback still null-checks it before
        // dismissing.
        this.loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(view, "rebate_apply_toolbar");
        toolBar.setTitle("申请返利");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RebateApplyFragment.this.onBackCallbacks != null) {
                    RebateApplyFragment.this.onBackCallbacks.run();
                }
            }
        });
        this.txtTrumpet = findViewById(view, "txtTrumpet");
        this.txtRechargeTime = findViewById(view, "txtRechargeTime");
        this.txtRechargeMoney = findViewById(view, "txtRechargeMoney");
        this.txtGameName = findViewById(view, "txtGameName");
        this.editGameZone = findViewById(view, "editGameZone");
        this.editRoleName = findViewById(view, "editRoleName");
        this.editRoleId = findViewById(view, "editRoleId");
        this.xt_et_remarks = findViewById(view, "xt_et_remarks");
        // Only these three views route to onClick, which tells them apart by ids resolved from the
        // same names.
        this.txtTrumpet.setOnClickListener(this);
        this.txtRechargeTime.setOnClickListener(this);
        findViewById(view, "btnNowApply").setOnClickListener(this);
    }

    @Override
    protected void initData() {
        this.txtGameName.setText(OptionManager.with().getGameName());
        // Falls back to an empty bundle, so a fragment made without toBundle arguments gets a null
        // rebate instead of failing on getArguments.
        Bundle options = getArguments() != null ? getArguments() : Bundle.EMPTY;
        this.rebate = options.getParcelable(EXTRA_REBATE_DETAIL);
        // Loaded at data time so setDefaultAccount can preselect the logged-in account before the
        // user opens the selector.
        getSecondaryAccountList();
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name at click time, so these strings must match those
        // passed to findViewById in initView.
        if (v.getId() == ResHelper.getId(getActivity(), "txtRechargeTime")) {
            showDatePickerDialog();
        } else if (v.getId() == ResHelper.getId(getActivity(), "txtTrumpet")) {
            showSecondaryAccountListDialog();
        } else if (v.getId() == ResHelper.getId(getActivity(), "btnNowApply")) {
            submitRebateApply();
        }
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallbacks = callback;
    }

    private void getSecondaryAccountList() {
        String token = AccountManager.with().getToken();
        // Without a token the expired-login dialog is shown and no request is sent, leaving the
        // list empty.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The response is parsed in prepare through SecondaryAccount.formatList before onSuccess sees
        // it.
        ClientRequest.with().post(HostConstants.getSubList, params, new Callback.PrepareCallback<String, ResultBody<List<SecondaryAccount>>>() {
            public void onSuccess(ResultBody<List<SecondaryAccount>> result) {
                // Code 200 carries the parsed list, and 1001 is handled as an expired token. Any
                // other code just shows the server message.
                if (result.getCode() == 200) {
                    RebateApplyFragment.this.secondaryAccounts.clear();
                    RebateApplyFragment.this.secondaryAccounts.addAll(result.getData());
                    RebateApplyFragment.this.setDefaultAccount(RebateApplyFragment.this.secondaryAccounts);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(RebateApplyFragment.this.getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("获取小号列表失败!");
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("获取小号列表失败!");
            }

            public ResultBody<List<SecondaryAccount>> prepare(String rawData) throws Throwable {
                return SecondaryAccount.formatList(rawData);
            }
        });
    }

    private void showSecondaryAccountListDialog() {
        // The list is also empty while the fetch is pending or after it failed, so the same
        // failure toast is shown for both cases.
        if (this.secondaryAccounts.isEmpty()) {
            ToastHelper.show("获取小号列表失败!");
        } else {
            SecondaryAccountSelectorDialog.with(getChildFragmentManager(), this.secondaryAccounts).setOnCompletedCallbacks(new OnConsumer<SecondaryAccount>() {
                @Override
                public void accept(SecondaryAccount secondaryAccount) {
                    if (secondaryAccount == null) {
                        ToastHelper.show("请选择充值小号");
                    } else if (RebateApplyFragment.this.selectedAccountId == null
                            || !RebateApplyFragment.this.selectedAccountId.equalsIgnoreCase(secondaryAccount.getUid())) {
                        RebateApplyFragment.this.selectedAccountId = secondaryAccount.getUid();
                        RebateApplyFragment.this.txtTrumpet.setText(secondaryAccount.getNickname());
                        RebateApplyFragment.this.getRechargeAmount();
                    }
                }
            });
        }
    }

    /**
     * Matches the logged-in uid ignoring case without breaking, so if several entries match, the
     * last nickname is shown. If none match, the selection stays unset. It never fetches an
     * amount; that waits for a date pick or a later account pick.
     */
    private void setDefaultAccount(List<SecondaryAccount> secondaryAccounts) {
        String uid = AccountManager.with().getUid();
        for (SecondaryAccount account : secondaryAccounts) {
            if (account.getUid().equalsIgnoreCase(uid)) {
                this.selectedAccountId = uid;
                this.txtTrumpet.setText(account.getNickname());
            }
        }
    }

    private void showDatePickerDialog() {
        TimeSelectorDialog.with(getChildFragmentManager(), "请选择充值时间").setOnCompletedCallbacks(new OnConsumer<String>() {
            @Override
            public void accept(String timestamp) {
                long time;
                Date date = DateHelper.findDateByTimestamp(timestamp);
                // A timestamp that does not parse gives 0, which later lookups and submit treat as
                // no date chosen, though the label is still updated.
                if (date != null) {
                    time = date.getTime();
                } else {
                    time = 0;
                }
                String chooseDate = DateHelper.formatDate(time, "yyyy-MM-dd");
                RebateApplyFragment.this.txtRechargeTime.setText(chooseDate);
                RebateApplyFragment.this.startRechargeDate = time;
                // Each selection triggers the lookup, so the amount arrives after whichever of
                // account or date is picked second, in either order.
                RebateApplyFragment.this.getRechargeAmount();
            }
        });
    }

    /**
     * Only a missing token is shown to the user. A missing account or date is only logged, which
     * lets both pickers call this before the other value exists.
     */
    private void getRechargeAmount() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else if (TextHelper.isEmpty(this.selectedAccountId)) {
            LogHelper.d("未选择要申请的小号!");
        } else if (this.startRechargeDate == 0) {
            LogHelper.d("未选择充值时间!");
        } else {
            // Only the day is sent. Any time of day in startRechargeDate is dropped by the format.
            String startTime = DateHelper.formatDate(this.startRechargeDate, "yyyy-MM-dd");
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("starttime", startTime);
            params.put("uid", this.selectedAccountId);
            params.put("game_id", OptionManager.with().getGameId());
            // The loading dialog appears only while the fragment is visible to the user, but the
            // dismiss calls below run regardless.
            if (this.loadingDialogWrapper != null && getUserVisibleHint()) {
                this.loadingDialogWrapper.show();
            }
            // The earlier account's or date's amount goes, so a failed request leaves none to submit.
            this.txtRechargeMoney.setText("");
            ClientRequest.with().post(HostConstants.getRechargeMoney, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
                // Every outcome dismisses the dialog first, so a failed or cancelled lookup never
                // leaves it spinning.
                public void onSuccess(ResultBody<String> result) {
                    if (RebateApplyFragment.this.loadingDialogWrapper != null) {
                        RebateApplyFragment.this.loadingDialogWrapper.dismiss();
                    }
                    if (result.getCode() == 200) {
                        String amount = "";
                        if (TextHelper.isNotEmpty(result.getData())) {
                            amount = result.getData();
                        }
                        RebateApplyFragment.this.txtRechargeMoney.setText(amount);
                    } else if (result.getCode() == 1001) {
                        TokenExceedAlertDialog.show(RebateApplyFragment.this.getActivity());
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }

                public void onCancelled(Callback.CancelledException cex) {
                    if (RebateApplyFragment.this.loadingDialogWrapper != null) {
                        RebateApplyFragment.this.loadingDialogWrapper.dismiss();
                    }
                    ToastHelper.show("获取充值金失败!");
                }

                public void onError(Throwable ex, boolean isOnCallback) {
                    if (RebateApplyFragment.this.loadingDialogWrapper != null) {
                        RebateApplyFragment.this.loadingDialogWrapper.dismiss();
                    }
                    ToastHelper.show("获取充值金失败!");
                }

                public ResultBody<String> prepare(String rawData) throws Throwable {
                    JSONObject root = new JSONObject(rawData);
                    int code = root.optInt("code");
                    String msg = root.optString("msg");
                    // A non-200 body is returned without data, so onSuccess can branch on the code
                    // alone.
                    if (code != 200) {
                        return ResultBody.create(code, msg);
                    }
                    JSONObject data = root.optJSONObject("data");
                    // The server's money string is parsed, then cut to two decimals with
                    // RoundingMode.DOWN. For example, 12.349 becomes 12.34, never rounded up to
                    // 12.35.
                    String amount = BigDecimalHelper.formatAmount(BigDecimalHelper.format(data != null ? data.optString("money") : ""), 2, RoundingMode.DOWN);
                    return ResultBody.create(amount, code, msg);
                }
            });
        }
    }

    /**
     * Checks run in form order and stop at the first problem with a single toast. The request is
     * sent only when all of them pass.
     */
    private void submitRebateApply() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else if (TextHelper.isEmpty(this.selectedAccountId)) {
            ToastHelper.show("请选择充值小号");
        } else {
            // The regex removes every run of spaces, not just those at the ends, so "S 12" is sent
            // as "S12". Tabs and line breaks are kept.
            String zone = TextHelper.getEditText(this.editGameZone).replaceAll(" +", "");
            if (TextHelper.isEmpty(zone)) {
                ToastHelper.show("请正确填写充值所在区服");
                return;
            }
            String gameRoleName = TextHelper.getEditText(this.editRoleName).replaceAll(" +", "");
            if (TextHelper.isEmpty(gameRoleName)) {
                ToastHelper.show("请输入游戏内角色名称");
                return;
            }
            String gameRoleId = TextHelper.getEditText(this.editRoleId).replaceAll(" +", "");
            if (TextHelper.isEmpty(gameRoleId)) {
                ToastHelper.show("请输入游戏内角色专属ID");
                return;
            }
            // Formatted before the check, but only used once startRechargeDate is known to be
            // positive.
            String startDate = DateHelper.formatDate(this.startRechargeDate, "yyyy-MM-dd");
            if (this.startRechargeDate <= 0) {
                ToastHelper.show("请选择充值时间");
                return;
            }
            // The amount submitted is whatever the label shows, which only a successful lookup
            // sets. It is rejected unless it parses to a number above zero.
            Number rechargeAmount = BigDecimalHelper.format(this.txtRechargeMoney.getText().toString().replaceAll(" +", ""));
            if (rechargeAmount == null || rechargeAmount.doubleValue() <= 0.0d) {
                ToastHelper.show("充值金额不能为0");
                return;
            }
            String remarks = TextHelper.getEditText(this.xt_et_remarks).replaceAll(" +", "");
            Map<String, String> params = new HashMap<>();
            params.put("bt_status", "1");
            params.put("game_id", OptionManager.with().getGameId());
            params.put("token", token);
            params.put("uid", this.selectedAccountId);
            params.put("game_server", zone);
            params.put("role_id", gameRoleId);
            params.put("role_name", gameRoleName);
            params.put("recharge_money", String.valueOf(rechargeAmount));
            params.put("remarks", remarks);
            // Ties the application to the activity passed in through toBundle and read in
            // initData.
            params.put("bt_id", this.rebate.getId());
            params.put("starttime", startDate);
            if (this.loadingDialogWrapper != null && getUserVisibleHint()) {
                this.loadingDialogWrapper.show();
            }
            ClientRequest.with().post(HostConstants.submitRebateApply, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
                public void onSuccess(ResultBody<String> result) {
                    if (RebateApplyFragment.this.loadingDialogWrapper != null) {
                        RebateApplyFragment.this.loadingDialogWrapper.dismiss();
                    }
                    // The server message is shown for any code. Only code 200 with a callback set
                    // also leaves the screen.
                    ToastHelper.show(result.getMsg());
                    if (result.getCode() == 200 && RebateApplyFragment.this.onBackCallbacks != null) {
                        RebateApplyFragment.this.onBackCallbacks.run();
                    }
                }

                // Cancel and error only dismiss the dialog, so unlike the other requests no toast
                // tells the user the submit failed.
                public void onCancelled(Callback.CancelledException cex) {
                    if (RebateApplyFragment.this.loadingDialogWrapper != null) {
                        RebateApplyFragment.this.loadingDialogWrapper.dismiss();
                    }
                }

                public void onError(Throwable ex, boolean isOnCallback) {
                    if (RebateApplyFragment.this.loadingDialogWrapper != null) {
                        RebateApplyFragment.this.loadingDialogWrapper.dismiss();
                    }
                }

                public ResultBody<String> prepare(String rawData) throws Throwable {
                    return ResultBody.format(rawData);
                }
            });
        }
    }

    /**
     * Stores the rebate under the same key that initData reads, so fragments should be given
     * arguments built here.
     */
    public static Bundle toBundle(RebateActivityList rebate) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_REBATE_DETAIL, rebate);
        return args;
    }
}
