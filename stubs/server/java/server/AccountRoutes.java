// Replacement of the app's server: accounts (password and SMS-code login, register, verification
// codes, password reset, notice counts). Data: area "account".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Area "account":
 * "users" [{userid, password, mobile, email, netname, myface, sign, utype, uright, appset, vipTime,
 * expireMin, activeMsg, fansCount, followCount, noticeCounts {count1, count2}}...];
 * "codes" {mobile or e-mail: code} - the verification codes sent and not yet used;
 * a user who came by social login has "sns<snstype>": snsid (0 QQ, 1 Weibo, 2 WeChat) and no password.
 * The login reply's EntityObject carries the fields of com.beldevo.client.entity.User; the
 * password goes out as "userpassword" (PersonalSettingActivity posts it back). No one is a paid
 * member: utype 10 is the member type, expireMin -999999 means never a member.
 */
public class AccountRoutes implements Router.Group {

    @Override
    public void register(Router router) {
        router.on(AccountRoutes::login, "/api/portal/login", "/api/retailportal/login", "/api/store/login",
                "/api/retailhub/login");
        router.on(AccountRoutes::sendCodes, "/api/Portal/SendCodes", "/api/RetailPortal/SendCodes",
                "/api/Store/SendCodes", "/api/RetailHub/SendCodes");
        router.on(AccountRoutes::sendEmails, "/api/Store/SendEmails", "/api/RetailHub/SendEmails");
        router.on(AccountRoutes::registers, "/api/portal/registers", "/api/store/registers",
                "/api/retailhub/registers");
        router.on(AccountRoutes::changePsds, "/api/store/ChangePsds", "/api/retailhub/ChangePsds");
        router.on(AccountRoutes::snsLogin, "/api/retailportal/snslogin", "/api/store/snslogin");
        router.on(AccountRoutes::editInfo, "/editinfo/update");
        router.on(AccountRoutes::noticeCount, "/api/Portal/NoticeCount", "/api/RetailPortal/NoticeCount",
                "/api/Store/NoticeCount", "/api/RetailApp/NoticeCount", "/api/RetailHub/NoticeCount");
    }

    /** The user with this userid, or null. */
    public static JsonObject findUser(Request req, String userid) {
        return Lists.find(users(req), "userid", userid);
    }

    /** The user whose userid, mobile or e-mail is this account name, or null. */
    public static JsonObject findAccount(Request req, String account) {
        if (account.isEmpty()) {
            return null;
        }
        JsonObject user = findUser(req, account);
        if (user == null) {
            user = Lists.find(users(req), "mobile", account);
        }
        if (user == null) {
            user = Lists.find(users(req), "email", account);
        }
        return user;
    }

    /** The fields of the app's User entity, as the login reply sends them. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", Lists.text(user, "userid"));
        o.addProperty("netname", Lists.text(user, "netname"));
        o.addProperty("myface", Lists.text(user, "myface"));
        o.addProperty("sign", Lists.text(user, "sign"));
        o.addProperty("utype", Lists.number(user, "utype", 1));
        o.addProperty("uright", Lists.text(user, "uright"));
        o.addProperty("mobile", Lists.text(user, "mobile"));
        o.addProperty("appset", Lists.text(user, "appset"));
        o.addProperty("vipTime", Lists.text(user, "vipTime"));
        o.addProperty("expireMin", Lists.number(user, "expireMin", -999999));
        o.addProperty("activeMsg", Lists.text(user, "activeMsg"));
        o.addProperty("userpassword", Lists.text(user, "password"));
        o.addProperty("fansCount", Lists.number(user, "fansCount", 0));
        o.addProperty("followCount", Lists.number(user, "followCount", 0));
        return o;
    }

    private static JsonArray users(Request req) {
        return req.area("account").getAsJsonArray("users");
    }

    private static JsonObject codes(Request req) {
        return req.area("account").getAsJsonObject("codes");
    }

    /** True when code is the one last sent to key; the code is used up then. */
    static boolean takeCode(Request req, String key, String code) {
        JsonElement sent = codes(req).get(key);
        if (code.isEmpty() || sent == null || !sent.getAsString().equals(code)) {
            return false;
        }
        codes(req).remove(key);
        return true;
    }

