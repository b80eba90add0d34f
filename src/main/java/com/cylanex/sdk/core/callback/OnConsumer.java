package com.cylanex.sdk.core.callback;

/**
 * Single-method interface, so a lambda can supply it.
 */
public interface OnConsumer<T> {
    void accept(T value);
}
