/*
 * Single callback that receives the saved account once login fully completes.
 */
package com.cylanex.sdk.ui.auth.callback;

import com.cylanex.sdk.ui.data.model.Account;

/**
 * 登录完成（小号已登录并保存）
 */
public interface OnAuthCompletedCallbacks {

    void onAuthCompleted(Account account);
}
