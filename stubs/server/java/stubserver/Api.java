// 替身后台的业务接口（https://api.shopapp.example/api/v1/...），状态都在内存里，启动时从 seed.json 装入。
// 回应一律是 HTTP 200 + {"errCode":0,"data":...} 或 {"errCode":非0,"errMsg":"..."}；
// /auth/ 接口的 token、userId 头无效时 errCode 为 401。
package stubserver;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

class Api {
    static final int TOKEN_INVALID = 401;   // 登录失效（与 CheckLoginLoadDataListener.TOKEN_INVALID 一致）
    static final int BAD_PARAM = 1001;      // 参数缺失或不合法
    static final int CAPTCHA_WRONG = 1002;  // 验证码错误或已过期
    static final int ACCOUNT_EXISTS = 1003; // 手机号已注册
    static final int LOGIN_FAILED = 1004;   // 账号或密码错误
    static final int NOT_FOUND = 1005;      // 订单、工厂、专家、账号不存在
    static final int FORBIDDEN = 1006;      // 不是自己的订单
    static final int WRONG_STATE = 1007;    // 订单或款项当前状态不允许此操作

    /**
     * orderJson copies exactly these keys through pick, in this order. Keys outside the list, such
     * as statusLog, pay, buyerName, buyerLinkMan, mobile and cancelReasons, never appear in an
     * order's JSON; the log and the payment items reach the app only through orderDetail's status
     * and pay parts.
     */
    static final String[] ORDER_KEYS = {"id", "orderCode", "createdTime", "processType", "status",
            "categories", "requiredCount", "count", "requiredDate", "deliveryDate", "memo", "modelPicture",
            "region", "buyerId", "supplierId", "mpuId", "price", "paymentPlan", "supplierAlreadyComment"};
    /**
     * commentList sends these keys for each comment and turns every non-null value into a string,
     * so a qualityScore of 4.5 goes out as "4.5" and createdTime as its millisecond count in text.
     */
    static final String[] COMMENT_KEYS = {"authorName", "authorHeaderImg", "comments", "commentsImg",
            "createdTime", "orderCategories", "qualityScore", "deliveryScore", "serviceScore", "creditScore"};
    /**
     * checkCaptcha compares issue time + 600000 ms with now: a code sent at time t is still
     * accepted at exactly t + 600000 and refused one millisecond later.
     */
    static final long CAPTCHA_MILLIS = 10 * 60 * 1000L; // 验证码10分钟内有效
    /**
     * Added on top of the expiry in authUser and in the refresh check: with expiresIn 7200, a
     * token issued at time t still works until t + 7202000 ms.
     */
    static final long TOKEN_GRACE_MILLIS = 2000L;       // 应用按收到时刻计时，比服务器晚一点

    /** 一次登录发出的 token 与 refreshToken。 */
    static class Token {
        /**
         * One object is stored in both tokens (under token) and refreshTokens (under refresh), so
         * dropToken must remove both keys, and bindPhone's change to userId is seen through either
         * map; expires and refreshExpires are absolute epoch milliseconds.
         */
        String token;
        String refresh;
        long userId;
        long expires;
        long refreshExpires;
    }

    /** 一个上传的文件，通过 http://testworkers.example/upload/<名字> 取回。 */
    static class Upload {
        /**
         * Set by store: JPEG or PNG when the leading bytes say so, otherwise the part's declared
         * type or application/octet-stream.
         */
        String contentType;
        byte[] bytes;
    }

    /** 业务错误：变成 errCode + errMsg。 */
    static class Fail extends RuntimeException {
        /**
         * Thrown from any depth of a handler and caught only in handle; nothing is rolled back, so
         * map or JSON changes made before the throw stay in place.
         */
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final JSONObject config;
    private final JSONObject regions;
    /**
     * Keyed by userId, because byId falls back to userId for records without an id field.
     * Iteration follows seed order and then creation order, which decides the first match in
     * userByPhone and the last match in weChatLogin.
     */
    private final Map<Long, JSONObject> users;
    private final Map<Long, JSONObject> suppliers;
    private final Map<Long, JSONObject> buyers;
    private final Map<Long, JSONObject> mpus;
    private final Map<Long, JSONObject> managers;
    private final Map<Long, JSONObject> orders;
    private final List<JSONObject> comments = new ArrayList<>();
    /**
     * Both token maps grow with every login and refresh. Entries leave only through dropToken
     * (refresh, logout) or revokeTokens; expired ones are simply refused on lookup.
     */
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    /**
     * captchas and captchaTimes are written together in generateCaptcha, one code per phone, and a
     * newer code replaces the older one. A successful use removes only the code, which makes it
     * unusable, since checkCaptcha first needs a matching code.
     */
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Long> captchaTimes = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter serves users, roles, orders, comments and upload names. nextId() pre-increments,
     * so the first value handed out is 1001 and no two records of any kind share a new id.
     */
    private long nextId = 1000; // 种子数据的 id 都小于 1000
    /**
     * Lifetimes in seconds, sent to the client by issueToken: 7200 (two hours) and 2592000 (thirty
     * days); setTokenLifetimes changes them only for tokens issued afterwards.
     */
    private int expiresIn = 2 * 3600;
    private int refreshTokenExpiresIn = 30 * 24 * 3600;

    Api() {
        // Every section read below (config, regions, users, suppliers, buyers, mpus, managers,
        // orders, comments) must exist in seed.json, and each order needs a statusLog array; a
        // missing array makes construction fail.
        JSONObject seed = JSON.parseObject(StubServer.readText("seed.json"));
        config = seed.getJSONObject("config");
        regions = seed.getJSONObject("regions");
        users = byId(seed.getJSONArray("users"));
        suppliers = byId(seed.getJSONArray("suppliers"));
        buyers = byId(seed.getJSONArray("buyers"));
        mpus = byId(seed.getJSONArray("mpus"));
        managers = byId(seed.getJSONArray("managers"));
        orders = byId(seed.getJSONArray("orders"));
        // Gives every seeded user a favorites array, so follow and myFavorites can read it without
        // a null check; users made later get one in newUser.
        for (JSONObject u : users.values()) {
            if (u.getJSONArray("favorites") == null) {
                u.put("favorites", new JSONArray());
            }
        }
        // Seed times are yyyy-MM-dd HH:mm:ss text, read in the JVM's default zone and replaced by
        // epoch milliseconds. That is the same form new orders, log entries and comments use, so
        // sorting by createdTime compares like with like.
        for (JSONObject o : orders.values()) {
            toMillis(o, "createdTime", "requiredDate", "deliveryDate");
            for (int i = 0; i < o.getJSONArray("statusLog").size(); i++) {
                toMillis(o.getJSONArray("statusLog").getJSONObject(i), "createdTime");
            }
        }
        for (int i = 0; i < seed.getJSONArray("comments").size(); i++) {
            JSONObject c = seed.getJSONArray("comments").getJSONObject(i);
            toMillis(c, "createdTime");
            comments.add(c);
        }
    }

