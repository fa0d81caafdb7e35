// Stand-in for the game's log server (routes of the GameServer stand-in): takes the error and crash
// reports the app posts (ErrorReporter through HttpClient.errorReport) and keeps them in memory. Like
// the real log server it answers code 1 for a report it took (Call counts code 1 as success on the
// /log-data paths).
package com.welnevia.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogRoutes implements GameServer.Routes {
    public static final String HOST = "log.game-server.example";

    private static final List<String> reports = new CopyOnWriteArrayList<>();

    /** The reports received so far (the log text of each), oldest first. */
    public static List<String> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    public void register(GameServer server) {
        server.host(HOST);

        server.route("POST", "/log-data/create", request -> {
            String content = request.param("content");
            if (content.isEmpty()) {
                return GameServer.fail(RenralixRoutes.CODE_BAD_PARAMS, "content is required");
            }
            reports.add(content);
            System.out.println("server> log report #" + reports.size() + ": " + content.split("\n", 2)[0]);
            JsonObject body = new JsonObject();
            body.addProperty("code", 1);
            body.addProperty("message", "success");
            return GameServer.json(body);
        });
    }
}
