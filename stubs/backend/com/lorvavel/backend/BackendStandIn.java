/*
 * Serves each request through handle, which sends stored profile images under /images/ back as PNG
 * bytes. Other requests have a POST body read as JSON and the query string read into a map. handle
 * then strips the /api/v1/ prefix, and answer's switch picks the endpoint. Replies sent go out
 * with HTTP status 200; success or refusal is carried in the JSON statusCode, "200" from ok or
 * "404" from refuse, and malformed JSON becomes a refusal. handle is synchronized, so the user,
 * password, OTP and UPC maps change under the same lock that otpFor and advanceClock take. An OTP
 * is removed by the first matching useOtp, and draw times are minute offsets from startedAt read
 * against now(), so advanceClock moves every draw towards its start and end.
 */
package com.lorvavel.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Backend stand-in: the app's server cannot be had here, so this small server does its work for
 * real, in memory, on 127.0.0.1 (../shared/API.md is the contract). Products, lucky draws,
 * settings and the UPC flag come from stubs/backend/backend-data.json, loaded at start; users,
 * OTPs, UPCs, winners and profile images live in memory until it stops. OTPs are random and are
 * printed on the console as the "SMS"; a caller in the same process (a test) can read them with
 * otpFor and move the clock with advanceClock.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *      -Dexec.mainClass=com.lorvavel.backend.BackendStandIn [-Dexec.args=PORT]   (8089 by default)
 */
public class BackendStandIn {

    private static final String API = "/api/v1/";
    private static final String DATA_FILE = "stubs/backend/backend-data.json";
    private static final long MINUTE = 60_000L;

    private final HttpServer server;
    private final JSONObject data;
    private final long startedAt = System.currentTimeMillis();
    private long clockOffset = 0;
    private final Random random = new Random();

    private final Map<String, JSONObject> usersByMobile = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final List<JSONObject> upcs = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<Integer, JSONObject> winners = new HashMap<>();
    private int nextUserId = 1;
    private int nextUpcId = 1;

