/*
 * Stand-in for the SDK's game backend, part of BackendStub: the welfare, rebate, trade, message,
 * customer-service, notice, update and app-link endpoints.
 */
package stubs.backend;

import static stubs.backend.BackendStub.millis;
import static stubs.backend.BackendStub.money;
import static stubs.backend.BackendStub.number;
import static stubs.backend.BackendStub.ok;
import static stubs.backend.BackendStub.over;
import static stubs.backend.BackendStub.pick;
import static stubs.backend.BackendStub.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendStub.Call;
import stubs.backend.BackendStub.Refusal;

final class InfoRoutes {

    private InfoRoutes() {
    }

    static void register(BackendStub s) {
        s.route("getWelfareCount", InfoRoutes::welfareCount);
        s.route("getGameRebateActivity", InfoRoutes::rebates);
        s.route("getRechargeMoney", c -> {
            JSONObject sub = c.own("subs", "uid", "uid", "小号不存在");
            if (millis(c.p("starttime")) == 0) {
                throw new Refusal(400, "请选择充值时间");
            }
            return ok(new JSONObject().put("money", money(StoreRoutes.paidSince(c.stub, sub.optString("uid"), millis(c.p("starttime"))))));
        });
        s.route("submitRebateApply", InfoRoutes::submitRebate);
        s.route("getApplyRecord", c -> ok(new JSONObject().put("list", c.page(c.stub.mine("applications", c.account(), r -> true),
                "id", "uid", "user_id", "game_id", "game_server", "role_id", "role_name", "recharge_money", "is_read",
                "recharge_time", "apply_prop", "remarks", "status", "createtime", "bt_id", "finish_time", "updatetime",
                "admin_remarks", "type_id", "endtime", "starttime", "btordernumber", "btspendordernumber", "game_name",
                "icon", "cp_id", "intercept", "title", "nickname"))));
        s.route("modifyRebateOrderReadState", c -> {
            c.own("applications", "id", "id", "申请记录不存在").put("is_read", 1);
            return ok();
        });
        s.route("getTradeList", c -> {
            c.account();
            return ok(new JSONObject().put("list", c.page(c.stub.table("trades"))));
        });
        s.route("getMessageList", "{\"total\":0,\"readTotal\":0,\"articleList\":[]}", c -> articles(c, 1, "articleList"));
        s.route("getActivityMessageList", "{\"total\":0,\"readTotal\":0,\"list\":[]}", c -> articles(c, 2, "list"));
        s.route("getMessageDetail", c -> {
            JSONObject account = c.account();
            JSONObject article = c.stub.find("articles", "id", c.p("article_id"));
            if (article == null) {
                throw new Refusal(400, "消息不存在");
            }
            c.stub.reads.add(account.optString("id") + ":" + article.optString("id"));
            return ok(new JSONObject().put("article", pick(article, "id", "title", "description", "content", "type", "createtime")));
        });
        s.route("getCommentMessageList", "{\"total\":0,\"readTotal\":0,\"reply_total\":0,\"opinionList\":[]}", InfoRoutes::opinions);
        s.route("getCommentMessageDetail", c -> {
            JSONObject opinion = c.own("opinions", "id", "opinion_id", "反馈不存在").put("is_read", 1);
            return ok(new JSONObject().put("opinion", pick(opinion, "message", "createtime", "replymessage", "replycreatetime")));
        });
        s.route("subOpinion", c -> {
            JSONObject account = c.account();
            if (c.p("message").isEmpty()) {
                throw new Refusal(400, "请输入反馈内容");
            }
            c.stub.table("opinions").add(new JSONObject().put("id", c.stub.nextId()).put("user_id", account.optInt("id"))
                    .put("message", c.p("message")).put("replymessage", "").put("status", 0).put("is_read", 0)
                    .put("createtime", BackendStub.now().substring(0, 16)).put("replycreatetime", ""));
            return ok("提交成功", null);
        });
        s.route("getQuestionType", "{\"typeList\":[]}", c -> {
            c.account();
            return ok(new JSONObject().put("typeList", c.stub.seed.getJSONArray("question_types")));
        });
        s.route("getOnlineService", c -> {
            c.account();
            return ok(c.stub.seed.getJSONObject("online_service"));
        });
        s.route("getQuestionList", "{\"questionList\":[]}", c -> {
            c.account();
            List<JSONObject> rows = c.stub.rows("questions", r -> r.optString("type_id").equals(c.p("type_id")));
            return ok(new JSONObject().put("questionList", c.page(rows, "id", "title", "content", "createtime", "description")));
        });
        s.route("getQuestionDetail", c -> {
            c.account();
            JSONObject question = c.stub.find("questions", "id", c.p("question_id"));
            if (question == null) {
                throw new Refusal(400, "问题不存在");
            }
            return ok(new JSONObject().put("question", pick(question, "title", "content", "createtime")));
        });
        s.route("getGameNotice", c -> {
            JSONObject notice = c.stub.seed.optJSONObject("notice");
            boolean recharge = c.stub.seed.getJSONObject("game").optBoolean("recharge_open");
            if (notice == null || notice.optString("href").isEmpty()) {
                return reply(0, "暂无公告", new JSONObject().put("if_fracture", recharge));
            }
            return ok(pick(notice, "title", "href", "content").put("if_fracture", recharge));
        });
        s.route("getUpdateResult", c -> {
            JSONObject game = c.stub.seed.getJSONObject("game");
            if (!c.p("game_id").equals(game.optString("id"))) {
                throw new Refusal(400, "游戏不存在");
            }
            String latest = game.optString("latest_version");
            String link = latest.equals(c.p("version")) ? "" : c.stub.baseUrl() + "/download/" + game.optString("apk");
            return ok(new JSONObject().put("version", latest).put("download_link", link));
        });
        s.route("getCylaNexAppUrl", c -> ok(new JSONObject().put("url", c.stub.seed.getJSONObject("game").optString("app_auth_url"))));
    }

