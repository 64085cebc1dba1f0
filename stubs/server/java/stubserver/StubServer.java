/*
 * Stands in for the app's servers and for Aliyun OSS: the center and video hosts HttpApi names,
 * the relative api/... paths on release_url, OSS object upload and download, and the media files
 * and web pages that data.json names. JDK HttpServer on 127.0.0.1 at the port of release_url in
 * src/main/assets/config.json (another file may be named with -Dstubserver.config=PATH).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One running instance at a time: start() runs it, stop() ends it and drops its state (users,
 * orders, jobs, uploads, switches). Every API answer is {"code":200,"message":"ok","data":...}
 * or an error code with a message. Billing answers unpaid, not VIP, and every switch "0"; only a
 * test's own call to setVip, markPaid or setSwitch changes that.
 */
public class StubServer {

    private static final String APP_ID = "com.tm.yankong";
    private static final String PARTNER_ID = "1900000001";
    private static final String PAY_KEY = "stubserver0pay0key";
    private static final int KEEP_REQUESTS = 500;
    private static StubServer running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final String wxAppId;
    private final String bucket;
    private final Random random = new Random();
    private final Map<String, User> users = new HashMap<>();
    /** WeChat code, phone number → uid of the signed-in user they stand for. */
    private final Map<String, String> wxCodes = new HashMap<>();
    private final Map<String, String> phones = new HashMap<>();
    /** Phone number → the SMS code last sent to it. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> switches = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Job> jobs = new HashMap<>();
    /** "/bucket/objectKey" → uploaded bytes. */
    private final Map<String, byte[]> objects = new HashMap<>();
    private final LinkedList<Request> requests = new LinkedList<>();

