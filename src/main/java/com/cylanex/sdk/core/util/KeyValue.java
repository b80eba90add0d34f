/*
 * Pairs a column name with a value in two final fields.
 */
package com.cylanex.sdk.core.util;

/**
 * 列名与值
 */
public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