    // ------------------------------------------------------------------ welfare

    private static JSONObject welfareCount(Call c) throws Exception {
        JSONObject account = c.account();
        int claimable = c.stub.rows("discounts", d -> !over(d.optString("closetime")) && d.optInt("stock") > 0
                && (d.optInt("is_term") == 1
                || c.stub.mine("my_coupons", account, r -> r.optString("coupon_id").equals(d.optString("id"))).isEmpty())).size();
        int gifts = c.stub.rows("gifts", g -> !over(g.optString("endtime")) && g.optInt("num") > 0
                && c.stub.mine("my_gifts", account, r -> r.optString("gift_id").equals(g.optString("id"))).isEmpty()).size();
        return ok(new JSONObject().put("coupon_total", claimable)
                .put("coupon_already_total", c.stub.mine("my_coupons", account, r -> true).size())
                .put("gift_total", gifts).put("gift_already_total", c.stub.mine("my_gifts", account, r -> true).size())
                .put("ctivity_total", c.stub.table("rebates").size()).put("act_bt_read", account.optBoolean("rebates_seen") ? 1 : 0)
                .put("trading_total", c.stub.table("trades").size()));
    }

    /** The rebate activities; times are millisecond timestamps. Seen once listed. */
    private static JSONObject rebates(Call c) throws Exception {
        JSONObject account = c.account();
        int seen = account.optBoolean("rebates_seen") ? 1 : 0;
        account.put("rebates_seen", true);
        JSONArray list = new JSONArray();
        for (JSONObject rebate : c.stub.table("rebates")) {
            list.put(pick(rebate, "id", "title", "content", "type_name", "bt_type_id", "introduce", "pid_type",
                    "activity_description", "activity_time", "reward_type_name", "hearf")
                    .put("starttime", String.valueOf(millis(rebate.optString("starttime"))))
                    .put("endtime", String.valueOf(millis(rebate.optString("endtime")) + 86400_000L - 1000))
                    .put("is_read", seen).put("is_read_list", seen));
        }
        return ok(new JSONObject().put("list", list));
    }

    private static JSONObject submitRebate(Call c) throws Exception {
        JSONObject account = c.account();
        JSONObject rebate = c.stub.find("rebates", "id", c.p("bt_id"));
        if (rebate == null) {
            throw new Refusal(400, "活动不存在");
        }
        JSONObject sub = c.own("subs", "uid", "uid", "小号不存在");
        if (c.p("game_server").isEmpty() || c.p("role_id").isEmpty() || c.p("role_name").isEmpty()) {
            throw new Refusal(400, "请填写完整的区服和角色信息");
        }
        double amount = number(c.p("recharge_money"));
        if (amount <= 0 || amount > StoreRoutes.paidSince(c.stub, sub.optString("uid"), millis(c.p("starttime"))) + 0.005) {
            throw new Refusal(400, "申请金额与实际充值不符");
        }
        JSONObject game = c.stub.seed.getJSONObject("game");
        int id = c.stub.nextId();
        c.stub.table("applications").add(new JSONObject().put("id", id).put("uid", sub.optString("uid"))
                .put("user_id", account.optInt("id")).put("game_id", game.optInt("id"))
                .put("game_server", c.p("game_server")).put("role_id", c.p("role_id")).put("role_name", c.p("role_name"))
                .put("recharge_money", money(amount)).put("is_read", 0).put("recharge_time", c.p("starttime"))
                .put("remarks", c.p("remarks")).put("status", 0).put("createtime", BackendStub.now())
                .put("bt_id", rebate.optInt("id")).put("type_id", rebate.optInt("bt_type_id"))
                .put("starttime", rebate.optString("starttime")).put("endtime", rebate.optString("endtime"))
                .put("btordernumber", "BT" + id).put("game_name", game.optString("name")).put("icon", game.optString("icon"))
                .put("cp_id", 0).put("title", rebate.optString("title")).put("nickname", sub.optString("nickname")));
        return ok("申请已提交，请等待审核", null);
    }

    // ------------------------------------------------------------------ messages

    /** Articles of a type (1 notice, 2 activity), newest first, with the account's read counts. */
    private static JSONObject articles(Call c, int type, String key) throws Exception {
        JSONObject account = c.account();
        List<JSONObject> rows = new ArrayList<>();
        int read = 0;
        for (JSONObject article : c.stub.rows("articles", r -> r.optInt("type") == type)) {
            int isRead = c.stub.reads.contains(account.optString("id") + ":" + article.optString("id")) ? 1 : 0;
            read += isRead;
            rows.add(pick(article, "id", "type", "title", "description", "createtime").put("is_read", isRead));
        }
        Collections.reverse(rows);
        return ok(new JSONObject().put("total", rows.size()).put("readTotal", read).put(key, c.page(rows)));
    }

    private static JSONObject opinions(Call c) throws Exception {
        List<JSONObject> rows = c.stub.mine("opinions", c.account(), r -> true);
        int read = 0;
        int replied = 0;
        for (JSONObject opinion : rows) {
            read += opinion.optInt("is_read");
            replied += opinion.optInt("status") == 1 ? 1 : 0;
        }
        return ok(new JSONObject().put("total", rows.size()).put("readTotal", read).put("reply_total", replied)
                .put("opinionList", c.page(rows, "id", "message", "replymessage", "status", "createtime", "is_read")));
    }
}