    private StubServer() throws IOException {
        String configPath = System.getProperty("stubserver.config", "src/main/assets/config.json");
        String configText = new String(Files.readAllBytes(Paths.get(configPath)), StandardCharsets.UTF_8);
        JsonObject config = JsonParser.parseString(configText).getAsJsonObject().getAsJsonObject(APP_ID);
        wxAppId = config.get("wx_appid").getAsString();
        bucket = config.get("oss_bucket").getAsString();
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        URI release = URI.create(config.get("release_url").getAsString());
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", release.getPort()), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the server once and returns the running instance on every call.
     */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    /**
     * Stops the running server; the next start() begins with empty state.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /**
     * Test only: makes the user VIP until expiry (epoch seconds), -1 for ever, 0 ends VIP.
     */
    public static void setVip(String uid, long expiry) {
        StubServer s = start();
        synchronized (s) {
            s.user(uid).vipTime = expiry;
        }
    }

    /**
     * Test only: sets a server switch (store_model, TestAccount, TryoutVIP, ...) to "0" or "1".
     */
    public static void setSwitch(String name, String value) {
        StubServer s = start();
        synchronized (s) {
            s.switches.put(name, value);
        }
    }

    /**
     * Test only: marks a WeChat order paid, as billing would after a payment, and extends the
     * ordering user's VIP by the plan's vip_time_sec (-1: for ever). False for an unknown order.
     */
    public static boolean markPaid(String orderId) {
        StubServer s = start();
        synchronized (s) {
            Order order = s.orders.get(orderId);
            if (order == null) {
                return false;
            }
            if (!order.paid) {
                order.paid = true;
                long seconds = Long.parseLong(s.plan(order.shopId).get("vip_time_sec").getAsString());
                User user = s.user(order.uid);
                long now = System.currentTimeMillis() / 1000;
                user.vipTime = seconds < 0 || user.vipTime == -1 ? -1 : Math.max(user.vipTime, now) + seconds;
            }
            return true;
        }
    }

    /**
     * Test only: the SMS code last sent to the phone, or null (what the user would read on it).
     */
    public static String smsCode(String phone) {
        StubServer s = start();
        synchronized (s) {
            return s.smsCodes.get(phone);
        }
    }

    /**
     * The requests received so far (the last 500), oldest first.
     */
    public static List<Request> requests() {
        StubServer s = start();
        synchronized (s) {
            return new ArrayList<>(s.requests);
        }
    }

    /**
     * The live data of data.json (catalogue, pay_page, share, service); a test may change it
     * and later answers follow.
     */
    public static JsonObject data() {
        return start().data;
    }

    /**
     * Runs the server on its own until the process is killed.
     */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on " + running.server.getAddress());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("//") && host != null) {
                // The OSS SDK sends an IP endpoint's objects to "//key" (through the oss_proxy
                // setting), naming the bucket only in the Host header "bucket.ip:port".
                path = "/" + host.substring(0, host.indexOf('.')) + path.substring(1);
            }
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String uid = exchange.getRequestHeaders().getFirst("uid");
            Reply reply;
            synchronized (this) {
                requests.add(new Request(method, path, params, uid));
                if (requests.size() > KEEP_REQUESTS) {
                    requests.removeFirst();
                }
                reply = route(method, path, params, uid == null ? "" : uid, body);
            }
            if (reply.etag != null) {
                exchange.getResponseHeaders().set("ETag", reply.etag);
                exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(random.nextLong()));
            }
            if (reply.type != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.type);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> params, String uid, byte[] body) {
        // OSS: PUT or GET /<bucket>/<objectKey>.
        if (path.startsWith("/" + bucket + "/")) {
            if ("PUT".equals(method)) {
                objects.put(path, body);
                // Unlike OSS, the upload is kept without checking the request's Authorization
                // signature or any Content-MD5 header; OSS rejects a bad signature with 403 and a
                // wrong digest with 400. As in OSS, a later PUT to the same key replaces the
                // object, and the ETag is the quoted uppercase MD5 hex of the body.
                return new Reply(200, null, new byte[0], "\"" + md5(body) + "\"");
            }
            byte[] object = objects.get(path);
            // Unlike OSS, a missing key gets 404 with a plain-text body rather than an XML error
            // whose Code is NoSuchKey. A found object comes back with no ETag header, though OSS
            // sends one on GetObject, and no signature or bucket ACL is checked on reads.
            return object == null ? notFound() : new Reply(200, contentType(path), object, null);
        }
        JsonObject answer = api(path, params, uid);
        if (answer != null) {
            return new Reply(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8), null);
        }
        return file(path);
    }

    /**
     * The app's endpoints; null for a path that is none of them.
     */
    private JsonObject api(String path, Map<String, String> params, String uid) {
        switch (path) {
            case "/launch/on_activate":
                // A uid this server issued stays registered; anything else gets a new device uid.
                return ok(uid(!uid.isEmpty() && users.containsKey(uid) ? uid : newUser(false, "", "")));
            case "/user/info":
            case "/api/user/getTestUserInfo":
                return ok(userInfo(uid));
            case "/api/user/getTryoutMembership":
                return tryout(uid);
            case "/api/sw/getSwState":
                return ok(swState(params.get("param")));
            case "/api/rest":
                return ok(swState(params.containsKey("param") ? params.get("param") : params.get("method")));
            case "/login/wechat": {
                String code = params.get("code");
                if (code == null || code.isEmpty()) {
                    return fail(400, "微信授权失败");
                }
                String wxUid = wxCodes.get(code);
                if (wxUid == null) {
                    wxUid = newUser(true, "微信用户" + (wxCodes.size() + 1), media("head.png"));
                    wxCodes.put(code, wxUid);
                }
                return ok(uid(wxUid));
            }
            case "/login/out":
                return ok(uid(newUser(false, "", "")));
            case "/api/user/getCode": {
                String tel = params.get("tel");
                if (tel == null || !tel.matches("\\d{11}")) {
                    return fail(400, "手机号格式错误");
                }
                smsCodes.put(tel, String.format("%06d", random.nextInt(1000000)));
                return ok(new JsonObject());
            }
            case "/api/user/TelLogin": {
                String tel = params.get("tel");
                String code = params.get("code");
                if (tel == null || code == null || !code.equals(smsCodes.get(tel))) {
                    return fail(400, "验证码错误");
                }
                smsCodes.remove(tel);
                String telUid = phones.get(tel);
                if (telUid == null) {
                    telUid = newUser(true, "用户" + tel.substring(7), "");
                    phones.put(tel, telUid);
                }
                return ok(uid(telUid));
            }
            case "/api/user/GetFxLink":
                return ok(data.get("share"));
            case "/api/user/service": {
                JsonObject service = new JsonObject();
                service.add("service", data.get("service"));
                return ok(service);
            }
            case "/pay/index":
                return ok(data.get("pay_page"));
            case "/pay/wx_app":
                return order(params.get("shop_id"), uid);
            case "/api/azpay/payCheck": {
                Order order = orders.get(params.get("order_id"));
                if (order == null) {
                    return fail(404, "订单不存在");
                }
                JsonObject check = new JsonObject();
                check.addProperty("order_id", params.get("order_id"));
                check.addProperty("status", order.paid ? "1" : "0");
                return ok(check);
            }
            case "/total/advert":
                return ok(uid(uid));
            case "/api/video/getAllMaterialList":
                return ok(data.get("catalogue"));
            case "/api/video/submitVideoFaceFusion":
                return submitFusion(params);
            case "/api/video/queryVideoFaceFusion": {
                Job job = jobs.get(params.get("job_id"));
                if (job == null) {
                    return fail(404, "任务不存在");
                }
                job.polls++;
                JsonObject state = new JsonObject();
                state.addProperty("status", job.polls > 1 ? "1" : "0");
                state.addProperty("url", job.polls > 1 ? job.videoUrl : "");
                return ok(state);
            }
            default:
                return null;
        }
    }

    /**
     * A face-fusion job on an uploaded face and a catalogue template; it finishes on the second
     * poll with the template's own video.
     */
    private JsonObject submitFusion(Map<String, String> params) {
        if (!uploaded(params.get("url"))) {
            return fail(400, "人脸图片不存在, 请重新上传");
        }
        JsonObject material = material(params.get("id"));
        if (material == null) {
            return fail(400, "模板不存在");
        }
        String jobId = "job" + hex(8);
        jobs.put(jobId, new Job(material.get("video_url").getAsString()));
        JsonObject job = new JsonObject();
        job.addProperty("job_id", jobId);
        return ok(job);
    }

    /**
     * A trial membership of data.json's tryout_sec, for a user who is not VIP while the switch
     * TryoutVIP is "1".
     */
    private JsonObject tryout(String uid) {
        long now = System.currentTimeMillis() / 1000;
        User user = uid.isEmpty() ? null : users.get(uid);
        if (!"1".equals(switchValue("TryoutVIP")) || user == null || user.vipTime == -1 || user.vipTime > now) {
            return fail(403, "暂无试用资格");
        }
        user.vipTime = now + data.get("tryout_sec").getAsLong();
        return ok(userInfo(uid));
    }

    /**
     * An unpaid WeChat app-pay order for one plan of the price list, signed the way PayReq wants.
     */
    private JsonObject order(String shopId, String uid) {
        if (plan(shopId) == null) {
            return fail(400, "商品不存在");
        }
        String orderId = "YK" + System.currentTimeMillis() + orders.size();
        orders.put(orderId, new Order(uid, shopId));
        JsonObject prepay = new JsonObject();
        prepay.addProperty("appid", wxAppId);
        prepay.addProperty("noncestr", hex(16));
        prepay.addProperty("package", "Sign=WXPay");
        prepay.addProperty("partnerid", PARTNER_ID);
        prepay.addProperty("prepayid", "wx" + hex(16));
        prepay.addProperty("timestamp", System.currentTimeMillis() / 1000);
        StringBuilder sign = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : prepay.entrySet()) {
            sign.append(entry.getKey()).append('=').append(entry.getValue().getAsString()).append('&');
        }
        prepay.addProperty("sign", md5(sign.append("key=").append(PAY_KEY).toString().getBytes(StandardCharsets.UTF_8)));
        JsonObject order = new JsonObject();
        order.addProperty("out_trade_no", orderId);
        order.add("prepay_id", prepay);
        return ok(order);
    }

    private JsonObject userInfo(String uid) {
        User user = uid.isEmpty() ? null : users.get(uid);
        long now = System.currentTimeMillis() / 1000;
        JsonObject info = new JsonObject();
        info.addProperty("username", user == null ? "" : user.name);
        info.addProperty("avatar", user == null ? "" : user.avatar);
        info.addProperty("vip_time", user == null ? 0 : user.vipTime);
        info.addProperty("isSign", user != null && user.signed);
        info.addProperty("isVip", user != null && (user.vipTime == -1 || user.vipTime > now));
        return info;
    }

    private String newUser(boolean signed, String name, String avatar) {
        User user = new User(hex(16), signed, name, avatar);
        users.put(user.uid, user);
        return user.uid;
    }

    private User user(String uid) {
        User user = users.get(uid);
        if (user == null) {
            user = new User(uid, false, "", "");
            users.put(uid, user);
        }
        return user;
    }

    private String switchValue(String name) {
        String value = switches.get(name);
        return value == null ? "0" : value;
    }

    private JsonObject swState(String name) {
        JsonObject state = new JsonObject();
        state.addProperty("sw_state", switchValue(name));
        return state;
    }

    private JsonObject plan(String shopId) {
        for (JsonElement plan : data.getAsJsonObject("pay_page").getAsJsonArray("price_list")) {
            if (plan.getAsJsonObject().get("id").getAsString().equals(shopId)) {
                return plan.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject material(String id) {
        for (JsonElement category : data.getAsJsonObject("catalogue").getAsJsonArray("list")) {
            JsonArray materials = category.getAsJsonObject().getAsJsonArray("mterial_list");
            for (JsonElement material : materials) {
                if (material.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return material.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Whether the URL names an object uploaded to this OSS (path style, or bucket as host).
     */
    private boolean uploaded(String url) {
        if (url == null) {
            return false;
        }
        try {
            String path = URI.create(url).getPath();
            return path != null && (objects.containsKey(path) || objects.containsKey("/" + bucket + path));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Web pages and media from the stubserver resources folder.
     */
    private Reply file(String path) {
        if (!(path.startsWith("/page/") || path.startsWith("/media/")) || path.contains("..")) {
            return notFound();
        }
        try (InputStream in = StubServer.class.getResourceAsStream(path.substring(1))) {
            return in == null ? notFound() : new Reply(200, contentType(path), readAll(in), null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String media(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/media/" + name;
    }

    private String hex(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(Integer.toHexString(random.nextInt(16)));
        }
        return text.toString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject uid(String uid) {
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", uid);
        return answer;
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
    }

    private static String contentType(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder text = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                text.append(String.format("%02X", b));
            }
            return text.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One request as received: method, path, query and form parameters, and the uid header.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String uid;

        Request(String method, String path, Map<String, String> params, String uid) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.uid = uid;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + (uid == null ? "" : " uid=" + uid);
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String etag;

        Reply(int status, String type, byte[] body, String etag) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.etag = etag;
        }
    }

    private static final class User {
        final String uid;
        final boolean signed;
        final String name;
        final String avatar;
        /** Epoch seconds VIP ends, -1 for ever, 0 never VIP. */
        long vipTime;

        User(String uid, boolean signed, String name, String avatar) {
            this.uid = uid;
            this.signed = signed;
            this.name = name;
            this.avatar = avatar;
        }
    }

    private static final class Order {
        final String uid;
        final String shopId;
        boolean paid;

        Order(String uid, String shopId) {
            this.uid = uid;
            this.shopId = shopId;
        }
    }

    private static final class Job {
        final String videoUrl;
        int polls;

        Job(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
