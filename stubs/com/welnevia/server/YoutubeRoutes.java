// Stand-in for what the YouTube download reaches (routes of the GameServer stand-in): the download
// page config on the SDK storage host, the download page that config points at (its script hands
// the app the media data URL of the asked video), the media data and its audio and video streams
// (small placeholder files), and the game server's video/videoYoutubeDownloadFinish, which keeps
// the cloud URL reported for each original URL. The site holds the videos in `videos`; a video it
// does not hold has no streams (404).
package com.welnevia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YoutubeRoutes implements GameServer.Routes {
    /** The SDK's storage host (the config) and the download site on loopback. */
    public static final String STORAGE_HOST = "storage.sdk.example";
    public static final String SITE_HOST = "ytdl.sdk.example";

    /** A video the site holds: its audio and video stream files. */
    public static final class Video {
        public final byte[] audio;
        public final byte[] video;

        Video(byte[] audio, byte[] video) {
            this.audio = audio;
            this.video = video;
        }
    }

    public static final Map<String, Video> videos = new ConcurrentHashMap<>();
    /** The cloud URL the app reported for each original URL. */
    public static final Map<String, String> finished = new ConcurrentHashMap<>();

    static {
        videos.put("abc123", new Video(audio(), video()));
    }

    @Override
    public void register(GameServer server) {
        server.host(STORAGE_HOST);
        server.host(SITE_HOST);

        server.route("GET", "/youtube/youtube_config.json", request -> {
            JsonObject config = new JsonObject();
            config.addProperty("audio_url", "");
            config.addProperty("load_url", "https://" + SITE_HOST + "/watch?v=");
            config.addProperty("url_end", "%v");
            config.addProperty("intercept_url", SITE_HOST + "/ads/");
            config.addProperty("pre_js", "");
            // The page hands over by itself once loaded; the handler only has to exist.
            config.addProperty("handler_js", "function downAppYouTubeX(url, type) {}");
            JsonArray list = new JsonArray();
            list.add(config);
            return GameServer.json(list);
        });

        server.route("GET", "/watch", request -> {
            String vid = request.param("v");
            String media = "https://" + SITE_HOST + "/media/" + vid + ".json";
            String html = "<!DOCTYPE html><html><head><title>" + vid + "</title></head><body>\n"
                    + "<script>WebViewInterface.receiverUrl(1, \"" + media + "\");</script>\n"
                    + "</body></html>";
            return new GameServer.Response(200, "text/html; charset=utf-8", html);
        });

        server.routePrefix("GET", "/media/", request -> {
            String name = request.path.substring("/media/".length());
            String vid = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
            Video video = videos.get(vid);
            if (name.endsWith(".json")) {
                return GameServer.json(mediaData(vid, video));
            }
            if (video == null) {
                return new GameServer.Response(404, "text/plain", "no such video");
            }
            if (name.endsWith(".m4a")) {
                return new GameServer.Response(200, "audio/mp4", video.audio);
            }
            return name.endsWith(".mp4") ? new GameServer.Response(200, "video/mp4", video.video)
                    : new GameServer.Response(404, "text/plain", "not found");
        });

        server.route("POST", "/app/video/videoYoutubeDownloadFinish", request -> {
            if (AccountRoutes.accountByToken(request.param("token")) == null) {
                return GameServer.fail(AccountRoutes.CODE_BAD_TOKEN, "Login expired");
            }
            if (request.param("new_url").isEmpty() || request.param("origi_url").isEmpty()) {
                return GameServer.fail(AccountRoutes.CODE_BAD_PARAMS, "new_url and origi_url required");
            }
            finished.put(request.param("origi_url"), request.param("new_url"));
            return GameServer.ok(null);
        });
    }

    /** The player data of a video: its id and one audio and one video stream. */
    private static JsonObject mediaData(String vid, Video video) {
        JsonArray formats = new JsonArray();
        formats.add(format("audio/mp4", 128000, "https://" + SITE_HOST + "/media/" + vid + ".m4a",
                video == null ? 0 : video.audio.length));
        formats.add(format("video/mp4", 800000, "https://" + SITE_HOST + "/media/" + vid + ".mp4",
                video == null ? 0 : video.video.length));
        JsonObject details = new JsonObject();
        details.addProperty("videoId", vid);
        JsonObject streaming = new JsonObject();
        streaming.add("adaptiveFormats", formats);
        JsonObject data = new JsonObject();
        data.add("videoDetails", details);
        data.add("streamingData", streaming);
        return data;
    }

    private static JsonObject format(String mimeType, int bitrate, String url, int length) {
        JsonObject format = new JsonObject();
        format.addProperty("mimeType", mimeType);
        format.addProperty("bitrate", bitrate);
        format.addProperty("contentLength", String.valueOf(length));
        format.addProperty("url", url);
        return format;
    }

    /** Placeholder audio: one second of a quiet 440 Hz tone, 8 kHz mono 8-bit PCM in a WAV file. */
    private static byte[] audio() {
        int rate = 8000;
        StringBuilder out = new StringBuilder("RIFF");
        le(out, 36 + rate);
        out.append("WAVEfmt ");
        le(out, 16);
        out.append((char) 1).append((char) 0).append((char) 1).append((char) 0);
        le(out, rate);
        le(out, rate);
        out.append((char) 1).append((char) 0).append((char) 8).append((char) 0);
        out.append("data");
        le(out, rate);
        for (int i = 0; i < rate; i++) {
            out.append((char) (128 + (int) (20 * Math.sin(2 * Math.PI * 440 * i / rate))));
        }
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Placeholder video: an MP4 file type box and a media data box of 20000 filler bytes. */
    private static byte[] video() {
        StringBuilder out = new StringBuilder();
        be(out, 24);
        out.append("ftypisom");
        be(out, 0x200);
        out.append("isommp41");
        int length = 20000;
        be(out, 8 + length);
        out.append("mdat");
        for (int i = 0; i < length; i++) {
            out.append((char) (i % 0x100));
        }
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void le(StringBuilder out, int value) {
        for (int i = 0; i < 4; i++) {
            out.append((char) ((value >>> (8 * i)) & 0xFF));
        }
    }

    private static void be(StringBuilder out, int value) {
        for (int i = 3; i >= 0; i--) {
            out.append((char) ((value >>> (8 * i)) & 0xFF));
        }
    }
}