    // ---------------------------------------------------------------- 分发

    /** path 为 /api/v1/ 之后的部分；不认识的接口返回 null（HTTP 404）。 */
    synchronized JSONObject handle(Req r, String path) {
        // For example, order/auth/myOrder/buyer splits into [order, auth, myOrder, buyer]: p[1]
        // selects the token-checked group, p[0] the area and p[2] the action.
        // comment/commentType/supplier/to/12 has five parts and lists the comments on supplier 12.
        String[] p = path.split("/");
        try {
            // The token is checked before the route is known. An unknown auth path with a bad
            // token therefore answers 401, and the same path with a valid token falls through to
            // null.
            if (p.length > 2 && p[1].equals("auth")) {
                JSONObject user = authUser(r);
                if (user == null) {
                    return fail(TOKEN_INVALID, "登录已失效，请重新登录");
                }
                if (p[0].equals("customer")) {
                    return customerAuth(r, p, user);
                } else if (p[0].equals("order")) {
                    return orderAuth(r, p, user);
                } else if (p[0].equals("comment") && p[2].equals("buyerComment")) {
                    return buyerComment(r, user);
                } else if (p[0].equals("comment") && p[2].equals("supplierComment")) {
                    return supplierComment(r, user);
                }
            } else if (path.equals("data/getCurrTime")) {
                return ok(format(new Date()));
            } else if (p[0].equals("customer")) {
                return customer(r, p);
            } else if (p.length == 5 && p[0].equals("comment") && p[1].equals("commentType") && p[3].equals("to")) {
                return ok(commentList(r, p[2], longOf(p[4])));
            }
            return null;
        } catch (Fail f) {
            return fail(f.code, f.getMessage());
        }
    }

    private JSONObject customer(Req r, String[] p) {
        if (p.length == 3 && p[1].equals("generateCaptcha")) {
            String phone = checkPhone(p[2]);
            // Six digits padded with zeros: nextInt(1000000) gives 0 to 999999, so 42 becomes
            // 000042.
            String code = String.format("%06d", random.nextInt(1000000));
            captchas.put(phone, code);
            captchaTimes.put(phone, System.currentTimeMillis());
            // 验证码只发到手机（这里只记在服务器上），不回给客户端
            return ok("");
        }
        // The refresh path is customer/refreshToken/<refresh token>/tokenType/<type>. The refresh
        // token must be known and not past refreshExpires plus the grace time.
        if (p.length == 5 && p[1].equals("refreshToken") && p[3].equals("tokenType")) {
            Token old = refreshTokens.get(p[2]);
            if (old == null || old.refreshExpires + TOKEN_GRACE_MILLIS < System.currentTimeMillis()) {
                throw new Fail(TOKEN_INVALID, "登录已失效，请重新登录");
            }
            // Rotation removes both the old access token and the old refresh token before a new
            // pair is issued. Each refresh token therefore works once, and the access token it
            // came with stops working at once.
            dropToken(old);
            return ok(issueToken(old.userId));
        }
        if (p.length != 2) {
            return null;
        }
        // The order of checks decides the error seen: phone format, captcha, existing account,
        // password rules, then the repeated password. A wrong code on a taken number reports
        // CAPTCHA_WRONG, not ACCOUNT_EXISTS.
        if (p[1].equals("register")) {
            String phone = checkPhone(r.param("phoneNum"));
            checkCaptcha(phone, r.param("num"));
            if (userByPhone(phone) != null) {
                throw new Fail(ACCOUNT_EXISTS, "该手机号已注册");
            }
            String password = checkPassword(r.param("password"));
            if (!password.equals(r.param("verifyPassword"))) {
                throw new Fail(BAD_PARAM, "两次输入的密码不一致");
            }
            JSONObject user = newUser();
            user.put("loginName", phone);
            user.put("password", password);
            // Removing the code after a successful registration stops the same code being used
            // again for register, forgetpassword, bindPhone or a mobile change.
            captchas.remove(phone);
            return ok(issueToken(user.getLongValue("userId")));
        }
        if (p[1].equals("login")) {
            // userName is matched against loginName, which holds the phone number for registered
            // accounts; a wrong password and an unknown account give the same error.
            JSONObject user = userByPhone(r.param("userName"));
            if (user == null || !user.getString("password").equals(r.param("password"))) {
                throw new Fail(LOGIN_FAILED, "账号或密码错误");
            }
            return ok(issueToken(user.getLongValue("userId")));
        }
        if (p[1].equals("weChatLogin")) {
            // 这里无法向微信核实 accessToken，只按 openId 找到或建立微信用户
            String openId = r.param("openId");
            if (isEmpty(openId) || isEmpty(r.param("accessToken"))) {
                throw new Fail(BAD_PARAM, "微信授权信息不完整");
            }
            JSONObject user = null;
            // The loop keeps the last user with this openId. A new account gets a blank loginName,
            // which is the state bindPhone requires.
            for (JSONObject u : users.values()) {
                if (openId.equals(u.getString("openId"))) {
                    user = u;
                }
            }
            if (user == null) {
                user = newUser();
                user.put("openId", openId);
                user.put("loginName", "");
                user.put("name", "微信用户");
            }
            return ok(issueToken(user.getLongValue("userId")));
        }
        // Resets the password of the account registered to this phone after the same captcha check
        // as register. Only the password rules are checked; there is no verifyPassword comparison
        // here.
        if (p[1].equals("forgetpassword")) {
            String phone = checkPhone(r.param("phoneNum"));
            checkCaptcha(phone, r.param("num"));
            JSONObject user = userByPhone(phone);
            if (user == null) {
                throw new Fail(NOT_FOUND, "该手机号未注册");
            }
            user.put("password", checkPassword(r.param("password")));
            captchas.remove(phone);
            return ok("");
        }
        return null;
    }

    private JSONObject customerAuth(Req r, String[] p, JSONObject user) {
        // p[2] is the action in customer/auth/<action>/...; only follow reads further segments.
        String action = p[2];
        if (action.equals("myinfo")) {
            return ok(myinfo(user));
        } else if (action.equals("myfavor")) {
            return ok(myFavorites(user));
        } else if (action.equals("saveSupplier")) {
            return ok(saveSupplier(r, user));
        } else if (action.equals("saveBuyer")) {
            return ok(saveBuyer(r, user));
        } else if (action.equals("channelId")) {
            // Stores the push channel id and the terminalType sent on the account; an empty
            // channel id is refused.
            if (isEmpty(r.param("channelId"))) {
                throw new Fail(BAD_PARAM, "缺少推送通道号");
            }
            user.put("channelId", r.param("channelId"));
            user.put("terminalType", r.param("terminalType"));
            return ok("");
        } else if (action.equals("logout")) {
            // Drops the token sent in the header together with its refresh token; authUser has
            // already proved that the token exists.
            dropToken(tokens.get(r.header("token")));
            return ok("");
        } else if (action.equals("bindPhone")) {
            return ok(bindPhone(r, user));
        } else if (action.equals("follow") && p.length == 6 && p[4].equals("action")) {
            follow(user, p[3], p[5], longOf(r.param("faviid")));
            return ok("");
        }
        return null;
    }

