/*
 * A single shared instance relays message events from whoever fetches data to every registered
 * listener. register sorts an object into a count listener set, a list-change listener set, or
 * both, according to the interfaces it implements. The notifyActivityState, notifyCommentState and
 * notifyNoticeState methods call the matching method on each count listener. notifyMessageList
 * passes the changed type to each list-change listener.
 */
package com.cylanex.sdk.ui.message;

import com.cylanex.sdk.ui.message.callback.MessageType;
import com.cylanex.sdk.ui.message.callback.OnMessageListChangedCallbacks;
import com.cylanex.sdk.ui.message.callback.OnMessageStateChangedCallbacks;

import java.util.concurrent.CopyOnWriteArraySet;

public class MessageDispatcher {

    /**
     * volatile makes the double-checked locking in with() publish a fully built instance to other
     * threads.
     */
    private static volatile MessageDispatcher dispatcher;
    /**
     * Iteration in the notify methods works on a snapshot, so a listener can register or
     * unregister during a dispatch without breaking the loop. Adding the same listener twice keeps
     * one entry.
     */
    private final CopyOnWriteArraySet<OnMessageStateChangedCallbacks> messageStateChangedCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnMessageListChangedCallbacks> messageListChangedCallbacks = new CopyOnWriteArraySet<>();

    public static MessageDispatcher with() {
        if (dispatcher == null) {
            synchronized (MessageDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new MessageDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void notifyActivityState(int total, int readTotal) {
        for (OnMessageStateChangedCallbacks callbacks : messageStateChangedCallbacks) {
            callbacks.onActivityMessageState(total, readTotal);
        }
    }

    public void notifyCommentState(int total, int readTotal, int replyTotal) {
        for (OnMessageStateChangedCallbacks callbacks : messageStateChangedCallbacks) {
            callbacks.onCommentMessageState(total, readTotal, replyTotal);
        }
    }

    public void notifyMessageList(MessageType type) {
        for (OnMessageListChangedCallbacks callbacks : messageListChangedCallbacks) {
            callbacks.onMessageListChanged(type);
        }
    }

    public void notifyNoticeState(int total, int readTotal) {
        for (OnMessageStateChangedCallbacks callbacks : messageStateChangedCallbacks) {
            callbacks.onNoticeMessageState(total, readTotal);
        }
    }

    /**
     * An object that implements neither interface is ignored; one that implements both is added to
     * both sets.
     */
    public void register(final Object object) {
        if (object instanceof OnMessageStateChangedCallbacks) {
            messageStateChangedCallbacks.add((OnMessageStateChangedCallbacks) object);
        }
        if (object instanceof OnMessageListChangedCallbacks) {
            messageListChangedCallbacks.add((OnMessageListChangedCallbacks) object);
        }
    }

    /**
     * Removing an object that was never registered changes nothing.
     */
    public void unregister(final Object object) {
        if (object instanceof OnMessageStateChangedCallbacks) {
            messageStateChangedCallbacks.remove(object);
        }
        if (object instanceof OnMessageListChangedCallbacks) {
            messageListChangedCallbacks.remove(object);
        }
    }
}
