/*
 * Holds a process-wide singleton that forwards real-name verification results to a listener.
 * setCallbacks replaces any earlier listener, so at most one is held after each call. notifyResult
 * calls that listener synchronously on the caller's thread; the edit fragment uses it to report
 * failures.
 */
package com.cylanex.sdk.ui.account;

import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.data.AuthResult;

import java.util.concurrent.CopyOnWriteArraySet;

public class RealNameAuthDispatcher {
    /**
     * The copy-on-write set lets notifyResult iterate while another thread replaces the listener,
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<OnRealNameAuthCallbacks> callbacks = new CopyOnWriteArraySet<>();

    private static volatile RealNameAuthDispatcher dispatcher;

    /**
     * Uses double-checked locking on the volatile field, so the instance is created once even when
     * several threads call this method at the same time.
     */
    public static RealNameAuthDispatcher with() {
        if (dispatcher == null) {
            synchronized (RealNameAuthDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new RealNameAuthDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void notifyResult(AuthResult result) {
        for (OnRealNameAuthCallbacks callback : callbacks) {
            callback.onCallback(result);
        }

    }

    /**
     * The set is cleared before adding, which keeps a single listener instead of accumulating one
     * per call.
     */
    public void setCallbacks(OnRealNameAuthCallbacks callbacks) {
        this.callbacks.clear();
        this.callbacks.add(callbacks);
    }
}
