/*
 * Stand-in for the SDK's game backend, part of BackendStub: the account endpoints (login, register,
 * SMS codes, passwords, small accounts, profile, real name, phone binding).
 */
package stubs.backend;

import static stubs.backend.BackendStub.ok;
import static stubs.backend.BackendStub.pick;
import static stubs.backend.BackendStub.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubs.backend.BackendStub.Call;
import stubs.backend.BackendStub.Refusal;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(BackendStub s) {
        s.route("login", AccountRoutes::login);
        s.route("register", AccountRoutes::register);
        s.route("getGenerateUsername", c -> ok(freeUsername(c.stub)));
        s.route("phoneLogin", AccountRoutes::phoneLogin);
        s.route("manySendCode", "{\"status\":0,\"msg\":\"\",\"verify\":\"\"}", AccountRoutes::sendCode);
        s.route("forgetCode", AccountRoutes::forgetCode);
        s.route("forgetPasswordNew", AccountRoutes::forgetPasswordNew);
        s.route("setPassword", c -> {
            c.account().put("password", password(c, "password"));
            return ok("密码设置成功", null);
        });
        s.route("getUserLogintimeSum", c -> {
            c.account();
            return ok();
        });
        s.route("logout", c -> {
            c.account();
            c.stub.tokens.remove(c.p("token"));
            return ok("已退出登录", null);
        });
        s.route("getSubList", "{\"first_user_play\":0,\"subList\":[]}", AccountRoutes::subList);
        s.route("userPlayLogin", AccountRoutes::userPlayLogin);
        s.route("userPlayRegister", AccountRoutes::userPlayRegister);
        s.route("userPlayCrt", c -> {
            JSONObject sub = c.own("subs", "id", "id", "小号不存在");
            sub.put("old_nickname", sub.optString("nickname")).put("nickname", nickname(c));
            return ok("修改成功", null);
        });
        s.route("userPlayDel", c -> {
            c.stub.table("subs").remove(c.own("subs", "id", "id", "小号不存在"));
            return ok("删除成功", null);
        });
        s.route("userPlayTransfer", AccountRoutes::userPlayTransfer);
        s.route("loginLayer", c -> {
            c.account().put("layer_seen", true);
            return ok();
        });
        s.route("setUserPlayInfo", c -> {
            JSONObject sub = c.own("subs", "uid", "uid", "小号不存在");
            sub.put("role", pick(new JSONObject(c.params), "serverid", "servername", "roleid", "rolename", "rolelevel",
                    "roleviplevel", "rolegold", "rolediamond", "roleprofession", "reincarnationlevel", "combat", "extend"));
            return ok();
        });
        s.route("changeNickName", c -> {
            if (c.p("nickname").isEmpty()) {
                throw new Refusal(400, "昵称不能为空");
            }
            return ok("修改成功", userInfo(c.account().put("nickname", c.p("nickname")), c.p("token")));
        });
        s.route("changePassword", AccountRoutes::changePassword);
        s.route("userVerified", AccountRoutes::userVerified);
        s.route("bindPhone", c -> {
            JSONObject account = c.account();
            if (!account.optString("mobile").isEmpty()) {
                throw new Refusal(400, "该账号已绑定手机号");
            }
            account.put("mobile", freeMobile(c));
            return ok("绑定成功", null);
        });
        s.route("changeMobileFirst", "{\"status\":0}", c -> {
            JSONObject account = c.account();
            if (!c.p("mobile").equals(account.optString("mobile"))) {
                throw new Refusal(400, "手机号与账号绑定的不一致");
            }
            checkCode(c);
            account.put("mobile_checked", true);
            return ok("验证成功", new JSONObject().put("status", 1));
        });
        s.route("changeMobile", c -> {
            JSONObject account = c.account();
            if (!account.optBoolean("mobile_checked")) {
                throw new Refusal(400, "请先验证原手机号");
            }
            account.put("mobile", freeMobile(c)).remove("mobile_checked");
            return ok("换绑成功", null);
        });
    }

    // ------------------------------------------------------------------ main account

    /** The UserInfo block that Account.format reads. */
    static JSONObject userInfo(JSONObject account, String token) throws JSONException {
        boolean hasPassword = !account.optString("password").isEmpty();
        JSONObject info = pick(account, "id", "username", "email", "mobile", "score", "nickname", "idcard",
                "realname", "portrait", "promote_id")
                .put("token", token).put("expires_in", BackendStub.TOKEN_LIFE).put("has_password", hasPassword ? 1 : 0);
        return new JSONObject().put("is_password", hasPassword ? 0 : 1).put("visitors", 0).put("userInfo", info);
    }

    private static JSONObject login(Call c) throws Exception {
        String name = c.p("username").replace(" ", "");
        JSONObject account = c.stub.find("accounts", "username", name);
        if (account == null && !name.isEmpty()) {
            account = c.stub.find("accounts", "mobile", name);
        }
        if (account == null) {
            throw new Refusal(400, "账号不存在");
        }
        if (account.optString("password").isEmpty() || !account.optString("password").equals(c.p("password"))) {
            throw new Refusal(400, "账号或密码错误");
        }
        return ok("登录成功", userInfo(account, c.stub.issueToken(account)));
    }

    private static JSONObject register(Call c) throws Exception {
        String username = c.p("username");
        if (!username.matches("[A-Za-z][A-Za-z0-9]{5,14}")) {
            throw new Refusal(400, "账号须以字母开头，由6-15位字母或数字组成");
        }
        if (c.stub.find("accounts", "username", username) != null) {
            throw new Refusal(400, "该账号已被注册");
        }
        String password = password(c, "password");
        String mobile = c.p("mobile").isEmpty() ? "" : freeMobile(c);
        JSONObject account = newAccount(c.stub, username, mobile).put("password", password).put("email", c.p("email"))
                .put("promote_id", (int) BackendStub.number(c.p("promote_id")));
        return ok("注册成功", userInfo(account, c.stub.issueToken(account)));
    }

    private static JSONObject phoneLogin(Call c) throws Exception {
        checkCode(c);
        JSONObject account = c.stub.find("accounts", "mobile", c.p("mobile"));
        if (account == null) {
            account = newAccount(c.stub, freeUsername(c.stub), c.p("mobile"))
                    .put("promote_id", (int) BackendStub.number(c.p("promote_id")));
        }
        return ok("登录成功", userInfo(account, c.stub.issueToken(account)));
    }

    private static JSONObject newAccount(BackendStub s, String username, String mobile) throws JSONException {
        JSONObject account = new JSONObject().put("id", s.nextId()).put("username", username).put("mobile", mobile)
                .put("email", "").put("score", 0).put("nickname", username).put("idcard", "").put("realname", "")
                .put("portrait", "").put("promote_id", 0).put("money", "0.00").put("welfare", "0")
                .put("promote_money", "0.00").put("password", "");
        s.table("accounts").add(account);
        return account;
    }

    private static String freeUsername(BackendStub s) {
        String name;
        do {
            name = "yc" + s.digits(8);
        } while (s.find("accounts", "username", name) != null);
        return name;
    }

    private static String password(Call c, String param) throws Refusal {
        String password = c.p(param);
        if (password.length() < 6 || password.length() > 20) {
            throw new Refusal(400, "密码须为6-20位");
        }
        return password;
    }

    private static JSONObject changePassword(Call c) throws Exception {
        JSONObject account = c.account();
        if (!account.optString("password").equals(c.p("old_password"))) {
            throw new Refusal(400, "原密码错误");
        }
        if (!c.p("new_password").equals(c.p("new_again_password"))) {
            throw new Refusal(400, "两次输入的密码不一致");
        }
        account.put("password", password(c, "new_password"));
        return ok("密码修改成功", null);
    }

    // ------------------------------------------------------------------ SMS codes

    private static JSONObject sendCode(Call c) throws Exception {
        String mobile = c.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(400, "手机号码格式不正确");
        }
        JSONObject owner = c.stub.find("accounts", "mobile", mobile);
        switch (c.p("type")) {
            case "forgetcode":
                if (owner == null) {
                    throw new Refusal(400, "该手机号未注册");
                }
                break;
            case "changeMobileFirst":
                if (owner == null || !c.p("username").isEmpty() && !c.p("username").equals(owner.optString("username"))) {
                    throw new Refusal(400, "手机号与账号不符");
                }
                break;
            case "bindMobile":
            case "changeMobile":
                if (owner != null) {
                    throw new Refusal(400, "该手机号已被绑定");
                }
                break;
            default:
        }
        String code = c.stub.digits(6);
        c.stub.smsCodes.put(mobile, code);
        return ok("发送成功", new JSONObject().put("status", 1).put("msg", "发送成功").put("verify", code));
    }

    private static void checkCode(Call c) throws Refusal {
        String sent = c.stub.smsCodes.get(c.p("mobile"));
        if (sent == null || !sent.equals(c.p("sms_code"))) {
            throw new Refusal(400, "验证码错误");
        }
    }

    /** The mobile parameter, once its SMS code is right and no account has it yet. */
    private static String freeMobile(Call c) throws Refusal {
        checkCode(c);
        if (c.stub.find("accounts", "mobile", c.p("mobile")) != null) {
            throw new Refusal(400, "该手机号已被绑定");
        }
        return c.p("mobile");
    }

    private static JSONObject forgetCode(Call c) throws Exception {
        checkCode(c);
        if (c.stub.find("accounts", "mobile", c.p("mobile")) == null) {
            throw new Refusal(400, "该手机号未注册");
        }
        String token = c.stub.digits(16);
        c.stub.resetTokens.put(token, c.p("mobile"));
        return ok(new JSONObject().put("token", token));
    }

    private static JSONObject forgetPasswordNew(Call c) throws Exception {
        if (!c.p("mobile").equals(c.stub.resetTokens.get(c.p("token")))) {
            throw new Refusal(400, "验证已失效，请重新获取验证码");
        }
        checkCode(c);
        c.stub.find("accounts", "mobile", c.p("mobile")).put("password", password(c, "password"));
        c.stub.resetTokens.remove(c.p("token"));
        return ok("密码重置成功", null);
    }

    // ------------------------------------------------------------------ small accounts

    private static JSONObject subList(Call c) throws Exception {
        JSONObject account = c.account();
        List<JSONObject> subs = c.stub.rows("subs", r -> r.optString("user_id").equals(account.optString("id")));
        if (subs.isEmpty()) {
            throw new Refusal(201, "暂无小号");
        }
        JSONArray list = new JSONArray();
        for (JSONObject sub : subs) {
            list.put(pick(sub, "id", "user_id", "nickname", "old_nickname", "uid", "status", "createtime",
                    "is_transfer", "is_default", "mac", "pi")
                    .put("game_id", c.stub.seed.getJSONObject("game").optInt("id"))
                    .put("real_status", account.optString("realname").isEmpty() ? 0 : 1));
        }
        return ok(new JSONObject().put("first_user_play", account.optBoolean("layer_seen") ? 1 : 0).put("subList", list));
    }

    private static JSONObject userPlayLogin(Call c) throws Exception {
        JSONObject account = c.account();
        JSONObject sub = c.own("subs", "uid", "uid", "小号不存在");
        JSONObject game = c.stub.seed.getJSONObject("game");
        if (sub.optInt("status") != 1) {
            throw new Refusal(400, "该小号已停用");
        }
        if (account.optString("realname").isEmpty()) {
            throw new Refusal(101, "根据国家规定，请先完成实名认证");
        }
        if (minor(account.optString("idcard"))) {
            throw new Refusal(102, "未成年人暂不能登录游戏");
        }
        long open = BackendStub.millis(game.optString("open_time"));
        if (open > System.currentTimeMillis()) {
            return reply(2, "游戏暂未开服", new JSONObject().put("first_time", String.valueOf(open)));
        }
        String playToken = c.stub.digits(20);
        sub.put("user_play_token", playToken);
        JSONObject info = pick(sub, "id", "nickname", "uid", "pi").put("game_id", game.optInt("id"))
                .put("user_play_token", playToken).put("idcard", account.optString("idcard"))
                .put("realname", account.optString("realname")).put("real_status", 1);
        return ok("登录成功", new JSONObject().put("visitors", 0).put("first_time", "").put("Info", info));
    }

    private static JSONObject userPlayRegister(Call c) throws Exception {
        JSONObject account = c.account();
        int limit = c.stub.seed.getJSONObject("game").optInt("sub_limit", 5);
        if (c.stub.rows("subs", r -> r.optString("user_id").equals(account.optString("id"))).size() >= limit) {
            throw new Refusal(400, "小号数量已达上限");
        }
        int id = c.stub.nextId();
        c.stub.table("subs").add(new JSONObject().put("id", id).put("user_id", account.optInt("id"))
                .put("uid", "U" + id).put("nickname", nickname(c)).put("old_nickname", "").put("status", 1)
                .put("is_default", 0).put("is_transfer", 0).put("mac", c.p("mac")).put("pi", "")
                .put("createtime", BackendStub.now()));
        return ok("添加成功", null);
    }

    private static String nickname(Call c) throws Refusal {
        String nickname = c.p("nickname");
        if (nickname.isEmpty() || nickname.length() > 12) {
            throw new Refusal(400, "小号昵称须为1-12个字符");
        }
        return nickname;
    }

    /** Sets the account as the default one, or clears it when it is the default already. */
    private static JSONObject userPlayTransfer(Call c) throws Exception {
        JSONObject sub = c.own("subs", "id", "id", "小号不存在");
        int makeDefault = sub.optInt("is_default") == 1 ? 0 : 1;
        for (JSONObject other : c.stub.rows("subs", r -> r.optString("user_id").equals(sub.optString("user_id")))) {
            other.put("is_default", 0);
        }
        sub.put("is_default", makeDefault);
        return ok(makeDefault == 1 ? "已设为默认小号" : "已取消默认小号", null);
    }

    // ------------------------------------------------------------------ real name

    private static JSONObject userVerified(Call c) throws Exception {
        JSONObject account = c.account();
        String idcard = c.p("idcard").toUpperCase(Locale.ROOT);
        if (c.p("realname").isEmpty() || !idcard.matches("\\d{17}[\\dX]") || birth(idcard) == null) {
            throw new Refusal(400, "请输入正确的姓名和身份证号");
        }
        account.put("realname", c.p("realname")).put("idcard", idcard);
        if (minor(idcard)) {
            throw new Refusal(102, "未成年人暂不能登录游戏");
        }
        return ok("认证成功", new JSONObject().put("realname", c.p("realname")).put("idcard", idcard));
    }

    private static Calendar birth(String idcard) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            format.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(idcard.substring(6, 14)));
            return birth;
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    /** An id card whose birth date is under 18 years ago. */
    static boolean minor(String idcard) {
        Calendar birth = birth(idcard);
        if (birth == null) {
            return false;
        }
        birth.add(Calendar.YEAR, 18);
        return birth.after(Calendar.getInstance());
    }
}
