/*
 * Asks the server for the current game notice and, when the notice has a link, shows it in a
 * GameNoticeDialog. prepare turns the raw JSON into a ResultBody before onSuccess runs. As a side
 * effect, prepare also stores the server's if_fracture flag in PayControlUtils. showNoticeDialog
 * removes a visible dialog under the same tag and then shows a fresh one with title, content and
 * link as arguments.
 */
package com.cylanex.sdk.ui.notice;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PayControlUtils;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.GameNotice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeApiProvider implements INoticeApiProvider {

    /**
     * This class-name tag is the only key used to look up an earlier notice dialog, so show and
     * remove both depend on it.
     */
    private static final String TAG_NOTICE_DIALOG = GameNoticeDialog.class.getSimpleName();

    @Override
    public void getNoticeContent(final Activity activity) {
        Map<String, String> param = new HashMap<>();
        // The token is optional; with no login the request goes out with an empty parameter map.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            param.put("token", token);
        }
        ClientRequest.with().post(HostConstants.getGameNotice, param, new Callback.PrepareCallback<String, ResultBody<GameNotice>>() {

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // Failures and cancellations are only logged, and the user sees nothing.
                LogHelper.e("获取当前游戏公告失败：" + e.getMessage());
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogHelper.e("获取当前游戏公告失败：" + throwable.getMessage());
            }

            @Override
            public void onSuccess(ResultBody<GameNotice> result) {
                final GameNotice gameNotice = result.getData();
                // The dialog needs a link because its body is a page loaded from that link, so a
                // notice with a title or content but no href is treated as no notice.
                if (result.getCode() != 200 || gameNotice == null || !TextHelper.isNotEmpty(gameNotice.getHref())) {
                    LogHelper.e("当前游戏暂无公告！");
                    return;
                }

                final String title = gameNotice.getTitle();
                final String content = gameNotice.getContent();
                final String link = gameNotice.getHref();
                // The activity captured here may be finishing by the time the response arrives,
                // which showNoticeDialog checks.
                showNoticeDialog(activity, title, content, link);
            }

            @Override
            public ResultBody<GameNotice> prepare(String s) throws Throwable {
                // Malformed JSON makes this constructor throw out of prepare.
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                ResultBody<GameNotice> body;
                if (code == 200) {
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // When "data" exists but is not an object, optJSONObject gives null, the
                        // fields become empty, and onSuccess then drops the notice for its empty
                        // href.
                        String link = data != null ? data.optString("href") : "";
                        String title = data != null ? data.optString("title") : "";
                        String content = data != null ? data.optString("content") : "";
                        // if_fracture defaults to true only when the data object is absent. If the
                        // object exists but lacks the key, optBoolean gives false. For example,
                        // code 200 with data {} sets canShow to false.
                        boolean isOpenRecharge = data != null ? data.optBoolean("if_fracture") : true;
                        GameNotice gameNotice = new GameNotice(title, link, content, isOpenRecharge);
                        PayControlUtils.getInstance().setCanShow(isOpenRecharge);
                        body = ResultBody.create(gameNotice, code, msg);
                    } else {
                        // Code 200 without "data" leaves PayControlUtils unchanged and yields a
                        // null notice, which onSuccess logs as no notice.
                        body = ResultBody.create(code, msg);
                    }
                } else {
                    // Only code 0 updates the recharge flag on failure; any other non-200 code
                    // leaves it as it was.
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        boolean isOpenRecharge = data != null ? data.optBoolean("if_fracture") : true;
                        PayControlUtils.getInstance().setCanShow(isOpenRecharge);
                    }
                    body = ResultBody.create(code, msg);
                }
                return body;
            }
        });
    }

    @Override
    public void showNoticeDialog(Activity activity, String title, String content, String link) {
        // A missing or finishing activity makes this a no-op, since a fragment cannot be shown
        // there.
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString(GameNoticeDialog.EXTRA_TITLE, title);
            bundle.putString(GameNoticeDialog.EXTRA_MESSAGE, content);
            bundle.putString(GameNoticeDialog.EXTRA_LINK, link);
            Fragment prev = fragmentManager.findFragmentByTag(TAG_NOTICE_DIALOG);
            // Only a visible earlier dialog is removed. commitAllowingStateLoss lets the removal
            // go through even after the activity has saved its state.
            if (prev != null && prev.isVisible()) {
                fragmentManager.beginTransaction().remove(prev).commitAllowingStateLoss();
            }

            GameNoticeDialog dialog = new GameNoticeDialog();
            dialog.showDialog(fragmentManager, TAG_NOTICE_DIALOG, bundle);
        }
    }
}
