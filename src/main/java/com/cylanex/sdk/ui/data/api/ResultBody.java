/*
 * Immutable server reply parsed by format: code, message, time and data, where data is kept as the
 * raw string so each caller can parse its own shape.
 */
package com.cylanex.sdk.ui.data.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端响应：{"code":200,"msg":"","time":0,"data":...}，code 为 200 时成功
 */
public class ResultBody<T> {
    private final T data;
    private final int code;
    private final String msg;
    private final long time;

    private ResultBody(T data, int code, String msg, long time) {
        this.data = data;
        this.code = code;
        this.msg = msg;
        this.time = time;
    }

    /**
     * These factory overloads leave data null and time 0 when they are not given.
     */
    public static <T> ResultBody<T> create(int code, String msg) {
        return new ResultBody<>(null, code, msg, 0);
    }

    public static <T> ResultBody<T> create(int code, String msg, long time) {
        return new ResultBody<>(null, code, msg, time);
    }

    public static <T> ResultBody<T> create(T data, int code, String msg) {
        return new ResultBody<>(data, code, msg, 0);
    }

    public static <T> ResultBody<T> create(T data, int code, String msg, long time) {
        return new ResultBody<>(data, code, msg, time);
    }

    /**
     * 解析响应，data 保留原文（对象、数组或字符串）
     */
    public static ResultBody<String> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // The opt getters never throw for missing keys. A reply without code gives 0, which fails
        // the code 200 check, and missing data or msg gives an empty string. Only unparseable JSON
        // throws.
        return create(jsonObject.optString("data"), jsonObject.optInt("code"), jsonObject.optString("msg"), jsonObject.optLong("time"));
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", time=" + time +
                ", data=" + data +
                '}';
    }
}
