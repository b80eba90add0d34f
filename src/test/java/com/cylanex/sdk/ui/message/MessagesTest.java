/*
 * Logs in, opens the menu's message page and checks the unread counts shown on the notice,
 * activity and comment tabs. Opening an activity detail loads its content page into a WebView,
 * marks the row read and drops the tab's count. A comment without a reply only toasts, while a
 * replied one opens its detail and lowers the comment count. The last part closes and reopens the
 * menu, then checks that reading a detail triggers exactly one more comment-list load.
 */
package com.cylanex.sdk.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.game.GameSession;

/** Job 35: the menu's notice, activity and comment messages, their details and unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void openingAMessageMarksItReadInItsListAndInTheMenuTabsCount() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            Fragment notices = s.menuPage("menu_tab_message", "NoticeMessageListFragment");
            Fragment menu = s.find("MenuFragment");
            // A tab's text joins its label and its unread count, and the comment count is awaited
            // first.
            s.idleUntil(() -> s.text(menu, "menu_tab_comment").equals("回复 2"));
            // the other tabs' counts and the three lists are answers of their own
            GameSession.drain();
            assertEquals("公告 2", s.text(menu, "menu_tab_notice"));
            assertEquals("活动 1", s.text(menu, "menu_tab_activity"));
            assertEquals("新版本上线", GameSession.text(s.row(notices, "message_list_view", 0), "xt_notice_tv_title"));
            assertEquals("未读", GameSession.text(s.row(notices, "message_list_view", 0), "xt_notice_tv_status"));

            s.click(menu, "menu_tab_activity");
            Fragment activities = s.shown("ActivityMessageListFragment");
            assertEquals("未读", GameSession.text(s.row(activities, "message_list_view", 0), "xt_active_tv_status"));
            // Clicking the first activity row opens its detail, whose content arrives
            // asynchronously and is awaited by its title.
            s.clickRow(activities, "message_list_view", 0);
            Fragment detail = s.shown("ActivityMessageDetailFragment");
            s.idleUntil(() -> s.text(detail, "xt_notice_det_tv_title").equals("五一活动"));
            assertEquals("2024-04-28 12:00", s.text(detail, "xt_notice_det_tv_time"));
            assertEquals(s.backend.baseUrl() + "/download/page.html",
                    shadowOf(s.<WebView>view(detail, "xt_notice_det_tv_content")).getLastLoadedUrl());
            // Once the detail is read, the activity tab shows its bare label with no count, and
            // the row's status changes to read.
            s.idleUntil(() -> s.text(menu, "menu_tab_activity").equals("活动"));
            assertEquals("已读", GameSession.text(s.row(activities, "message_list_view", 0), "xt_active_tv_status"));
            // The toolbar's back action removes the detail fragment.
            s.back(detail, "notice_message_toolbar");
            assertNull(s.find("ActivityMessageDetailFragment"));

            s.click(menu, "menu_tab_comment");
            Fragment comments = s.shown("CommentMessageListFragment");
            assertEquals("未回复", GameSession.text(s.row(comments, "message_list_view", 0), "xt_feedback_tv_status"));
            // The first comment has no reply: clicking it only toasts and creates no detail
            // fragment.
            s.clickRow(comments, "message_list_view", 0);
            assertEquals("该问题暂无回复!", GameSession.toast());
            assertNull(s.find("CommentMessageDetailFragment"));
            assertEquals("已回复", GameSession.text(s.row(comments, "message_list_view", 1), "xt_feedback_tv_status"));
            s.clickRow(comments, "message_list_view", 1);
            Fragment reply = s.shown("CommentMessageDetailFragment");
            s.idleUntil(() -> s.text(reply, "xt_feedback_det_tv_replymessage").equals("已补发，请查收"));
            assertEquals("充值未到账", s.text(reply, "xt_feedback_det_tv_message"));
            // Reading the replied comment lowers the comment tab's count from 2 to 1.
            s.idleUntil(() -> s.text(menu, "menu_tab_comment").equals("回复 1"));

            // A closed menu's comment list no longer reloads when a later detail is read.
            s.click(menu, "menu_tv_close");
            s.menuPage("menu_tab_message", "NoticeMessageListFragment");
            s.click(s.find("MenuFragment"), "menu_tab_comment");
            Fragment again = s.shown("CommentMessageListFragment");
            GameSession.drain();
            // This load count is taken after the reopened list has settled. Reading one detail
            // must then add exactly one load, from the live list only.
            int loads = s.backend.requests("getCommentMessageList").size();
            s.clickRow(again, "message_list_view", 1);
            s.shown("CommentMessageDetailFragment");
            GameSession.drain();
            assertEquals(loads + 1, s.backend.requests("getCommentMessageList").size());
        }
    }
}
