/*
 * Receives per-category message counts; MenuFragment implements it to show each sub-tab's unread
 * number.
 */
package com.cylanex.sdk.ui.message.callback;

/**
 * 各类消息的数量，未读数为 total - readTotal
 */
public interface OnMessageStateChangedCallbacks {

    void onNoticeMessageState(int total, int readTotal);

    void onActivityMessageState(int total, int readTotal);

    void onCommentMessageState(int total, int readTotal, int replyTotal);
}
