// Stand-in for the game's gateway, area, game-account and config-table servers (routes of the
// GameServer stand-in): gateway addresses, area by IP, the game login of a platform account (guest,
// Google, Facebook; the platform's own login is RenralixRoutes) or by e-mail, e-mail codes,
// register, password reset, user info and the config tables, all from in-memory state that the
// requests change. Codes sent by e-mail land in the outbox (and are printed).
package com.welnevia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountRoutes implements GameServer.Routes {
    public static final String GATEWAY_HOST = "gateway.game-server.example";
    public static final String API_HOST = "api.game-server.example";
    public static final String CDN_HOST = "cdn.game-server.example";
    public static final String AREA_HOST = "api.sdk.example";

    public static final int CODE_EMAIL_REGISTERED = 110001;
    public static final int CODE_WRONG_PASSWORD = 110002;
    public static final int CODE_NO_ACCOUNT = 110003;
    public static final int CODE_WRONG_CODE = 110004;
    public static final int CODE_BAD_TOKEN = 10012;
    public static final int CODE_BAD_PARAMS = 4003;

    /** One player account. */
    public static final class Account {
        public final String userId;
        public final String plat;
        public String email = "";
        public String password = "";
        public String deviceId = "";
        public String thirdUid = "";
        public String nickname;
        public String mouldId = "";
        public String mouldGroup = "1";
        public boolean played;

        Account(String userId, String plat) {
            this.userId = userId;
            this.plat = plat;
            this.nickname = "player" + userId;
        }
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> outbox = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUserId = new AtomicInteger(100001);
    private static final SecureRandom random = new SecureRandom();
    private static volatile String areaCode = "US";

    /** The last code mailed to the address, or null. */
    public static String mailedCode(String email) {
        return outbox.get(email);
    }

    public static Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    public static Account accountByToken(String token) {
        String userId = tokens.get(token);
        return userId == null ? null : accounts.get(userId);
    }

    public static void setAreaCode(String code) {
        areaCode = code;
    }

    @Override
    public void register(GameServer server) {
        server.host(GATEWAY_HOST);
        server.host(API_HOST);
        server.host(CDN_HOST);
        server.host(AREA_HOST);

        // This stub ignores the caller's address and always answers the area last given to
        // setAreaCode ("US" until then), whereas an area lookup by IP answers from the address the
        // request comes from.
        server.route("GET", "/common/sys/ip", request -> {
            JsonObject area = new JsonObject();
            area.addProperty("areacode", areaCode);
            area.addProperty("asnumber", "");
            area.addProperty("city", "");
            area.addProperty("country", areaCode);
            area.addProperty("province", "");
            return GameServer.ok(area);
        });

        server.route("POST", "/gateway", request -> {
            JsonObject gateway = new JsonObject();
            String api = "https://" + API_HOST + "/";
            gateway.addProperty("api_url_app", api + "app/");
            gateway.addProperty("api_url_app_go", api + "go/");
            gateway.addProperty("api_url_app_micro", api + "micro/");
            gateway.addProperty("cdn_url", "https://" + CDN_HOST);
            gateway.addProperty("gateway_url", "https://" + GATEWAY_HOST + "/gateway");
            gateway.addProperty("table_version", "1");
            gateway.addProperty("language_version", "1");
            gateway.addProperty("app_version", request.param("appVersion"));
            gateway.addProperty("tcp_server_host_domain", "tcp." + API_HOST);
            gateway.addProperty("chat_server_host_domain", "chat." + API_HOST);
            gateway.addProperty("to_guest", 1);
            return GameServer.ok("gateway", gateway);
        });

        // the game's login of a platform account, with the platform's user id and the token the
        // platform's login issued to that user
        server.route("POST", "/app/login/channel", request -> {
            String channelUserId = request.param("channel_user_id");
            RenralixRoutes.User platformUser = RenralixRoutes.userByToken(request.param("token"));
            if (platformUser == null || !String.valueOf(platformUser.userId).equals(channelUserId)) {
                return GameServer.fail(CODE_BAD_TOKEN, "Login expired");
            }
            Account account = findOrCreate(request.param("type").toLowerCase(), channelUserId, platformUser.deviceId);
            boolean isNew = !account.played;
            account.played = true;
            return GameServer.ok(login(account, isNew));
        });

        server.route("POST", "/app/login/email", request -> {
            Account account = accountByEmail(request.param("email"));
            if (account == null) {
                return GameServer.fail(CODE_NO_ACCOUNT, "No account with this e-mail");
            }
            if (!account.password.equals(request.param("password"))) {
                return GameServer.fail(CODE_WRONG_PASSWORD, "Incorrect e-mail or password");
            }
            return GameServer.ok(login(account, false));
        });

        server.route("POST", "/app/login/token", request -> {
            Account account = accountByToken(request.param("token"));
            if (account == null) {
                return GameServer.fail(CODE_BAD_TOKEN, "Login expired");
            }
            return GameServer.ok(login(account, false));
        });

        server.route("POST", "/app/email/sendCode", request -> {
            String email = request.param("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return GameServer.fail(CODE_BAD_PARAMS, "Invalid e-mail");
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(email.toLowerCase(), code);
            outbox.put(email, code);
            System.out.println("server> mail to " + email + ": your code is " + code);
            return GameServer.ok(null);
        });

        server.route("POST", "/app/email/register", request -> {
            String email = request.param("email");
            if (accountByEmail(email) != null) {
                return GameServer.fail(CODE_EMAIL_REGISTERED, "This e-mail is already registered");
            }
            if (!takeCode(email, request.param("code"))) {
                return GameServer.fail(CODE_WRONG_CODE, "Incorrect verification code");
            }
            Account account = newAccount("email");
            account.email = email;
            account.password = request.param("password");
            account.deviceId = request.param("device_id");
            JsonObject data = new JsonObject();
            data.addProperty("user_id", Integer.parseInt(account.userId));
            data.addProperty("email", email);
            return GameServer.ok(data);
        });

        server.route("POST", "/app/email/forgetPassword", request -> {
            String email = request.param("email");
            Account account = accountByEmail(email);
            if (account == null) {
                return GameServer.fail(CODE_NO_ACCOUNT, "No account with this e-mail");
            }
            if (!takeCode(email, request.param("code"))) {
                return GameServer.fail(CODE_WRONG_CODE, "Incorrect verification code");
            }
            account.password = request.param("password");
            return GameServer.ok(null);
        });

        server.route("POST", "/app/user/info", request -> {
            Account account = accountByToken(request.param("token"));
            if (account == null) {
                return GameServer.fail(CODE_BAD_TOKEN, "Login expired");
            }
            JsonObject user = new JsonObject();
            user.addProperty("user_id", account.userId);
            user.addProperty("nickname", account.nickname);
            user.addProperty("cnickname", "");
            user.addProperty("nickname_frame", "");
            user.addProperty("avatar", "");
            user.addProperty("mould_id", account.mouldId);
            user.addProperty("mould_group", account.mouldGroup);
            user.addProperty("area", areaCode);
            user.addProperty("avatar_frame", "");
            user.addProperty("jb", 0);
            user.addProperty("zs", 0);
            user.addProperty("yb", 0);
            user.addProperty("qipao_frame", "");
            user.addProperty("vip_etime", 0);
            user.addProperty("guild_id", "");
            user.addProperty("guild_name", "");
            user.addProperty("guild_identity", "");
            user.addProperty("guildIcon", "");
            user.addProperty("vip_level", "");
            user.addProperty("user_level", 1);
            return GameServer.ok(user);
        });

        server.routePrefix("GET", "/config_new/", request -> {
            String path = request.path;
            JsonArray list = new JsonArray();
            if (path.endsWith("/metaverse_app_area.json")) {
                list.add(area("1", "US", "United States"));
                list.add(area("2", "SG", "Singapore"));
            } else if (path.endsWith("/metaverse_personal_decoration.json")) {
                JsonObject decoration = new JsonObject();
                decoration.addProperty("", "1");
                decoration.addProperty("decoration_id", "1");
                decoration.addProperty("decoration_img", "frame_1.png");
                decoration.addProperty("decoration_img_left", "frame_1_left.png");
                decoration.addProperty("decoration_img_right", "frame_1_right.png");
                list.add(decoration);
            } else if (path.endsWith("/metaverse_tag.json")) {
                list.add(tag("1", "Music", "Entertainment"));
                list.add(tag("2", "Travel", "Life"));
            } else {
                return new GameServer.Response(404, "text/plain", "not found");
            }
            return GameServer.json(list);
        });
    }

    private static Account newAccount(String plat) {
        String userId = String.valueOf(nextUserId.getAndIncrement());
        Account account = new Account(userId, plat);
        accounts.put(userId, account);
        return account;
    }

    private static Account findOrCreate(String plat, String thirdUid, String deviceId) {
        for (Account a : accounts.values()) {
            if (a.plat.equals(plat) && a.thirdUid.equals(thirdUid)) {
                return a;
            }
        }
        Account account = newAccount(plat);
        account.thirdUid = thirdUid;
        account.deviceId = deviceId;
        return account;
    }

    /** A code counts once, for the address it was mailed to. */
    private static boolean takeCode(String email, String code) {
        String expected = codes.get(email.toLowerCase());
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        codes.remove(email.toLowerCase());
        return true;
    }

    private static JsonObject login(Account account, boolean isNew) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.userId);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", Integer.parseInt(account.userId));
        data.addProperty("token", token);
        data.addProperty("username", account.nickname);
        data.addProperty("plat", account.plat);
        data.addProperty("channel", account.plat);
        data.addProperty("device_id", account.deviceId);
        data.addProperty("open_id", account.userId);
        data.addProperty("channel_user_id", account.userId);
        data.addProperty("expire", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
        data.addProperty("ctime", System.currentTimeMillis() / 1000);
        data.addProperty("is_new", isNew);
        data.addProperty("isVistor", "guest".equals(account.plat));
        data.addProperty("isBindEmail", !account.email.isEmpty());
        data.addProperty("isBindGoogle", "google".equals(account.plat));
        data.addProperty("isBindMeta", "facebook".equals(account.plat));
        data.addProperty("isBindApple", false);
        data.addProperty("is_white", false);
        data.addProperty("is_prohibited", false);
        data.addProperty("cdn_url", "https://" + CDN_HOST);
        data.addProperty("chatgpt_url", "https://" + API_HOST + "/chat/");
        data.addProperty("groupchat_url", "https://" + API_HOST + "/group/");
        return data;
    }

    private static JsonObject area(String id, String code, String name) {
        JsonObject area = new JsonObject();
        area.addProperty("id", id);
        area.addProperty("area_code", code);
        area.addProperty("area_name", name);
        area.addProperty("area_icon", code.toLowerCase() + ".png");
        area.addProperty("area_icon_square", code.toLowerCase() + "_square.png");
        area.addProperty("is_open", "1");
        area.addProperty("sticky", "0");
        return area;
    }

    private static JsonObject tag(String id, String name, String category) {
        JsonObject tag = new JsonObject();
        tag.addProperty("id", id);
        tag.addProperty("tag_id", id);
        tag.addProperty("tag_id_p", "0");
        tag.addProperty("tag_name", name);
        tag.addProperty("tag_category", category);
        tag.addProperty("tag_category_id", id);
        tag.addProperty("tag_desc", "");
        tag.addProperty("tag_icon", "");
        tag.addProperty("tag_region", "");
        tag.addProperty("tag_status", "1");
        return tag;
    }
}
