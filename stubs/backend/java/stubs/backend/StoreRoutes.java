/*
 * Stand-in for the SDK's game backend and its billing, part of BackendStub: the wallet, order,
 * coupon and gift endpoints. Orders stay unpaid: the pay page leads to
 * a cashier page that reports the order's state, and only BackendStub.markPaid (a test's own call)
 * pays one, unless deductions cover it whole. A paid top-up (order_type "recharge") fills the wallet.
 */
package stubs.backend;

import static stubs.backend.BackendStub.money;
import static stubs.backend.BackendStub.number;
import static stubs.backend.BackendStub.ok;
import static stubs.backend.BackendStub.over;
import static stubs.backend.BackendStub.pick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.backend.BackendStub.Call;
import stubs.backend.BackendStub.Refusal;

final class StoreRoutes {

    static final String[] ORDER_KEYS = {"ordernumber", "game_name", "orderamount", "status", "createtime", "payamount",
            "nickname", "order_goods"};

    private StoreRoutes() {
    }

    static void register(BackendStub s) {
        s.route("getWalletUserInfo", c -> ok(pick(c.account(), "money", "welfare")));
        s.route("getMoneyDetail", c -> records(c, "money"));
        s.route("getWelfareDetail", c -> records(c, "welfare"));
        s.route("walletRechargeList", "{\"configDataArr\":[],\"notActivity\":[]}", c -> {
            c.account();
            return ok(new JSONObject().put("configDataArr", c.stub.seed.optJSONArray("wallet_recharge"))
                    .put("notActivity", new JSONArray()));
        });
        s.route("createAdvancePaymentOrder", StoreRoutes::createOrder);
        s.route("getPayList", c -> {
            c.account();
            return ok(pick(c.stub.seed.getJSONObject("pay"), "payList", "payListExtend"));
        });
        s.route("getAvailableCouponList", StoreRoutes::availableCoupons);
        s.route("payOrderNew", StoreRoutes::payOrder);
        s.route("getSpendOrder", c -> {
            JSONObject account = c.account();
            String uid = c.p("user_play");
            List<JSONObject> orders = c.stub.mine("orders", account, r -> uid.isEmpty() || r.optString("uid").equals(uid));
            return ok(new JSONObject().put("orderList", c.page(views(c.stub, orders), ORDER_KEYS)));
        });
        s.route("getSpendOrderDetail", c -> {
            JSONObject order = c.own("orders", "ordernumber", "ordernumber", "订单不存在");
            return ok(new JSONObject().put("orderInfo", view(c.stub, order)));
        });
        s.route("operateOrder", "{\"status\":0}", c -> {
            JSONObject order = c.own("orders", "ordernumber", "ordernumber", "订单不存在");
            if (order.optInt("status") != 0) {
                throw new Refusal(400, "该订单不能取消");
            }
            order.put("status", 4);
            return ok("订单已取消", new JSONObject().put("status", 1));
        });
        s.route("getMyCouponNumber", c -> {
            JSONObject account = c.account();
            return ok(new JSONObject().put("not_total", myCoupons(c.stub, account, 0).size())
                    .put("use_total", myCoupons(c.stub, account, 1).size())
                    .put("expire_total", myCoupons(c.stub, account, 2).size()));
        });
        s.route("getMyCoupon", c -> ok(c.page(myCoupons(c.stub, c.account(), (int) number(c.p("type"))),
                "game_name", "game_id", "name", "coupon_id", "amount", "startfee", "starttime", "endtime", "closetime",
                "status", "condition", "reasons", "range", "createtime", "activity_end_time")));
        s.route("getDiscountList", StoreRoutes::discounts);
        s.route("receiveCoupon", StoreRoutes::receiveCoupon);
        s.route("getMyGiftTotal", c -> {
            JSONObject account = c.account();
            return ok(new JSONObject().put("not_total", myGifts(c.stub, account, false).size())
                    .put("use_total", myGifts(c.stub, account, true).size()));
        });
        s.route("getMyGiftList", c -> ok(new JSONObject().put("list", c.page(
                myGifts(c.stub, c.account(), "1".equals(c.p("type"))),
                "name", "game_id", "gamename", "icon", "id", "Instructions", "content", "starttime", "endtime", "key"))));
        s.route("getGiftList", StoreRoutes::gifts);
        s.route("receiveGift", StoreRoutes::receiveGift);
    }

    // ------------------------------------------------------------------ wallet

