// Stand-in for the cloud storage the app uploads to (routes of the GameServer stand-in): the game
// server's upload/uploadCosEmpower, which hands a logged-in player temporary credentials for one
// bucket, and that Tencent COS bucket itself (put, head and get of objects), whose objects are
// kept in memory. The COS SDK stand-in (stubs/com/tencent) sends its requests here.
package com.welnevia.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CosRoutes implements GameServer.Routes {
    public static final String BUCKET = "mass-1250000000";
    public static final String REGION = "ap-singapore";
    public static final String BUCKET_HOST = BUCKET + ".cos." + REGION + ".myqcloud.com";
    private static final long LIFETIME_SECONDS = 1800;

    /** Objects by key (the path without its leading slash): the bytes put there. */
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Session token -> its expiry (seconds). */
    private static final Map<String, Long> sessions = new ConcurrentHashMap<>();

    /** The stored bytes of an object, or null. */
    public static byte[] object(String key) {
        return objects.get(key);
    }

    @Override
    public void register(GameServer server) {
        server.host(BUCKET_HOST);

        server.route("POST", "/app/upload/uploadCosEmpower", request -> {
            if (AccountRoutes.accountByToken(request.param("token")) == null) {
                return GameServer.fail(AccountRoutes.CODE_BAD_TOKEN, "Login expired");
            }
            long now = System.currentTimeMillis() / 1000;
            String sessionToken = UUID.randomUUID().toString();
            sessions.put(sessionToken, now + LIFETIME_SECONDS);
            JsonObject credentials = new JsonObject();
            credentials.addProperty("tmpSecretId", "AKID" + UUID.randomUUID().toString().replace("-", ""));
            credentials.addProperty("tmpSecretKey", UUID.randomUUID().toString().replace("-", ""));
            credentials.addProperty("sessionToken", sessionToken);
            JsonObject power = new JsonObject();
            power.addProperty("startTime", now);
            power.addProperty("expiredTime", now + LIFETIME_SECONDS);
            power.addProperty("requestId", UUID.randomUUID().toString());
            power.add("credentials", credentials);
            power.addProperty("bucket", BUCKET);
            power.addProperty("region", REGION);
            return GameServer.ok("cos_power", power);
        });

        server.routePrefix("PUT", "/", request -> {
            if (!BUCKET_HOST.equals(request.host)) {
                return new GameServer.Response(404, "text/plain", "not found");
            }
            Long expiry = sessions.get(request.header("x-cos-security-token"));
            if (expiry == null || expiry < System.currentTimeMillis() / 1000) {
                return new GameServer.Response(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>");
            }
            objects.put(request.path.substring(1), request.body);
            return new GameServer.Response(200, "text/plain", "");
        });
        // HEAD answers the status alone; GET the object.
        server.routePrefix("HEAD", "/", request -> new GameServer.Response(
                BUCKET_HOST.equals(request.host) && objects.containsKey(request.path.substring(1)) ? 200 : 404, "text/plain", ""));
        server.routePrefix("GET", "/", request -> {
            byte[] body = BUCKET_HOST.equals(request.host) ? objects.get(request.path.substring(1)) : null;
            return body == null ? new GameServer.Response(404, "text/plain", "not found")
                    : new GameServer.Response(200, "application/octet-stream", body);
        });
    }
}
