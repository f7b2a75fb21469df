/*
 * Stand-in for the merchant server, which can't be had here: a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that does the server's work on stubs/merchant/data.json,
 * kept in memory. Answers are JSON {code, msg, data}: 0 on success, 1 and a message otherwise.
 * DES fields and MD5 signs are checked as the app makes them; coupon and list calls need the
 * session cookie that login sets.
 */
package merchant;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Every request goes through one synchronized handler, which merges query and form parameters,
 * looks up the session from the SID cookie and turns any thrown exception into a code 1 answer.
 * Login, logout and the version call need no session. The consume list filters used coupons by
 * merchant and time range, then pages them by pageNum and pageSize. Every other path first decodes
 * and signs the checkCode and finds its coupon, with the last match winning. Validation then
 * stamps usedAt, so a second validation of the same coupon fails.
 */
public class MerchantServer {
    static class Merchant { String account, password, merId, merName; int isStore; }
    static class Coupon { String checkCode, phone, merId, merName, usedAt; long couponAmount; }
    static class Data { List<Merchant> merchants; List<Coupon> coupons; JsonObject version; }

    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    private static final String LIST_SALT = "SIGN_SALT_PLACEHOLDER";
    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, Merchant> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    private MerchantServer(int port) throws Exception {
        try (FileReader reader = new FileReader("stubs/merchant/data.json")) {
            data = gson.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0: any free one). */
    public static MerchantServer start(int port) throws Exception {
        return new MerchantServer(port);
    }

    /** The scheme and host to point the app's setting at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Merchant session = cookie == null ? null : sessions.get(cookie.replace("SID=", ""));
        Object[] answer;
        try {
            answer = answer(exchange, exchange.getRequestURI().getPath(), params, session);
        } catch (Exception e) {
            answer = fail("参数错误");
        }
        Map<String, Object> body = new HashMap<>();
        body.put("code", answer[0]);
        body.put("msg", answer[1]);
        if (answer[2] != null) {
            body.put("data", answer[2]);
        }
        byte[] bytes = gson.toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] answer(HttpExchange exchange, String path, Map<String, String> params, Merchant session) throws Exception {
        switch (path) {
            case "/login.action": {
                String username = des(Cipher.DECRYPT_MODE, params.get("username"));
                String password = des(Cipher.DECRYPT_MODE, params.get("password"));
                for (Merchant merchant : data.merchants) {
                    if ((merchant.account.equals(username) || merchant.merId.equals(username)) && merchant.password.equals(password)) {
                        if (!md5(merchant.account + password + SIGN_SALT).equals(params.get("sign"))) {
                            return fail("签名错误");
                        }
                        String token = UUID.randomUUID().toString();
                        sessions.put(token, merchant);
                        exchange.getResponseHeaders().add("Set-Cookie", "SID=" + token + "; Path=/");
                        Map<String, Object> user = new HashMap<>();
                        user.put("merId", des(Cipher.ENCRYPT_MODE, merchant.merId));
                        user.put("merName", des(Cipher.ENCRYPT_MODE, merchant.merName));
                        user.put("token", token);
                        user.put("isStore", merchant.isStore);
                        return new Object[] {0, "登录成功", user};
                    }
                }
                return fail("账号或密码错误");
            }
            case "/appLogout.action":
                sessions.remove(params.get("token"));
                return new Object[] {0, "退出成功", null};
            case "/appVersion/getAppVersion":
                return new Object[] {0, "ok", data.version};
            default:
                break;
        }
        if (session == null) {
            return fail("请先登录");
        }
        if (path.equals("/appOrder/app_order_consumeDetailList.action")) {
            String merId = des(Cipher.DECRYPT_MODE, params.get("merId"));
            if (!md5(merId + LIST_SALT).equals(params.get("sign"))) {
                return fail("签名错误");
            }
            String start = params.get("startTime");
            String end = params.get("endTime");
            List<Map<String, Object>> used = new ArrayList<>();
            for (Coupon coupon : data.coupons) {
                if (coupon.merId.equals(merId) && coupon.usedAt != null && coupon.usedAt.compareTo(start) >= 0
                        && coupon.usedAt.substring(0, end.length()).compareTo(end) <= 0) {
                    used.add(record(coupon));
                }
            }
            int size = Integer.parseInt(params.get("pageSize"));
            int from = Math.min(used.size(), (Integer.parseInt(params.get("pageNum")) - 1) * size);
            Map<String, Object> page = new HashMap<>();
            page.put("total", used.size());
            page.put("couponList", used.subList(from, Math.min(used.size(), from + size)));
            return new Object[] {0, "ok", page};
        }
        String checkCode = des(Cipher.DECRYPT_MODE, params.get("checkCode"));
        if (!md5(checkCode + SIGN_SALT).equals(params.get("sign"))) {
            return fail("签名错误");
        }
        Coupon coupon = null;
        for (Coupon each : data.coupons) {
            coupon = each.checkCode.equals(checkCode) ? each : coupon;
        }
        if (coupon == null) {
            return fail("券号不存在");
        }
        switch (path) {
            case "/appOrder/app_order_appFindOrderByCkCode.action":
                return new Object[] {0, "ok", record(coupon)};
            case "/appOrder/app_order_appValidateCouponInfo.action":
                if (coupon.usedAt != null) {
                    return fail("该券已使用");
                }
                coupon.usedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                return new Object[] {0, "验证成功", null};
            default:
                return fail("未知请求");
        }
    }

    private static Object[] fail(String message) {
        return new Object[] {1, message, null};
    }

    private static Map<String, Object> record(Coupon coupon) {
        Map<String, Object> record = new HashMap<>();
        record.put("checkCode", coupon.checkCode);
        record.put("merId", coupon.merId);
        record.put("phone", coupon.phone);
        record.put("merName", coupon.merName);
        record.put("couponAmount", coupon.couponAmount);
        record.put("statusDesc", coupon.usedAt == null ? "未使用" : "已使用");
        return record;
    }

    /** The app's protocol DES: DES/ECB/PKCS5Padding under the shared key, Base64 text. */
    private static String des(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("cdz#2016".getBytes("UTF-8"))));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