    /** A new code for key (a mobile or e-mail), kept until it is used. */
    static String newCode(Request req, String key) {
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        codes(req).addProperty(key, code);
        return code;
    }

    /**
     * UserId (userid, mobile or e-mail) with PassWord, or with code (an SMS code sent to that
     * mobile). {"Code":0,"Msg":"登录成功","EntityObject":{User}}; refused: {"Code":1,"Msg":...}.
     */
    static Reply login(Request req) {
        String account = req.param("UserId");
        String password = req.param("PassWord");
        String code = req.param("code");
        if (account.isEmpty() || (password.isEmpty() && code.isEmpty())) {
            return Reply.error(1, "用户名或密码为空");
        }
        JsonObject user = findAccount(req, account);
        if (user == null) {
            return Reply.error(1, "用户不存在");
        }
        if (password.isEmpty()) {
            if (!takeCode(req, Lists.text(user, "mobile"), code)) {
                return Reply.error(1, "验证码错误");
            }
        } else if (!password.equals(Lists.text(user, "password"))) {
            return Reply.error(1, "密码错误");
        }
        return Reply.entity("登录成功", publicUser(user));
    }

    /**
     * mobile, type (1 register: the mobile must be new; 0 login or reset: it must belong to a
     * user). {"Code":0,"Msg":"<code>"} - the app reads the code from Msg.
     */
    static Reply sendCodes(Request req) {
        String mobile = req.param("mobile");
        if (mobile.isEmpty()) {
            return Reply.error(1, "手机号为空");
        }
        boolean known = Lists.find(users(req), "mobile", mobile) != null;
        if (req.param("type").equals("1")) {
            if (known) {
                return Reply.error(1, "该手机号已注册");
            }
        } else if (!known) {
            return Reply.error(1, "该手机号未注册");
        }
        return Reply.ok(newCode(req, mobile));
    }

    /** email of a user. {"Code":0,"Msg":"<code>"} */
    static Reply sendEmails(Request req) {
        String email = req.param("email");
        if (email.isEmpty()) {
            return Reply.error(1, "邮箱为空");
        }
        if (Lists.find(users(req), "email", email) == null) {
            return Reply.error(1, "该邮箱未注册");
        }
        return Reply.ok(newCode(req, email));
    }

