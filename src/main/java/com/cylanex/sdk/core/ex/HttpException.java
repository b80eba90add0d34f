package com.cylanex.sdk.core.ex;

import org.json.JSONObject;

/**
 * 非2xx的HTTP响应：code 为状态码，result 为响应内容，message 为响应中的 msg（没有时为响应内容本身）
 */
public class HttpException extends Exception {
    private final int code;
    private final String result;

    public HttpException(int code, String result) {
        super(messageOf(code, result));
        this.code = code;
        this.result = result;
    }

    private static String messageOf(int code, String result) {
        if (result == null || result.isEmpty()) {
            return "HTTP " + code;
        }
        try {
            // Example: a body {"msg":"expired"} gives message expired; JSON without msg, or
            // non-JSON text, gives the body itself.
            return new JSONObject(result).optString("msg", result);
        } catch (Exception e) {
            return result;
        }
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
