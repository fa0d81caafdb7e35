// Stand-in for the game platform SDK's server (routes of the GameServer stand-in): guest, Google
// and Facebook login, account binding (Google, Facebook, e-mail with a mailed code), Google Play
// order creation and delivery, all from in-memory state the requests change. The session tokens its
// logins issue are kept, and the game's server (AccountRoutes) accepts only those. Like the real
// server it checks tokens with their issuers: Facebook tokens with the Facebook stand-in, purchase tokens
// with the Play billing stand-in (which it consumes after delivery, unless told to leave that to
// the app: then it answers 201 until the app has consumed the purchase).
package com.welnevia.server;

import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RenralixRoutes implements GameServer.Routes {
    public static final String HOST = "api.game-platform.example";
    public static final String TEST_HOST = "api-test.game-platform.example";

    public static final int CODE_PAY_ERROR = 200;
    public static final int CODE_CONSUME_FIRST = 201;
    public static final int CODE_LOGIN_ERROR = 103;
    public static final int CODE_CODE_ERROR = 104;
    public static final int CODE_NO_USER = 105;
    public static final int CODE_ALREADY_BOUND = 106;
    public static final int CODE_BAD_PARAMS = 4003;

    private static final long SESSION_SECONDS = 7L * 24 * 60 * 60;

    /** One platform account and the third-party accounts bound to it, by platform. */
    public static final class User {
        public final int userId;
        public final String username;
        public final String deviceId;
        public final Map<String, String> binds = new ConcurrentHashMap<>();
        public final Map<String, Long> bindTimes = new ConcurrentHashMap<>();

        User(int userId, String deviceId) {
            this.userId = userId;
            this.username = "user" + userId;
            this.deviceId = deviceId;
        }
    }

    /** An order the app created before paying, and whether its item was delivered. */
    public static final class Order {
        public final String orderId;
        public final String userId;
        public final String itemId;
        public final String cpOrderId;
        public final int money;
        public volatile boolean delivered;

        Order(String orderId, String userId, String itemId, String cpOrderId, int money) {
            this.orderId = orderId;
            this.userId = userId;
            this.itemId = itemId;
            this.cpOrderId = cpOrderId;
            this.money = money;
        }
    }

    private static final Map<Integer, User> users = new ConcurrentHashMap<>();
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Purchase tokens delivered, and those verified but waiting for the app to consume them. */
    private static final Map<String, String> delivered = new ConcurrentHashMap<>();
    private static final Map<String, String> awaitingConsume = new ConcurrentHashMap<>();
    private static final Map<String, String> mailedCodes = new ConcurrentHashMap<>();
    /** The session tokens logins issued, with the user each belongs to. */
    private static final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUserId = new AtomicInteger(500001);
    private static final AtomicInteger nextOrderId = new AtomicInteger(1);
    private static final SecureRandom random = new SecureRandom();
    private static volatile boolean consumeOnClient;

    public static User user(int userId) {
        return users.get(userId);
    }

    /** The user the token was issued to by a login here, or null (the game's server asks this). */
    public static User userByToken(String token) {
        Integer userId = tokens.get(token);
        return userId == null ? null : users.get(userId);
    }

    public static Order order(String orderId) {
        return orders.get(orderId);
    }

    public static List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The product delivered for the purchase token, or null. */
    public static String deliveredProduct(String purchaseToken) {
        return delivered.get(purchaseToken);
    }

    public static String mailedCode(String email) {
        return mailedCodes.get(email);
    }

    /** Whether the server leaves consuming a purchase to the app (answering 201 until it has). */
    public static void setConsumeOnClient(boolean value) {
        consumeOnClient = value;
    }

    @Override
    public void register(GameServer server) {
        server.host(HOST);
        server.host(TEST_HOST);

        server.route("POST", "/login/visitor", request -> {
            String deviceId = request.param("device_id");
            for (User user : users.values()) {
                if (user.binds.isEmpty() && user.deviceId.equals(deviceId)) {
                    return GameServer.ok(login(user));
                }
            }
            return GameServer.ok(login(newUser(deviceId)));
        });

        server.route("POST", "/login/google", request -> {
            String idToken = request.param("idToken");
            if (idToken.isEmpty()) {
                return GameServer.fail(CODE_LOGIN_ERROR, "idToken is required");
            }
            return GameServer.ok(login(userOf("google", idToken, request.param("device_id"))));
        });

        server.route("POST", "/login/meta", request -> {
            String uid = request.param("userId");
            if (!facebookTokenValid(uid, request.param("accessToken"))) {
                return GameServer.fail(CODE_LOGIN_ERROR, "invalid access token");
            }
            return GameServer.ok(login(userOf("facebook", uid, request.param("device_id"))));
        });

        server.route("POST", "/bind/list", request -> {
            User user = userParam(request.param("userId"));
            if (user == null) {
                return GameServer.fail(CODE_NO_USER, "no such user");
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> bind : user.binds.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("user_id", user.userId);
                item.addProperty("open_id", bind.getValue());
                item.addProperty("third_plat", bind.getKey());
                item.addProperty("ctime", user.bindTimes.get(bind.getKey()));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalCount", list.size());
            data.add("list", list);
            return GameServer.ok(data);
        });

        server.route("POST", "/bind/google", request -> {
            String idToken = request.param("idToken");
            if (idToken.isEmpty()) {
                return GameServer.fail(CODE_LOGIN_ERROR, "idToken is required");
            }
            return bind(request.param("userId"), "google", idToken);
        });

        server.route("POST", "/bind/meta", request -> {
            String uid = request.param("thirdUserId");
            if (!facebookTokenValid(uid, request.param("accessToken"))) {
                return GameServer.fail(CODE_LOGIN_ERROR, "invalid access token");
            }
            return bind(request.param("userId"), "facebook", uid);
        });

        server.route("POST", "/email/bind", request -> {
            String email = request.param("email");
            if (!email.contains("@")) {
                return GameServer.fail(CODE_BAD_PARAMS, "invalid e-mail");
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            mailedCodes.put(email, code);
            System.out.println("mail> " + email + " code " + code);
            return GameServer.ok(null);
        });

        server.route("POST", "/bind/email", request -> {
            String email = request.param("email");
            String code = mailedCodes.get(email);
            if (code == null || !code.equals(request.param("code"))) {
                return GameServer.fail(CODE_CODE_ERROR, "wrong code");
            }
            mailedCodes.remove(email);
            return bind(request.param("userId"), "email", email);
        });

        server.route("POST", "/pay/order/create/google", request -> {
            String itemId = request.param("item_id");
            if (itemId.isEmpty() || request.param("cp_order_id").isEmpty()) {
                return GameServer.fail(CODE_BAD_PARAMS, "item_id and cp_order_id are required");
            }
            int money;
            try {
                money = Integer.parseInt(request.param("money"));
            } catch (NumberFormatException e) {
                return GameServer.fail(CODE_BAD_PARAMS, "money must be a number");
            }
            Order order = new Order("RX" + System.currentTimeMillis() + "-" + nextOrderId.getAndIncrement(),
                    request.param("user_id"), itemId, request.param("cp_order_id"), money);
            orders.put(order.orderId, order);
            JsonObject data = new JsonObject();
            data.addProperty("order_id", order.orderId);
            return GameServer.ok(data);
        });

        server.route("POST", "/google/delivery", request -> {
            String token = request.param("purchaseToken");
            String productId = request.param("productId");
            if (delivered.containsKey(token)) {
                return GameServer.ok(null);
            }
            Purchase purchase = ownedPurchase(token);
            if (purchase == null && !awaitingConsume.containsKey(token)) {
                return GameServer.fail(CODE_PAY_ERROR, "purchase not found");
            }
            if (purchase != null) {
                if (!purchase.getProducts().contains(productId)) {
                    return GameServer.fail(CODE_PAY_ERROR, "product does not match the purchase");
                }
                String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                if (consumeOnClient) {
                    awaitingConsume.put(token, orderId == null ? "" : orderId);
                    return GameServer.fail(CODE_CONSUME_FIRST, "consume the purchase first");
                }
                PlayBillingStandIn.consumeOnServer(token);
                deliver(token, productId, orderId);
            } else {
                deliver(token, productId, awaitingConsume.remove(token));
            }
            return GameServer.ok(null);
        });
    }

    private static void deliver(String token, String productId, String orderId) {
        Order order = orderId == null ? null : orders.get(orderId);
        if (order != null) {
            order.delivered = true;
        }
        delivered.put(token, productId);
    }

    private static Purchase ownedPurchase(String token) {
        for (Purchase purchase : PlayBillingStandIn.getOwnedPurchases()) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    /** The Facebook stand-in is the token's issuer: the token must be its current, unexpired one. */
    private static boolean facebookTokenValid(String uid, String accessToken) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        return current != null && !current.isExpired() && current.getUserId().equals(uid)
                && current.getToken().equals(accessToken);
    }

    private static GameServer.Response bind(String userId, String plat, String openId) {
        User user = userParam(userId);
        if (user == null) {
            return GameServer.fail(CODE_NO_USER, "no such user");
        }
        for (User other : users.values()) {
            if (other != user && openId.equals(other.binds.get(plat))) {
                return GameServer.fail(CODE_ALREADY_BOUND, "already bound to another account");
            }
        }
        user.binds.put(plat, openId);
        user.bindTimes.put(plat, System.currentTimeMillis() / 1000);
        return GameServer.ok(null);
    }

    private static User userParam(String userId) {
        try {
            return users.get(Integer.parseInt(userId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static User userOf(String plat, String openId, String deviceId) {
        for (User user : users.values()) {
            if (openId.equals(user.binds.get(plat))) {
                return user;
            }
        }
        User user = newUser(deviceId);
        user.binds.put(plat, openId);
        user.bindTimes.put(plat, System.currentTimeMillis() / 1000);
        return user;
    }

    private static User newUser(String deviceId) {
        User user = new User(nextUserId.getAndIncrement(), deviceId);
        users.put(user.userId, user);
        return user;
    }

    private static JsonObject login(User user) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.userId);
        data.addProperty("username", user.username);
        data.addProperty("open_id", UUID.nameUUIDFromBytes(("open" + user.userId).getBytes()).toString());
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.userId);
        data.addProperty("token", token);
        data.addProperty("device_id", user.deviceId);
        data.addProperty("is_login", true);
        data.addProperty("login_time", now);
        data.addProperty("expire", now + SESSION_SECONDS);
        return data;
    }
}