    private JSONObject orderAuth(Req r, String[] p, JSONObject user) {
        String action = p[2];
        if (p.length == 3 && action.equals("save")) {
            return ok(saveOrder(r, user));
        } else if (p.length == 4 && action.equals("myOrder")) {
            return ok(myOrders(r, user, p[3]));
        } else if (p.length == 3 && action.equals("wxPay")) {
            return ok(wxPay(r, user));
        } else if (p.length == 3 && action.equals("offlinePay")) {
            offlinePay(r, user);
            return ok("");
        } else if (p.length == 4 && action.equals("confirmreceived")) {
            // Confirming receipt can be repeated: an order already RECIEVED answers ok without a
            // second log entry. Otherwise the order must be FINISHED, and only its buyer may
            // confirm.
            JSONObject o = orderOf(user, p[3], true, false);
            if (!"RECIEVED".equals(o.getString("status"))) {
                checkState(o, "FINISHED", "订单还未完工，不能确认收货");
                changeStatus(o, "RECIEVED", "买家已确认收货");
            }
            return ok("");
        } else if (p.length == 4 && action.equals("cancel")) {
            JSONObject o = orderOf(user, p[3], true, false);
            checkState(o, "WAIT_CONFIRM", "订单已确认，不能取消");
            List<String> reasons = new ArrayList<>();
            // All reason values are trimmed and blank ones dropped. Reasons "太贵 " and "" give the
            // memo 取消原因：太贵; several reasons are joined with ；, and with none the plain cancel text
            // is logged.
            for (String reason : r.list("reason")) {
                if (reason.trim().length() > 0) {
                    reasons.add(reason.trim());
                }
            }
            o.put("cancelReasons", reasons);
            changeStatus(o, "CANCELED", reasons.isEmpty() ? "买家取消了订单" : "取消原因：" + join(reasons, "；"));
            return ok("");
        } else if (p.length == 4) {
            return ok(orderDetail(orderOf(user, p[2], true, true), p[3]));
        }
        return null;
    }

    // ---------------------------------------------------------------- 账号与 token

    private JSONObject authUser(Req r) {
        // Valid only when the token header names a known token, now is not past expires plus the
        // grace time, and the userId header equals the token's userId as decimal text. A token
        // moved by bindPhone therefore needs the new id in the header.
        Token t = tokens.get(r.header("token"));
        if (t == null || t.expires + TOKEN_GRACE_MILLIS < System.currentTimeMillis()
                || !String.valueOf(t.userId).equals(r.header("userId"))) {
            return null;
        }
        return users.get(t.userId);
    }

    /**
     * Each login or refresh adds a fresh pair without removing the user's other tokens. Expiry
     * times are fixed from the lifetimes in force now; with the defaults, expires = now + 7200 *
     * 1000.
     */
    private JSONObject issueToken(long userId) {
        Token t = new Token();
        // Token texts are a t or r prefix plus 32 hex characters made from 16 random bytes.
        t.token = "t" + hex(16);
        t.refresh = "r" + hex(16);
        t.userId = userId;
        t.expires = System.currentTimeMillis() + expiresIn * 1000L;
        t.refreshExpires = System.currentTimeMillis() + refreshTokenExpiresIn * 1000L;
        tokens.put(t.token, t);
        refreshTokens.put(t.refresh, t);
        JSONObject d = new JSONObject();
        d.put("token", t.token);
        d.put("expiresIn", expiresIn);
        d.put("refreshToken", t.refresh);
        d.put("refreshTokenExpiresIn", refreshTokenExpiresIn);
        d.put("userId", userId);
        return d;
    }

    private void dropToken(Token t) {
        if (t != null) {
            tokens.remove(t.token);
            refreshTokens.remove(t.refresh);
        }
    }

    /** 微信用户绑定手机号；手机号已有账号时并入该账号（密码被替换），当前 token 随之改属该账号。 */
    private long bindPhone(Req r, JSONObject user) {
        // Only an account without a loginName, such as one made by weChatLogin, may bind a phone.
        // The phone then needs a fresh captcha and a password that passes the rules.
        if (!isEmpty(user.getString("loginName"))) {
            throw new Fail(BAD_PARAM, "该账号已绑定手机号");
        }
        String phone = checkPhone(r.param("phoneNum"));
        checkCaptcha(phone, r.param("num"));
        String password = checkPassword(r.param("password"));
        JSONObject target = userByPhone(phone);
        // If the phone is free, this account simply takes it as its loginName, together with the
        // new password.
        if (target == null) {
            target = user;
            target.put("loginName", phone);
        } else {
            // If the phone is taken, the openId moves to the phone's account and the WeChat-only
            // record stays in users without it. The current token is re-pointed to the phone's
            // account, so the returned id is the one the app must now send as userId, because
            // authUser compares it with the token.
            target.put("openId", user.getString("openId"));
            user.remove("openId");
            Token t = tokens.get(r.header("token"));
            t.userId = target.getLongValue("userId");
        }
        target.put("password", password);
        captchas.remove(phone);
        return target.getLongValue("userId");
    }

    /**
     * Adds the account to users at once, so later lookups in the same request find it; the id
     * comes from the shared counter.
     */
    private JSONObject newUser() {
        JSONObject u = new JSONObject();
        u.put("userId", nextId());
        u.put("favorites", new JSONArray());
        users.put(u.getLong("userId"), u);
        return u;
    }

