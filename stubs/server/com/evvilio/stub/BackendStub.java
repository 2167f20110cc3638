/*
 * Stand-in for the app's own backend, for tests only (test class path, not part of the app).
 * A small HTTP server on this machine that answers every URL of com.evvilio.http with the JSON
 * its beans define, in the envelope {code, msg, data} ("200" = success).
 * Sign-in is a plain stand-in: a random 6-digit code per phone, printed to System.out.
 * Billing is a plain stand-in: it lists one channel and one product, creates orders and pay info,
 * and always answers unpaid; it never makes an account VIP.
 */
package com.evvilio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BackendStub {

    private static final String OK = "200";
    private static final String PRODUCT_ID = "vip_1";
    private static final double PRODUCT_PRICE = 68.0;
    private static final String WECHAT_CHANNEL = "1";

    private final String version;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> accountIdByMobile = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private HttpServer server;

    /** @param version the app version the update check reports */
    public BackendStub(String version) {
        this.version = version;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** The code last issued to this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Feedback received, each as "suggestionType:suggestion". */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    private static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/file/get/")) {
            String id = path.substring("/file/get/".length());
            byte[] bytes = files.get(id);
            if (bytes == null) {
                reply(ex, 404, "text/plain", new byte[0]);
            } else {
                reply(ex, 200, fileTypes.get(id), bytes);
            }
            return;
        }
        int status = 200;
        JsonObject envelope;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonElement data;
            if (path.equals("/file/upload")) {
                data = upload(ex, body);
            } else {
                JsonObject req = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                data = answer(path, req);
            }
            envelope = envelope(OK, "成功", data);
        } catch (ApiError e) {
            if (e.code.equals("404")) status = 404;
            envelope = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            envelope = envelope("400", "请求格式错误", null);
        }
        reply(ex, status, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(String path, JsonObject req) {
        switch (path) {
            case "/account/sendVerifyCode": {
                String phone = str(req, "phone");
                if (!phone.matches("1\\d{10}")) throw new ApiError("1000", "手机号格式错误");
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("[BackendStub] 验证码 " + phone + ": " + code);
                return new JsonPrimitive(true);
            }
            case "/account/login": {
                String mobile = str(req, "mobileNo");
                String code = codes.get(mobile);
                if (code == null || !code.equals(str(req, "verifyCode"))) throw new ApiError("1001", "验证码错误");
                codes.remove(mobile);
                JsonObject account = accounts.get(accountIdByMobile.get(mobile));
                if (account == null) {
                    account = new JsonObject();
                    account.addProperty("accountId", newId());
                    account.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
                    account.addProperty("headImg", "");
                    account.addProperty("mobile", mobile);
                    account.addProperty("vipType", "0");
                    account.addProperty("vipExpireTime", "");
                    account.addProperty("applyTime", "");
                    account.addProperty("finishTime", "");
                    accounts.put(str(account, "accountId"), account);
                    accountIdByMobile.put(mobile, str(account, "accountId"));
                }
                account.addProperty("token", newId());
                return pick(account, "accountId", "token");
            }
            case "/account/info":
                return pick(auth(req), "accountId", "nickname", "headImg", "mobile", "vipType", "vipExpireTime");
            case "/account/edit": {
                JsonObject account = auth(req);
                account.addProperty("nickname", str(req, "nickName"));
                account.addProperty("headImg", str(req, "headImg"));
                return new JsonPrimitive(true);
            }
            case "/account/logout":
                auth(req).addProperty("token", "");
                return new JsonPrimitive(true);
            case "/account/cancel": {
                JsonObject account = auth(req);
                if (str(account, "applyTime").isEmpty()) {
                    long now = System.currentTimeMillis();
                    account.addProperty("applyTime", time(now));
                    account.addProperty("finishTime", time(now + TimeUnit.DAYS.toMillis(7)));
                }
                return pick(account, "mobile", "applyTime", "finishTime");
            }
            case "/account/newAccountId": {
                JsonObject account = accounts.get(accountIdByMobile.get(str(req, "mobile")));
                if (account == null) throw new ApiError("9990", "账户不存在");
                String token = str(req, "token");
                if (token.isEmpty() || !token.equals(str(account, "token"))) throw new ApiError("9991", "登录已过期,请重新登录");
                return account.get("accountId");
            }
            case "/feedback/add": {
                String suggestion = str(req, "suggestion");
                if (suggestion.isEmpty()) throw new ApiError("1002", "反馈内容不能为空");
                feedback.add(str(req, "suggestionType") + ":" + suggestion);
                return new JsonPrimitive(true);
            }
            case "/pay/channelList": {
                JsonObject channel = new JsonObject();
                channel.addProperty("type", WECHAT_CHANNEL);
                JsonArray list = new JsonArray();
                list.add(channel);
                return list;
            }
            case "/pay/productList": {
                JsonObject product = new JsonObject();
                product.addProperty("productId", PRODUCT_ID);
                product.addProperty("price", PRODUCT_PRICE);
                JsonArray list = new JsonArray();
                list.add(product);
                return list;
            }
            case "/pay/createOrder": {
                JsonObject account = auth(req);
                if (!PRODUCT_ID.equals(str(req, "productId"))) throw new ApiError("1003", "商品不存在");
                JsonObject order = new JsonObject();
                order.addProperty("orderId", newId());
                order.addProperty("accountId", str(account, "accountId"));
                order.addProperty("productId", PRODUCT_ID);
                orders.put(str(order, "orderId"), order);
                return order.get("orderId");
            }
            case "/pay/orderPayInfo": {
                JsonObject order = order(auth(req), req);
                if (!WECHAT_CHANNEL.equals(str(req, "payChannel"))) throw new ApiError("1005", "不支持的支付方式");
                JsonObject payInfo = new JsonObject();
                payInfo.addProperty("appID", "wxstub");
                payInfo.addProperty("partnerid", "stubpartner");
                payInfo.addProperty("prepayid", "wx" + str(order, "orderId"));
                payInfo.addProperty("package", "Sign=WXPay");
                payInfo.addProperty("noncestr", newId());
                payInfo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                payInfo.addProperty("sign", sign(payInfo));
                JsonObject payOrder = new JsonObject();
                payOrder.addProperty("payInfo", payInfo.toString());
                return payOrder;
            }
            case "/pay/payResult":
                order(auth(req), req);
                return new JsonPrimitive(false);
            case "/app/updateInfo": {
                JsonObject versionInfo = new JsonObject();
                versionInfo.addProperty("version", version);
                JsonObject res = new JsonObject();
                res.add("versionInfoVo", versionInfo);
                return res;
            }
            default:
                throw new ApiError("404", "接口不存在");
        }
    }

    private JsonObject auth(JsonObject req) {
        JsonObject account = accounts.get(str(req, "accountId"));
        if (account == null) throw new ApiError("9990", "账户不存在");
        String token = str(req, "token");
        if (token.isEmpty() || !token.equals(str(account, "token"))) throw new ApiError("9991", "登录已过期,请重新登录");
        return account;
    }

    private JsonObject order(JsonObject account, JsonObject req) {
        JsonObject order = orders.get(str(req, "orderId"));
        if (order == null || !str(order, "accountId").equals(str(account, "accountId"))) {
            throw new ApiError("1004", "订单不存在");
        }
        return order;
    }

    /** Stores the multipart part "multipartFile" and answers the URL it is served at. */
    private JsonElement upload(HttpExchange ex, byte[] body) {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        if (b < 0) throw new ApiError("1006", "上传文件为空");
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEndMark = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // Prefixing CRLF lets the first delimiter match like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(data, headEndMark, headStart);
            if (headEnd < 0) break;
            int next = indexOf(data, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(data, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            if (head.contains("name=\"multipartFile\"")) {
                String folder = query(ex, "folderType");
                String id = (folder.isEmpty() ? "file" : folder) + "_" + newId();
                files.put(id, Arrays.copyOfRange(data, headEnd + 4, next));
                String type = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) type = line.substring(13).trim();
                }
                fileTypes.put(id, type);
                return new JsonPrimitive(baseUrl() + "/file/get/" + id);
            }
            pos = next;
        }
        throw new ApiError("1006", "上传文件为空");
    }

    private static String query(HttpExchange ex, String key) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return "";
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject pick(JsonObject source, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) out.addProperty(key, str(source, key));
        return out;
    }

    private static JsonObject envelope(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** Upper-case MD5 of the pay fields in key order, as WeChat pay signs them. */
    private static String sign(JsonObject payInfo) {
        // The text hashed here is each pay field as key=value in sorted key order, each followed
        // by '&', with nothing appended. WeChat Pay's MD5 signature instead joins the fields with
        // '&', appends "key=" and the merchant's API key, and hashes that.
        StringBuilder text = new StringBuilder();
        payInfo.keySet().stream().sorted().forEach(k -> text.append(k).append('=').append(str(payInfo, k)).append('&'));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte d : digest) hex.append(String.format("%02X", d));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