    private static JSONObject records(Call c, String kind) throws Exception {
        String type = c.p("type");
        List<JSONObject> rows = c.stub.mine("records", c.account(), r -> r.optString("kind").equals(kind)
                && (type.isEmpty() || "0".equals(type) || r.optString("type").equals(type)));
        return ok(new JSONObject().put("list", c.page(rows, "id", "amount", "user_id", "type",
                "transaction_money_records_type", "transaction_money_records_id", "createtime", "title", "type_cate",
                "type_name")));
    }

    /** Adds a wallet record: type "1" income, "2" expense. */
    static void record(BackendStub s, JSONObject account, String kind, String amount, String title, String typeName)
            throws JSONException {
        boolean income = !amount.startsWith("-");
        s.table("records").add(new JSONObject().put("id", s.nextId()).put("user_id", account.optInt("id"))
                .put("kind", kind).put("amount", amount).put("type", income ? "1" : "2").put("title", title)
                .put("type_cate", income ? "收入" : "消费").put("type_name", typeName)
                .put("createtime", BackendStub.now().substring(0, 16)));
    }

    // ------------------------------------------------------------------ orders

    private static JSONObject createOrder(Call c) throws Exception {
        JSONObject account = c.account();
        JSONObject sub = c.own("subs", "uid", "uid", "小号不存在");
        double amount = number(c.p("orderamount"));
        if (amount <= 0) {
            throw new Refusal(400, "订单金额错误");
        }
        String number = "SDK" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(System.currentTimeMillis())
                + c.stub.nextId();
        c.stub.table("orders").add(new JSONObject().put("ordernumber", number).put("user_id", account.optInt("id"))
                .put("uid", sub.optString("uid")).put("nickname", sub.optString("nickname"))
                .put("cpnumber", c.p("cpnumber")).put("goods_name", c.p("goods_name")).put("goods_desc", c.p("goods_desc"))
                .put("orderamount", money(amount)).put("payamount", "0.00").put("status", 0)
                .put("createtime", BackendStub.now()).put("order_pay_logs", new JSONArray()));
        JSONObject pay = c.stub.seed.getJSONObject("pay");
        return ok(new JSONObject().put("ordernumber", number)
                .put("game_icon", c.stub.seed.getJSONObject("game").optString("icon"))
                .put("money", account.optString("money")).put("money_sum", account.optString("money"))
                .put("money_plain", "").put("balance", account.optString("money")).put("give_money", "0.00")
                .put("welfare", account.optString("welfare")).put("welfare_exchange", pay.optString("welfare_exchange"))
                .put("moneypay_event_value", pay.optString("moneypay_event_value"))
                .put("promote_monery", account.optString("promote_money"))
                .put("app_discount", new JSONObject().put("pay_extend_id", 1).put("value", pay.optString("discount")))
                .put("payList", pay.getJSONArray("payList")).put("payListExtend", pay.getJSONArray("payListExtend")));
    }

    /**
     * Checks the pay plan against the account and keeps it on the order. Deductions alone pay the
     * order at once (empty data); a third-party share gets a page whose form leads to the cashier
     * page, which takes no money.
     */
    private static JSONObject payOrder(Call c) throws Exception {
        JSONObject account = c.account();
        JSONObject order = c.own("orders", "ordernumber", "ordernumber", "订单不存在");
        if (order.optInt("status") != 0) {
            throw new Refusal(408, "订单已失效，请重新下单");
        }
        JSONArray plan;
        try {
            plan = new JSONArray(c.p("payList"));
        } catch (JSONException e) {
            throw new Refusal(400, "支付方式错误");
        }
        double exchange = number(c.stub.seed.getJSONObject("pay").optString("welfare_exchange"));
        double total = 0;
        double outside = 0;
        String outsideName = "";
        boolean activity = false;
        for (int i = 0; i < plan.length(); i++) {
            JSONObject item = plan.getJSONObject(i);
            String code = item.optString("pay_code").toLowerCase(Locale.ROOT);
            double amount = number(item.optString("pay_amount"));
            total += amount;
            if (code.equals("alipay") || code.equals("wxpay")) {
                outside += amount;
                outsideName = amount > 0 ? code : outsideName;
            } else if (code.equals("balance") && amount > number(account.optString("money"))
                    || code.equals("welfare") && amount * exchange > number(account.optString("welfare"))
                    || code.equals("promote_money") && amount > number(account.optString("promote_money"))) {
                throw new Refusal(400, "余额不足");
            } else if (code.equals("coupon")) {
                JSONObject mine = c.stub.find("my_coupons", "id", item.optString("pay_extend_id"));
                if (mine == null || !mine.optString("user_id").equals(account.optString("id"))
                        || couponState(c.stub, mine) != 0
                        || number(discountOf(c.stub, mine).optString("threshold")) > number(order.optString("orderamount"))) {
                    throw new Refusal(400, "优惠券不可用");
                }
            }
            activity |= code.equals("activity");
        }
        if (!activity && total + 0.005 < number(order.optString("orderamount"))) {
            throw new Refusal(400, "支付金额不足");
        }
        order.put("plan", plan).put("order_type", c.p("order_type"));
        if (outside <= 0) {
            settle(c.stub, order);
            return ok("支付成功", new JSONArray());
        }
        String page = "<form action=\"" + c.stub.baseUrl() + "/pay/" + order.optString("ordernumber") + "\" method=\"get\">"
                + "<p>订单 " + order.optString("ordernumber") + " 待支付 " + money(outside) + " 元。</p></form>"
                + "<script>document.forms[0].submit();</script>";
        return ok(new JSONArray().put(new JSONObject().put("name", outsideName).put("result", page)));
    }

