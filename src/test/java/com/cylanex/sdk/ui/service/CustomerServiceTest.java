/*
 * Drives the in-game menu's customer service page through a logged-in GameSession and checks three
 * paths: a question type down to one answer's web page and back, the online service dialog copying
 * an account and opening an external chat link after a confirm prompt, and the feedback dialog
 * refusing empty text before sending typed text. Each test starts its own session, logs in as
 * test001 and opens the page through openService. openService waits until the page's list holds
 * its two question types before any row is touched.
 */
package com.cylanex.sdk.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.game.GameSession;

/** Job 36: the menu's customer service page: questions, online service and text feedback. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private static Fragment openService(GameSession s) {
        Fragment service = s.menuPage("menu_tab_service", "CustomerServiceFragment");
        // Both conditions are needed: a tap before the reply lands would hit a disabled or empty
        // list. A seed with a different number of question types would never satisfy this wait.
        s.idleUntil(() -> s.view(service, "service_list").isEnabled()
                && ((android.widget.ListView) s.view(service, "service_list")).getAdapter().getCount() == 2);
        return service;
    }

    @Test
    public void aQuestionTypeListsItsQuestionsAndAQuestionShowsItsAnswer() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            Fragment service = openService(s);
            assertEquals("充值问题", GameSession.text(s.row(service, "service_list", 0), "xt_question_item_name"));
            s.clickRow(service, "service_list", 0);
            Fragment questions = s.shown("QuestionListFragment");
            // Opening a question type hides the service page's container rather than drawing over
            // it, and the final assertion checks that it is visible again once both pages are
            // gone.
            assertEquals(View.GONE, s.view(service, "service_container").getVisibility());
            // Exactly one getQuestionList request is expected, so a duplicate request on opening
            // would keep this wait from passing. The type_id "1" ties the request to the first
            // row's type.
            s.idleUntil(() -> s.backend.requests("getQuestionList").size() == 1
                    && ((android.widget.ListView) s.view(questions, "question_list_view")).getAdapter().getCount() == 1);
            assertEquals("1", s.backend.lastRequest("getQuestionList").get("type_id"));
            assertEquals("充值未到账怎么办", GameSession.text(s.row(questions, "question_list_view", 0), "xt_question_list_item_title"));

            s.clickRow(questions, "question_list_view", 0);
            Fragment answer = s.shown("QuestionDetailFragment");
            s.idleUntil(() -> s.text(answer, "question_detail_title").equals("充值未到账怎么办"));
            assertEquals("2024-01-01 12:00", s.text(answer, "question_detail_time"));
            // The answer body is loaded into a WebView from a page under the backend's base URL
            // rather than set as text, so the shadow's last loaded URL is what shows it.
            assertEquals(s.backend.baseUrl() + "/download/page.html",
                    shadowOf(s.<WebView>view(answer, "question_detail_content")).getLastLoadedUrl());
            // Each toolbar's back removes only its own page: the answer first, then the question
            // list.
            s.back(answer, "question_detail_toolbar");
            assertNull(s.find("QuestionDetailFragment"));
            s.back(questions, "question_toolbar");
            assertNull(s.find("QuestionListFragment"));
            assertEquals(View.VISIBLE, s.view(service, "service_container").getVisibility());
        }
    }

    @Test
    public void onlineServiceCopiesTheWeChatAccountAndOpensQqAfterAskingOrSaysItIsMissing() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            Fragment service = openService(s);
            s.click(service, "service_online");
            Fragment online = s.shown("OnlineServiceDialog");
            assertEquals("QQ客服", s.text(online, "yc_qq_title"));
            assertEquals("10000", s.text(online, "yc_qq_account"));
            assertEquals("demo_service", s.text(online, "yc_wechat_account"));
            // Tapping the second account's row copies that account to the system clipboard and
            // toasts. The clip is read back from the application's ClipboardManager.
            s.click(online, "yc_wechat_container");
            assertEquals("复制成功!", GameSession.toast());
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("demo_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            s.click(online, "yc_qq_container");
            Fragment ask = s.shown("MsgAlertDialog");
            assertEquals("即将打开QQ联系客服", s.text(ask, "xt_tv_content"));
            s.click(ask, "xt_tv_confirm");
            // The confirmed prompt starts an activity whose deep link carries the same account
            // number shown in the dialog (10000) as its uin.
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000&version=1",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

            // Without a QQ client on the device.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // With checkActivities(true), the shadow application refuses intents that no installed
            // activity resolves, so the same link now fails and the SDK reports it with a toast.
            // The second is allowed to pass so the repeated taps are not treated as repeats of the
            // first round.
            s.elapse(1000);
            s.click(service, "service_online");
            s.click(s.shown("OnlineServiceDialog"), "yc_qq_container");
            s.click(s.shown("MsgAlertDialog"), "xt_tv_confirm");
            assertEquals("未检测到QQ客户端，请安装后重试。", GameSession.toast());
        }
    }

    @Test
    public void feedbackIsSentOnceItHasText() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            Fragment service = openService(s);
            s.click(service, "service_problem_feedback");
            Fragment feedback = s.shown("ProblemFeedbackDialog");
            // With no text, submitting only toasts: no subOpinion request is sent and the dialog
            // stays open.
            s.click(feedback, "xt_tv_feedback_submit");
            assertEquals("请输入想反馈的问题", GameSession.toast());
            assertNull(s.backend.lastRequest("subOpinion"));
            assertNotNull(s.find("ProblemFeedbackDialog"));

            s.type(feedback, "xt_et_feedback", "游戏闪退");
            s.elapse(1000);
            // performClick is called directly, so the request goes out without the looper being
            // idled first. The reply then arrives while the activity is paused and stopped, and
            // the success toast must still show.
            s.view(feedback, "xt_tv_feedback_submit").performClick();
            // The player puts the game in the background before the answer comes, and comes back.
            s.controller.pause().saveInstanceState(new Bundle()).stop();
            s.idleUntil(() -> "反馈成功!".equals(GameSession.toast()));
            s.controller.restart().resume();
            // After restart and resume, the request is checked to have carried the typed text as
            // message, and the dialog is checked to be gone.
            assertEquals("游戏闪退", s.backend.lastRequest("subOpinion").get("message"));
            assertNull(s.find("ProblemFeedbackDialog"));
        }
    }
}
