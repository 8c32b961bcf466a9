/*
 * Serves the app's backend JSON API, H5 course and brand pages, generated images, downloads and
 * uploaded files from one HttpServer, whose single handler dispatches on the request path. The
 * handler runs each request under the server's lock and merges query, form and flat JSON body
 * fields into one parameter map. It then either answers a raw route (img, download, files, upload,
 * h5) or calls route, which passes c1 paths on to buy. All in-memory maps are filled from the seed
 * in load before the handler is registered.
 */
package com.belravia.stub.server;

/*
 * 替身：应用后台接口服务（AllInterfaceServer / BuyServer / CommonServers 调用的 custom/*、c1/*、advertising/*、com/*），
 * 以及课程/品牌 H5 页、七牛图片上传与下载（QNFileUpAndDownManager）。只监听 127.0.0.1。
 * 数据：启动时从类路径 /seed.json 读入，之后全部保存在内存中，由接口调用修改。
 * 返回格式 {"code":200,"msg":"ok","data":...}；出错 code 400；未登录或 token 失效 code 401。
 * 支付接口（c1/pay/*）只生成支付参数，不会把订单或优惠券标记为已支付（支付结果属于外部计费服务）。
 * 上传：POST upload/file，multipart/form-data（取带 filename 的那一段，可带 key 字段）或原始请求体（?key= 可选），
 * 返回 {"key":...,"url":...}；GET files/<key> 取回。
 * 下载：GET download/<名称> 取回 downloads 中的普通文件（启动时生成 course_guide.txt）。
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {

    // ---------------- 数据实体（字段名即 JSON 键） ----------------
    public static class City { public int adcode; public String name; public List<City> areas = new ArrayList<>(); }
    public static class Cat { public int id, code; public String name, alias, ico; public List<Cat> sons = new ArrayList<>(); }
    public static class Campus { public String campus_name, campus_contact; public int adcode; public double lat, lng; }
    public static class Brand {
        public int agency_id, hits; public String brand_name, logo, intro, cert_name; public boolean hot;
        public List<Campus> campuses = new ArrayList<>();
    }
    public static class Course {
        public int course_id, agency_id, cate, campus, hits, photos = 1;
        public String course_name, course_amount, oprice, start_date = "", contact;
        public List<String> teachers = new ArrayList<>();
    }
    public static class User {
        public int id; public Integer sex;
        public String phone, password, name = "", nickname = "", avatar = "", email = "", intro = "",
                adcode_province = "", adcode_city = "", adcode_area = "", areas_name = "";
    }
    public static class Student { public int id, user_id, defaults; public String student_name, phone; }
    public static class Cart { public int cart_id, user_id, course_id, agency_id; public String price; }
    public static class Line { public int ordercouse_id, course_id; public String course_name, course_img, old_price, coupon_price, pay_price; }
    public static class Order {
        public int agencyorder_id, order_id, user_id, agency_id, student_id, invoice, order_status, refund_type = 1;
        public Integer coupon_id, log_id;
        public String student_name, phone, order_desc = "", agency_money, coupon_money, cancle_reason, create_time, update_time;
        public List<Line> lines = new ArrayList<>();
    }
    public static class SignUp {
        public int id, user_id, course_id, agency_id, student_id, order_status = 1;
        public String student_name, student_phone, declares = "", content = "", cancle_reason, create_time, course_money;
    }
    public static class Coupon {
        public int id, agency_id, type = 1, coupon_type = 1, order_price, reduce, grant_type = 1, grant_price, coupon_count,
                receive_type, is_recommend;
        public String name, discount = "", effect_start, effect_end, receive_start, receive_end, course_ids = "", coupon_desc = "";
    }
    /** 已发布的版本,按 type 与 type_port 区分应用 */
    public static class Version { public int type, type_port, version_code; public String version_name, url = "", content = ""; }
    public static class Holding { public int log_id, user_id, coupon_id, state = 1; public boolean deleted; public Integer used_by; }
    public static class Plan {
        public String status_name, plan_time = ""; public int status;
        public Plan() { }
        Plan(String n, int s, String t) { status_name = n; status = s; plan_time = t; }
    }
    public static class Log {
        public String deal_content, deal_time, deal_username;
        public Log() { }
        Log(String c, String t, String u) { deal_content = c; deal_time = t; deal_username = u; }
    }
    public static class Refund {
        public int id, user_id, order_id, agencyorder_id, ordercourse_id, course_id, status = 1;
        public String refund_money, imgs = "", refund_reason, refund_content = "", apply_time;
        public List<Plan> planList = new ArrayList<>();
        public List<Log> logList = new ArrayList<>();
    }
    /** 一次支付下单请求（只记录，不代表已支付） */
    public static class Payment { public int id, user_id; public String channel, target, amount, status = "unpaid"; }

    static class Seed {
        List<City> cities; List<Cat> categories; List<Brand> brands; List<Course> courses; List<User> users;
        List<Student> students; List<Cart> carts; List<Order> orders; List<SignUp> signups; List<Coupon> coupons;
        List<Holding> holdings; List<Refund> refunds; List<Version> versions; List<String> ads; Map<String, Integer> keywords;
        Map<String, List<Integer>> course_follows, brand_follows; Map<String, String> pay;
    }

    static class ApiErr extends RuntimeException {
        final int code;
        ApiErr(int code, String msg) { super(msg); this.code = code; }
    }

    static final String[] REFUND_NAMES = {"暂无", "待审核", "商家审核通过", "商家审核拒绝", "平台审核通过", "平台拒接", "已退款",
            "已取消", "用户确认关闭", "系统关闭", "完成"};

    // ---------------- 内存状态（测试可直接读取） ----------------
    public final List<City> cities = new ArrayList<>();
    public final List<Cat> categories = new ArrayList<>();
    public final List<String> ads = new ArrayList<>();
    public final Map<Integer, Brand> brands = new LinkedHashMap<>();
    public final Map<Integer, Course> courses = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    /** "类型:手机号" → {验证码, 签发时间毫秒} */
    public final Map<String, String[]> smsCodes = new HashMap<>();
    public final Map<Integer, Set<Integer>> courseFollows = new HashMap<>();
    public final Map<Integer, Set<Integer>> brandFollows = new HashMap<>();
    public final Map<String, Integer> keywords = new LinkedHashMap<>();
    public final Map<Integer, Student> students = new LinkedHashMap<>();
    public final Map<Integer, Cart> carts = new LinkedHashMap<>();
    /** 机构订单（agencyorder_id → 订单），同一 order_id 可有多条 */
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final Map<Integer, SignUp> signUps = new LinkedHashMap<>();
    public final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    public final Map<Integer, Holding> holdings = new LinkedHashMap<>();
    public final Map<Integer, Refund> refunds = new LinkedHashMap<>();
    public final List<Payment> payments = new ArrayList<>();
    public final List<Version> versions = new ArrayList<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** 可下载的普通文件（download/<名称>） */
    public final Map<String, byte[]> downloads = new LinkedHashMap<>();
    Map<String, String> payConf = new HashMap<>();
    final Map<Integer, List<Integer>> catPath = new HashMap<>();   // 叶子 code → [一级, 二级, 叶子]
    final Map<Integer, Cat> catByCode = new HashMap<>();
    final Map<String, byte[]> pngCache = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();

    static final Gson IN = new Gson();
    static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final SecureRandom rnd = new SecureRandom();
    HttpServer http;

    // ---------------- 启停 ----------------
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.load();
            s.http.createContext("/", s::handle);
            s.http.start();
            System.out.println("[server] 已启动 " + s.baseUrl());
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** 最近一次发给该手机号的短信验证码（任何类型），没有则 null */
    public synchronized String lastSmsCode(String phone) { return lastCode.get(phone); }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    void load() throws IOException {
        Seed sd;
        try (InputStreamReader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            sd = IN.fromJson(r, Seed.class);
        }
        cities.addAll(sd.cities);
        categories.addAll(sd.categories);
        ads.addAll(sd.ads);
        versions.addAll(sd.versions);
        for (Cat c1 : categories) {
            catByCode.put(c1.code, c1);
            for (Cat c2 : c1.sons) {
                catByCode.put(c2.code, c2);
                for (Cat c3 : c2.sons) { catByCode.put(c3.code, c3); catPath.put(c3.code, Arrays.asList(c1.code, c2.code, c3.code)); }
            }
        }
        sd.brands.forEach(b -> brands.put(b.agency_id, b));
        sd.courses.forEach(c -> courses.put(c.course_id, c));
        sd.users.forEach(u -> users.put(u.id, u));
        sd.students.forEach(s -> students.put(s.id, s));
        sd.carts.forEach(c -> { if (c.price == null) c.price = courses.get(c.course_id).course_amount; carts.put(c.cart_id, c); });
        sd.coupons.forEach(c -> coupons.put(c.id, c));
        sd.holdings.forEach(h -> holdings.put(h.log_id, h));
        for (Order o : sd.orders) {   // 缺省的快照与金额从关联数据补齐
            Student st = students.get(o.student_id);
            if (o.student_name == null && st != null) { o.student_name = st.student_name; o.phone = st.phone; }
            double am = 0, pm = 0;
            for (Line l : o.lines) {
                Course c = courses.get(l.course_id);
                if (l.course_name == null) { l.course_name = c.course_name; l.course_img = photo(c, 1); }
                if (l.old_price == null) l.old_price = c.course_amount;
                if (l.coupon_price == null) l.coupon_price = "0.00";
                if (l.pay_price == null) l.pay_price = money(num(l.old_price) - num(l.coupon_price));
                am += num(l.old_price); pm += num(l.pay_price);
            }
            if (o.agency_money == null) o.agency_money = money(am);
            if (o.coupon_money == null) o.coupon_money = money(pm);
            if (o.create_time == null) o.create_time = now();
            if (o.update_time == null) o.update_time = o.create_time;
            orders.put(o.agencyorder_id, o);
        }
        for (SignUp s : sd.signups) {
            Student st = students.get(s.student_id);
            if (s.student_name == null) { s.student_name = st.student_name; s.student_phone = st.phone; }
            if (s.course_money == null) s.course_money = courses.get(s.course_id).oprice;
            if (s.create_time == null) s.create_time = now();
            signUps.put(s.id, s);
        }
        for (Refund r : sd.refunds) {
            Order o = orders.get(r.agencyorder_id);
            Line l = line(o, r.ordercourse_id);
            r.order_id = o.order_id; r.course_id = l.course_id; r.user_id = o.user_id;
            if (r.refund_money == null) r.refund_money = l.pay_price;
            refunds.put(r.id, r);
        }
        keywords.putAll(sd.keywords);
        sd.course_follows.forEach((k, v) -> courseFollows.put(Integer.valueOf(k), new LinkedHashSet<>(v)));
        sd.brand_follows.forEach((k, v) -> brandFollows.put(Integer.valueOf(k), new LinkedHashSet<>(v)));
        payConf.putAll(sd.pay);
        // 供下载的普通文件（FileDownManager）：GET download/course_guide.txt，约 40 KB
        StringBuilder doc = new StringBuilder();
        for (int i = 1; i <= 1000; i++) doc.append("第").append(i).append("节 课程资料 course guide\n");
        downloads.put("course_guide.txt", doc.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------- HTTP ----------------
    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            if (path.startsWith("v1/")) path = path.substring(3);
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith("img/")) { raw(ex, 200, "image/png", png(path)); return; }
                if (path.startsWith("download/")) {
                    byte[] f = downloads.get(path.substring(9));
                    raw(ex, f == null ? 404 : 200, "application/octet-stream", f == null ? "not found".getBytes() : f);
                    return;
                }
                if (path.startsWith("files/")) {
                    byte[] f = files.get(URLDecoder.decode(path.substring(6), "UTF-8"));
                    if (f == null) raw(ex, 404, "text/plain", "not found".getBytes());
                    else raw(ex, 200, f.length > 3 && f[1] == 'P' && f[2] == 'N' ? "image/png" : "application/octet-stream", f);
                    return;
                }
                Map<String, String> p = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (path.equals("upload/file")) { json(ex, ok(upload(ct, body, p))); return; }
                if (ct.startsWith("application/x-www-form-urlencoded") || (!ct.contains("/") && body.length > 0 && !path.startsWith("upload")))
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                else if (ct.startsWith("application/json") && body.length > 0) {   // 也接受平铺的 JSON 请求体
                    Map<String, Object> j = IN.fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() { }.getType());
                    j.forEach((k, v) -> p.put(k, v == null ? null : v instanceof String ? (String) v : str(v) != null && !(v instanceof Map || v instanceof List) ? str(v) : IN.toJson(v)));
                }
                if (path.startsWith("h5/")) { raw(ex, 200, "text/html; charset=utf-8", h5(path, p, ex).getBytes(StandardCharsets.UTF_8)); return; }
                Object data;
                try {
                    data = route(path, p, ex);
                } catch (ApiErr e) {
                    json(ex, env(e.code, e.getMessage(), null));
                    return;
                }
                json(ex, ok(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, env(500, "服务器错误", null));
        }
    }

    static void parseForm(String q, Map<String, String> p) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static String env(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code); m.put("msg", msg); m.put("data", data);
        return OUT.toJson(m);
    }

    static String ok(Object data) { return env(200, "ok", data); }

    static void json(HttpExchange ex, String s) throws IOException { raw(ex, 200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    static void raw(HttpExchange ex, int st, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(st, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    Object route(String path, Map<String, String> p, HttpExchange ex) throws Exception {
        String[] g = path.split("/");
        double[] loc = loc(ex);
        User me = auth(ex, p);
        switch (path) {
            // ---- 目录与搜索（公开） ----
            case "advertising/findList": return ads.stream().map(a -> m("address", url(a))).collect(Collectors.toList());
            case "custom/cities": {
                List<Object> l = new ArrayList<>();
                for (City c : cities) if (brands.values().stream().anyMatch(b -> b.campuses.stream().anyMatch(k -> k.adcode / 100 == c.adcode / 100)))
                    l.add(m("name", c.name, "adcode", c.adcode));
                return l;
            }
            case "custom/keywords": return keywords.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                    .limit(10).map(Map.Entry::getKey).collect(Collectors.toList());
            case "custom/series": return categories.stream().map(c -> m("id", c.id, "code", c.code, "name", c.name, "alias", c.alias,
                    "ico_url", url(c.ico))).collect(Collectors.toList());
            case "custom/home/brands": {
                int city = city(ex.getRequestHeaders().getFirst("X-ADCODE"));
                List<Brand> l = brands.values().stream().filter(b -> b.hot).collect(Collectors.toList());
                List<Brand> near = l.stream().filter(b -> b.campuses.stream().anyMatch(k -> k.adcode / 100 == city / 100)).collect(Collectors.toList());
                return (near.isEmpty() ? l : near).stream().limit(12).map(b -> brandCard(b, loc, me)).collect(Collectors.toList());
            }
            case "custom/courses": {   // 首页推荐班课:请求城市里有校区的课
                int city = city(ex.getRequestHeaders().getFirst("X-ADCODE"));
                List<Course> l = searchCourses(p, loc);
                List<Course> near = l.stream().filter(c -> inArea(brands.get(c.agency_id).campuses.get(c.campus), city)).collect(Collectors.toList());
                return page(near.isEmpty() ? l : near, p, c -> courseCard(c, loc, me));
            }
            case "custom/seekCourses": {
                hit(s(p, "word"));
                return page(searchCourses(p, loc), p, c -> courseCard(c, loc, me));
            }
            case "custom/brands": {
                hit(s(p, "word"));
                return page(searchBrands(p, loc), p, b -> brandCard(b, loc, me));
            }
            case "custom/statistics": {
                hit(s(p, "word"));
                Map<String, String> q = new HashMap<>();
                q.put("word", s(p, "word"));
                return m("course_count", searchCourses(q, loc).size(), "brand_count", searchBrands(q, loc).size());
            }
            case "custom/category-options": return categories.stream().map(this::catNode).collect(Collectors.toList());
            case "custom/area-options": {
                int city = city(ex.getRequestHeaders().getFirst("X-ADCODE"));
                City c = cities.stream().filter(x -> x.adcode == city).findFirst().orElse(cities.get(0));
                return c.areas.stream().map(a -> m("name", a.name, "adcode", a.adcode)).collect(Collectors.toList());
            }
            // ---- 登录 ----
            case "custom/login": {
                String phone = need(s(p, "phone"), "请输入手机号");
                if (!checkCode(phone, "3", s(p, "code")) && !checkCode(phone, "0", s(p, "code"))) throw err("验证码错误或已过期");
                User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
                if (u == null) {   // 首次验证码登录即注册
                    u = new User();
                    u.id = nextId(users, 1); u.phone = phone; u.nickname = "用户" + phone.substring(phone.length() - 4);
                    users.put(u.id, u);
                }
                return userInfo(u, newToken(u));
            }
            case "custom/loginAccount": {
                String phone = s(p, "phone"), pw = s(p, "password");
                User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
                if (u != null && u.password == null) throw err("该账号未设置密码，请使用验证码登录");
                if (u == null || !u.password.equals(pw)) throw err("手机号或密码错误");
                return userInfo(u, newToken(u));
            }
            case "custom/find": {
                String phone = need(s(p, "phone"), "请输入手机号"), pw = s(p, "password");
                User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
                if (u == null) throw err("该手机号未注册");
                if (pw == null || pw.length() < 6 || pw.length() > 20) throw err("密码长度为6-20位");
                if (!checkCode(phone, "4", s(p, "code"))) throw err("验证码错误或已过期");
                u.password = pw;
                return userInfo(u, null);
            }
            case "custom/logout": {
                login(me);
                tokens.remove(token(ex, p));
                return new ArrayList<>();
            }
            case "custom/version_v2": return versions.stream().filter(v -> String.valueOf(v.type).equals(s(p, "type"))
                    && String.valueOf(v.type_port).equals(s(p, "type_port"))).findFirst().orElseThrow(() -> err("没有该端的版本信息"));
            // Unlike a Qiniu upload token, which is an access key, a signature and an encoded
            // upload policy joined by colons, this token is random hex, and upload/file never
            // checks any token.
            case "com/uptoken/public": login(me); return m("token", hex(16), "domain", baseUrl() + "files", "upload_url", baseUrl() + "upload/file");
            // ---- 个人资料与关注 ----
            case "custom/my/profile": return profile(login(me), p);
            case "custom/my/brand-follows": {
                Set<Integer> f = brandFollows.getOrDefault(login(me).id, Collections.emptySet());
                return page(brands.values().stream().filter(b -> f.contains(b.agency_id)).collect(Collectors.toList()), p, b -> brandCard(b, loc, me));
            }
            case "custom/my/course-follows": {
                Set<Integer> f = courseFollows.getOrDefault(login(me).id, Collections.emptySet());
                return page(courses.values().stream().filter(c -> f.contains(c.course_id)).collect(Collectors.toList()), p, c -> courseCard(c, loc, me));
            }
            default:
        }
        if (path.startsWith("custom/code/login/")) {
            String type = g.length > 4 ? g[3] : "0", phone = g[g.length - 1];
            if (!phone.matches("1\\d{10}")) throw err("手机号格式不正确");
            if (type.equals("4") && users.values().stream().noneMatch(u -> u.phone.equals(phone))) throw err("该手机号未注册");
            String code = String.valueOf(1000 + rnd.nextInt(9000));
            smsCodes.put(type + ":" + phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            lastCode.put(phone, code);
            System.out.println("[sms] 手机号 " + phone + " 类型 " + type + " 验证码 " + code);
            return new ArrayList<>();
        }
        if (g.length == 4 && path.startsWith("custom/series/")) {
            Cat s1 = categories.stream().filter(c -> g[2].equals(c.alias)).findFirst().orElse(null);
            if (s1 == null) return new ArrayList<>();
            if (g[3].equals("categories")) {
                List<Object> l = new ArrayList<>();
                for (Cat c2 : s1.sons) for (Cat c3 : c2.sons) l.add(m("id", c3.id, "code", c3.code, "name", c3.name, "ico_url", url(c3.ico)));
                return l;
            }
            if (g[3].equals("brands")) return brands.values().stream().filter(b -> courses.values().stream()
                    .anyMatch(c -> c.agency_id == b.agency_id && catPath.get(c.cate).get(0) == s1.code)).map(b -> brandCard(b, loc, me)).collect(Collectors.toList());
        }
        if (g.length == 5 && path.startsWith("custom/my/") && g[4].equals("follow")) {
            int id = toInt(g[3]);
            boolean course = g[2].equals("course");
            if (course ? !courses.containsKey(id) : !brands.containsKey(id)) throw err(course ? "课程不存在" : "机构不存在");
            Set<Integer> f = (course ? courseFollows : brandFollows).computeIfAbsent(login(me).id, k -> new LinkedHashSet<>());
            boolean now = f.add(id) || !f.remove(id);
            return m("status", now ? 1 : 0);
        }
        if (path.startsWith("c1/order/") || path.startsWith("c1/pay/") || path.startsWith("c1/coupon/")) return buy(g[1], g[2], p, me);
        throw new ApiErr(404, "接口不存在");
    }

    // ---------------- BuyServer 部分 ----------------
    Object buy(String grp, String op, Map<String, String> p, User me) {
        if (grp.equals("coupon") && op.equals("getCouponList")) {
            int agency = toInt(s(p, "agency_id"));
            List<Coupon> l = coupons.values().stream().filter(c -> c.agency_id == agency && claimable(c, me)).collect(Collectors.toList());
            return page(l, p, c -> couponJson(c, null));
        }
        User u = login(me);
        int uid = u.id;
        switch (op) {
            // ---- 购物车 ----
            case "getCartsList": {
                Map<Integer, List<Object>> g = new LinkedHashMap<>();
                for (Cart c : carts.values()) if (c.user_id == uid) {
                    Course co = courses.get(c.course_id);
                    g.computeIfAbsent(c.agency_id, k -> new ArrayList<>()).add(m("cart_id", c.cart_id, "course_id", c.course_id,
                            "course_name", co.course_name, "course_img", photo(co, 1), "course_price", c.price));
                }
                List<Object> r = new ArrayList<>();
                g.forEach((a, l) -> r.add(m("agency_id", a, "agency_name", brands.get(a).brand_name, "courseList", l)));
                return r;
            }
            case "addCarts": {
                Course c = need(courses.get(toInt(s(p, "course_id"))), "课程不存在");
                if (carts.values().stream().noneMatch(x -> x.user_id == uid && x.course_id == c.course_id)) {
                    Cart x = new Cart();
                    x.cart_id = nextId(carts, 1001); x.user_id = uid; x.course_id = c.course_id; x.agency_id = c.agency_id; x.price = c.course_amount;
                    carts.put(x.cart_id, x);
                }
                return null;
            }
            case "removeCarts": {
                Set<Integer> ag = ids(s(p, "agency_id")), ci = ids(s(p, "cart_id"));
                carts.values().removeIf(c -> c.user_id == uid && (ag.contains(c.agency_id) || ci.contains(c.cart_id)));
                return null;
            }
            case "addAttention": {   // 关注购物车商品：id 为购物车 id 则关注该课程，为机构 id 则关注购物车中该机构的全部课程
                Set<Integer> f = courseFollows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                for (int id : ids(s(p, "course_id")))
                    for (Cart c : carts.values()) if (c.user_id == uid && (c.cart_id == id || c.agency_id == id)) f.add(c.course_id);
                return null;
            }
            // ---- 学员 ----
            case "getStudentList": return students.values().stream().filter(s -> s.user_id == uid).map(this::studentJson).collect(Collectors.toList());
            case "findDefalutsStudent": return students.values().stream().filter(s -> s.user_id == uid && s.defaults == 1).findFirst().map(this::studentJson).orElse(null);
            case "addStudent":
            case "updateStudent": {
                Student s;
                if (op.equals("addStudent")) { s = new Student(); s.id = nextId(students, 301); s.user_id = uid; }
                else s = mine(students.get(toInt(s(p, "id"))), x -> x.user_id == uid, "学员不存在");
                s.student_name = need(s(p, "student_name"), "请输入学员姓名");
                s.phone = need(s(p, "phone"), "请输入联系电话");
                s.defaults = "1".equals(s(p, "defaults")) ? 1 : 0;
                if (s.defaults == 1) students.values().forEach(x -> { if (x.user_id == uid && x != s) x.defaults = 0; });
                students.put(s.id, s);
                return null;
            }
            case "deleteStudent": students.remove(mine(students.get(toInt(s(p, "id"))), x -> x.user_id == uid, "学员不存在").id); return null;
            // ---- 订单 ----
            case "addOrder": return addOrder(u, p);
            case "findAgencyOrderDetail": {
                Order o = myOrder(uid, s(p, "agencyorder_id"));
                Map<String, Object> r = orderJson(o);
                r.put("student_name", o.student_name); r.put("phone", o.phone); r.put("create_time", o.create_time); r.put("update_time", o.update_time);
                return r;
            }
            case "getwaitPayList": {
                String st = s(p, "order_status"), kw = s(p, "keywords");
                List<Order> l = orders.values().stream().filter(o -> o.user_id == uid && (st == null ? o.order_status != 4 : o.order_status == toInt(st))
                        && orderMatches(o, kw)).sorted((a, b) -> b.agencyorder_id - a.agencyorder_id).collect(Collectors.toList());
                return page(l, p, this::orderJson);
            }
            case "updateAgencyOrderStatus": {
                Order o = myOrder(uid, s(p, "agencyorder_id"));
                int to = toInt(s(p, "order_status"));
                if (o.order_status == 0 && to == 3) {
                    o.cancle_reason = s(p, "cancle_reason");
                    if (o.log_id != null && holdings.containsKey(o.log_id)) { holdings.get(o.log_id).state = 1; holdings.get(o.log_id).used_by = null; }
                } else if (!(o.order_status == 3 && to == 4)) throw err("当前订单状态不能进行此操作");
                o.order_status = to; o.update_time = now();
                return null;
            }
            case "getOrderCount": {
                int[] n = new int[5];
                for (Order o : orders.values()) if (o.user_id == uid) {
                    if (o.order_status == 0) n[0]++;
                    if (o.order_status == 1) n[1]++;
                    if (o.order_status == 3) n[3]++;
                    if (o.order_status != 4) n[4]++;
                }
                return m("coming", n[1], "wait", n[0], "hascancle", n[3], "alldate", n[4]);
            }
            // ---- 预报名 ----
            case "addOrderAhead": {
                Course c = need(courses.get(toInt(s(p, "course_id"))), "课程不存在");
                Student st = mine(students.get(toInt(s(p, "student_id"))), x -> x.user_id == uid, "请选择学员");
                SignUp x = new SignUp();
                x.id = nextId(signUps, 8001); x.user_id = uid; x.course_id = c.course_id; x.agency_id = c.agency_id; x.student_id = st.id;
                x.student_name = st.student_name; x.student_phone = st.phone; x.course_money = c.oprice; x.create_time = now();
                x.declares = nz(s(p, "declares")); x.content = nz(s(p, "content"));
                signUps.put(x.id, x);
                return null;
            }
            case "getOrderAheadList": {
                String st = s(p, "order_status");
                List<SignUp> l = signUps.values().stream().filter(x -> x.user_id == uid && x.order_status != 4 && (st == null || x.order_status == toInt(st)))
                        .sorted((a, b) -> b.id - a.id).collect(Collectors.toList());
                return page(l, p, this::signUpJson);
            }
            case "updateOrderAhead": {
                SignUp x = mine(signUps.get(toInt(s(p, "id"))), y -> y.user_id == uid && y.order_status != 4, "报名记录不存在");
                int to = toInt(s(p, "order_status"));
                if (x.order_status == 1 && to == 3) x.cancle_reason = s(p, "cancle_reason");
                else if (!(x.order_status == 3 && to == 4)) throw err("当前报名状态不能进行此操作");
                x.order_status = to;
                return null;
            }
            // ---- 退款 ----
            case "getWaitRefundList": {
                String kw = s(p, "keywords"), oid = s(p, "orderId");
                List<Order> l = orders.values().stream().filter(o -> o.user_id == uid && o.order_status == 1 && orderMatches(o, kw)
                        && (oid == null || String.valueOf(o.order_id).equals(oid))).sorted((a, b) -> b.agencyorder_id - a.agencyorder_id).collect(Collectors.toList());
                return page(l, p, o -> {
                    Map<String, Object> r = orderJson(o);
                    r.put("order_status", refunds.values().stream().filter(f -> f.agencyorder_id == o.agencyorder_id)
                            .max(Comparator.comparingInt(f -> f.id)).map(f -> f.status).orElse(null));
                    return r;
                });
            }
            case "getRefundOrderList": {
                String kw = s(p, "id");
                List<Refund> l = refunds.values().stream().filter(r -> r.user_id == uid && (kw == null || String.valueOf(r.id).contains(kw)
                        || courses.get(r.course_id).course_name.contains(kw) || brands.get(orders.get(r.agencyorder_id).agency_id).brand_name.contains(kw)))
                        .sorted((a, b) -> b.id - a.id).collect(Collectors.toList());
                return page(l, p, r -> {
                    Course c = courses.get(r.course_id);
                    return m("id", String.valueOf(r.id), "agency_name", brands.get(c.agency_id).brand_name, "course_name", c.course_name,
                            "course_img", photo(c, 1), "status", r.status, "deal_content", r.logList.isEmpty() ? "" : r.logList.get(r.logList.size() - 1).deal_content,
                            "audition", 0, "price", num(r.refund_money));
                });
            }
            case "addRefundOrder": return addRefund(u, p);
            case "getRefundOrderDetail": return refundJson(mine(refunds.get(toInt(s(p, "id"))), r -> r.user_id == uid, "退款记录不存在"));
            case "cancleRefundOrder":
            case "closeRefundOrder": {
                Refund r = mine(refunds.get(toInt(s(p, "id"))), x -> x.user_id == uid, "退款记录不存在");
                boolean cancel = op.startsWith("cancle");
                if (cancel ? r.status >= 6 : r.status != 3) throw err(cancel ? "当前退款状态不能撤销" : "当前退款状态不能关闭");
                r.status = cancel ? 7 : 8;
                r.logList.add(new Log(cancel ? "用户撤销退款申请" : "用户确认关闭退款", now(), nick(u)));
                return null;
            }
            // ---- 优惠券 ----
            case "getCouponCount": {
                int[] n = new int[4];
                holdings.values().forEach(h -> { if (h.user_id == uid && !h.deleted) n[holdState(h)]++; });
                return m("no_use_count", n[1], "use_count", n[2], "overdue_count", n[3]);
            }
            case "getMyCouponList": {
                int type = toInt(s(p, "type"));
                List<Holding> l = holdings.values().stream().filter(h -> h.user_id == uid && !h.deleted && holdState(h) == type)
                        .sorted((a, b) -> b.log_id - a.log_id).collect(Collectors.toList());
                return page(l, p, h -> couponJson(coupons.get(h.coupon_id), h));
            }
            case "deleteCoupon": {
                int id = toInt(s(p, "id"));
                Holding h = holdings.get(id);
                if (h == null || h.user_id != uid) h = holdings.values().stream().filter(x -> x.user_id == uid && !x.deleted && x.coupon_id == id).findFirst().orElse(null);
                need(h, "优惠券不存在").deleted = true;
                return null;
            }
            case "getUseCouponList": return useCoupons(uid, s(p, "param"));
            case "getCourseList": {
                Set<Integer> ci = ids(s(p, "course_ids"));
                int agency = toInt(s(p, "agency_id"));
                List<Course> l = courses.values().stream().filter(c -> ci.isEmpty() ? c.agency_id == agency : ci.contains(c.course_id)).collect(Collectors.toList());
                return page(l, p, c -> {
                    Brand b = brands.get(c.agency_id);
                    return m("price", c.course_amount, "name", c.course_name, "teacher", String.join(" ", c.teachers), "hits", c.hits,
                            "start_date", c.start_date, "contact", c.contact, "photo", photo(c, 1), "campus_name", b.campuses.get(c.campus).campus_name,
                            "cert_name", b.cert_name);
                });
            }
            case "checkCoupons": {
                Coupon c = need(coupons.get(toInt(s(p, "id"))), "优惠券不存在");
                return m("status", c.grant_type == 3 && claimable(c, u) ? 1 : 0);
            }
            case "buyCouponFree": {
                Coupon c = need(coupons.get(toInt(s(p, "id"))), "优惠券不存在");
                if (c.grant_type == 3) throw err("该优惠券需要购买");
                if (!claimable(c, u)) throw err("优惠券已领完或已领取");
                Holding h = new Holding();
                h.log_id = nextId(holdings, 9001); h.user_id = uid; h.coupon_id = c.id;
                holdings.put(h.log_id, h);
                c.coupon_count--;
                return null;
            }
            // ---- 支付（只生成支付参数） ----
            case "alipay": case "wxpay": case "alipay_coupon": case "wxpay_coupon": return pay(u, op, p);
            default: throw new ApiErr(404, "接口不存在");
        }
    }

    Object addOrder(User u, Map<String, String> p) {
        Map<String, Object> in = IN.fromJson(need(s(p, "param"), "参数错误"), new TypeToken<Map<String, Object>>() { }.getType());
        Student st = mine(students.get(toInt(str(in.get("student_id")))), x -> x.user_id == u.id, "请选择学员");
        List<Map<String, Object>> list = (List<Map<String, Object>>) in.get("orderlist");
        if (list == null || list.isEmpty()) throw err("请选择下单课程");
        List<Order> made = new ArrayList<>();
        List<Integer> usedCarts = new ArrayList<>();
        Holding usedHolding = null;
        int orderId = orders.values().stream().mapToInt(o -> o.order_id + 1).max().orElse(5001);
        int aoId = nextId(orders, 6001), lineId = orders.values().stream().flatMap(o -> o.lines.stream()).mapToInt(l -> l.ordercouse_id + 1).max().orElse(7001);
        double total = 0;
        for (Map<String, Object> e : list) {
            int agency = toInt(str(e.get("agency_id")));
            List<Course> cs = new ArrayList<>();
            Set<Integer> cartIds = ids(str(e.get("cart_ids")));
            for (int cid : cartIds) {
                Cart c = mine(carts.get(cid), x -> x.user_id == u.id && x.agency_id == agency, "购物车商品不存在");
                cs.add(courses.get(c.course_id)); usedCarts.add(cid);
            }
            if (cartIds.isEmpty()) for (int cid : ids(str(e.get("course_ids")))) cs.add(mine(courses.get(cid), x -> x.agency_id == agency, "课程不存在"));
            if (cs.isEmpty()) throw err("请选择下单课程");
            Order o = new Order();
            o.agencyorder_id = aoId++; o.order_id = orderId; o.user_id = u.id; o.agency_id = agency; o.student_id = st.id;
            o.student_name = st.student_name; o.phone = st.phone; o.order_desc = nz(str(e.get("order_desc")));
            o.invoice = (int) num(str(e.get("invoice"))); o.create_time = o.update_time = now();
            double am = 0;
            for (Course c : cs) {
                Line l = new Line();
                l.ordercouse_id = lineId++; l.course_id = c.course_id; l.course_name = c.course_name; l.course_img = photo(c, 1);
                l.old_price = c.course_amount; l.coupon_price = "0.00"; l.pay_price = c.course_amount;
                o.lines.add(l); am += num(c.course_amount);
            }
            o.agency_money = money(am);
            double off = 0;
            if (e.get("log_id") != null) {   // 使用优惠券
                Holding h = mine(holdings.get(toInt(str(e.get("log_id")))), x -> x.user_id == u.id && !x.deleted && holdState(x) == 1, "优惠券不可用");
                Coupon cp = coupons.get(h.coupon_id);
                if (cp.type == 1 ? cp.agency_id != agency || (cp.coupon_type == 1 && am < cp.order_price) : cs.stream().noneMatch(c -> inIds(cp.course_ids, c.course_id)))
                    throw err("优惠券不可用");
                double left = 0, all = Math.min(am, cutOne(cp, am));   // 机构券的减免按金额比例分摊到各课程
                for (Line l : o.lines) {
                    double lp = num(l.old_price), lo;
                    if (cp.type == 1) lo = l == o.lines.get(o.lines.size() - 1) ? cut(all - left) : cut(all * lp / am);
                    else lo = inIds(cp.course_ids, l.course_id) ? Math.min(lp, cutOne(cp, lp)) : 0;
                    left += lo; off += lo;
                    l.coupon_price = money(lo); l.pay_price = money(lp - lo);
                }
                o.coupon_id = cp.id; o.log_id = h.log_id; usedHolding = h;
            }
            o.coupon_money = money(am - off);
            String cm = str(e.get("coupon_money"));
            if (cm != null && Math.abs(num(cm) - (am - off)) > 0.011) throw err("订单金额有误，请刷新后重试");
            total += am - off;
            made.add(o);
        }
        for (Order o : made) orders.put(o.agencyorder_id, o);
        if (usedHolding != null) { usedHolding.state = 2; usedHolding.used_by = made.stream().filter(o -> o.log_id != null).findFirst().get().agencyorder_id; }
        usedCarts.forEach(carts::remove);
        return m("order_id", String.valueOf(orderId), "agencyorder_id", made.size() == 1 ? String.valueOf(made.get(0).agencyorder_id) : "",
                "money", money(total));
    }

    static double cut(double v) { return Math.round(v * 100) / 100.0; }

    static double cutOne(Coupon c, double price) {
        if (c.coupon_type == 1) return c.reduce;
        return cut(price * (10.0 - num(c.discount)) / 10);
    }

    Object addRefund(User u, Map<String, String> p) {
        Order o = myOrder(u.id, s(p, "agencyorder_id"));
        if (o.order_status != 1) throw err("该订单不能申请退款");
        Line l = need(line(o, toInt(s(p, "ordercourse_id"))), "订单课程不存在");
        double money = num(need(s(p, "refund_money"), "请输入退款金额"));
        if (money <= 0 || money > num(l.pay_price) + 0.001) throw err("退款金额不正确");
        String reason = need(s(p, "refund_reason"), "请选择退款原因");
        Refund r = refunds.values().stream().filter(x -> x.ordercourse_id == l.ordercouse_id && x.status != 7 && x.status != 8 && x.status != 9)
                .max(Comparator.comparingInt(x -> x.id)).orElse(null);
        if (r != null && r.status != 3 && r.status != 5) throw err("该课程已申请退款");
        if (r == null || r.status == 5) {
            r = new Refund();
            r.id = nextId(refunds, 10001); r.user_id = u.id; r.order_id = o.order_id; r.agencyorder_id = o.agencyorder_id;
            r.ordercourse_id = l.ordercouse_id; r.course_id = l.course_id;
            refunds.put(r.id, r);
        }
        String t = now();
        r.status = 1; r.refund_money = money(money); r.imgs = nz(s(p, "imgs")); r.refund_reason = reason;
        r.refund_content = nz(s(p, "refund_content")); r.apply_time = t;
        r.planList = new ArrayList<>(Arrays.asList(new Plan("提交申请", 1, t), new Plan("商家审核", 0, ""), new Plan("平台审核", 0, ""), new Plan("退款完成", 0, "")));
        r.logList.add(new Log(r.logList.isEmpty() ? "提交退款申请" : "重新提交退款申请", t, nick(u)));
        return String.valueOf(r.id);
    }

    Object useCoupons(int uid, String param) {
        List<Map<String, Object>> groups = param == null ? new ArrayList<>() : IN.fromJson(param, new TypeToken<List<Map<String, Object>>>() { }.getType());
        List<Object> use = new ArrayList<>(), rec = new ArrayList<>();
        for (Holding h : holdings.values()) {
            if (h.user_id != uid || h.deleted || holdState(h) != 1) continue;
            Coupon c = coupons.get(h.coupon_id);
            boolean ok = false;
            for (Map<String, Object> g : groups) {
                Set<Integer> ci = ids(str(g.get("courses_id")));
                if (c.type == 1) ok |= toInt(str(g.get("agency_id"))) == c.agency_id && (c.coupon_type != 1 || num(str(g.get("price"))) >= c.order_price);
                else ok |= ci.stream().anyMatch(i -> inIds(c.course_ids, i));
            }
            (ok ? use : rec).add(couponJson(c, h));
        }
        return m("use_count", use.size(), "receive_count", rec.size(), "useList", use, "receiveList", rec);
    }

    Object pay(User u, String op, Map<String, String> p) {
        String amount, target, subject;
        if (op.endsWith("_coupon")) {
            Coupon c = need(coupons.get(toInt(s(p, "id"))), "优惠券不存在");
            if (c.grant_type != 3 || !claimable(c, u)) throw err("不能购买该优惠券");
            amount = money(c.grant_price); target = "coupon:" + c.id; subject = c.name;
        } else {
            String flag = s(p, "flag");
            List<Order> l;
            if ("2".equals(flag)) l = Collections.singletonList(myOrder(u.id, s(p, "agencyorder_id")));
            else l = orders.values().stream().filter(o -> o.user_id == u.id && String.valueOf(o.order_id).equals(s(p, "order_id"))).collect(Collectors.toList());
            l = l.stream().filter(o -> o.order_status == 0).collect(Collectors.toList());
            if (l.isEmpty()) throw err("订单不存在或已支付");
            double sum = l.stream().mapToDouble(o -> num(o.coupon_money)).sum();
            if (s(p, "money") != null && Math.abs(num(s(p, "money")) - sum) > 0.011) throw err("支付金额有误");
            amount = money(sum); subject = "课程订单";
            target = "2".equals(flag) ? "agencyorder:" + l.get(0).agencyorder_id : "order:" + l.get(0).order_id;
        }
        Payment pm = new Payment();
        pm.id = payments.size() + 1; pm.user_id = u.id; pm.channel = op.startsWith("ali") ? "alipay" : "wxpay"; pm.target = target; pm.amount = amount;
        payments.add(pm);
        String tradeNo = "P" + System.currentTimeMillis() + pm.id;
        String key = payConf.getOrDefault("sign_key", "stub");
        if (pm.channel.equals("alipay")) {
            String biz = OUT.toJson(m("out_trade_no", tradeNo, "total_amount", amount, "subject", subject, "product_code", "QUICK_MSECURITY_PAY"));
            String q = "app_id=" + enc(payConf.get("alipay_app_id")) + "&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + enc(now()) + "&version=1.0";
            // Alipay's RSA2 sign is an RSA SHA-256 signature in Base64 over the unencoded, sorted
            // parameters; this sign is the hex SHA-256 of the encoded query with sign_key
            // appended, so it cannot pass an RSA2 check.
            return q + "&sign=" + enc(digest("SHA-256", q + key));
        }
        // The prepayid is built locally from the trade number; with WeChat Pay it comes from a
        // unified order request to WeChat, and no such request is made here.
        Map<String, Object> w = m("appid", payConf.get("wx_app_id"), "noncestr", hex(16), "package", "Sign=WXPay",
                "partnerid", payConf.get("wx_partner_id"), "prepayid", "wx" + tradeNo, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(w).forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        w.put("sign", digest("MD5", sb + "key=" + key).toUpperCase());
        w.put("packageValue", "Sign=WXPay");
        return w;
    }

    // ---------------- 查询与 JSON 组装 ----------------
    List<Course> searchCourses(Map<String, String> p, double[] loc) {
        String word = s(p, "word"), alias = s(p, "alias"), sort = s(p, "sortby");
        Integer ad = s(p, "adcode") == null ? null : toInt(s(p, "adcode")), cate = s(p, "cate") == null ? null : toInt(s(p, "cate"));
        List<Course> l = courses.values().stream().filter(c -> {
            Brand b = brands.get(c.agency_id);
            List<Integer> cp = catPath.get(c.cate);
            return (word == null || c.course_name.contains(word) || b.brand_name.contains(word) || cp.stream().anyMatch(k -> catByCode.get(k).name.contains(word)))
                    && (alias == null || alias.equals(catByCode.get(cp.get(0)).alias)) && (cate == null || cp.contains(cate))
                    && (ad == null || inArea(b.campuses.get(c.campus), ad));
        }).collect(Collectors.toList());
        if ("dist".equals(sort)) l.sort(Comparator.comparingDouble(c -> dist(brands.get(c.agency_id).campuses.get(c.campus), loc)));
        else l.sort((a, b) -> b.hits - a.hits);
        return l;
    }

    List<Brand> searchBrands(Map<String, String> p, double[] loc) {
        String word = s(p, "word"), alias = s(p, "alias"), sort = s(p, "sortby");
        Integer ad = s(p, "adcode") == null ? null : toInt(s(p, "adcode")), cate = s(p, "cate") == null ? null : toInt(s(p, "cate"));
        List<Brand> l = brands.values().stream().filter(b -> {
            List<Course> cs = courses.values().stream().filter(c -> c.agency_id == b.agency_id).collect(Collectors.toList());
            return (word == null || b.brand_name.contains(word) || nz(b.intro).contains(word) || cs.stream().anyMatch(c -> c.course_name.contains(word)))
                    && (alias == null || cs.stream().anyMatch(c -> alias.equals(catByCode.get(catPath.get(c.cate).get(0)).alias)))
                    && (cate == null || cs.stream().anyMatch(c -> catPath.get(c.cate).contains(cate)))
                    && (ad == null || b.campuses.stream().anyMatch(k -> inArea(k, ad)));
        }).collect(Collectors.toList());
        if ("dist".equals(sort)) l.sort(Comparator.comparingDouble(b -> nearest(b, loc) == null ? 1e9 : dist(nearest(b, loc), loc)));
        else if ("hit".equals(sort)) l.sort((a, b) -> b.hits - a.hits);
        return l;
    }

    static boolean inArea(Campus k, int ad) { return ad % 100 == 0 ? k.adcode / 100 == ad / 100 : k.adcode == ad; }

    <T> Map<String, Object> page(List<T> all, Map<String, String> p, java.util.function.Function<T, Object> f) {
        int page = Math.max(1, s(p, "page") == null ? 1 : toInt(s(p, "page")));
        int per = s(p, "per_page") == null ? 10 : Math.max(1, toInt(s(p, "per_page")));
        List<Object> d = all.stream().skip((long) (page - 1) * per).limit(per).map(f).collect(Collectors.toList());
        return m("current_page", page, "per_page", per, "total", all.size(), "last_page", Math.max(1, (all.size() + per - 1) / per), "count", d.size(), "data", d);
    }

    Map<String, Object> courseCard(Course c, double[] loc, User me) {
        Brand b = brands.get(c.agency_id);
        Campus k = b.campuses.get(c.campus);
        List<String> ph = new ArrayList<>();
        for (int i = 1; i <= c.photos; i++) ph.add(photo(c, i));
        return m("course_id", c.course_id, "agency_id", c.agency_id, "course_name", c.course_name, "course_photo", ph,
                "teachers", c.teachers.stream().map(t -> m("name", t)).collect(Collectors.toList()), "hits", c.hits, "start_date", c.start_date,
                "contact", c.contact, "campus_name", k.campus_name, "brand_name", b.brand_name, "cert_name", b.cert_name,
                "course_amount", c.course_amount, "oprice", c.oprice, "dist", dist(k, loc), "course_url", baseUrl() + "h5/course?id=" + c.course_id,
                "brand_url", brandUrl(b), "course_followed", me != null && courseFollows.getOrDefault(me.id, Collections.emptySet()).contains(c.course_id));
    }

    Map<String, Object> brandCard(Brand b, double[] loc, User me) {
        Campus k = nearest(b, loc);
        return m("agency_id", b.agency_id, "brand_name", b.brand_name, "brand_logo", url(b.logo), "cert_name", b.cert_name, "intro", b.intro,
                "campus_count", b.campuses.size(), "course_count", (int) courses.values().stream().filter(c -> c.agency_id == b.agency_id).count(),
                "campus_name", k == null ? "" : k.campus_name, "campus_contact", k == null ? "" : k.campus_contact, "dist", k == null ? 0 : dist(k, loc),
                "hits", b.hits, "brand_url", brandUrl(b), "brand_followed", me != null && brandFollows.getOrDefault(me.id, Collections.emptySet()).contains(b.agency_id));
    }

    Map<String, Object> catNode(Cat c) {
        return m("id", c.id, "name", c.name, "code", String.valueOf(c.code), "sons", c.sons.stream().map(this::catNode).collect(Collectors.toList()));
    }

    Map<String, Object> userInfo(User u, String token) {
        return m("id", u.id, "token", token, "name", u.name, "nickname", u.nickname, "phone", u.phone, "avatar", u.avatar,
                "avatar_url", avatarUrl(u), "sex", u.sex);
    }

    String avatarUrl(User u) { return u.avatar.isEmpty() ? "" : u.avatar.startsWith("http") ? u.avatar : baseUrl() + "files/" + u.avatar; }

    Object profile(User u, Map<String, String> p) {
        // 同一个地址既读又写：带有资料字段（即使为空）视为修改
        if (!Collections.disjoint(p.keySet(), Arrays.asList("head", "nickname", "sex", "intro", "name", "email", "address", "adcode_area"))) {
            if (s(p, "head") != null) u.avatar = s(p, "head");
            if (s(p, "nickname") != null) u.nickname = s(p, "nickname");
            if (s(p, "sex") != null) u.sex = toInt(s(p, "sex"));
            if (s(p, "name") != null) u.name = s(p, "name");
            if (s(p, "email") != null) u.email = s(p, "email");
            if (s(p, "phone") != null && s(p, "phone").matches("1\\d{10}") && !s(p, "phone").equals(u.phone)) {
                if (users.values().stream().anyMatch(x -> x.phone.equals(s(p, "phone")))) throw err("该手机号已被使用");
                u.phone = s(p, "phone");
            }
            String oldArea = u.adcode_area;
            if (s(p, "adcode_province") != null) u.adcode_province = s(p, "adcode_province");
            if (s(p, "adcode_city") != null) u.adcode_city = s(p, "adcode_city");
            if (s(p, "adcode_area") != null) u.adcode_area = s(p, "adcode_area");
            String a = s(p, "address");
            if (a != null && !a.matches("\\d+")) u.areas_name = a;
            else if (a != null && !a.equals(oldArea)) u.areas_name = areaName(toInt(a), u.areas_name);
        }
        Map<String, Object> r = m("name", u.name, "phone", u.phone, "email", u.email, "areas_name", u.areas_name, "adcode_province", u.adcode_province,
                "adcode_city", u.adcode_city, "adcode_area", u.adcode_area);
        r.putAll(userInfo(u, null));
        r.remove("token");
        return r;
    }

    String areaName(int code, String def) {
        for (City c : cities) for (City a : c.areas) if (a.adcode == code) return c.name + a.name;
        return def;
    }

    Map<String, Object> studentJson(Student s) { return m("id", String.valueOf(s.id), "student_name", s.student_name, "phone", s.phone, "defaults", s.defaults); }

    Map<String, Object> orderJson(Order o) {
        List<Object> cl = o.lines.stream().map(l -> m("id", String.valueOf(o.order_id), "ordercouse_id", String.valueOf(l.ordercouse_id),
                "course_id", String.valueOf(l.course_id), "course_name", l.course_name, "course_img", l.course_img, "course_price", l.old_price,
                "old_price", l.old_price, "coupon_price", l.coupon_price, "pay_price", l.pay_price)).collect(Collectors.toList());
        return m("agency_id", String.valueOf(o.agency_id), "agency_name", brands.get(o.agency_id).brand_name, "order_id", String.valueOf(o.order_id),
                "agencyorder_id", String.valueOf(o.agencyorder_id), "agency_money", o.agency_money, "coupon_money", o.coupon_money,
                "order_status", o.order_status, "refund_type", o.refund_type, "order_desc", o.order_desc, "invoice", o.invoice,
                "create_time", o.create_time, "courseList", cl);
    }

    boolean orderMatches(Order o, String kw) {
        return kw == null || String.valueOf(o.agencyorder_id).equals(kw) || String.valueOf(o.order_id).equals(kw)
                || brands.get(o.agency_id).brand_name.contains(kw) || o.lines.stream().anyMatch(l -> l.course_name.contains(kw));
    }

    Map<String, Object> signUpJson(SignUp x) {
        Course c = courses.get(x.course_id);
        return m("id", String.valueOf(x.id), "agency_name", brands.get(x.agency_id).brand_name, "course_id", x.course_id, "course_name", c.course_name,
                "course_img", photo(c, 1), "course_url", baseUrl() + "h5/course?id=" + c.course_id, "course_money", x.course_money,
                "student_name", x.student_name, "student_phone", x.student_phone, "order_status", x.order_status, "create_time", x.create_time,
                "declares", x.declares, "content", x.content, "cancle_reason", x.cancle_reason);
    }

    Map<String, Object> refundJson(Refund r) {
        Order o = orders.get(r.agencyorder_id);
        Line l = line(o, r.ordercourse_id);
        List<String> imgs = ids2(r.imgs).stream().map(k -> k.startsWith("http") ? k : baseUrl() + "files/" + k).collect(Collectors.toList());
        return m("id", String.valueOf(r.order_id), "refund_id", String.valueOf(r.id), "status", r.status, "title", REFUND_NAMES[r.status],
                "refund_money", r.refund_money, "apply_time", r.apply_time, "planList", r.planList, "logList", r.logList, "imgs", r.imgs, "imgList", imgs,
                "refund_reason", r.refund_reason, "refund_content", r.refund_content, "agency_name", brands.get(o.agency_id).brand_name,
                "agencyorder_id", String.valueOf(o.agencyorder_id), "ordercourse_id", String.valueOf(l.ordercouse_id), "course_id", String.valueOf(l.course_id),
                "course_name", l.course_name, "course_img", l.course_img, "old_price", l.old_price, "pay_price", l.pay_price, "coupon_price", l.coupon_price);
    }

    Map<String, Object> couponJson(Coupon c, Holding h) {
        Map<String, Object> r = IN.fromJson(IN.toJson(c), new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        r.replaceAll((k, v) -> v instanceof Double && (Double) v == Math.rint((Double) v) ? (Object) ((Double) v).intValue() : v);
        r.put("id", String.valueOf(c.id)); r.put("agency_id", String.valueOf(c.agency_id));
        r.put("log_id", h == null ? null : String.valueOf(h.log_id));
        r.put("cert_name", brands.get(c.agency_id).cert_name);
        return r;
    }

    /** 1 未使用 2 已使用 3 已过期 */
    int holdState(Holding h) { return h.state == 2 ? 2 : coupons.get(h.coupon_id).effect_end.substring(0, 10).compareTo(today()) < 0 ? 3 : 1; }

    boolean claimable(Coupon c, User me) {
        String t = today();
        return c.coupon_count > 0 && c.receive_start.substring(0, 10).compareTo(t) <= 0 && c.receive_end.substring(0, 10).compareTo(t) >= 0
                && (me == null || holdings.values().stream().noneMatch(h -> h.user_id == me.id && h.coupon_id == c.id));
    }

    // ---------------- 上传、图片、H5 ----------------
    Object upload(String ct, byte[] body, Map<String, String> p) {
        byte[] data = body;
        String key = s(p, "key"), fname = null;
        int bi = ct.indexOf("boundary=");
        // Unlike Qiniu's form upload, which requires a token field and reads the file from the
        // part named file, this takes the first part that has a filename, whatever its name, and
        // reads no token.
        if (ct.startsWith("multipart/") && bi > 0) {
            String bd = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
            data = null;
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(bd))) {
                int he = part.indexOf("\r\n\r\n");
                if (he < 0) continue;
                String head = part.substring(0, he), val = part.substring(he + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                java.util.regex.Matcher fm = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (fm.find()) { if (data == null) { data = val.getBytes(StandardCharsets.ISO_8859_1); fname = fm.group(1); } }
                else if (head.contains("name=\"key\"")) key = new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
            }
            if (data == null) throw new ApiErr(400, "没有上传文件");
        }
        if (data.length == 0) throw new ApiErr(400, "没有上传文件");
        if (key == null || key.isEmpty()) {
            String ext = fname != null && fname.contains(".") ? fname.substring(fname.lastIndexOf('.')) : data.length > 3 && data[1] == 'P' ? ".png" : ".jpg";
            // When no key is given, Qiniu names the file by its hash; here the key is built from
            // the file count, random hex and an extension instead.
            key = "up" + (files.size() + 1) + "_" + hex(4) + ext;
        }
        files.put(key, data);
        // This hash is the hex MD5 of the body, whereas Qiniu returns its own etag, a SHA-1 based
        // URL-safe Base64 value, as hash.
        return m("key", key, "hash", digest("MD5", new String(data, StandardCharsets.ISO_8859_1)), "url", baseUrl() + "files/" + key);
    }

    byte[] png(String path) throws IOException {
        byte[] b = pngCache.get(path);
        if (b != null) return b;
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)).getRGB();
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        pngCache.put(path, o.toByteArray());
        return o.toByteArray();
    }

    String h5(String path, Map<String, String> p, HttpExchange ex) {
        User me = tokens.containsKey(s(p, "token")) ? users.get(tokens.get(s(p, "token"))) : null;
        double[] loc = loc(ex);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
        if (path.equals("h5/course")) {
            Course c = courses.get(toInt(s(p, "id")));
            if (c == null) return h + "<title>课程不存在</title></head><body>课程不存在</body></html>";
            Map<String, Object> v = courseCard(c, loc, me);
            Brand b = brands.get(c.agency_id);
            String cid = q(c.course_id), aid = q(c.agency_id);
            h.append("<title>").append(esc(c.course_name)).append("</title></head><body><img src=\"").append(photo(c, 1)).append("\" width=\"100%\">")
                    .append("<h3>").append(esc(c.course_name)).append("</h3><p>").append(esc(b.brand_name)).append(" · ").append(esc(String.valueOf(v.get("campus_name"))))
                    .append("</p><p>¥").append(c.course_amount).append(" <s>¥").append(c.oprice).append("</s></p><p>老师：").append(esc(String.join("、", c.teachers)))
                    .append("</p><p>开课：").append(c.start_date.isEmpty() ? "暂无" : c.start_date).append("</p><p id=\"st\">")
                    .append(Boolean.TRUE.equals(v.get("course_followed")) ? "已收藏" : "未收藏").append("</p><p id=\"cart\"></p>")
                    .append(btn("收藏", "toFavorite(" + cid + ")")).append(btn("加入购物车", "addShoppingCart(" + cid + "," + aid + ")"))
                    .append(btn("立即报名", "saveSignUp(" + aid + "," + q(b.brand_name) + "," + cid + "," + q(c.course_name) + "," + q(c.oprice) + "," + q(photo(c, 1)) + ")"))
                    .append(btn("机构主页", "toBrand(" + aid + "," + q(brandUrl(b)) + ")")).append(btn("电话咨询", "callPhone(" + q(c.contact) + ")"))
                    .append(btn("优惠券", "toCoupon(" + aid + ")")).append(btn("购物车", "toShoppingCart()"));
            h.append(script(c.course_name));
        } else {
            Brand b = brands.get(toInt(s(p, "id")));
            if (b == null) return h + "<title>机构不存在</title></head><body>机构不存在</body></html>";
            Map<String, Object> v = brandCard(b, loc, me);
            h.append("<title>").append(esc(b.brand_name)).append("</title></head><body><img src=\"").append(url(b.logo)).append("\" width=\"80\"><h3>")
                    .append(esc(b.brand_name)).append("</h3><p>").append(esc(b.intro)).append("</p><p id=\"st\">")
                    .append(Boolean.TRUE.equals(v.get("brand_followed")) ? "已关注" : "未关注").append("</p>")
                    .append(btn("关注", "careBrand(" + q(b.agency_id) + ")")).append(btn("领优惠券", "toCoupon(" + q(b.agency_id) + ")"));
            for (Campus k : b.campuses) h.append("<p>").append(esc(k.campus_name)).append(btn(k.campus_contact, "callPhone(" + q(k.campus_contact) + ")")).append("</p>");
            for (Course c : courses.values()) if (c.agency_id == b.agency_id)
                h.append("<p><a href=\"").append(baseUrl()).append("h5/course?id=").append(c.course_id).append("&token=").append(nz(s(p, "token"))).append("\">")
                        .append(esc(c.course_name)).append(" ¥").append(c.course_amount).append("</a></p>");
            h.append(script(b.brand_name));
        }
        return h.append("</body></html>").toString();
    }

    static String btn(String label, String call) {
        return "<button onclick=\"if(window.android)android." + esc(call) + "\">" + esc(label) + "</button> ";
    }

    static String script(String title) {
        return "<script>function changeStatus(s){var e=document.getElementById('st');e.innerText=(s=='1'?'已':'未')+e.innerText.substring(1);}"
                + "function changeCartNum(n){document.getElementById('cart').innerText='已加入购物车 +'+n;}"
                + "if(window.android)android.setPageTitle(" + q(title) + ");</script>";
    }

    static String q(Object s) { return "'" + String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'") + "'"; }

    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // ---------------- 工具 ----------------
    User auth(HttpExchange ex, Map<String, String> p) {
        Integer id = tokens.get(token(ex, p));
        return id == null ? null : users.get(id);
    }

    static String token(HttpExchange ex, Map<String, String> p) {
        String a = ex.getRequestHeaders().getFirst("Authorization");
        if (a != null && a.startsWith("Bearer ") && !a.substring(7).trim().isEmpty()) return a.substring(7).trim();
        String t = ex.getRequestHeaders().getFirst("token");
        return t != null && !t.isEmpty() && !t.equals("null") ? t : s(p, "token");
    }

    static User login(User me) {
        if (me == null) throw new ApiErr(401, "未登录或token失效");
        return me;
    }

    String newToken(User u) {
        String t = hex(16);
        tokens.put(t, u.id);
        return t;
    }

    boolean checkCode(String phone, String type, String code) {
        String[] c = smsCodes.get(type + ":" + phone);
        if (c == null || code == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60_000) return false;
        smsCodes.remove(type + ":" + phone);
        return true;
    }

    Order myOrder(int uid, String id) { return mine(orders.get(toInt(id)), o -> o.user_id == uid && o.order_status != 4, "订单不存在"); }

    static Line line(Order o, int id) { return o.lines.stream().filter(l -> l.ordercouse_id == id).findFirst().orElse(null); }

    void hit(String word) { if (word != null) keywords.merge(word, 1, Integer::sum); }

    static String nick(User u) { return u.nickname.isEmpty() ? u.phone : u.nickname; }

    double[] loc(HttpExchange ex) {
        double lat = num(ex.getRequestHeaders().getFirst("X-LAT")), lng = num(ex.getRequestHeaders().getFirst("X-LNG"));
        return lat == 0 && lng == 0 ? new double[]{30.67, 104.06} : new double[]{lat, lng};
    }

    int city(String ad) {
        int a = ad == null || !ad.matches("\\d{6}") ? cities.get(0).adcode : Integer.parseInt(ad);
        return a / 100 * 100;
    }

    static Campus nearest(Brand b, double[] loc) { return b.campuses.stream().min(Comparator.comparingDouble(k -> dist(k, loc))).orElse(null); }

    /** 公里，保留一位小数 */
    static double dist(Campus k, double[] loc) {
        double r = Math.PI / 180, dl = (k.lat - loc[0]) * r, dg = (k.lng - loc[1]) * r;
        double a = Math.sin(dl / 2) * Math.sin(dl / 2) + Math.cos(loc[0] * r) * Math.cos(k.lat * r) * Math.sin(dg / 2) * Math.sin(dg / 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
    }

    String url(String rel) { return rel == null ? "" : rel.startsWith("http") ? rel : baseUrl() + rel; }

    String photo(Course c, int i) { return baseUrl() + "img/course" + c.course_id + "_" + i + ".png"; }

    String brandUrl(Brand b) { return baseUrl() + "h5/brand?id=" + b.agency_id; }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** 缺省、""、"null" 一律视为没有值 */
    static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
    }

    static String str(Object o) {
        if (o == null) return null;
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        String v = String.valueOf(o);
        return v.isEmpty() || v.equals("null") ? null : v;
    }

    static int toInt(String v) {
        try { return (int) Double.parseDouble(v.trim()); } catch (Exception e) { throw new ApiErr(400, "参数错误"); }
    }

    static double num(String v) {
        try { return v == null ? 0 : Double.parseDouble(v.trim()); } catch (Exception e) { return 0; }
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v + 1e-9); }

    static String nz(String s) { return s == null ? "" : s; }

    static Set<Integer> ids(String v) {
        Set<Integer> r = new LinkedHashSet<>();
        for (String x : ids2(v)) try { r.add(Integer.valueOf(x)); } catch (NumberFormatException ignored) { }
        return r;
    }

    static List<String> ids2(String v) {
        List<String> r = new ArrayList<>();
        if (v != null) for (String x : v.split(",")) if (!x.trim().isEmpty() && !x.trim().equals("null")) r.add(x.trim());
        return r;
    }

    static boolean inIds(String list, int id) { return ids(list).contains(id); }

    static <T> T need(T v, String msg) {
        if (v == null) throw new ApiErr(400, msg);
        return v;
    }

    static <T> T mine(T v, Predicate<T> own, String msg) {
        if (v == null || !own.test(v)) throw new ApiErr(400, msg);
        return v;
    }

    static ApiErr err(String msg) { return new ApiErr(400, msg); }

    static <V> int nextId(Map<Integer, V> m, int base) { return Math.max(base, m.keySet().stream().mapToInt(i -> i + 1).max().orElse(base)); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String today() { return now().substring(0, 10); }

    String hex(int n) {
        byte[] b = new byte[n];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String digest(String alg, String s) {
        try {
            StringBuilder r = new StringBuilder();
            for (byte x : MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))) r.append(String.format("%02x", x));
            return r.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); } catch (IOException e) { throw new RuntimeException(e); }
    }
}
