// Stand-in for the SDK vendor's advert server (routes of the GameServer stand-in) that AdvertHelper
// posts to: /device/save (a device's Google advertising id and Adjust id), /ta/device/launch (the
// device's launch order, numbered by first launch) and /pushToken/set (an account's push token).
// It keeps what it is sent in memory.
package com.welnevia.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdvertRoutes implements GameServer.Routes {
    /** The host AdvertHelper.getUrl builds with is_dev false (and with it true). */
    public static final String HOST = "api.sdkvendor.example";
    public static final String TEST_HOST = "api-test.sdkvendor.example";

    /** What /device/save was sent for each device id: its form. */
    public static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** The launch order of each device id (1 for the first device that launched). */
    public static final Map<String, Integer> launches = new ConcurrentHashMap<>();
    /** The push token set for each open id. */
    public static final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    @Override
    public void register(GameServer server) {
        server.host(HOST);
        server.host(TEST_HOST);

        server.route("POST", "/device/save", request -> {
            String deviceId = request.param("device_id");
            if (deviceId.isEmpty()) {
                return GameServer.fail(RenralixRoutes.CODE_BAD_PARAMS, "device_id is required");
            }
            devices.put(deviceId, request.form);
            System.out.println("server> device " + deviceId + " saved: gaid=" + request.param("gaid")
                    + " adid=" + request.param("adid"));
            return GameServer.ok(null);
        });

        server.route("POST", "/ta/device/launch", request -> {
            String deviceId = request.param("device_id");
            if (deviceId.isEmpty()) {
                return GameServer.fail(RenralixRoutes.CODE_BAD_PARAMS, "device_id is required");
            }
            int order;
            synchronized (launches) {
                order = launches.computeIfAbsent(deviceId, id -> launches.size() + 1);
            }
            System.out.println("server> device " + deviceId + " launch order " + order
                    + " (distinct_id " + request.param("distinct_id") + ")");
            JsonObject data = new JsonObject();
            data.addProperty("bamboo_device_launch", String.valueOf(order));
            return GameServer.ok(data);
        });

        server.route("POST", "/pushToken/set", request -> {
            String openId = request.param("open_id");
            String token = request.param("token");
            if (openId.isEmpty() || token.isEmpty()) {
                return GameServer.fail(RenralixRoutes.CODE_BAD_PARAMS, "open_id and token are required");
            }
            pushTokens.put(openId, token);
            System.out.println("server> push token of " + openId + " set: " + token);
            return GameServer.ok(null);
        });
    }
}
