/*
 * HTTP client for the server API and the update download, used through the one shared instance
 * returned by with. post sends a URL-encoded form on a background task, passes the raw body to the
 * callback's prepare there, and delivers the parsed value or any thrown error on the main thread.
 * postForValue builds on post to pull one field out of a code 200 reply, which is how the update
 * check and the app link lookup work. downloadApk streams a file to app storage, reports button
 * states through the listener, and then launches the installer.
 */
package com.cylanex.sdk.ui.data.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.common.UpdateDialog;
import com.cylanex.sdk.ui.data.db.OptionManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：表单POST在后台线程执行，prepare 在后台线程解析响应，onSuccess/onError 回到主线程；
 * 非2xx的响应为 HttpException（状态码、响应内容）
 */
public class ClientRequest {
    private static final ClientRequest INSTANCE = new ClientRequest();
    private static final int TIMEOUT_MILLIS = 15000;

    public static ClientRequest with() {
        return INSTANCE;
    }

    public <T> void post(String url, Callback.PrepareCallback<String, T> callback) {
        post(url, new HashMap<String, String>(), callback);
    }

    public <T> void post(final String url, final Map<String, String> params, final Callback.PrepareCallback<String, T> callback) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    // prepare runs on the background thread, so parsing does not block the UI;
                    // anything thrown by the request or by prepare lands in the catch below.
                    final T result = callback.prepare(request(url, params));
                    TaskControllerImpl.with().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Throwable ex) {
                    LogHelper.e("请求失败：" + url, ex);
                    TaskControllerImpl.with().post(new Runnable() {
                        @Override
                        public void run() {
                            // Errors are always reported with isOnCallback false, and onCancelled
                            // is never called from here.
                            callback.onError(ex, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * 检查游戏新版本，有下载链接时弹出更新弹框
     */
    public void getUpdateResult(final Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", OptionManager.with().getGameId());
        params.put("version", "2.2.1");
        // The update dialog is shown only when the server answers code 200 with a non-empty
        // download_link; any other answer or failure shows nothing.
        postForValue(HostConstants.getUpdateResult, params, "download_link", new Callback.Callable<String>() {
            @Override
            public void call(String downloadLink) {
                if (!activity.isFinishing()) {
                    new UpdateDialog().showDialog(activity.getFragmentManager(), UpdateDialog.class.getSimpleName(), UpdateDialog.toBundle(downloadLink));
                }
            }
        });
    }

    /**
     * 获取平台APP的页面链接，供 Constant.getAppAuthUrl 使用
     */
    public void getCylaNexAppUrl() {
        postForValue(HostConstants.getCylaNexAppUrl, new HashMap<String, String>(), "url", new Callback.Callable<String>() {
            @Override
            public void call(String url) {
                // Runs on the main thread; after it runs, Constant.getAppAuthUrl returns this link
                // instead of the default.
                Constant.appAuthUrl = url;
            }
        });
    }

    /**
     * 请求成功（code 200）且 data 中 key 的值不为空时，在主线程把它交给 callable
     */
    private void postForValue(String url, Map<String, String> params, final String key, final Callback.Callable<String> callable) {
        post(url, params, new Callback.PrepareCallback<String, String>() {
            @Override
            public String prepare(String rawData) throws Throwable {
                ResultBody<String> result = ResultBody.format(rawData);
                // Example: code 200 with data {"url":"x"} and key url gives x. Code 500, or a
                // missing key, gives an empty string, which onSuccess then drops.
                return result.getCode() == 200 ? new JSONObject(result.getData()).optString(key) : "";
            }

            @Override
            public void onSuccess(String value) {
                if (TextHelper.isNotEmpty(value)) {
                    callable.call(value);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    /**
     * 下载APK并安装，下载状态通过 listener 回调到主线程
     */
    public void downloadApk(final Activity activity, final String url, final OnDownloadListener listener) {
        notifyDownload(listener, false, "准备下载...");
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                // The same file name in the app's external downloads directory is reused, so each
                // download overwrites the previous one.
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
                try {
                    HttpURLConnection connection = open(url);
                    // Content length is -1 when the server does not send it; progress is then
                    // never reported, only the final state.
                    int total = connection.getContentLength();
                    try (InputStream in = stream(connection); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long count = 0;
                        int percent = -1;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            count += n;
                            // Only a change in the whole percentage posts an update, so a download
                            // sends at most 101 progress messages. Example: a total of 20000 bytes
                            // and a first read of 8192 bytes gives 8192 × 100 / 20000 = 40%. count
                            // is a long, so count × 100 does not overflow for large files.
                            if (total > 0 && count * 100 / total != percent) {
                                percent = (int) (count * 100 / total);
                                notifyDownload(listener, false, "下载中 " + percent + "%");
                            }
                        }
                    }
                    notifyDownload(listener, true, "立即安装");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LogHelper.e("下载失败：" + url, e);
                    // Any exception from opening, reading, writing or launching ends in a
                    // clickable retry state.
                    notifyDownload(listener, true, "下载失败，点击重试");
                }
            }
        });
    }

    /**
     * Wraps the state and posts it to the main thread so listeners can touch views; the listener
     * must not be null.
     */
    private void notifyDownload(final OnDownloadListener listener, boolean state, CharSequence text) {
        final DownloadState downloadState = new DownloadState(state, text);
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadChanged(downloadState);
            }
        });
    }

    /**
     * Builds the body as key=value pairs joined by &, with each side URL-encoded as UTF-8 and null
     * values sent as empty. For example, {name: "a b"} becomes name=a+b. Pair order follows the
     * map's iteration order.
     */
    private static String request(String url, Map<String, String> params) throws IOException, HttpException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() != null ? param.getValue() : "", "UTF-8"));
        }
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body is written and its stream closed before the response is read; getResponseCode
        // in stream then completes the exchange.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return read(stream(connection));
    }

    /**
     * 2xx 响应的内容流，其他状态抛出携带状态码和响应内容的 HttpException
     */
    private static InputStream stream(HttpURLConnection connection) throws IOException, HttpException {
        int code = connection.getResponseCode();
        // Integer division keeps the hundreds digit: 200 and 204 give 2 and pass, while 302, 404
        // and 500 throw.
        if (code / 100 != 2) {
            InputStream error = connection.getErrorStream();
            // The error body is read when available so the exception carries the server's message;
            // otherwise it is empty.
            throw new HttpException(code, error != null ? read(error) : "");
        }
        return connection.getInputStream();
    }

    private static String read(InputStream stream) throws IOException {
        // The try closes the given stream even when reading fails; the whole body is buffered and
        // then decoded as UTF-8.
        try (InputStream in = stream) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    public interface OnDownloadListener {
        void onDownloadChanged(DownloadState state);
    }

    /**
     * 下载状态：state 为按钮是否可点击，text 为按钮文字
     */
    public static class DownloadState {
        public final boolean state;
        public final CharSequence text;

        public DownloadState(boolean state, CharSequence text) {
            this.state = state;
            this.text = text;
        }
    }
}
