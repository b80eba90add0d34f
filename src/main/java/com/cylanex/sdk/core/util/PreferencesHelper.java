/*
 * Typed reads and writes on one named, private SharedPreferences file reached through the
 * application context. getDefault builds a new wrapper on each call, but all wrappers share the
 * same underlying preferences. A value put through one wrapper can therefore be read through any
 * other.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

/**
 * 全局键值存储（SharedPreferences）
 */
public class PreferencesHelper {
    private static final String NAME = "cylanex_sdk_preferences";

    private final SharedPreferences preferences;

    private PreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferencesHelper getDefault() {
        return new PreferencesHelper(ApplicationWrapper.context().getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background. Each put opens its
        // own editor, so related keys are not saved as one unit.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
