/*
 * Passed to showExitGameAlertDialog and setOnExitGameCallback; one method, no arguments.
 */
package com.cylanex.sdk.open.api;

/**
 * 退出游戏回调：用户确认退出
 */
public interface OnExitGameCallbacks {

    void onCallback();
}