    /**
     * The cashier page the pay form leads to: it tells the SDK's page interface whether the order
     * is paid (only markPaid pays one; this stand-in takes no money), and confirms on the button.
     */
    static String cashierPage(BackendStub s, String number) {
        JSONObject order = s.find("orders", "ordernumber", number);
        boolean paid = order != null && order.optInt("status") == 1;
        return "<html><body><p>订单 " + number + (paid ? " 已支付" : " 未支付（计费替身不收款）") + "</p><script>android.payRes('"
                + (paid ? "{\"code\":1,\"msg\":\"支付成功\"}" : "{\"code\":0,\"msg\":\"未支付\"}") + "');</script>"
                + "<button onclick=\"android.payResConfirm()\">完成</button></body></html>";
    }

    /** Pays the order by its plan (the whole amount by alipay without one) and takes the deductions. */
    static void settle(BackendStub s, JSONObject order) throws JSONException {
        JSONObject account = s.find("accounts", "id", order.optString("user_id"));
        JSONObject pay = s.seed.getJSONObject("pay");
        JSONArray plan = order.optJSONArray("plan");
        if (plan == null) {
            plan = new JSONArray().put(new JSONObject().put("pay_code", "alipay").put("pay_amount", order.optString("orderamount")));
        }
        double paid = 0;
        JSONArray logs = new JSONArray();
        for (int i = 0; i < plan.length(); i++) {
            JSONObject item = plan.getJSONObject(i);
            String code = item.optString("pay_code").toLowerCase(Locale.ROOT);
            double amount = number(item.optString("pay_amount"));
            if ((code.equals("balance") || code.equals("promote_money")) && amount > 0) {
                String key = code.equals("balance") ? "money" : "promote_money";
                account.put(key, money(number(account.optString(key)) - amount));
                record(s, account, "money", "-" + money(amount), "订单支付", payName(pay, code));
            } else if (code.equals("welfare")) {
                long coins = Math.round(amount * number(pay.optString("welfare_exchange")));
                account.put("welfare", String.valueOf(Math.round(number(account.optString("welfare"))) - coins));
                record(s, account, "welfare", "-" + coins, "订单支付", payName(pay, code));
            } else if (code.equals("coupon")) {
                s.find("my_coupons", "id", item.optString("pay_extend_id")).put("status", 1);
            }
            if (!code.equals("coupon") && !code.equals("discount") && !code.equals("activity")) {
                paid += amount;
            }
            if ("recharge".equals(order.optString("order_type")) && (code.equals("alipay") || code.equals("wxpay"))) {
                // A platform-coin top-up: the coins bought, and what the quick-recharge list gives with them.
                double coins = amount;
                for (JSONObject quick : s.rows("wallet_recharge", r -> r.optInt("recharge") == (int) Math.round(amount))) {
                    coins += quick.optInt("give");
                }
                account.put("money", money(number(account.optString("money")) + coins));
                record(s, account, "money", "+" + money(coins), "平台币充值", payName(pay, code));
            }
            if (amount > 0) {
                logs.put(new JSONObject().put("paycodename", payName(pay, code)).put("amount", money(amount))
                        .put("paynumber", "P" + s.nextId()).put("status", 1).put("createtime", BackendStub.now()));
            }
        }
        order.put("status", 1).put("payamount", money(paid)).put("order_pay_logs", logs);
    }