    /**
     * Returns the first account whose loginName equals the phone, in map order; a null phone
     * matches nothing.
     */
    private JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (phone != null && phone.equals(u.getString("loginName"))) {
                return u;
            }
        }
        return null;
    }

    private String checkPhone(String phone) {
        // Must be eleven digits starting with 1: a 1 followed by ten digits passes, while a
        // leading +86 or a ten-digit number fails.
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail(BAD_PARAM, "手机号不合法");
        }
        return phone;
    }

    private void checkCaptcha(String phone, String num) {
        // The code is compared before time is unboxed, so a phone that was never sent a code fails
        // on the comparison and not on a null time. The two maps are filled together, so a
        // matching code always has its time.
        Long time = captchaTimes.get(phone);
        if (num == null || !num.equals(captchas.get(phone))
                || time + CAPTCHA_MILLIS < System.currentTimeMillis()) {
            throw new Fail(CAPTCHA_WRONG, "验证码错误或已过期");
        }
    }

    private String checkPassword(String password) {
        // Must be 6 to 18 characters and neither only digits nor only ASCII letters: abc123
        // passes, 123456 and abcdef fail, and ab1 is too short.
        if (password == null || password.length() < 6 || password.length() > 18) {
            throw new Fail(BAD_PARAM, "密码长度应为6到18位");
        }
        if (password.matches("\\d+") || password.matches("[a-zA-Z]+")) {
            throw new Fail(BAD_PARAM, "密码不能为纯数字或纯字母");
        }
        return password;
    }

    // ---------------------------------------------------------------- 资料与收藏

    private JSONObject myinfo(JSONObject u) {
        // Builds the profile from the account fields, then adds the supplier and buyer role fields
        // when the account links to those roles; account fields that are missing are put as null.
        JSONObject d = new JSONObject();
        d.put("userId", u.getLong("userId"));
        for (String k : new String[] {"loginName", "name", "headerImg", "regionId", "address", "summary",
                "summaryImg", "siteUrl", "cardImg", "type"}) {
            d.put(k, u.get(k));
        }
        // The role link is the supplierId stored on the account; an account without one looks up
        // null and skips this block.
        JSONObject s = suppliers.get(u.getLong("supplierId"));
        if (s != null) {
            d.put("supplierId", s.getLong("id"));
            d.put("supplierStatus", s.getString("status"));
            d.put("businessAge", s.getIntValue("businessAge"));
            d.put("employeNum", s.getString("employeNum"));
            d.put("notes", s.getString("notes"));
            d.put("supplierLinkman", s.getString("linkman"));
            d.put("supplierTitle", s.getString("title"));
            d.put("supplierMobile", s.getString("mobile"));
            d.put("supplierMobileValidate", s.getBooleanValue("mobileValidate"));
            d.put("capacities", s.getJSONArray("capacities"));
        }
        JSONObject b = buyers.get(u.getLong("buyerId"));
        if (b != null) {
            d.put("buyerId", b.getLong("id"));
            d.put("buyerStatus", b.getString("status"));
            d.put("buyerLinkman", b.getString("linkman"));
            d.put("buyerTitle", b.getString("title"));
            d.put("buyerMobile", b.getString("mobile"));
            d.put("buyerMobileValidate", b.getBooleanValue("mobileValidate"));
            d.put("managetypes", b.getJSONArray("managetypes"));
            d.put("claim", b.getJSONArray("claim"));
        }
        return d;
    }

    private long saveSupplier(Req r, JSONObject user) {
        // The first save creates the supplier role with an empty capacity list and links it to the
        // account; later saves change only the parameters sent.
        JSONObject s = suppliers.get(user.getLong("supplierId"));
        if (s == null) {
            s = newRole(suppliers, user, "supplierId");
            s.put("capacities", new JSONArray());
        }
        saveShared(r, user, s);
        if (r.param("employees") != null) {
            // Stored as the text of the parsed number: 50 stays 50, a blank value becomes 0, and
            // anything that is not a number fails with BAD_PARAM.
            s.put("employeNum", String.valueOf(intOf(r.param("employees"), 0)));
        }
        if (r.param("businessAge") != null) {
            s.put("businessAge", intOf(r.param("businessAge"), 0));
        }
        if (r.param("notes") != null) {
            s.put("notes", r.param("notes"));
        }
        if (r.param("capacities") != null) {
            // idList takes ids separated by commas or |: 1,2|3 becomes [1, 2, 3].
            s.put("capacities", idList(r.param("capacities")));
        }
        return s.getLongValue("id");
    }

    private long saveBuyer(Req r, JSONObject user) {
        JSONObject b = buyers.get(user.getLong("buyerId"));
        if (b == null) {
            b = newRole(buyers, user, "buyerId");
            b.put("managetypes", new JSONArray());
            b.put("claim", new JSONArray());
        }
        saveShared(r, user, b);
        if (r.param("buyerTagsId") != null) {
            b.put("managetypes", idList(r.param("buyerTagsId")));
        }
        if (r.param("claim") != null) {
            // When the claim parameter is present, the whole claim list is replaced by every
            // non-empty claim value sent.
            JSONArray claims = new JSONArray();
            for (String c : r.list("claim")) {
                if (c.length() > 0) {
                    claims.add(c);
                }
            }
            b.put("claim", claims);
        }
        return b.getLongValue("id");
    }

    private JSONObject newRole(Map<Long, JSONObject> roles, JSONObject user, String key) {
        // A new supplier or buyer role starts NoCertified and points back to the account; its id
        // is written to the account under key (supplierId or buyerId).
        JSONObject role = new JSONObject();
        role.put("id", nextId());
        role.put("userId", user.getLong("userId"));
        role.put("status", "NoCertified");
        roles.put(role.getLong("id"), role);
        user.put(key, role.getLong("id"));
        return role;
    }

    /** 两个接口共用的字段：账号级资料写到用户上，联系人写到工厂或商家上。只改送来的字段。 */
    private void saveShared(Req r, JSONObject user, JSONObject role) {
        // Only parameters that are present change anything. Account-level text fields go to the
        // user, not to the role.
        for (String k : new String[] {"name", "type", "siteUrl", "summary", "address"}) {
            if (r.param(k) != null) {
                user.put(k, r.param(k));
            }
        }
        if (r.param("regionId") != null) {
            user.put("regionId", intOf(r.param("regionId"), 0));
        }
        // Only the first uploaded file of each image field is stored, and a new card image wins
        // over delCardImg.
        if (!r.files("headerImg").isEmpty()) {
            user.put("headerImg", store(r.files("headerImg").get(0)));
        }
        if (!r.files("cardImg").isEmpty()) {
            user.put("cardImg", store(r.files("cardImg").get(0)));
        } else if ("true".equals(r.param("delCardImg"))) {
            user.remove("cardImg");
        }
        // For summary images, kept is the sent old list limited to URLs the account really has, in
        // the sent order, with new uploads appended. Current a|b|c with oldSummaryImgs c|x|a gives
        // c|a plus the new files; with no oldSummaryImgs, all current images stay.
        if (r.param("oldSummaryImgs") != null || !r.files("summaryImgs").isEmpty()) {
            List<String> current = split(user.getString("summaryImg"));
            List<String> kept = r.param("oldSummaryImgs") == null ? current : split(r.param("oldSummaryImgs"));
            kept.retainAll(current);
            for (Part part : r.files("summaryImgs")) {
                kept.add(store(part));
            }
            user.put("summaryImg", join(kept, "|"));
        }
        // 联系电话换了号，要带上发到新号的验证码（num）；核对过才算已验证，客户端报的 validate 不作数
        String mobile = r.param("mobile");
        // A changed contact phone needs the captcha sent to it and then counts as validated. The
        // account fields above are already written if this check fails.
        if (mobile != null && !mobile.equals(role.getString("mobile"))) {
            checkCaptcha(checkPhone(mobile), r.param("num"));
            captchas.remove(mobile);
            role.put("mobileValidate", true);
        }
        // linkman, title and mobile are copied after the check, so a new mobile is stored only
        // once its captcha has passed.
        for (String k : new String[] {"linkman", "title", "mobile"}) {
            if (r.param(k) != null) {
                role.put(k, r.param(k));
            }
        }
    }

    private JSONObject myFavorites(JSONObject user) {
        // Splits the favorites by type into two lists: entries typed mpu give an mpuId, all others
        // a supplierId, each with the time it was added.
        JSONArray mpuInfo = new JSONArray();
        JSONArray supplierInfo = new JSONArray();
        for (int i = 0; i < user.getJSONArray("favorites").size(); i++) {
            JSONObject f = user.getJSONArray("favorites").getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("createdTime", f.getString("createdTime"));
            if ("mpu".equals(f.getString("type"))) {
                item.put("mpuId", f.getLong("id"));
                mpuInfo.add(item);
            } else {
                item.put("supplierId", f.getLong("id"));
                supplierInfo.add(item);
            }
        }
        JSONObject d = new JSONObject();
        d.put("mpuInfo", mpuInfo);
        d.put("supplierInfo", supplierInfo);
        return d;
    }

    private void follow(JSONObject user, String type, String action, Long id) {
        // Only mpu and supplier are valid types, and the id must exist in that map. The search
        // keeps the last matching favorite.
        Map<Long, JSONObject> targets = "mpu".equals(type) ? mpus : "supplier".equals(type) ? suppliers : null;
        if (targets == null || id == null || !targets.containsKey(id)) {
            throw new Fail(NOT_FOUND, "收藏的对象不存在");
        }
        JSONArray favorites = user.getJSONArray("favorites");
        JSONObject found = null;
        for (int i = 0; i < favorites.size(); i++) {
            JSONObject f = favorites.getJSONObject(i);
            if (type.equals(f.getString("type")) && id.equals(f.getLong("id"))) {
                found = f;
            }
        }
        // add leaves an existing favorite as it is. delete of something not followed removes
        // nothing and still succeeds. Any other action fails, after the target has already been
        // checked.
        if ("add".equals(action)) {
            if (found == null) {
                JSONObject f = new JSONObject();
                f.put("type", type);
                f.put("id", id);
                f.put("createdTime", format(new Date()));
                favorites.add(f);
            }
        } else if ("delete".equals(action)) {
            favorites.remove(found);
        } else {
            throw new Fail(BAD_PARAM, "未知的收藏操作");
        }
    }

    // ---------------------------------------------------------------- 订单

    private long saveOrder(Req r, JSONObject user) {
        String processType = r.param("processType");
        int requiredCount = intOf(r.param("requiredCount"), 0);
        // Required are processType, a positive requiredCount, buyerLinkMan and mobile. A
        // requiredCount that is not a number fails inside intOf with BAD_PARAM before this check.
        if (isEmpty(processType) || requiredCount <= 0 || isEmpty(r.param("buyerLinkMan"))
                || isEmpty(r.param("mobile"))) {
            throw new Fail(BAD_PARAM, "请填写完整的下单信息");
        }
        Long supplierId = longOf(r.param("supplierId"));
        Long mpuId = longOf(r.param("mpuId"));
        // supplierId and mpuId are optional but must exist when given, and a user may not order
        // from their own supplier role.
        if (supplierId != null && !suppliers.containsKey(supplierId)) {
            throw new Fail(NOT_FOUND, "工厂不存在");
        }
        if (supplierId != null && supplierId.equals(user.getLong("supplierId"))) {
            throw new Fail(BAD_PARAM, "不能给自己的工厂下单");
        }
        if (mpuId != null && !mpus.containsKey(mpuId)) {
            throw new Fail(NOT_FOUND, "专家不存在");
        }
        Long requiredDate = null;
        if (!isEmpty(r.param("requiredDate"))) {
            try {
                // Non-lenient y-M-d parsing accepts one- or two-digit months and days and rejects
                // values out of range, such as month 13; the time is midnight in the JVM's zone.
                SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
                f.setLenient(false);
                requiredDate = f.parse(r.param("requiredDate")).getTime();
            } catch (ParseException e) {
                throw new Fail(BAD_PARAM, "交货日期格式不对");
            }
        }
        JSONObject buyer = buyers.get(user.getLong("buyerId"));
        // 联系电话不是商家已验证的电话时，要带上发到该号的验证码（num）
        String mobile = r.param("mobile");
        // A mobile different from the one stored on the buyer role needs the captcha sent to it,
        // and a user with no buyer role always does; the code is then used up.
        if (!mobile.equals(buyer == null ? null : buyer.getString("mobile"))) {
            checkCaptcha(checkPhone(mobile), r.param("num"));
            captchas.remove(mobile);
        }
        if (buyer == null) {
            // The first order creates the buyer role from the order's contact data, with the
            // mobile counted as validated by the check above.
            buyer = newRole(buyers, user, "buyerId");
            buyer.put("linkman", r.param("buyerLinkMan"));
            buyer.put("mobile", r.param("mobile"));
            buyer.put("mobileValidate", true);
            buyer.put("managetypes", new JSONArray());
            buyer.put("claim", new JSONArray());
        }
        List<String> pictures = new ArrayList<>();
        for (Part part : r.files("modelPictures")) {
            // At most three model pictures are stored; any later parts are not stored.
            if (pictures.size() < 3) {
                pictures.add(store(part));
            }
        }
        long id = nextId();
        JSONObject o = new JSONObject();
        o.put("id", id);
        // The order code is CJ, then today's date as yyyyMMdd, then the id: id 1005 gives CJ plus
        // eight date digits plus 1005.
        o.put("orderCode", "CJ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.put("createdTime", System.currentTimeMillis());
        o.put("processType", processType);
        o.put("status", "WAIT_CONFIRM");
        o.put("categories", new JSONArray());
        o.put("requiredCount", requiredCount);
        o.put("requiredDate", requiredDate);
        o.put("memo", r.param("requiredMemo"));
        o.put("modelPicture", pictures.isEmpty() ? null : join(pictures, "|"));
        // The region name is looked up in the seed regions by the regionId text; an id not in
        // regions gives null.
        o.put("region", regions.getString(r.param("regionId") == null ? "" : r.param("regionId")));
        o.put("buyerId", buyer.getLong("id"));
        o.put("supplierId", supplierId);
        o.put("mpuId", mpuId);
        o.put("supplierAlreadyComment", false);
        o.put("buyerName", r.param("buyerName"));
        o.put("buyerLinkMan", r.param("buyerLinkMan"));
        o.put("mobile", r.param("mobile"));
        o.put("statusLog", new JSONArray());
        o.put("pay", new JSONArray());
        orders.put(id, o);
        // Every order starts as WAIT_CONFIRM with one log entry; later states come from the
        // handlers below or from setOrderStatus.
        logStatus(o, "WAIT_CONFIRM", "订单已提交，等待平台确认");
        if (mpuId != null) {
            // Each order that names an expert adds one to that expert's serveNum.
            mpus.get(mpuId).put("serveNum", mpus.get(mpuId).getIntValue("serveNum") + 1);
        }
        return id;
    }

    private JSONObject myOrders(Req r, JSONObject user, String flag) {
        // The flag buyer or supplier picks which of the user's role ids must match the order; a
        // user without that role gets an empty list.
        String key = flag.equals("buyer") ? "buyerId" : flag.equals("supplier") ? "supplierId" : null;
        if (key == null) {
            throw new Fail(BAD_PARAM, "未知的订单类型");
        }
        Long mine = user.getLong(key);
        // status[] values filter by status; if none are sent, all statuses match.
        List<String> statuses = r.list("status[]");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (mine != null && mine.equals(o.getLong(key))
                    && (statuses.isEmpty() || statuses.contains(o.getString("status")))) {
                found.add(o);
            }
        }
        // Newest first by createdTime, with ties broken by the larger id first.
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = b.getLong("createdTime").compareTo(a.getLong("createdTime"));
                return c != 0 ? c : b.getLong("id").compareTo(a.getLong("id"));
            }
        });
        // Pages count from zero: page 2 with pageSize 10 returns items 20 to 29. A pageSize below
        // 1 becomes 1 and a negative page becomes 0; total counts all matches, not just the page.
        int size = Math.max(1, intOf(r.param("pageSize"), 20));
        int from = Math.max(0, intOf(r.param("page"), 0)) * size;
        JSONArray datas = new JSONArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            datas.add(orderJson(found.get(i)));
        }
        JSONObject d = new JSONObject();
        d.put("total", found.size());
        d.put("datas", datas);
        return d;
    }

    /** flags 是以 _ 分隔的要返回的部分：order、mpu、supplier、status、pay、mr。 */
    private JSONObject orderDetail(JSONObject o, String flags) {
        // flags such as order_status_pay return those three parts. Empty pieces from doubled
        // underscores are skipped, and one unknown piece fails the whole request.
        JSONObject d = new JSONObject();
        for (String f : flags.split("_")) {
            if (f.equals("order")) {
                d.put("order", orderJson(o));
            } else if (f.equals("mpu")) {
                // An order with no expert or no supplier yields a null part rather than an error.
                JSONObject m = mpus.get(o.getLong("mpuId"));
                d.put("mpu", m == null ? null : pick(m, "headerImg", "name", "customerScore", "serveNum", "businessAge"));
            } else if (f.equals("supplier")) {
                JSONObject s = suppliers.get(o.getLong("supplierId"));
                d.put("supplier", s == null ? null : supplierJson(s));
            } else if (f.equals("status")) {
                d.put("status", o.getJSONArray("statusLog"));
            } else if (f.equals("pay")) {
                JSONArray pay = new JSONArray();
                for (int i = 0; i < o.getJSONArray("pay").size(); i++) {
                    JSONObject item = pick(o.getJSONArray("pay").getJSONObject(i), "id", "name", "money", "status");
                    item.put("orderId", o.getLong("id"));
                    pay.add(item);
                }
                d.put("pay", pay);
            } else if (f.equals("mr")) {
                JSONObject s = suppliers.get(o.getLong("supplierId"));
                // The manager is found through the supplier's mrId, so an order without a supplier
                // has no mr.
                d.put("mr", s == null ? null : managers.get(s.getLong("mrId")));
            } else if (f.length() > 0) {
                throw new Fail(BAD_PARAM, "未知的订单信息：" + f);
            }
        }
        return d;
    }

    private JSONObject supplierJson(JSONObject s) {
        // Starts from the supplier record, then takes name and headerImg from the owning account
        // when that exists, so the account's values win.
        JSONObject d = pick(s, "headerImg", "name", "qualityScore", "deliveryScore");
        JSONObject owner = users.get(s.getLong("userId"));
        if (owner != null) {
            d.put("name", owner.getString("name"));
            d.put("headerImg", owner.getString("headerImg"));
        }
        return d;
    }

    /** 微信支付的 PayReq 参数（prepay 在这里只能本地生成，真正的付款不会到账，款项保持未付）。 */
    private JSONObject wxPay(Req r, JSONObject user) {
        // Only the order's buyer may pay, and the item must still be NO_PAYMENT.
        JSONObject o = orderOf(user, r.param("orderId"), true, false);
        JSONObject pay = payOf(o, r.param("orderPayId"));
        JSONObject d = new JSONObject();
        d.put("appid", config.getString("wxAppId"));
        d.put("partnerid", config.getString("wxPartnerId"));
        d.put("prepayid", "wx" + hex(14));
        d.put("package", "Sign=WXPay");
        d.put("noncestr", hex(16));
        // Seconds since the epoch, as text.
        d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        // The six fields, sorted by key (appid, noncestr, package, partnerid, prepayid,
        // timestamp), are joined as key=value&, then key= and wxApiKey are appended, and the MD5
        // hex is upper-cased. sign is added after the loop, so it is never part of its own input.
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(d).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(config.getString("wxApiKey"));
        d.put("sign", md5(text.toString()).toUpperCase());
        // Only the prepay id is recorded on the item; its status stays NO_PAYMENT, so the same
        // item can be asked for again.
        pay.put("prepayId", d.getString("prepayid"));
        return d;
    }

    private void offlinePay(Req r, JSONObject user) {
        JSONObject o = orderOf(user, r.param("orderId"), true, false);
        JSONObject pay = payOf(o, r.param("orderPayId"));
        // Needs a bank and a proof image; only the first proof file is stored.
        if (isEmpty(r.param("accountBank")) || r.files("proofImage").isEmpty()) {
            throw new Fail(BAD_PARAM, "请选择付款银行并上传付款凭证");
        }
        pay.put("status", "PAID");
        pay.put("accountBank", r.param("accountBank"));
        pay.put("proofImage", store(r.files("proofImage").get(0)));
        pay.put("paidTime", System.currentTimeMillis());
        // The order moves to PAID only when no item is left NO_PAYMENT and the order is CONFIRMED.
        // With two items, paying the first changes nothing, and paying the second settles the
        // order.
        boolean settled = true;
        for (int i = 0; i < o.getJSONArray("pay").size(); i++) {
            if ("NO_PAYMENT".equals(o.getJSONArray("pay").getJSONObject(i).getString("status"))) {
                settled = false;
            }
        }
        if (settled && "CONFIRMED".equals(o.getString("status"))) {
            changeStatus(o, "PAID", "款项已全部支付");
        }
    }

    private JSONObject payOf(JSONObject o, String payId) {
        // A missing or blank id becomes null, matches no item and ends in NOT_FOUND. The first
        // item with the id is returned only while it is NO_PAYMENT.
        Long id = longOf(payId);
        for (int i = 0; i < o.getJSONArray("pay").size(); i++) {
            JSONObject pay = o.getJSONArray("pay").getJSONObject(i);
            if (pay.getLong("id").equals(id)) {
                if (!"NO_PAYMENT".equals(pay.getString("status"))) {
                    throw new Fail(WRONG_STATE, "该笔款项无需支付");
                }
                return pay;
            }
        }
        throw new Fail(NOT_FOUND, "付款项不存在");
    }

    /** 取订单并检查当前用户是它的买家（buyerOk）或接单工厂（supplierOk）。 */
    private JSONObject orderOf(JSONObject user, String orderId, boolean buyerOk, boolean supplierOk) {
        // A missing order id looks up null and reports NOT_FOUND. Access holds when the user's
        // buyerId equals the order's (with buyerOk) or the user's supplierId equals the order's
        // (with supplierOk); payments and cancelling allow the buyer only, details allow both.
        JSONObject o = orders.get(longOf(orderId));
        if (o == null) {
            throw new Fail(NOT_FOUND, "订单不存在");
        }
        boolean buyer = o.getLong("buyerId") != null && o.getLong("buyerId").equals(user.getLong("buyerId"));
        boolean supplier = o.getLong("supplierId") != null && o.getLong("supplierId").equals(user.getLong("supplierId"));
        if (!(buyerOk && buyer) && !(supplierOk && supplier)) {
            throw new Fail(FORBIDDEN, "无权操作该订单");
        }
        return o;
    }

    private void checkState(JSONObject o, String status, String msg) {
        // Fails with WRONG_STATE and the caller's message unless the order is in exactly this
        // state.
        if (!status.equals(o.getString("status"))) {
            throw new Fail(WRONG_STATE, msg);
        }
    }

    private void changeStatus(JSONObject o, String status, String memo) {
        // Status and log change together; every later status change goes through here, while
        // saveOrder writes the first entry directly.
        o.put("status", status);
        logStatus(o, status, memo);
    }

    private void logStatus(JSONObject o, String status, String memo) {
        // statusText runs before the entry is added, so an unknown status adds no log entry; the
        // entry time is now, in milliseconds.
        JSONObject entry = new JSONObject();
        entry.put("createdTime", System.currentTimeMillis());
        entry.put("status", status);
        entry.put("statusStr", statusText(status));
        entry.put("memo", memo);
        o.getJSONArray("statusLog").add(entry);
    }

    static String statusText(String status) {
        // names and texts are parallel arrays: the index of a status in names picks its display
        // text, so PAID at index 2 gives 已支付; unknown statuses fail with BAD_PARAM.
        String[] names = {"WAIT_CONFIRM", "CONFIRMED", "PAID", "PROCESSING", "FINISHED", "RECIEVED", "APPRAISED", "CANCELED"};
        String[] texts = {"已提交", "已确认", "已支付", "生产中", "已完工", "已收货", "已评价", "已取消"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(status)) {
                return texts[i];
            }
        }
        throw new Fail(BAD_PARAM, "未知的订单状态：" + status);
    }

    private JSONObject orderJson(JSONObject o) {
        return pick(o, ORDER_KEYS);
    }

    // ---------------------------------------------------------------- 评价

    private JSONObject buyerComment(Req r, JSONObject user) {
        JSONObject o = orderOf(user, r.param("orderId"), true, false);
        // Only the buyer of a RECIEVED order may comment, and only once, because the order then
        // becomes APPRAISED and this check refuses a second try. One comment goes to the supplier
        // and one to the expert, for each the order has.
        checkState(o, "RECIEVED", "订单当前不能评价");
        if (o.getLong("supplierId") != null) {
            JSONObject c = newComment(o, "supplier", o.getLong("supplierId"), r.param("comment2Supplier"),
                    r.files("commentImage2Supplier"), authorOfBuyer(user));
            c.put("qualityScore", score(r.param("qualityScore")));
            c.put("deliveryScore", score(r.param("deliveryScore")));
        }
        if (o.getLong("mpuId") != null) {
            JSONObject c = newComment(o, "mpu", o.getLong("mpuId"), r.param("comment2Mpu"),
                    r.files("commentImage2Mpu"), authorOfBuyer(user));
            c.put("serviceScore", score(r.param("serviceScore")));
        }
        changeStatus(o, "APPRAISED", "买家已评价");
        return ok("");
    }

    private JSONObject supplierComment(Req r, JSONObject user) {
        JSONObject o = orderOf(user, r.param("orderId"), false, true);
        // The supplier may comment in RECIEVED or APPRAISED, whatever the buyer did, and only
        // once, tracked by supplierAlreadyComment. It writes about the buyer and, when there is
        // one, about the expert, without images.
        if (!"RECIEVED".equals(o.getString("status")) && !"APPRAISED".equals(o.getString("status"))) {
            throw new Fail(WRONG_STATE, "订单当前不能评价");
        }
        if (o.getBooleanValue("supplierAlreadyComment")) {
            throw new Fail(WRONG_STATE, "您已评价过该订单");
        }
        // The author shown is the supplier's public name and picture from supplierJson.
        JSONObject author = supplierJson(suppliers.get(o.getLong("supplierId")));
        JSONObject c = newComment(o, "buyer", o.getLong("buyerId"), r.param("comment2Buyer"),
                new ArrayList<Part>(), author);
        c.put("creditScore", score(r.param("creditScore")));
        if (o.getLong("mpuId") != null) {
            c = newComment(o, "mpu", o.getLong("mpuId"), r.param("comment2Mpu"), new ArrayList<Part>(), author);
            c.put("serviceScore", score(r.param("serviceScore")));
        }
        o.put("supplierAlreadyComment", true);
        return ok("");
    }

    private JSONObject authorOfBuyer(JSONObject user) {
        JSONObject a = new JSONObject();
        // With no name, the eleven-digit phone is masked to its first three and last four digits
        // with **** between; with no phone either, the author is 匿名用户.
        String name = user.getString("name");
        if (isEmpty(name)) {
            String phone = user.getString("loginName");
            name = isEmpty(phone) ? "匿名用户" : phone.substring(0, 3) + "****" + phone.substring(7);
        }
        a.put("name", name);
        a.put("headerImg", user.getString("headerImg"));
        return a;
    }

    private JSONObject newComment(JSONObject o, String type, Long toId, String text, List<Part> images,
            JSONObject author) {
        JSONObject c = new JSONObject();
        c.put("id", nextId());
        c.put("type", type);
        c.put("toId", toId);
        c.put("orderId", o.getLong("id"));
        c.put("authorName", author.getString("name"));
        c.put("authorHeaderImg", author.getString("headerImg"));
        // A text that is null or the literal word null is stored as empty text; only the first
        // image is kept.
        c.put("comments", text == null || text.equals("null") ? "" : text);
        c.put("commentsImg", images.isEmpty() ? null : store(images.get(0)));
        c.put("createdTime", System.currentTimeMillis());
        // orderCategories is the order's categories joined by commas, or its processType when
        // there are none.
        JSONArray categories = o.getJSONArray("categories");
        c.put("orderCategories", categories == null || categories.isEmpty() ? o.getString("processType")
                : join(categories.toJavaList(String.class), ","));
        comments.add(c);
        return c;
    }

    /** 对某工厂、专家（或商家）的评价，新的在前；lastCommentId 给出时从那条之后取。 */
    private JSONObject commentList(Req r, String type, Long toId) {
        // orderId narrows the list to one order's comments; lastCommentId, when given and not 0,
        // overrides page.
        Long orderId = longOf(r.param("orderId"));
        Long lastId = longOf(r.param("lastCommentId"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : comments) {
            if (type.equals(c.getString("type")) && c.getLong("toId").equals(toId)
                    && (orderId == null || orderId.equals(c.getLong("orderId")))) {
                found.add(c);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = b.getLong("createdTime").compareTo(a.getLong("createdTime"));
                return c != 0 ? c : b.getLong("id").compareTo(a.getLong("id"));
            }
        });
        int size = Math.max(1, intOf(r.param("pageSize"), 20));
        int from = Math.max(0, intOf(r.param("page"), 0)) * size;
        // Cursor paging starts right after the comment with lastCommentId. With ids 9, 7, 5 in
        // that order and lastCommentId 7, from is 2 and only 5 is returned; an id not in the list
        // starts again from 0.
        if (lastId != null && lastId != 0) {
            from = 0;
            for (int i = 0; i < found.size(); i++) {
                if (found.get(i).getLong("id").equals(lastId)) {
                    from = i + 1;
                }
            }
        }
        JSONArray datas = new JSONArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            JSONObject item = new JSONObject();
            item.put("id", found.get(i).getLong("id"));
            for (String k : COMMENT_KEYS) {
                Object v = found.get(i).get(k);
                item.put(k, v == null ? null : String.valueOf(v));
            }
            datas.add(item);
        }
        JSONObject d = new JSONObject();
        d.put("total", found.size());
        d.put("datas", datas);
        return d;
    }

    private float score(String value) {
        // Accepts numbers in (0, 5]: 4.5 and 5 pass, while 0, 5.5, text and a missing value all
        // fail with BAD_PARAM.
        Float f = null;
        try {
            f = Float.valueOf(value);
        } catch (NumberFormatException | NullPointerException e) {
            // 下面统一报错
        }
        if (f == null || f <= 0 || f > 5) {
            throw new Fail(BAD_PARAM, "评分应在0到5分之间");
        }
        return f;
    }

    // ---------------------------------------------------------------- 给测试与 StubServer 用

    synchronized String captchaFor(String phone) {
        return captchas.get(phone);
    }

    /**
     * Affects only tokens issued afterwards; existing tokens keep their expiry times.
     */
    synchronized void setTokenLifetimes(int expiresIn, int refreshTokenExpiresIn) {
        this.expiresIn = expiresIn;
        this.refreshTokenExpiresIn = refreshTokenExpiresIn;
    }

    /**
     * Ends every session: the next auth call gets 401 and every refresh is refused.
     */
    synchronized void revokeTokens() {
        tokens.clear();
        refreshTokens.clear();
    }

    synchronized void setOrderStatus(long orderId, String status, String memo) {
        JSONObject o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        // The status is validated first, because changeStatus writes the status before logStatus
        // would fail on an unknown one.
        statusText(status);
        changeStatus(o, status, memo);
    }

    synchronized JSONObject order(long orderId) {
        JSONObject o = orders.get(orderId);
        // Returns a separate object built by a JSON round trip, so changes by the caller do not
        // reach the server's state.
        return o == null ? null : JSON.parseObject(o.toJSONString());
    }

    synchronized JSONObject user(long userId) {
        JSONObject u = users.get(userId);
        return u == null ? null : JSON.parseObject(u.toJSONString());
    }

    synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    // ---------------------------------------------------------------- 小工具

    private String store(Part part) {
        // Detects JPEG by its leading FF D8 bytes and PNG by 0x89 P N G, naming the file .jpg or
        // .png; anything else keeps the sender's type and gets no extension. The name is f plus a
        // new id, such as f1012.jpg, and the returned URL is IMG_BASE/upload/<name>.
        Upload up = new Upload();
        up.bytes = part.bytes;
        byte[] b = part.bytes;
        String ext;
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            up.contentType = "image/jpeg";
            ext = ".jpg";
        } else if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            up.contentType = "image/png";
            ext = ".png";
        } else {
            up.contentType = part.contentType == null ? "application/octet-stream" : part.contentType;
            ext = "";
        }
        String name = "f" + nextId() + ext;
        uploads.put(name, up);
        return StubServer.IMG_BASE + "/upload/" + name;
    }

    private long nextId() {
        return ++nextId;
    }

    private String hex(int bytes) {
        // Two lowercase hex digits per random byte, so hex(16) is 32 characters long.
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            // Lowercase hex of the MD5 of the UTF-8 bytes; wxPay upper-cases it.
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StubServer.UTF8))) {
                s.append(String.format("%02x", x & 0xff));
            }
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) {
        JSONObject r = new JSONObject();
        // The success shape is errCode 0 plus data, which may be an empty string, an id or an
        // object.
        r.put("errCode", 0);
        r.put("data", data);
        return r;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("errCode", code);
        r.put("errMsg", msg);
        return r;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        // The LinkedHashMap keeps the keys in the order given, and absent keys are put as null.
        JSONObject d = new JSONObject(new LinkedHashMap<String, Object>());
        for (String k : keys) {
            d.put(k, from.get(k));
        }
        return d;
    }

    private static Map<Long, JSONObject> byId(JSONArray list) {
        // Keeps seed order; records without an id are keyed by userId, which is how users are
        // stored.
        Map<Long, JSONObject> map = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            map.put(o.containsKey("id") ? o.getLong("id") : o.getLong("userId"), o);
        }
        return map;
    }

    private static void toMillis(JSONObject o, String... keys) {
        for (String k : keys) {
            // Absent or null fields are skipped, and a badly formatted time stops the server from
            // starting.
            if (o.getString(k) != null) {
                try {
                    o.put(k, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.getString(k)).getTime());
                } catch (ParseException e) {
                    throw new IllegalStateException("bad time in seed.json: " + o.getString(k));
                }
            }
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 数字 id；没有、空串或 "null"（应用把 null 拼成了字符串）时为 null。 */
    private static Long longOf(String s) {
        if (isEmpty(s) || s.equals("null")) {
            return null;
        }
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "编号不合法：" + s);
        }
    }

    private static int intOf(String s, int dflt) {
        try {
            // Blank gives dflt and spaces are trimmed, so " 12 " gives 12; anything else that is
            // not a number fails with BAD_PARAM.
            return isEmpty(s) ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "数字不合法：" + s);
        }
    }

    private static JSONArray idList(String csv) {
        JSONArray ids = new JSONArray();
        // Commas are turned into | so both separators work; blank pieces are dropped, and each
        // piece must be an integer.
        for (String s : split(csv.replace(',', '|'))) {
            ids.add(intOf(s, 0));
        }
        return ids;
    }

    private static List<String> split(String joined) {
        List<String> parts = new ArrayList<>();
        if (joined != null) {
            // Splits on |, trims each piece and drops empty ones; null gives an empty list.
            for (String s : joined.split("\\|")) {
                if (s.trim().length() > 0) {
                    parts.add(s.trim());
                }
            }
        }
        return parts;
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder s = new StringBuilder();
        for (Iterator<String> it = parts.iterator(); it.hasNext(); ) {
            // The separator goes only between items: [a, b] with | gives a|b, and an empty list
            // gives an empty string.
            s.append(it.next()).append(it.hasNext() ? sep : "");
        }
        return s.toString();
    }
}