    /** phone, passWord, code (sent to phone with type 1). {"Code":0,"Msg":"注册成功"} */
    static Reply registers(Request req) {
        String phone = req.param("phone");
        String password = req.param("passWord");
        if (phone.isEmpty() || password.isEmpty()) {
            return Reply.error(1, "手机号或密码为空");
        }
        if (Lists.find(users(req), "mobile", phone) != null) {
            return Reply.error(1, "该手机号已注册");
        }
        if (!takeCode(req, phone, req.param("code"))) {
            return Reply.error(1, "验证码错误");
        }
        long next = 1;
        for (JsonElement e : users(req)) {
            try {
                next = Math.max(next, Long.parseLong(Lists.text(e.getAsJsonObject(), "userid")) + 1);
            } catch (NumberFormatException ignored) {
                // a non-numeric id takes no part in numbering
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("userid", String.valueOf(next));
        user.addProperty("password", password);
        user.addProperty("mobile", phone);
        user.addProperty("email", "");
        user.addProperty("netname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        user.addProperty("myface", "");
        user.addProperty("sign", "");
        user.addProperty("utype", 1);
        user.addProperty("uright", "");
        user.addProperty("appset", "");
        user.addProperty("vipTime", "");
        user.addProperty("expireMin", -999999);
        user.addProperty("activeMsg", "");
        user.addProperty("fansCount", 0);
        user.addProperty("followCount", 0);
        JsonObject counts = new JsonObject();
        counts.addProperty("count1", 0);
        counts.addProperty("count2", 0);
        user.add("noticeCounts", counts);
        users(req).add(user);
        return Reply.ok("注册成功");
    }

    /** userid (the mobile or e-mail the code went to), psd, code. {"Code":0,"Msg":"修改成功"} */
    static Reply changePsds(Request req) {
        String account = req.param("userid");
        String password = req.param("psd");
        if (account.isEmpty() || password.isEmpty()) {
            return Reply.error(1, "账号或密码为空");
        }
        JsonObject user = findAccount(req, account);
        if (user == null) {
            return Reply.error(1, "用户不存在");
        }
        if (!takeCode(req, account, req.param("code"))) {
            return Reply.error(1, "验证码错误");
        }
        user.addProperty("password", password);
        return Reply.ok("修改成功");
    }

    /** A paid member: utype 10 whose membership has not run out (expireMin >= 0, as the app reads it). */
    static boolean isMember(JsonObject user) {
        return user != null && Lists.number(user, "utype", 1) == 10 && Lists.number(user, "expireMin", -999999) >= 0;
    }

    /**
     * userid. {"Code":0,"Msg":"","EntityObject":{count1, count2, count3 (cart items), count4 (follows), time
     * (membership end, "" for none), expireMin, activeMsg, utype}}
     */
    static Reply noticeCount(Request req) {
        JsonObject user = findUser(req, req.param("userid"));
        if (user == null) {
            return Reply.error(1, "用户不存在");
        }
        JsonObject counts = user.getAsJsonObject("noticeCounts");
        JsonObject o = new JsonObject();
        o.addProperty("count1", counts == null ? 0 : Lists.number(counts, "count1", 0));
        o.addProperty("count2", counts == null ? 0 : Lists.number(counts, "count2", 0));
        o.addProperty("count3", VipRoutes.cart(req, Lists.text(user, "userid")).size());
        o.addProperty("count4", Lists.number(user, "followCount", 0));
        o.addProperty("time", Lists.text(user, "vipTime"));
        o.addProperty("expireMin", Lists.number(user, "expireMin", -999999));
        o.addProperty("activeMsg", Lists.text(user, "activeMsg"));
        o.addProperty("utype", Lists.number(user, "utype", 1));
        return Reply.entity("", o);
    }

    /**
     * snstype (0 QQ, 1 Weibo, 2 WeChat), snsid, nickname, face: logs in the user of that account,
     * who is created at the first login. Reply as login.
     */
    static Reply snsLogin(Request req) {
        String key = "sns" + req.param("snstype");
        String snsid = req.param("snsid");
        if (!key.matches("sns[012]") || snsid.isEmpty()) {
            return Reply.error(1, "授权信息有误");
        }
        JsonObject user = Lists.find(users(req), key, snsid);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userid", key + "_" + snsid);
            user.addProperty(key, snsid);
            user.addProperty("password", "");
            user.addProperty("mobile", "");
            user.addProperty("netname", req.param("nickname"));
            user.addProperty("myface", req.param("face"));
            users(req).add(user);
        }
        return Reply.entity("登录成功", publicUser(user));
    }

    /**
     * userid, password (checked), then one of: imageData (a file: the new avatar, its URL comes
     * back in Msg), nickname (not empty), sign. {"Code":0,"Msg":...}
     */
    static Reply editInfo(Request req) {
        JsonObject user = findUser(req, req.param("userid"));
        if (user == null || !req.param("password").equals(Lists.text(user, "password"))) {
            return Reply.error(1, "用户验证失败,请重新登录");
        }
        Request.Upload image = req.files.get("imageData");
        if (image != null) {
            if (image.bytes.length == 0) {
                return Reply.error(1, "图片为空");
            }
            String url = "http://img.retailportal.example/face/" + Lists.text(user, "userid") + "_"
                    + System.currentTimeMillis() + ".jpg";
            user.addProperty("myface", url);
            return Reply.ok(url);
        }
        if (req.params.containsKey("nickname")) {
            if (req.param("nickname").isEmpty()) {
                return Reply.error(1, "昵称不能为空");
            }
            user.addProperty("netname", req.param("nickname"));
        } else if (req.params.containsKey("sign")) {
            user.addProperty("sign", req.param("sign"));
        } else {
            return Reply.error(1, "没有要修改的内容");
        }
        return Reply.ok("修改成功");
    }
}
