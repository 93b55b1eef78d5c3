/*
 * API server stand-in: the endpoints under /api/v1/, each answer computed from the state and the
 * request. Answers are {"status":1|0,"message":...,"data":...} (get-lottery: -1 when no draw is
 * left), except book/isbn/{code} (the bare Book) and book/{id}/media (the audio).
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

class Endpoints {
    private final State s;

    Endpoints(State s) {
        this.s = s;
    }

    static JSONObject reply(int status, String message, Object data) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("message", message);
        o.put("data", data);
        return o;
    }

    static JSONObject ok(String message, Object data) {
        return reply(1, message, data);
    }

    static JSONObject fail(String message) {
        return reply(0, message, null);
    }

    Object handle(ApiServer.Req r, String p) throws Exception {
        s.expire();
        String[] seg = p.split("/");
        JSONObject me = s.customerByToken(r.token);
        switch (p) {
            case "auth/verify-mobile":
                return sendCode(r, "register", s.find("customers", "mobile", r.param("mobile")) == null, "该手机号已注册");
            case "auth/find-my-password":
                return sendCode(r, "reset", s.find("customers", "mobile", r.param("mobile")) != null, "该手机号尚未注册");
            case "auth/register":
                return register(r);
            case "auth/reset-my-password":
                return resetPassword(r);
            case "auth/login":
                return login(r);
            case "homepage":
                return homepage();
            case "package-categories":
                return ok("", s.d.getJSONObject("package_categories"));
            case "interest-categories":
                return ok("", s.list("interest_categories"));
            case "package":
                return packages(r, me);
            case "book/media":
                return media(r);
            case "app/last-version":
                return ok("", s.d.getJSONObject("app_version"));
            case "photo-upload":
                return upload(r, me);
            case "yyyg/apply":
                return apply(r, me);
            case "yyyg/propose":
                return propose(r, me);
            case "settings/feedback":
                return record(r, me, "feedbacks", "感谢您的反馈，我们会尽快处理", "content");
            default:
                break;
        }
        if (seg.length == 3 && seg[0].equals("book") && seg[2].equals("media")) {
            JSONObject book = s.find("books", "id", seg[1]);
            if (s.customerByToken(r.query.get("token")) == null) {
                return fail("请先登录");
            }
            // Every book that has any media value gets the same generated one-second tone from
            // ApiServer.wav, whatever its id. The book's own recording is not served.
            return book == null || book.get("media") == null ? fail("该绘本没有音频") : ApiServer.wav();
        }
        if (seg.length == 3 && seg[0].equals("book") && seg[2].equals("findMedia")) {
            JSONObject book = findBook(seg[1]);
            return book == null || book.get("media") == null ? fail("没有找到该绘本的音频") : ok("", s.book(book));
        }
        if (seg.length == 3 && seg[0].equals("book") && seg[1].equals("isbn")) {
            JSONObject book = s.find("books", "isbn", seg[2]);
            if (book != null) {
                return s.book(book);
            }
            JSONObject none = reply(0, "没有找到ISBN为" + seg[2] + "的绘本", null);
            none.put("isbn", seg[2]);
            none.put("title", "未收录");
            none.put("images", new JSONArray());
            return none;
        }
        if (seg.length == 2 && seg[0].equals("package")) {
            JSONObject bag = s.find("package_settings", "id", seg[1]);
            return bag == null ? fail("没有找到该书包") : ok("", s.bag(bag, me));
        }
        if (me == null) {
            return fail("请先登录");
        }
        if (p.equals("auth/refresh-token")) {
            // the old token stays valid: requests sent alongside the refresh still carry it
            JSONObject t = new JSONObject();
            t.put("token", s.login(me));
            return ok("", t);
        }
        if (p.equals("homepage/refresh-recommend")) {
            return refreshRecommend(r);
        }
        if (p.equals("customer/update")) {
            return update(r, me);
        }
        if (p.equals("get-school-class")) {
            return findClass(r);
        }
        if (p.startsWith("my-center/")) {
            return myCenter(r, me, p.substring(10));
        }
        if (p.startsWith("customer/payment/")) {
            return payment(me, seg[2]);
        }
        if (p.equals("check-lottery")) {
            return checkLottery(r, me);
        }
        if (p.equals("get-lottery")) {
            return getLottery(r, me);
        }
        if (seg.length == 3 && seg[0].equals("package") && seg[1].equals("info")) {
            return packageInfo(seg[2], me);
        }
        if (seg.length == 3 && seg[0].equals("package") && seg[2].equals("favor")) {
            return favor(r, me, seg[1]);
        }
        if (seg.length == 3 && seg[0].equals("package") && seg[2].equals("pre-borrow")) {
            return preBorrow(seg[1], me);
        }
        if (seg.length == 3 && seg[0].equals("package") && seg[2].equals("borrow")) {
            return borrow(seg[1], me);
        }
        return fail("未知的接口：" + p);
    }

    // ---------------------------------------------------------------- auth

    private Object sendCode(ApiServer.Req r, String purpose, boolean allowed, String refusal) {
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return fail("请正确填写十一位手机号码");
        }
        if (!allowed) {
            return fail(refusal);
        }
        String code = String.valueOf(10000 + s.random.nextInt(90000));
        s.codes.put(purpose + ":" + mobile, new String[]{code, r.param("uuid")});
        // No text message is sent. The five-digit code (10000 to 99999) only appears in this
        // server's console output, so it has to be read from there before registering or resetting
        // a password.
        System.out.println("SMS to " + mobile + ": code " + code);
        return ok("验证码已发送，请注意查收", null);
    }

    private boolean checkCode(ApiServer.Req r, String purpose) {
        String[] sent = s.codes.get(purpose + ":" + r.param("mobile"));
        boolean good = sent != null && sent[0].equals(r.param("code"))
                && (sent[1] == null || sent[1].equals(r.param("uuid")));
        if (good) {
            s.codes.remove(purpose + ":" + r.param("mobile"));
        }
        return good;
    }

    private Object register(ApiServer.Req r) {
        String mobile = r.param("mobile");
        String password = r.param("password");
        if (s.find("customers", "mobile", mobile) != null) {
            return fail("该手机号已注册");
        }
        if (!checkCode(r, "register")) {
            return fail("验证码错误");
        }
        if (password == null || password.length() < 6) {
            return fail("密码不能少于6位");
        }
        JSONObject c = new JSONObject();
        c.put("id", s.newId());
        c.put("mobile", mobile);
        c.put("name", mobile);
        c.put("password", password);
        c.put("payment_status", "not_paid");
        c.put("bonus", 0);
        c.put("interests", new JSONArray());
        s.list("customers").add(c);
        return ok("注册成功", user(c));
    }

    private JSONObject user(JSONObject c) {
        JSONObject u = new JSONObject();
        u.put("token", s.login(c));
        u.put("customer", s.customer(c));
        return u;
    }

    private Object login(ApiServer.Req r) {
        JSONObject c = s.find("customers", "mobile", r.param("mobile"));
        if (c == null || !c.getString("password").equals(r.param("password"))) {
            return fail("手机号或密码错误");
        }
        return ok("登录成功", user(c));
    }

    private Object resetPassword(ApiServer.Req r) {
        JSONObject c = s.find("customers", "mobile", r.param("mobile"));
        if (c == null) {
            return fail("该手机号尚未注册");
        }
        if (!checkCode(r, "reset")) {
            return fail("验证码错误");
        }
        String password = r.param("password");
        if (password == null || password.length() < 6) {
            return fail("密码不能少于6位");
        }
        c.put("password", password);
        return ok("密码已重置，请重新登录", null);
    }

    // ---------------------------------------------------------------- customer

    private Object update(ApiServer.Req r, JSONObject me) {
        JSONObject in = new JSONObject();
        in.putAll(r.form);
        if (r.json != null) {
            in.putAll(r.json);
        }
        in.remove("file");
        for (String k : new String[]{"name", "gender", "telephone", "family_role", "device", "address_id", "card_id"}) {
            if (in.containsKey(k)) {
                me.put(k, in.get(k));
            }
        }
        if (in.get("baby") instanceof JSONObject) {
            JSONObject baby = me.getJSONObject("baby") == null ? new JSONObject() : me.getJSONObject("baby");
            baby.putAll(in.getJSONObject("baby"));
            me.put("baby", baby);
        }
        if (in.containsKey("school_class_id")) {
            if (s.find("classes", "id", in.get("school_class_id")) == null) {
                return fail("没有找到该班级");
            }
            me.put("school_class_id", in.getIntValue("school_class_id"));
        }
        Object interests = in.get("interests");
        if (interests instanceof String) {
            interests = JSON.parse((String) interests);
        }
        if (interests instanceof JSONArray) {
            JSONArray ids = new JSONArray();
            for (Object o : (JSONArray) interests) {
                Object id = o instanceof JSONObject ? ((JSONObject) o).get("id") : o;
                JSONObject found = s.interest(id);
                if (found != null) {
                    ids.add(found.getInteger("id"));
                }
            }
            me.put("interests", ids);
        }
        State.Upload file = r.files.get("file");
        if (file != null) {
            me.put("avatar", imageOf(store(file, me)));
        }
        return ok("修改成功", s.customer(me));
    }

    private int store(State.Upload u, JSONObject owner) {
        int id = s.newId();
        u.owner = owner == null ? 0 : owner.getIntValue("id");
        s.uploads.put(id, u);
        return id;
    }

    private static JSONObject imageOf(int uploadId) {
        JSONObject img = new JSONObject();
        img.put("large", "/uploads/" + uploadId);
        return img;
    }

    private Object findClass(ApiServer.Req r) {
        JSONObject cls = s.find("classes", "teacher_mobile", r.param("mobile"));
        if (cls == null) {
            return fail("没有找到该老师，请核对老师的手机号");
        }
        JSONObject out = new JSONObject();
        out.put("school_info", s.school(s.find("schools", "id", cls.get("school_id"))));
        out.put("school_class_info", s.classInfo(cls));
        return ok("", out);
    }

    private Object upload(ApiServer.Req r, JSONObject me) {
        State.Upload file = r.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return fail("请选择要上传的图片");
        }
        JSONObject out = new JSONObject();
        int id = store(file, me);
        out.put("id", id);
        out.put("large", "/uploads/" + id);
        return ok("上传成功", out);
    }

    private Object record(ApiServer.Req r, JSONObject me, String key, String message, String... required) {
        JSONObject rec = new JSONObject();
        rec.putAll(r.form);
        if (r.json != null) {
            rec.putAll(r.json);
        }
        for (String k : required) {
            if (rec.getString(k) == null || rec.getString(k).trim().isEmpty()) {
                return fail("请填写完整的信息");
            }
        }
        rec.put("id", s.newId());
        rec.put("customer_id", me == null ? null : me.get("id"));
        rec.put("created_at", State.now());
        s.list(key).add(rec);
        return ok(message, null);
    }

    private boolean uploaded(Object ids) {
        JSONArray a = ids instanceof JSONArray ? (JSONArray) ids : JSON.parseArray(String.valueOf(ids));
        for (Object id : a) {
            if (!s.uploads.containsKey(ApiServer.toInt(String.valueOf(id)))) {
                return false;
            }
        }
        return !a.isEmpty();
    }

    private Object apply(ApiServer.Req r, JSONObject me) {
        String files = r.param("files");
        if (files == null || !uploaded(files)) {
            return fail("请上传营业执照照片");
        }
        return record(r, me, "garden_applications", "申请已提交，我们会尽快与您联系",
                "name", "address", "qty_of_children", "telephone", "name_of_leader");
    }

    private Object propose(ApiServer.Req r, JSONObject me) {
        return record(r, me, "garden_proposals", "推荐已提交，感谢您的推荐",
                "name", "address", "name_of_class", "name_of_parent", "name_of_baby", "telephone_of_paren");
    }

    // ---------------------------------------------------------------- catalogue

    private List<JSONObject> bagsOfLevel(String level) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : s.all("package_settings")) {
            if (b.getString("class_level").equals(level)) {
                out.add(b);
            }
        }
        return out;
    }

    /** A series with the three bags of its class level that follow the last shown one (first: from the start). */
    private JSONObject series(JSONObject def, JSONArray last) {
        JSONObject v = new JSONObject(new java.util.HashMap<>(def));
        List<JSONObject> bags = bagsOfLevel(def.getString("name"));
        int start = 0;
        for (int i = 0; last != null && !last.isEmpty() && i < bags.size(); i++) {
            int j = last.size() - 1;
            Object id = last.get(j) instanceof JSONObject ? last.getJSONObject(j).get("id") : last.get(j);
            if (bags.get(i).getString("id").equals(String.valueOf(id))) {
                start = i + 1;
            }
        }
        JSONArray packages = new JSONArray();
        for (int i = 0; i < Math.min(3, bags.size()); i++) {
            JSONObject b = bags.get((start + i) % bags.size());
            JSONObject pk = new JSONObject();
            pk.put("id", b.get("id"));
            pk.put("name", b.get("title"));
            pk.put("image_url", b.getJSONObject("images").getString("large"));
            packages.add(pk);
        }
        v.put("packages", packages);
        return v;
    }

    private Object homepage() {
        JSONObject out = new JSONObject();
        out.put("banners", s.list("banners"));
        out.put("hotspots", s.list("hotspots"));
        JSONArray list = new JSONArray();
        for (JSONObject def : s.all("recommend_series")) {
            list.add(series(def, null));
        }
        out.put("recommend_list", list);
        return ok("", out);
    }

    private Object refreshRecommend(ApiServer.Req r) {
        String level = r.param("class_level");
        for (JSONObject def : s.all("recommend_series")) {
            if (def.getString("name").equals(level)) {
                return ok("", series(def, r.json == null ? null : r.json.getJSONArray("last_packages")));
            }
        }
        return fail("没有该年级的推荐");
    }

    private static boolean has(String text, String word) {
        return text != null && text.contains(word);
    }

    private Object packages(ApiServer.Req r, JSONObject me) {
        String search = r.query.get("search");
        String level = r.query.get("class_level");
        String theme = r.query.get("theme");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : s.all("package_settings")) {
            JSONObject v = s.bag(b, me);
            if ((level != null && !level.equals(b.getString("class_level")))
                    || (theme != null && !theme.equals(b.getString("theme")))) {
                continue;
            }
            if (search != null && !search.trim().isEmpty()) {
                String w = search.trim();
                boolean hit = has(b.getString("title"), w) || has(b.getString("description"), w)
                        || has(b.getString("tags"), w);
                for (Object book : v.getJSONArray("books_list")) {
                    hit |= has(((JSONObject) book).getString("title"), w) || w.equals(((JSONObject) book).getString("isbn"));
                }
                if (!hit) {
                    continue;
                }
            }
            out.add(v);
        }
        String orderBy = r.query.get("orderby");
        if ("ranking".equals(orderBy) || "qty_borrow".equals(orderBy)) {
            Comparator<JSONObject> c = Comparator.comparingInt(o -> o.getIntValue(orderBy));
            out.sort("desc".equals(r.query.get("seq")) ? c.reversed() : c);
        }
        return page(r, out, "没有找到相关的书包");
    }

    private Object page(ApiServer.Req r, List<JSONObject> all, String emptyMessage) {
        int offset = Math.max(0, ApiServer.toInt(r.query.getOrDefault("offset", "0")));
        int limit = r.query.containsKey("limit") ? ApiServer.toInt(r.query.get("limit")) : 10;
        JSONArray page = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + Math.max(limit, 0); i++) {
            page.add(all.get(i));
        }
        return ok(page.isEmpty() ? (offset > 0 ? "没有更多了" : emptyMessage) : "", page);
    }

    private JSONObject findBook(String code) {
        JSONObject b = s.find("books", "id", code);
        return b != null ? b : s.find("books", "isbn", code);
    }

    private Object media(ApiServer.Req r) {
        String search = r.query.get("search");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : s.all("books")) {
            if (b.get("media") != null && (search == null || has(b.getString("title"), search.trim()))) {
                out.add(s.book(b));
            }
        }
        return page(r, out, "没有找到相关的悦听");
    }

    // ---------------------------------------------------------------- my center

    private Object myCenter(ApiServer.Req r, JSONObject me, String what) {
        JSONObject out = new JSONObject();
        switch (what) {
            case "payment-status":
                out.put("payment_status", s.paid(me) ? "paid" : "not_paid");
                return ok("", out);
            case "pay-acount": {
                JSONObject school = s.schoolOf(me);
                if (school == null) {
                    return reply(0, "请先找老师选择幼儿园", "请先找老师选择幼儿园");
                }
                out.put("money", school.getString("deposit"));
                return ok("", out);
            }
            case "my-payment-log": {
                JSONArray logs = new JSONArray();
                for (Object o : me.getJSONArray("payments") == null ? new JSONArray() : me.getJSONArray("payments")) {
                    JSONObject pay = (JSONObject) o;
                    JSONObject v = new JSONObject();
                    v.put("description", pay.get("description"));
                    v.put("money", pay.get("money"));
                    JSONObject when = new JSONObject();
                    when.put("date", pay.getString("date") + ".000000");
                    v.put("when", when);
                    logs.add(v);
                }
                return ok("", logs);
            }
            case "score-board": {
                int score = s.score(me);
                int rank = 1;
                for (JSONObject c : s.all("customers")) {
                    // ranked in the customer's own class
                    if (Objects.equals(c.get("school_class_id"), me.get("school_class_id")) && s.score(c) > score) {
                        rank++;
                    }
                }
                out.put("score", score);
                out.put("rank", rank);
                return ok("", out);
            }
            case "withdraw-request":
                if (!s.paid(me)) {
                    return fail("您还未支付押金");
                }
                if (s.activeLog(me) != null) {
                    return fail("请先归还借阅的书包再申请退还押金");
                }
                if (me.getBooleanValue("withdraw_requested")) {
                    return fail("您已提交过退还押金申请，请耐心等待");
                }
                me.put("withdraw_requested", true);
                JSONObject pay = new JSONObject();
                pay.put("description", "申请退还押金（处理中）");
                pay.put("money", s.schoolOf(me) == null ? "0.00" : s.schoolOf(me).getString("deposit"));
                pay.put("date", State.now());
                if (me.getJSONArray("payments") == null) {
                    me.put("payments", new JSONArray());
                }
                me.getJSONArray("payments").add(pay);
                return ok("退还押金申请已提交，押金将在7个工作日内退还", null);
            case "favorites": {
                JSONArray bags = new JSONArray();
                for (Object id : s.favorites(me)) {
                    JSONObject b = s.find("package_settings", "id", id);
                    if (b != null) {
                        bags.add(s.bag(b, me));
                    }
                }
                return ok("", bags);
            }
            case "borrow-log": {
                List<JSONObject> logs = new ArrayList<>();
                for (JSONObject l : s.all("borrow_logs")) {
                    if (l.getIntValue("customer_id") == me.getIntValue("id")) {
                        logs.add(s.log(l, me));
                    }
                }
                logs.sort((a, b) -> b.getString("created_at").compareTo(a.getString("created_at")));
                return page(r, logs, "您还没有借阅记录");
            }
            case "pre-borrow/cancel": {
                JSONObject l = s.find("borrow_logs", "borrow_code", r.param("borrow_code"));
                if (l == null || l.getIntValue("customer_id") != me.getIntValue("id")
                        || !"pre-borrow".equals(l.getString("status"))) {
                    return fail("没有找到该预借");
                }
                l.put("status", "finished");
                l.put("updated_at", State.now());
                s.free(l);
                return ok("已取消预借", null);
            }
            case "cyclic-request": {
                if (r.json == null || r.json.getString("isbn") == null || r.json.getString("isbn").isEmpty()) {
                    return fail("请给绘本扫码");
                }
                if (!uploaded(r.json.get("photos"))) {
                    return fail("请完善绘本图片信息");
                }
                return record(r, me, "cyclic_requests", "提交成功，我们会尽快与您联系");
            }
            default:
                return fail("未知的接口：my-center/" + what);
        }
    }

    // ---------------------------------------------------------------- payments and lottery

    private static String md5(String text) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, h));
    }

    private Object payment(JSONObject me, String channel) throws Exception {
        JSONObject school = s.schoolOf(me);
        if (school == null) {
            return fail("请先找老师选择幼儿园");
        }
        if (s.paid(me)) {
            return fail("您已支付过押金，无需再次支付");
        }
        JSONObject order = new JSONObject();
        String no = State.format(System.currentTimeMillis()).replaceAll("\\D", "") + s.newId();
        order.put("out_trade_no", no);
        order.put("customer_id", me.get("id"));
        order.put("total_amount", school.getString("deposit"));
        order.put("channel", channel);
        order.put("status", "not_paid");
        s.list("orders").add(order);
        JSONObject out = new JSONObject();
        if (channel.equals("alipay")) {
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", no);
            biz.put("total_amount", school.getString("deposit"));
            biz.put("subject", school.getString("name") + "借阅押金");
            String str = "biz_content=" + biz.toJSONString() + "&charset=utf-8&method=alipay.trade.app.pay&timestamp="
                    + State.now();
            // Alipay's app payment expects an order string signed with the merchant's RSA key and
            // carrying fields such as app_id and sign_type. Here the signature is only the
            // uppercase hex MD5 of the unsigned string, and those fields are absent.
            out.put("orderStr", str + "&sign=" + md5(str));
        } else if (channel.equals("wechat")) {
            JSONObject obj = new JSONObject();
            // The app id and partner id are fixed placeholders, not the identifiers that WeChat
            // assigns to a registered app and merchant.
            obj.put("appid", "YOUR_WECHAT_APP_ID");
            obj.put("partnerid", "stand-in");
            obj.put("prepayid", no);
            obj.put("package", "Sign=WXPay");
            obj.put("noncestr", Long.toHexString(s.random.nextLong()));
            obj.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat app payment signs the sorted key=value pairs with the merchant key appended.
            // This stub instead takes the MD5 of the object's JSON text.
            obj.put("sign", md5(obj.toJSONString()));
            out.put("orderObj", obj.toJSONString());
        } else {
            return fail("不支持的支付方式");
        }
        return ok("", out);
    }

    private Object checkLottery(ApiServer.Req r, JSONObject me) {
        String type = r.query.getOrDefault("type", "PAID");
        if ("PAID".equals(type) && !s.paid(me)) {
            return fail("支付押金后可获得抽奖机会");
        }
        JSONObject chance = null;
        for (JSONObject c : s.all("lottery_chances")) {
            if (c.getIntValue("customer_id") == me.getIntValue("id") && type.equals(c.getString("type"))) {
                chance = c;
            }
        }
        if (chance == null) {
            chance = new JSONObject();
            chance.put("id", s.newId());
            chance.put("customer_id", me.get("id"));
            chance.put("type", type);
            chance.put("used", false);
            s.list("lottery_chances").add(chance);
        }
        if (chance.getBooleanValue("used")) {
            return fail("您的抽奖机会已用完");
        }
        JSONObject out = new JSONObject();
        out.put("id", chance.get("id"));
        return ok("", out);
    }

    private Object getLottery(ApiServer.Req r, JSONObject me) {
        JSONObject chance = s.find("lottery_chances", "id", r.query.get("id"));
        if (chance == null || chance.getIntValue("customer_id") != me.getIntValue("id")) {
            return fail("没有找到该抽奖机会");
        }
        if (chance.getBooleanValue("used")) {
            return reply(-1, "您的抽奖机会已用完", null);
        }
        List<JSONObject> prizes = new ArrayList<>();
        int total = 0;
        for (JSONObject prize : s.all("lottery_prizes")) {
            if (!prize.containsKey("stock") || prize.getIntValue("stock") > 0) {
                prizes.add(prize);
                total += prize.getIntValue("weight");
            }
        }
        if (total == 0) {
            return reply(-1, "奖品已抽完", null);
        }
        int pick = s.random.nextInt(total);
        JSONObject won = prizes.get(0);
        for (JSONObject prize : prizes) {
            pick -= prize.getIntValue("weight");
            if (pick < 0) {
                won = prize;
                break;
            }
        }
        if (won.containsKey("stock")) {
            won.put("stock", won.getIntValue("stock") - 1);
        }
        chance.put("used", true);
        chance.put("prize", won.get("name"));
        JSONObject out = new JSONObject();
        out.put("lottery", won.get("lottery"));
        out.put("name", won.get("name"));
        return ok("", out);
    }

    // ---------------------------------------------------------------- favourites and borrowing

    private Object favor(ApiServer.Req r, JSONObject me, String bagId) {
        JSONObject bag = s.find("package_settings", "id", bagId);
        if (bag == null) {
            return fail("没有找到该书包");
        }
        Integer id = bag.getInteger("id");
        JSONArray fav = s.favorites(me);
        if ("remove".equals(r.param("action"))) {
            fav.remove(id);
            return ok("已取消收藏", null);
        }
        if (!fav.contains(id)) {
            fav.add(id);
        }
        return ok("收藏成功", null);
    }

    private JSONObject preBorrowReturn(int preBorrow, String reason) {
        JSONObject o = new JSONObject();
        o.put("pre_borrow", preBorrow);
        o.put("reason", reason);
        return o;
    }

    private Object preBorrow(String bagId, JSONObject me) {
        JSONObject bag = s.find("package_settings", "id", bagId);
        JSONObject school = s.schoolOf(me);
        if (bag == null) {
            return fail("没有找到该书包");
        }
        if (school == null) {
            return fail("请选择幼儿园");
        }
        if (!s.paid(me)) {
            return ok("", preBorrowReturn(2, "请先支付押金"));
        }
        if (s.activeLog(me) != null) {
            return ok("", preBorrowReturn(3, "您有未完成的借阅，还书后才能再借哟~"));
        }
        String freeDate = null;
        for (JSONObject p : s.all("packages")) {
            if (p.getIntValue("package_setting_id") != bag.getIntValue("id")
                    || p.getIntValue("school_id") != school.getIntValue("id")) {
                continue;
            }
            if ("free".equals(p.getString("status"))) {
                JSONObject l = s.newLog(me, p, "pre-borrow");
                JSONObject out = preBorrowReturn(1, "预借成功，请在24小时内取书");
                out.put("borrow_code", l.get("borrow_code"));
                out.put("free_date", l.getString("created_at"));
                return ok("预借成功", out);
            }
            for (JSONObject l : s.all("borrow_logs")) {
                String end = l.getString("borrow_end");
                if (l.getIntValue("package_id") == p.getIntValue("id") && end != null
                        && !"finished".equals(l.getString("status")) && (freeDate == null || end.compareTo(freeDate) < 0)) {
                    freeDate = end;
                }
            }
        }
        JSONObject out = preBorrowReturn(0, freeDate == null ? "您的幼儿园暂时没有该书包"
                : "该书包已被借完，预计" + freeDate.substring(0, 10) + "后可借");
        out.put("free_date", freeDate);
        JSONArray related = new JSONArray();
        for (JSONObject other : bagsOfLevel(bag.getString("class_level"))) {
            if (other != bag && related.size() < 3) {
                related.add(s.bag(other, me));
            }
        }
        out.put("related_packages", related);
        return ok("", out);
    }

    private Object packageInfo(String code, JSONObject me) {
        JSONObject p = s.find("packages", "code", code);
        if (p == null) {
            return fail("没有找到该书包，请扫描书包上的二维码");
        }
        JSONObject active = s.activeLog(me);
        String canBorrow;
        if (!s.paid(me)) {
            canBorrow = "not_paid";
        } else if (active != null && active.getIntValue("package_id") != p.getIntValue("id")) {
            canBorrow = "has_pre_borrow";
        } else {
            canBorrow = "free".equals(p.getString("status")) || p.getIntValue("used_by") == me.getIntValue("id")
                    ? "True" : "False";
        }
        JSONObject out = new JSONObject();
        out.put("package_info", s.packageInfo(p, me));
        out.put("can_borrow", canBorrow);
        return ok("", out);
    }

    private Object borrow(String code, JSONObject me) {
        JSONObject p = s.find("packages", "code", code);
        JSONObject school = s.schoolOf(me);
        if (p == null) {
            return fail("没有找到该书包，请扫描书包上的二维码");
        }
        if (school == null) {
            return fail("请选择幼儿园");
        }
        if (!s.paid(me)) {
            return ok("", preBorrowReturn(2, "请先支付押金"));
        }
        JSONObject active = s.activeLog(me);
        JSONObject l;
        if (active != null && active.getIntValue("package_id") == p.getIntValue("id")
                && "pre-borrow".equals(active.getString("status"))) {
            l = active;
        } else if (active != null) {
            return ok("", preBorrowReturn(3, "您有其他预借，在还书前您不能再有其他借阅了~"));
        } else if (!"free".equals(p.getString("status"))) {
            return ok("", preBorrowReturn(3, "此书包已被借阅"));
        } else if (p.getIntValue("school_id") != school.getIntValue("id")) {
            return ok("", preBorrowReturn(3, "该书包不属于您的幼儿园"));
        } else {
            l = s.newLog(me, p, "borrowed");
        }
        s.startBorrow(l);
        JSONObject out = preBorrowReturn(1, "借阅成功，请在" + l.getString("borrow_end").substring(0, 10) + "前归还");
        out.put("borrow_code", l.get("borrow_code"));
        return ok("借阅成功", out);
    }
}