    private BackendStandIn(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStandIn start(int port) throws IOException, JSONException {
        return new BackendStandIn(port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + API);
    }

    public void stop() {
        server.stop(0);
    }

    /** The OTP last sent to this number and not used yet, or null. */
    public synchronized String otpFor(String mobile) {
        return otps.get(mobile);
    }

    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String format(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        return format.format(new Date(millis));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                send(exchange, "image/png", images.get(path.substring(8)));
                return;
            }
            JSONObject body = new JSONObject();
            if ("POST".equals(exchange.getRequestMethod())) {
                body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String endpoint = path.startsWith(API) ? path.substring(API.length()) : path;
            reply = answer(endpoint, body, query, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } catch (JSONException e) {
            reply = refuse("Bad request: " + e.getMessage());
        }
        send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String endpoint, JSONObject body, Map<String, String> query, String host)
            throws JSONException {
        String mobile = body.optString("mobile");
        JSONObject user = usersByMobile.get(mobile);
        switch (endpoint) {
            case "check-user-status":
                if (mobile.isEmpty()) {
                    return refuse("Please enter your mobile number");
                }
                if (user == null) {
                    sendOtp(mobile);
                    return ok("OTP sent").put("isNewUser", "1");
                }
                boolean passwordSet = passwords.containsKey(mobile);
                if (!passwordSet) {
                    sendOtp(mobile);
                }
                return ok(passwordSet ? "Enter your password" : "OTP sent")
                        .put("isNewUser", "0").put("is_password_set", passwordSet ? "1" : "0");
            case "verify-otp":
                if (!useOtp(mobile, body.optString("otp"))) {
                    return refuse("Invalid OTP");
                }
                JSONObject verified = ok("OTP verified").put("isNewUser", user == null ? "1" : "0")
                        .put("upcflag", data.getString("upcflag"));
                return user == null ? verified : verified.put("data", user);
            case "check-username":
                return usernameTaken(body.optString("username"))
                        ? refuse("Username already taken") : ok("Username available");
            case "create-account":
                if (user != null || mobile.isEmpty()) {
                    return refuse("Mobile number already registered");
                }
                if (usernameTaken(body.optString("username"))) {
                    return refuse("Username already taken");
                }
                user = new JSONObject().put("id", String.valueOf(nextUserId++)).put("phone_number", mobile)
                        .put("email", body.optString("email")).put("full_name", body.optString("full_name"))
                        .put("username", body.optString("username")).put("image", "")
                        .put("status", "1").put("phone_verify", "1");
                String token = java.util.UUID.randomUUID().toString();
                user.put("auth_token", token).put("api_token", token);
                usersByMobile.put(mobile, user);
                if (!body.optString("password").isEmpty()) {
                    passwords.put(mobile, body.optString("password"));
                }
                return ok("Account created").put("data", user);
            case "verify-pass":
                if (user == null) {
                    return refuse("Mobile number not registered");
                }
                if ("0".equals(body.optString("is_password_set"))) {
                    if (!useOtp(mobile, body.optString("otp"))) {
                        return refuse("Invalid OTP");
                    }
                    passwords.put(mobile, body.optString("password"));
                } else if (!body.optString("password").equals(passwords.get(mobile))) {
                    return refuse("Wrong password");
                }
                return ok("Signed in").put("data", user);
            case "forgetPassword":
                if (user == null) {
                    return refuse("Mobile number not registered");
                }
                sendOtp(mobile);
                return ok("OTP sent");
            case "product-verify":
                JSONObject product = product("code", body.optString("code"));
                return product == null ? refuse("This product is not genuine")
                        : ok(product.getString("name") + " is a genuine product");
            case "account/upcs":
                user = userById(query.get("auth_id"));
                if (user == null) {
                    return refuse("User not found");
                }
                JSONArray list = new JSONArray();
                for (JSONObject upc : upcs) {
                    if (upc.getString("user_id").equals(user.getString("id"))) {
                        list.put(upc);
                    }
                }
                return ok("UPCs").put("data", list);
            case "account/add-upc":
                user = userById(body.optString("auth_id"));
                String code = body.optString("upc_code");
                if (user == null) {
                    return refuse("User not found");
                }
                if (product("upc", code) == null) {
                    return refuse("Invalid UPC code");
                }
                for (JSONObject upc : upcs) {
                    if (upc.getString("upc_code").equals(code)) {
                        return refuse("This UPC has already been added");
                    }
                }
                upcs.add(new JSONObject().put("id", String.valueOf(nextUpcId++)).put("user_id", user.getString("id"))
                        .put("upc_code", code).put("status", "1").put("created_at", format(now())));
                return ok("UPC added successfully");
            case "account/delete-upc":
                for (JSONObject upc : upcs) {
                    if (upc.getString("id").equals(body.optString("upc_code_id"))
                            && upc.getString("user_id").equals(body.optString("auth_id"))) {
                        upcs.remove(upc);
                        return ok("UPC deleted");
                    }
                }
                return refuse("UPC not found");
            case "lucky-draws":
                return draws(query.get("filter"));
            case "lucky-draws-check":
                JSONArray draws = data.getJSONArray("lucky_draws");
                for (int i = 0; i < draws.length(); i++) {
                    long end = end(draws.getJSONObject(i));
                    if (end > now() && end <= now() + 10 * MINUTE) {
                        return ok("A lucky draw is closing").put("data", new JSONObject().put("id", String.valueOf(i + 1)));
                    }
                }
                return refuse("No lucky draw is closing");
            case "account/update-profile":
                user = userById(body.optString("auth_id"));
                if (user == null) {
                    return refuse("User not found");
                }
                user.put("full_name", body.optString("full_name")).put("email", body.optString("email"));
                return ok("Profile updated").put("data", user);
            case "account/profile-image":
                user = userById(body.optString("auth_id"));
                if (user == null || body.optString("image").isEmpty()) {
                    return refuse(user == null ? "User not found" : "No image");
                }
                String name = "u" + user.getString("id") + "-" + (images.size() + 1);
                images.put(name, Base64.getDecoder().decode(body.getString("image")));
                user.put("image", host + "/images/" + name);
                return ok("Profile image updated").put("data", user);
            case "getSettings":
                return ok("Settings").put("data", data.getJSONArray("settings"));
            default:
                if (endpoint.startsWith("lucky-draws/")) {
                    int id = Integer.parseInt(endpoint.substring("lucky-draws/".length()));
                    draws = data.getJSONArray("lucky_draws");
                    return id < 1 || id > draws.length() ? refuse("Lucky draw not found")
                            : ok("Lucky draw").put("data", draw(id));
                }
                return refuse("Unknown endpoint " + endpoint);
        }
    }

    private JSONObject draws(String filter) throws JSONException {
        JSONArray draws = data.getJSONArray("lucky_draws");
        JSONArray list = new JSONArray();
        String month = format(now()).substring(0, 7);
        for (int i = 0; i < draws.length(); i++) {
            JSONObject draw = draws.getJSONObject(i);
            boolean open = start(draw) <= now() && now() < end(draw);
            boolean thisMonth = format(end(draw)).startsWith(month);
            if ("all".equals(filter) || ("month".equals(filter) && thisMonth) || (filter == null && open)) {
                list.put(draw(i + 1));
            }
        }
        return list.length() == 0 ? refuse("No lucky draws found") : ok("Lucky draws").put("data", list);
    }

    /**
     * A draw as the app reads it; once it is within its last 10 minutes and has entries, its winner
     * is picked, once, so that the countdown screens can reveal it when they end.
     */
    private JSONObject draw(int id) throws JSONException {
        JSONObject source = data.getJSONArray("lucky_draws").getJSONObject(id - 1);
        JSONArray entries = new JSONArray();
        for (JSONObject upc : upcs) {
            entries.put(upc.getString("upc_code"));
        }
        boolean ended = end(source) <= now();
        if (end(source) <= now() + 10 * MINUTE && !winners.containsKey(id) && !upcs.isEmpty()) {
            winners.put(id, upcs.get(random.nextInt(upcs.size())));
        }
        JSONObject winningUpc = winners.get(id);
        JSONObject winner = winningUpc == null ? null : userById(winningUpc.getString("user_id"));
        JSONObject reward = new JSONObject().put("id", String.valueOf(id)).put("lucky_draw_id", String.valueOf(id))
                .put("lucky_draw_winner_id", winner == null ? "" : winner.getString("id"))
                .put("lucky_draw_winner_upc", winningUpc == null ? "" : winningUpc.getString("upc_code"))
                .put("reward_title", source.getString("reward_title"))
                .put("reward_image", source.getString("reward_image"))
                .put("random_upcs", entries)
                .put("winnerdata", winner == null ? "" : new JSONObject().put("id", winner.getString("id"))
                        .put("full_name", winner.getString("full_name")));
        return new JSONObject().put("id", String.valueOf(id)).put("title", source.getString("title"))
                .put("terms_and_conditions", source.getString("terms_and_conditions"))
                .put("start_date", format(start(source))).put("end_date", format(end(source)))
                .put("current_time", format(now())).put("status", ended ? "Closed" : "Open")
                .put("rewards", new JSONArray().put(reward));
    }

    private long start(JSONObject draw) throws JSONException {
        return startedAt + draw.getLong("starts_in_minutes") * MINUTE;
    }

    private long end(JSONObject draw) throws JSONException {
        return startedAt + draw.getLong("ends_in_minutes") * MINUTE;
    }

    private JSONObject product(String field, String value) throws JSONException {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString(field).equals(value)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject userById(String id) throws JSONException {
        for (JSONObject user : usersByMobile.values()) {
            if (user.getString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    private boolean usernameTaken(String username) {
        for (JSONObject user : usersByMobile.values()) {
            if (user.optString("username").equalsIgnoreCase(username)) {
                return true;
            }
        }
        return false;
    }

    private void sendOtp(String mobile) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("[backend stand-in] SMS to " + mobile + ": your OTP is " + otp);
    }

    private boolean useOtp(String mobile, String otp) {
        if (otp.isEmpty() || !otp.equals(otps.get(mobile))) {
            return false;
        }
        otps.remove(mobile);
        return true;
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("statusCode", "200").put("message", message);
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("statusCode", "404").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: a client must not reuse one across a restart of the stand-in.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
