/*
 * start must run before any request and does nothing while a server is running; stop lets a later
 * start build a new one, and the static maps keep their contents across both. handle merges the
 * query and the form body into one map, the body winning on a shared key, then answer picks the
 * reply by exact path. Authorize codes are single use: /login/token removes one even when the uid
 * does not match. An unknown path or a JSONException gives an empty object, sent with status 404;
 * every other reply, a ret 0 failure included, goes out with 200.
 */
package standin;

import com.selvalin.sdk.union.util.Cryptography;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the outside services the SDK talks to, not the real ones: the account (sign-in)
 * service, the channel's token exchange, the portal's float settings and the pay service, in one plain HTTPS server on
 * 127.0.0.1:443 (stubs/hosts points the code's hosts here). Its TLS key is the build's
 * target/standin.p12, the store the test JVM trusts (javax.net.ssl.trustStore). It keeps accounts,
 * SMS codes, phone bindings, float settings and orders in memory and answers each path from what
 * the request carries, as {"ret": 1|0, "content": ..., "msg": ...}. Pay answers unpaid: nothing
 * here marks an order paid.
 */
public class StandInServer {
    /** user name -> password (the SDK's hashed password) */
    public static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    /** authorize code given at login -> user name */
    public static final Map<String, String> AUTHORIZE_CODES = new ConcurrentHashMap<>();
    /** access token given for an authorize code -> user name */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** phone number -> the last SMS code sent to it */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** user name -> bound phone number */
    public static final Map<String, String> PHONES = new ConcurrentHashMap<>();
    /** app id -> float widget flags (float_widget, account, gift, activity, home_page, new_game) */
    public static final Map<String, JSONObject> FLOAT_SETTINGS = new ConcurrentHashMap<>();
    /** order number -> the order's fields as received */
    public static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    /** the paths asked for, in order */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private static final String[] ORDER_FIELDS = {"jh_app_id", "jh_channel", "time", "sign", "cp_trade_no", "total_fee", "product_id"};
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;

    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        REQUESTS.add(path);
        JSONObject answer;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer = answer(path, params);
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.length() == 0 ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JSONObject answer(String path, Map<String, String> params) throws JSONException {
        String user = params.get("user_name");
        String tel = params.get("tel_num");
        switch (path) {
            case "/oauth/authorize":
                if (user != null && params.get("password") != null && params.get("password").equals(ACCOUNTS.get(user))) {
                    String code = UUID.randomUUID().toString().replace("-", "");
                    AUTHORIZE_CODES.put(code, user);
                    return ok(code);
                }
                return fail("用户名或密码错误");
            case "/login/token": {
                String owner = AUTHORIZE_CODES.remove(String.valueOf(params.get("session_id")));
                if (owner == null || !owner.equals(params.get("uid"))) {
                    return fail("授权码无效");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                TOKENS.put(token, owner);
                return new JSONObject().put("ret", 1).put("content", new JSONObject().put("user_id", owner))
                        .put("msg", new JSONObject().put("content", new JSONObject().put("access_token", token).toString()));
            }
            case "/user/quickRegV3": {
                String name;
                do {
                    name = "jh" + randomText(8);
                } while (ACCOUNTS.containsKey(name));
                return ok(name + "|" + randomText(8));
            }
            case "/user/userRegV3":
                if (user == null || params.get("password") == null) {
                    return fail("缺少用户名或密码");
                }
                if (ACCOUNTS.putIfAbsent(user, params.get("password")) != null) {
                    return fail("用户名已被注册");
                }
                return ok("");
            case "/user/sendCode": {
                if (tel == null || tel.isEmpty()) {
                    return fail("缺少手机号码");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                CODES.put(tel, code);
                return ok(code);
            }
            case "/user/checkCode":
                return rightCode(params) ? ok("") : fail("验证码错误");
            case "/user/changeUserInfo":
                if (!rightCode(params) || params.get("password") == null) {
                    return fail("验证码错误");
                }
                CODES.remove(tel);
                ACCOUNTS.put(tel, params.get("password"));
                return ok("");
            case "/user/userChangePwd":
                if (!Cryptography.md5("cur_password=" + params.get("cur_password") + "&new_password=" + params.get("new_password")
                        + "&time=" + params.get("time") + "&user_name=" + user).equals(params.get("sign"))) {
                    return fail("签名错误");
                }
                if (user == null || params.get("new_password") == null
                        || !ACCOUNTS.replace(user, String.valueOf(params.get("cur_password")), params.get("new_password"))) {
                    return fail("当前密码错误");
                }
                return ok("密码已修改");
            case "/user/bindTel":
                if (user == null || !ACCOUNTS.containsKey(user) || !rightCode(params)) {
                    return fail("验证码错误");
                }
                CODES.remove(tel);
                PHONES.put(user, tel);
                return ok("").put("msg", "绑定成功");
            case "/user/checkBindTel":
                if (user == null || !ACCOUNTS.containsKey(user)) {
                    return fail("用户不存在");
                }
                return ok(PHONES.containsKey(user) ? "0" : "1");
            case "/index/floatSetting": {
                JSONObject flags = FLOAT_SETTINGS.get(String.valueOf(params.get("jh_app_id")));
                return flags == null ? fail("未知的应用") : new JSONObject().put("ret", 1).put("content", flags);
            }
            case "/api/request/":
                for (String field : ORDER_FIELDS) {
                    if (params.get(field) == null || params.get(field).isEmpty()) {
                        return fail("订单缺少 " + field);
                    }
                }
                if (!params.get("total_fee").matches("[1-9][0-9]*")) {
                    return fail("订单金额无效");
                }
                String order = "JH" + randomText(12);
                ORDERS.put(order, params);
                return new JSONObject().put("ret", 1).put("content", new JSONObject().put("order", order)
                        .put("pay_url", "https://pay.unionsdk.example/pay/page?order=" + order));
            default:
                return new JSONObject();
        }
    }

    private static boolean rightCode(Map<String, String> params) {
        String code = CODES.get(String.valueOf(params.get("tel_num")));
        return code != null && code.equals(params.get("code"));
    }

    private static String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return text.toString();
    }

    private static JSONObject ok(String content) throws JSONException {
        return new JSONObject().put("ret", 1).put("content", content);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", msg);
    }
}
