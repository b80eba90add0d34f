package com.cylanex.sdk.core.callback;

/**
 * 回调
 */
public interface Callback {

    /**
     * 请求回调：prepare 先在后台线程把原始数据转换为结果，然后在主线程回调 onSuccess、onError 或 onCancelled
     */
    interface PrepareCallback<PrepareType, ResultType> extends Callback {

        ResultType prepare(PrepareType rawData) throws Throwable;

        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);
    }

    interface Callable<T> {
        void call(T result);
    }

    /**
     * Unchecked, so it can be thrown without being declared; it is the type handed to onCancelled.
     */
    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
