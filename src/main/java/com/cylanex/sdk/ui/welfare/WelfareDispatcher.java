/*
 * Holds one shared dispatcher, created lazily on the first call to with(); the volatile field and
 * the second null check inside the lock make concurrent first calls end up with a single instance.
 */
package com.cylanex.sdk.ui.welfare;

public class WelfareDispatcher {

    private volatile static WelfareDispatcher dispatcher;

    public static WelfareDispatcher with() {
        if (dispatcher == null) {
            synchronized (WelfareDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new WelfareDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void register(Object object) {

    }

    public void unregister(Object object) {

    }
}
