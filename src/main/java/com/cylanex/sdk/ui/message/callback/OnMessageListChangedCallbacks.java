/*
 * One-method callback telling a listener which MessageType list should be reloaded.
 */
package com.cylanex.sdk.ui.message.callback;

/**
 * 某类消息已读状态变化（打开了详情），该类列表需要重新加载
 */
public interface OnMessageListChangedCallbacks {

    void onMessageListChanged(MessageType type);
}
