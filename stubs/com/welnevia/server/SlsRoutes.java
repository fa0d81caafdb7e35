// Stand-in for the Aliyun Log Service's web tracking endpoint (routes of the GameServer stand-in)
// that the network diagnosis posts its records to (project mass-network in ap-southeast-1, logstore
// mtr-client-data): each log of a posted group is printed as "sls> TOPIC record: LOG" and kept in
// memory.
package com.welnevia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlsRoutes implements GameServer.Routes {
    public static final String HOST = "mass-network.ap-southeast-1.log.aliyuncs.com";

    private static final List<JsonObject> records = new CopyOnWriteArrayList<>();

    /** The logs received so far, oldest first. */
    public static List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    @Override
    public void register(GameServer server) {
        server.host(HOST);

        server.routePrefix("POST", "/logstores/", request -> {
            if (!request.path.endsWith("/track") || request.header("x-log-apiversion").isEmpty()) {
                return new GameServer.Response(400, "application/json", "{\"errorCode\":\"InvalidParameter\"}");
            }
            JsonObject group = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            String topic = group.has("__topic__") ? group.get("__topic__").getAsString() : "";
            JsonArray logs = group.getAsJsonArray("__logs__");
            if (logs == null || logs.size() == 0) {
                return new GameServer.Response(400, "application/json", "{\"errorCode\":\"PostBodyInvalid\"}");
            }
            for (JsonElement log : logs) {
                records.add(log.getAsJsonObject());
                System.out.println("sls> " + topic + " record: " + log);
            }
            return new GameServer.Response(200, "application/json", "");
        });
    }
}
