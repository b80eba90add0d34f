/*
 * Lists the message categories passed to OnMessageListChangedCallbacks to pick a list.
 */
package com.cylanex.sdk.ui.message.callback;

/**
 * 消息类别：公告、活动、评论回复
 */
public enum MessageType {
    NOTICE,
    ACTIVITY,
    COMMENT
}
