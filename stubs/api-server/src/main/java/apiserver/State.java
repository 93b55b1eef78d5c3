/*
 * API server stand-in: the backend's state, held in memory and seeded from the data file
 * (schools, classes, books, book bags, packages, customers, borrow logs, ...), with the views
 * the app's models parse (Customer, BookBag, Book, PackageInfo, BorrowLog).
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class State {
    static final long DAY = 24L * 60 * 60 * 1000;

    final JSONObject d;
    final Map<String, Integer> tokens = new HashMap<>();
    /** "purpose:mobile" -> {code, uuid} of the last SMS code sent. */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<Integer, Upload> uploads = new HashMap<>();
    final Random random = new SecureRandom();
    private int nextId = 1000;

    static class Upload {
        String name;
        String type;
        byte[] bytes;
        int owner;
    }

    State(String dataFile) throws Exception {
        d = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (Object value : d.values()) {
            for (Object o : value instanceof JSONArray ? (JSONArray) value : new JSONArray()) {
                if (o instanceof JSONObject) {
                    nextId = Math.max(nextId, ((JSONObject) o).getIntValue("id") + 1);
                }
            }
        }
    }

    int newId() {
        return nextId++;
    }

    JSONArray list(String key) {
        JSONArray a = d.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            d.put(key, a);
        }
        return a;
    }

    List<JSONObject> all(String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = list(key);
        for (int i = 0; i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    JSONObject find(String key, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : all(key)) {
            if (String.valueOf(value).equals(o.getString(field))) {
                return o;
            }
        }
        return null;
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- customers

    String login(JSONObject customer) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, customer.getIntValue("id"));
        return token;
    }

    JSONObject customerByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : find("customers", "id", id);
    }

    boolean paid(JSONObject c) {
        return "paid".equals(c.getString("payment_status"));
    }

    JSONObject classOf(JSONObject c) {
        return find("classes", "id", c.get("school_class_id"));
    }

    JSONObject schoolOf(JSONObject c) {
        JSONObject cls = classOf(c);
        return cls == null ? null : find("schools", "id", cls.get("school_id"));
    }

    JSONObject school(JSONObject s) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "name", "mode", "deposit"}) {
            v.put(k, s.get(k));
        }
        return v;
    }

    JSONObject classInfo(JSONObject cls) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "name", "description", "grade_id", "school_id", "teacher_id", "qty_of_children"}) {
            v.put(k, cls.get(k));
        }
        int registered = 0;
        for (JSONObject c : all("customers")) {
            if (cls.getIntValue("id") == c.getIntValue("school_class_id")) {
                registered++;
            }
        }
        v.put("qty_of_register", registered);
        return v;
    }

    JSONObject interest(Object id) {
        for (JSONObject big : all("interest_categories")) {
            JSONArray subs = big.getJSONArray("sub_categories");
            for (int i = 0; subs != null && i < subs.size(); i++) {
                if (String.valueOf(id).equals(subs.getJSONObject(i).getString("id"))) {
                    return subs.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The Customer the app parses: no password, with its school, class and interests filled in. */
    JSONObject customer(JSONObject c) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "name", "gender", "mobile", "telephone", "invited_code", "card_id",
                "address_id", "bonus", "baby", "avatar", "family_role", "school_class_id"}) {
            v.put(k, c.get(k));
        }
        v.put("payment_status", paid(c) ? "paid" : "not_paid");
        JSONObject cls = classOf(c);
        if (cls != null) {
            v.put("school_class_info", classInfo(cls));
            v.put("school_id", cls.get("school_id"));
            v.put("school_info", school(schoolOf(c)));
        }
        JSONArray interests = new JSONArray();
        JSONArray ids = c.getJSONArray("interests");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject in = interest(ids.get(i));
            if (in != null) {
                interests.add(in);
            }
        }
        v.put("interests", interests);
        return v;
    }

    JSONArray favorites(JSONObject c) {
        JSONArray f = c.getJSONArray("favorites");
        if (f == null) {
            f = new JSONArray();
            c.put("favorites", f);
        }
        return f;
    }

    // ---------------------------------------------------------------- catalogue

    JSONObject book(JSONObject b) {
        JSONObject v = new JSONObject(new HashMap<>(b));
        if (v.get("images") == null) {
            v.put("images", new JSONArray());
        }
        if (v.get("authors") == null) {
            v.put("authors", new JSONArray());
        }
        return v;
    }

    /** A BookBag (package setting) with its books; isCoolect tells whether it is a favourite of c. */
    JSONObject bag(JSONObject b, JSONObject c) {
        JSONObject v = new JSONObject(new HashMap<>(b));
        v.remove("books");
        v.put("ranking", b.getString("ranking"));
        JSONArray books = new JSONArray();
        JSONArray ids = b.getJSONArray("books");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject book = find("books", "id", ids.get(i));
            if (book != null) {
                books.add(book(book));
            }
        }
        v.put("books_list", books);
        v.put("isCoolect", c != null && favorites(c).contains(b.getInteger("id")));
        return v;
    }

    JSONObject packageInfo(JSONObject p, JSONObject c) {
        JSONObject v = new JSONObject(new HashMap<>(p));
        v.put("package_setting", bag(find("package_settings", "id", p.get("package_setting_id")), c));
        return v;
    }

    // ---------------------------------------------------------------- borrowing

    /** Ends pre-borrows not picked up within a day and marks borrows past their end as overdue. */
    void expire() {
        long now = System.currentTimeMillis();
        for (JSONObject l : all("borrow_logs")) {
            String status = l.getString("status");
            if ("pre-borrow".equals(status) && time(l.getString("created_at")) + DAY < now) {
                l.put("status", "finished");
                l.put("updated_at", format(time(l.getString("created_at")) + DAY));
                free(l);
            } else if ("borrowed".equals(status) && time(l.getString("borrow_end")) < now) {
                l.put("status", "overdue");
            }
        }
    }

    void free(JSONObject log) {
        JSONObject p = find("packages", "id", log.get("package_id"));
        if (p != null) {
            p.put("status", "free");
            p.put("used_by", 0);
            p.put("updated_at", now());
        }
    }

    /** The customer's pre-borrow, borrow or overdue borrow, if any. */
    JSONObject activeLog(JSONObject c) {
        for (JSONObject l : all("borrow_logs")) {
            String s = l.getString("status");
            if (l.getIntValue("customer_id") == c.getIntValue("id")
                    && ("pre-borrow".equals(s) || "borrowed".equals(s) || "overdue".equals(s))) {
                return l;
            }
        }
        return null;
    }

    JSONObject log(JSONObject l, JSONObject c) {
        JSONObject v = new JSONObject(new HashMap<>(l));
        JSONObject p = find("packages", "id", l.get("package_id"));
        if (p != null) {
            v.put("package_info", packageInfo(p, c));
        }
        return v;
    }

    int newBorrowCode() {
        while (true) {
            int code = 100000 + random.nextInt(900000);
            if (find("borrow_logs", "borrow_code", code) == null) {
                return code;
            }
        }
    }

    JSONObject newLog(JSONObject c, JSONObject p, String status) {
        JSONObject l = new JSONObject();
        String now = now();
        l.put("id", newId());
        l.put("customer_id", c.get("id"));
        l.put("package_id", p.get("id"));
        l.put("borrow_code", newBorrowCode());
        l.put("status", status);
        l.put("created_at", now);
        l.put("updated_at", now);
        list("borrow_logs").add(l);
        p.put("status", "used");
        p.put("used_by", c.get("id"));
        p.put("updated_at", now);
        return l;
    }

    void startBorrow(JSONObject l) {
        long now = System.currentTimeMillis();
        l.put("status", "borrowed");
        l.put("borrow_start", format(now));
        l.put("borrow_end", format(now + d.getIntValue("borrow_days") * DAY));
        l.put("updated_at", format(now));
        JSONObject p = find("packages", "id", l.get("package_id"));
        JSONObject bag = find("package_settings", "id", p.get("package_setting_id"));
        bag.put("qty_borrow", bag.getIntValue("qty_borrow") + 1);
    }

    int score(JSONObject c) {
        int score = c.getIntValue("bonus");
        for (JSONObject l : all("borrow_logs")) {
            if (l.getIntValue("customer_id") == c.getIntValue("id") && l.getString("borrow_start") != null) {
                score += 10;
            }
        }
        return score;
    }
}