    private static String payName(JSONObject pay, String code) {
        for (String list : new String[] {"payList", "payListExtend"}) {
            JSONArray methods = pay.optJSONArray(list);
            for (int i = 0; methods != null && i < methods.length(); i++) {
                if (methods.optJSONObject(i).optString("pay_code").equalsIgnoreCase(code)) {
                    return methods.optJSONObject(i).optString("pay_code_name");
                }
            }
        }
        return code;
    }

    /** The order as getSpendOrder / getSpendOrderDetail show it. */
    private static JSONObject view(BackendStub s, JSONObject order) throws JSONException {
        return pick(order, "ordernumber", "orderamount", "status", "createtime", "payamount", "nickname", "order_pay_logs")
                .put("game_name", s.seed.getJSONObject("game").optString("name"))
                .put("order_goods", new JSONArray().put(new JSONObject().put("name", order.optString("goods_name"))
                        .put("details", order.optString("goods_desc"))));
    }

    private static List<JSONObject> views(BackendStub s, List<JSONObject> orders) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject order : orders) {
            out.add(view(s, order));
        }
        return out;
    }

    /** Sum of the paid orders of a small account created since the time (ms). */
    static double paidSince(BackendStub s, String uid, long since) {
        double sum = 0;
        for (JSONObject order : s.rows("orders", r -> r.optInt("status") == 1 && r.optString("uid").equals(uid)
                && BackendStub.millis(r.optString("createtime")) >= since)) {
            sum += number(order.optString("orderamount"));
        }
        return sum;
    }

    // ------------------------------------------------------------------ coupons

    private static JSONObject discountOf(BackendStub s, JSONObject mine) {
        JSONObject discount = s.find("discounts", "id", mine.optString("coupon_id"));
        return discount == null ? new JSONObject() : discount;
    }

    /** 0 unused, 1 used, 2 expired. */
    private static int couponState(BackendStub s, JSONObject mine) {
        return mine.optInt("status") == 1 ? 1 : over(discountOf(s, mine).optString("expire")) ? 2 : 0;
    }

    /** The account's coupons in that state (getMyCoupon's type), newest first, with every key shown. */
    private static List<JSONObject> myCoupons(BackendStub s, JSONObject account, int state) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject mine : s.mine("my_coupons", account, r -> couponState(s, r) == state)) {
            JSONObject d = discountOf(s, mine);
            out.add(pick(d, "name", "amount", "range", "expire", "closetime").put("id", mine.optInt("id"))
                    .put("coupon_id", mine.optInt("coupon_id")).put("status", state)
                    .put("game_name", s.seed.getJSONObject("game").optString("name"))
                    .put("game_id", s.seed.getJSONObject("game").optString("id"))
                    .put("startfee", d.optString("threshold")).put("starttime", d.optString("begintime"))
                    .put("endtime", d.optString("expire")).put("desc", d.optString("name"))
                    .put("condition", "满" + d.optString("threshold") + "元可用").put("reasons", "").put("money", "")
                    .put("createtime", mine.optString("createtime")).put("activity_end_time", ""));
        }
        return out;
    }

    private static JSONObject availableCoupons(Call c) throws Exception {
        double amount = number(c.p("orderamount"));
        List<JSONObject> usable = new ArrayList<>();
        for (JSONObject coupon : myCoupons(c.stub, c.account(), 0)) {
            if (number(coupon.optString("startfee")) <= amount) {
                usable.add(coupon);
            }
        }
        return ok(new JSONObject().put("total", usable.size()).put("list", c.page(usable, "id", "coupon_id", "amount",
                "startfee", "starttime", "endtime", "reasons", "range", "expire", "money", "name", "desc")));
    }

    private static JSONObject discounts(Call c) throws Exception {
        JSONObject account = c.account();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : c.stub.rows("discounts", r -> !over(r.optString("closetime")))) {
            boolean received = !c.stub.mine("my_coupons", account, r -> r.optString("coupon_id").equals(d.optString("id"))).isEmpty();
            rows.add(pick(d, "id", "name", "amount", "threshold", "stock", "total", "range", "expire", "is_term")
                    .put("begintime", BackendStub.millis(d.optString("begintime")) / 1000)
                    .put("closetime", BackendStub.millis(d.optString("closetime")) / 1000)
                    .put("endtime", d.optString("closetime")).put("status", 1).put("is_receive", received ? 1 : 0));
        }
        return ok(c.page(rows));
    }

    private static JSONObject receiveCoupon(Call c) throws Exception {
        JSONObject account = c.account();
        JSONObject d = offer(c, "discounts", "closetime", "stock", "my_coupons", "coupon_id", "优惠券");
        d.put("stock", d.optInt("stock") - 1);
        c.stub.table("my_coupons").add(new JSONObject().put("id", c.stub.nextId()).put("user_id", account.optInt("id"))
                .put("coupon_id", d.optInt("id")).put("status", 0).put("createtime", BackendStub.now()));
        return ok("领取成功", null);
    }

    // ------------------------------------------------------------------ gifts

    /** The account's claimed gifts: expired ones (type 1) or the others (type 2), newest first. */
    private static List<JSONObject> myGifts(BackendStub s, JSONObject account, boolean expired) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject mine : s.mine("my_gifts", account, r -> true)) {
            JSONObject gift = s.find("gifts", "id", mine.optString("gift_id"));
            if (gift != null && over(gift.optString("endtime")) == expired) {
                out.add(pick(gift, "name", "icon", "id", "Instructions", "content", "starttime", "endtime")
                        .put("game_id", s.seed.getJSONObject("game").optInt("id"))
                        .put("gamename", s.seed.getJSONObject("game").optString("name")).put("key", mine.optString("key")));
            }
        }
        return out;
    }

    private static JSONObject gifts(Call c) throws Exception {
        JSONObject account = c.account();
        JSONObject game = c.stub.seed.getJSONObject("game");
        JSONObject data = new JSONObject();
        for (String kind : new String[] {"recharge", "free"}) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject gift : c.stub.rows("gifts", r -> r.optString("kind").equals(kind))) {
                List<JSONObject> mine = c.stub.mine("my_gifts", account, r -> r.optString("gift_id").equals(gift.optString("id")));
                int total = Math.max(1, gift.optInt("total"));
                rows.add(pick(gift, "name", "icon", "num", "id", "Instructions", "content", "starttime", "endtime")
                        .put("game_id", game.optInt("id")).put("game_name", game.optString("name"))
                        .put("gift_status", mine.isEmpty() ? 0 : 1).put("key", mine.isEmpty() ? "" : mine.get(0).optString("key"))
                        .put("amount", kind.equals("recharge") ? "充值满" + gift.optInt("need_recharge") + "元" : "")
                        .put("surplus", gift.optInt("num") * 100 / total + "%"));
            }
            data.put(kind + "_gift", c.page(rows));
        }
        return ok(data);
    }

    private static JSONObject receiveGift(Call c) throws Exception {
        JSONObject account = c.account();
        JSONObject gift = offer(c, "gifts", "endtime", "num", "my_gifts", "gift_id", "礼包");
        double recharged = 0;
        for (JSONObject sub : c.stub.rows("subs", r -> r.optString("user_id").equals(account.optString("id")))) {
            recharged += paidSince(c.stub, sub.optString("uid"), 0);
        }
        if (recharged < gift.optInt("need_recharge")) {
            throw new Refusal(400, "充值满" + gift.optInt("need_recharge") + "元可领取");
        }
        String key = c.stub.digits(4) + "-" + c.stub.digits(4);
        gift.put("num", gift.optInt("num") - 1);
        c.stub.table("my_gifts").add(new JSONObject().put("id", c.stub.nextId()).put("user_id", account.optInt("id"))
                .put("gift_id", gift.optInt("id")).put("key", key));
        return ok("领取成功", key);
    }

    /**
     * The coupon or gift whose id is the parameter, once the account may take it: still open, not
     * taken yet (the account's rows of {@code mineTable} name it under the parameter's name) unless
     * it may be taken again (is_term 1, "可再次领取"), in stock.
     */
    private static JSONObject offer(Call c, String table, String end, String stock, String mineTable, String param,
            String what) throws Refusal {
        JSONObject item = c.stub.find(table, "id", c.p(param));
        if (item == null || over(item.optString(end))) {
            throw new Refusal(400, what + "不存在或已过期");
        }
        if (item.optInt("is_term") != 1
                && !c.stub.mine(mineTable, c.account(), r -> r.optString(param).equals(c.p(param))).isEmpty()) {
            throw new Refusal(400, "已领取过该" + what);
        }
        if (item.optInt(stock) <= 0) {
            throw new Refusal(400, what + "已领完");
        }
        return item;
    }
}
