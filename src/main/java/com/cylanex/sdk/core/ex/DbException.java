package com.cylanex.sdk.core.ex;

/**
 * 数据库操作异常
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        // The message is copied from the cause, so it may be null.
        super(cause.getMessage(), cause);
    }
}
