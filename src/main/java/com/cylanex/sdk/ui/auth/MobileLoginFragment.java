/*
 * Mobile-number login screen: the user types a phone number, asks for an SMS code, then submits
 * the number and code to log in. sendSmsCode and doLogin apply the same checks to the phone field
 * and show a toast when a check fails. A successful code request starts a single shared 60-second
 * countdown, which disables the send button while it runs. A successful login saves the account
 * through AccountManager and reports to onAuthResultCallback, and a popup of past login records
 * can fill in the phone field.
 */
package com.cylanex.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.channel.ChannelReader;
import com.cylanex.sdk.core.util.CustomCountDownTimer;
import com.cylanex.sdk.core.util.DeviceHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.auth.callback.OnAuthResultCallback;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.LoginRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class MobileLoginFragment extends BaseFragment {

	private LoadingDialogWrapper loadingDialogWrapper;
	/**
	 * Receives every login outcome; each call site checks for null, so with no callback set the
	 * result goes only to the log.
	 */
	private OnAuthResultCallback onAuthResultCallback;
	/**
	 * Held for the screen's whole life, so the countdown is not collected before it starts.
	 */
	private AtomicReference<CustomCountDownTimer> countDownTimer;
	/**
	 * Built in initData and anchored to the phone field's parent, so it needs initView to have
	 * found mobileEdit first.
	 */
	private LoginRecordWindow loginRecordWindow;

	private EditText mobileEdit;
	private ImageView loginExtendArrow;
	private EditText smsCodeEdit;
	private TextView sendSmsCode;
	private TextView loginButton;

	@Override
	protected String getLayoutResName() {
		return "yc_fragment_mobile_login";
	}

	@Override
	protected void initView(View rootView) {
		// initData reads mobileEdit, sendSmsCode and loginExtendArrow, so this method has to run
		// before it.
		loadingDialogWrapper = LoadingDialogWrapper.create(this.getActivity());
		mobileEdit = findViewById(rootView, "xt_edit_phone");
		loginExtendArrow = findViewById(rootView, "xt_rl_record_icon");
		smsCodeEdit = findViewById(rootView, "xt_edit_verification_code");
		sendSmsCode = findViewById(rootView, "xt_send_code");
		loginButton = findViewById(rootView, "xt_tv_login");

		ViewHelper.setSingleClick(sendSmsCode, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSmsCode();
			}
		});

		ViewHelper.setSingleClick(loginButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});

	}

	@Override
	protected void initData() {
		// The getter creates the timer on first use, so this tick callback is attached to the same
		// instance that sendSmsCode later starts.
		if (getCountDownTimer() != null) {
			getCountDownTimer().setCallback(new CustomCountDownTimer.Callback() {

				@Override
				public void onTick(long secondsUntilFinished) {
					sendSmsCode.setClickable(false);
					// Shows the seconds left as a suffix, e.g. 42 becomes "42s", and keeps the
					// button unclickable during each tick.
					sendSmsCode.setText(String.format("%ss", secondsUntilFinished));
				}

				@Override
				public void onFinish() {
					sendSmsCode.setClickable(true);
					// Makes the button clickable again and relabels it as a retry, so a new code
					// can be requested.
					sendSmsCode.setText("重新获取");
				}
			});
		}

		loginRecordWindow = new LoginRecordWindow(getActivity());
		loginRecordWindow.create((View) mobileEdit.getParent());

		// Picking a record copies its account into the phone field; the code field is left as it
		// is.
		loginRecordWindow.setOnItemClickCallback(new OnConsumer<LoginRecord>() {
			@Override
			public void accept(LoginRecord record) {
				mobileEdit.setText(record.getAccount());
			}
		});

		// Resets the arrow when the popup closes by any route, not only through the arrow's own
		// click listener.
		loginRecordWindow.setOnDismissCallback(new Runnable() {
			@Override
			public void run() {
				loginExtendArrow.animate().rotationX(0).start();
			}
		});

		ViewHelper.setSingleClick(loginExtendArrow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSelected;
				// Opens only when the arrow is unselected and the popup is hidden; every other
				// state takes the closing branch and clears the selection.
				if (!v.isSelected() && !loginRecordWindow.isShowing()) {
					isSelected = true;
					loginExtendArrow.animate().rotationX(180).start();
					loginRecordWindow.show();
				} else {
					isSelected = false;
					loginExtendArrow.animate().rotationX(0).start();
					loginRecordWindow.dismiss();
				}
				v.setSelected(isSelected);
			}
		});

	}

	/**
	 * Checks run in a fixed order (phone empty, phone format, code empty), and only the first
	 * failure is shown; a valid form sends the request and returns before the final toast.
	 */
	private void doLogin() {
		// Removes every run of spaces, so "138 0013 8000" becomes "13800138000" before the
		// 11-digit check.
		String account = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
		String msg = "";
		if (TextHelper.isEmpty(account)) {
			msg = "请输入手机号码";
		} else if (!TextHelper.isMobile(account, 11)) {
			msg = "手机号码格式不正确";
		} else {
			String smsCode = TextHelper.getEditText(smsCodeEdit).replaceAll(" +", "");
			if (smsCode.isEmpty()) {
				msg = "请输入验证码";
			} else {
				// 设备mac
				String mac = DeviceHelper.getMacAddress(this.getActivity());

				// 媒体id
				String mpId = ChannelReader.with().getChannel().getMediaId();

				// 渠道id
				String channelId = ChannelReader.with().getChannel().getChannelId();

				Map<String, String> map = new HashMap<>();
				map.put("mobile", account);
				map.put("sms_code", smsCode);
				map.put("mp_id", mpId);
				map.put("promote_id", channelId);
				// Sends an empty string instead of the raw helper value when no MAC address is
				// available.
				map.put("mac", TextHelper.isNotEmpty(mac) ? mac : "");
				map.put("mobileconfig", DeviceHelper.getDeviceBody(this.getActivity()));

				// The button stays unclickable until onSuccess, onError or onCancelled re-enables
				// it; the attach check skips a view that has left the window.
				if (loginButton.isAttachedToWindow()) {
					loginButton.setClickable(false);
				}

				// Shown only when the fragment reports itself visible, while every outcome below
				// dismisses it either way.
				if (loadingDialogWrapper != null && this.getUserVisibleHint()) {
					loadingDialogWrapper.show();
				}

				// Final copy of the number for the callback, where the name account is reused for
				// the returned Account.
				final String phone = account;

				ClientRequest.with().post(HostConstants.phoneLogin, map, new Callback.PrepareCallback<String, ResultBody<Account>>() {
					@Override
					public void onSuccess(ResultBody<Account> result) {

						// Runs for any parsed response, before the result code is checked.
						PreferencesHelper.getDefault().put("auth_mode", AuthType.MOBILE.name());

						if (loadingDialogWrapper != null) {
							loadingDialogWrapper.dismiss();
						}
						if (loginButton.isAttachedToWindow()) {
							loginButton.setClickable(true);
						}
						int ret = result.getCode();
						// Only 200 counts as success; failures reach the callback as -2 when
						// saving fails, the server's own code otherwise, and -1 for errors and
						// cancellation.
						if (ret == 200) {
							final Account account = result.getData();
							AccountManager.with().save(account, phone, AuthType.MOBILE, new Callback.Callable<Boolean>() {
								@Override
								public void call(Boolean isSuccess) {
									if (onAuthResultCallback != null) {
										if (isSuccess) {
											onAuthResultCallback.onAuthSuccess(account, AuthType.MOBILE);
										} else {
											onAuthResultCallback.onAuthFailure(-2, "登录失败");
										}
									}
								}
							});
						} else {
							String msg = result.getMsg();
							LogHelper.e("登录失败:" + msg);
							if (onAuthResultCallback != null) {
								onAuthResultCallback.onAuthFailure(ret, msg);
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						if (loadingDialogWrapper != null) {
							loadingDialogWrapper.dismiss();
						}
						if (loginButton.isAttachedToWindow()) {
							loginButton.setClickable(true);
						}
						LogHelper.e("登录失败:" + ex.getMessage());
						if (onAuthResultCallback != null) {
							onAuthResultCallback.onAuthFailure(-1, "网络异常");
						}
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						if (loadingDialogWrapper != null) {
							loadingDialogWrapper.dismiss();
						}
						if (loginButton.isAttachedToWindow()) {
							loginButton.setClickable(true);
						}
						LogHelper.e("登录失败:" + cex.getMessage());
						if (onAuthResultCallback != null) {
							onAuthResultCallback.onAuthFailure(-1, "网络异常");
						}
					}

					@Override
					public ResultBody<Account> prepare(String data) throws Throwable {
						// Parses the raw response text with Account.format into the result type
						// this callback declares.
						return Account.format(data);
					}

				});

				// Skips the toast below, since msg is still empty on this path.
				return;
			}
		}
		ToastHelper.show(msg);
	}

	/**
	 * Uses the same phone checks as doLogin and asks the server for a code of type "login_phone".
	 */
	private void sendSmsCode() {
		String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
		String msg = "";
		if (TextHelper.isEmpty(mobile)) {
			msg = "请输入手机号码";
		} else if (!TextHelper.isMobile(mobile, 11)) {
			msg = "手机号码格式不正确";
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("mobile", mobile);
			map.put("type", "login_phone");
			if (loadingDialogWrapper != null && this.getUserVisibleHint()) {
				loadingDialogWrapper.show();
			}
			ClientRequest.with().post(HostConstants.manySendCode, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
				@Override
				public void onSuccess(ResultBody<String> result) {
					if (loadingDialogWrapper != null) {
						loadingDialogWrapper.dismiss();
					}
					int ret = result.getCode();
					if (ret == 200) {
						ToastHelper.show("发送验证码成功!");
						// The countdown starts only after a 200 response; a failed request leaves
						// the send button clickable for another try.
						if (getCountDownTimer() != null) {
							getCountDownTimer().start();
						}
					} else {
						ToastHelper.show(result.getMsg());
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if (loadingDialogWrapper != null) {
						loadingDialogWrapper.dismiss();
					}
					ToastHelper.show("发送验证码失败!");
					LogHelper.e(ex.getMessage());
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					if (loadingDialogWrapper != null) {
						loadingDialogWrapper.dismiss();
					}
					ToastHelper.show("发送验证码失败!");
					LogHelper.e(cex.getMessage());
				}

				@Override
				public ResultBody<String> prepare(String data) throws Throwable {
					// Parses the response with ResultBody.format because only the code and message
					// are used here.
					return ResultBody.format(data);
				}
			});
			return;
		}
		ToastHelper.show(msg);
	}

	/**
	 * Created once with a 60 000 ms span and 1 000 ms ticks; later calls reuse it.
	 */
	private CustomCountDownTimer getCountDownTimer() {
		// The first caller creates the timer, so later calls from initData, sendSmsCode, onPause
		// and onDestroyView all act on one instance.
		if (countDownTimer == null) {
			countDownTimer = new AtomicReference<>(new CustomCountDownTimer(60 * 1000L, 1000L));
		}
		return countDownTimer.get();
	}

	public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
		this.onAuthResultCallback = onAuthResultCallback;
	}

	@Override
	public void onDestroyView() {
		if (getCountDownTimer() != null) {
			// Cancels any running countdown before the view is torn down, so no more ticks target
			// its text view.
			getCountDownTimer().cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (getCountDownTimer() != null) {
			// Cancelling here also stops the countdown whenever the screen is paused.
			getCountDownTimer().cancel();
		}
		super.onPause();
	}

}
