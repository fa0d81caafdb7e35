// Stand-in for the game's social feed servers (routes of the GameServer stand-in): recommend and
// video feeds, follow feed, posts by ids, post and comment likes, comments and replies, deletes,
// follows, topics (rank, posts, detail, search), same style, reports (complaints), and the CDN
// files the cards load (what was uploaded to the bucket, else the seeded album images, placeholder
// clip and avatars). Everything answers from the in-memory state below, which the requests change;
// reset() puts the seed back. Posts made at a place (lat/lon) are the map's post markers (MapRoutes).
package com.welnevia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PostRoutes implements GameServer.Routes {
    public static final int CODE_BAD_TOKEN = AccountRoutes.CODE_BAD_TOKEN;
    public static final int CODE_BAD_PARAMS = AccountRoutes.CODE_BAD_PARAMS;
    public static final int CODE_NO_POST = 120001;
    public static final int CODE_NO_COMMENT = 120002;
    public static final int CODE_NOT_OWNER = 120003;
    /** friendFollow of a user already followed; 110043 when the other side follows back too. */
    public static final int CODE_ALREADY_FOLLOWED = 110042;
    public static final int CODE_ALREADY_MUTUAL = 110043;

    /** The clip every video post plays (served by the CDN route). */
    public static final String CLIP = "clip_placeholder.wav";
    /** Posts a recommend answer holds at most. */
    public static final int RECOMMEND_PAGE = 20;

    /** A user the feed shows (seeded authors, or a logged-in account once it acts). */
    public static final class User {
        public final String userId;
        public final String nickname;
        public final String avatar;
        public final String area;

        User(String userId, String nickname, String avatar, String area) {
            this.userId = userId;
            this.nickname = nickname;
            this.avatar = avatar;
            this.area = area;
        }
    }

    public static final class Post {
        public final String postId;
        public final String authorId;
        public final int type;
        public final int source;
        public final String content;
        public final long createTime;
        public final List<String> album = new ArrayList<>();
        public final Set<String> starBy = ConcurrentHashMap.newKeySet();
        public int forwardNum;
        /** Where it was posted, or null. */
        public Double lat;
        public Double lon;

        Post(String postId, String authorId, int type, int source, String content, long createTime) {
            this.postId = postId;
            this.authorId = authorId;
            this.type = type;
            this.source = source;
            this.content = content;
            this.createTime = createTime;
        }
    }

    public static final class Comment {
        public final String commentId;
        public final String postId;
        public final String parentId;
        public final String authorId;
        public final String content;
        public final long createTime;
        public final Set<String> zanBy = ConcurrentHashMap.newKeySet();
        public final List<Comment> replies = Collections.synchronizedList(new ArrayList<>());

        Comment(String commentId, String postId, String parentId, String authorId, String content, long createTime) {
            this.commentId = commentId;
            this.postId = postId;
            this.parentId = parentId;
            this.authorId = authorId;
            this.content = content;
            this.createTime = createTime;
        }
    }

    /** A report as sys/complaint/submit kept it. */
    public static final class Complaint {
        public final String reporterId;
        public final int type;
        public final String defendant;
        public final String postId;
        public final List<Integer> reasons;
        public final String text;
        public final String pictures;

        Complaint(String reporterId, int type, String defendant, String postId, List<Integer> reasons, String text, String pictures) {
            this.reporterId = reporterId;
            this.type = type;
            this.defendant = defendant;
            this.postId = postId;
            this.reasons = reasons;
            this.text = text;
            this.pictures = pictures;
        }
    }

    public static final class Topic {
        public final String topicId;
        public final String name;
        public final int level;
        public int lookNum;

        Topic(String topicId, String name, int level) {
            this.topicId = topicId;
            this.name = name;
            this.level = level;
        }
    }

    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, Post> posts = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, List<Comment>> comments = new ConcurrentHashMap<>();
    private static final Map<String, Topic> topics = Collections.synchronizedMap(new LinkedHashMap<>());
    /** follower id → ids it follows. */
    private static final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    /** user id → post ids the recommend feed has handed it. */
    private static final Map<String, Set<String>> recommended = new ConcurrentHashMap<>();
    /** user id → video post ids the video feed has handed it. */
    private static final Map<String, Set<String>> videosGiven = new ConcurrentHashMap<>();
    private static final List<Complaint> complaints = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger nextId = new AtomicInteger(900001);

    static {
        reset();
    }

    /** Puts the seed state back: four authors, their posts, topics and comments. */
    public static synchronized void reset() {
        users.clear();
        posts.clear();
        comments.clear();
        topics.clear();
        follows.clear();
        recommended.clear();
        videosGiven.clear();
        complaints.clear();
        long now = System.currentTimeMillis() / 1000;
        user("200001", "Mia", "US");
        user("200002", "Leo", "US");
        user("200003", "Ava", "US");
        user("200004", "Kai", "US");
        topic("301", "sunset", 2);
        topic("302", "citywalk", 2);
        topic("303", "pets", 1);
        topic("304", "foodie", 1);
        topic("305", "beach", 1);
        topic("306", "music", 1);
        topic("307", "travel", 2);
        topic("308", "dance", 1);
        post("500001", "200001", 1, 0, "Golden hour on the pier #sunset #beach", now - 600, "p500001_1.png", "p500001_2.png");
        post("500002", "200002", 2, 0, "Night ride through town #citywalk #music", now - 1800, CLIP);
        post("500003", "200003", 1, 0, "Meet Biscuit #pets", now - 3600, "p500003_1.png");
        post("500004", "200004", 2, 10, "Try this move #dance", now - 7200, CLIP);
        post("500005", "200001", 1, 9, "Same spot, new light #sunset #travel", now - 86400, "p500005_1.png");
        post("500006", "200002", 1, 0, "Noodles at midnight #foodie", now - 2 * 86400, "p500006_1.png");
        // Two posts made at one spot near the map's home place.
        place("500001", MapRoutes.HOME_LAT + 0.0045, MapRoutes.HOME_LON + 0.0030);
        place("500005", MapRoutes.HOME_LAT + 0.0045, MapRoutes.HOME_LON + 0.0030);
        // Older posts, so that the recommend feed runs past its first page.
        for (int i = 1; i <= 16; i++) {
            post(String.valueOf(500100 + i), "20000" + (1 + i % 4), 1, 0, "Photo diary, day " + i, now - (2 + i) * 86400, "p" + (500100 + i) + "_1.png");
        }
        comment("500001", "200002", "Beautiful colours", now - 500);
        comment("500001", "200003", "Where is this?", now - 400);
        follow("200001", "200002");
    }

    public static User user(String userId) {
        return users.get(userId);
    }

    public static Post post(String postId) {
        return posts.get(postId);
    }

    /** Top-level comments of the post, oldest first. */
    public static List<Comment> comments(String postId) {
        return new ArrayList<>(comments.getOrDefault(postId, Collections.emptyList()));
    }

    /** Posts made at a place, newest first. */
    public static List<Post> placed() {
        List<Post> list = new ArrayList<>();
        for (Post post : newestFirst()) {
            if (post.lat != null && post.lon != null) {
                list.add(post);
            }
        }
        return list;
    }

    public static List<Complaint> complaints() {
        return new ArrayList<>(complaints);
    }

    public static boolean isFollowing(String followerId, String userId) {
        return follows.getOrDefault(followerId, Collections.emptySet()).contains(userId);
    }

    public static void follow(String followerId, String userId) {
        follows.computeIfAbsent(followerId, k -> ConcurrentHashMap.newKeySet()).add(userId);
    }

    /** A post by the given author, as the app's own post would stand (for delete tests). */
    public static Post addPost(String authorId, int type, String content, String file) {
        return post(String.valueOf(nextId.incrementAndGet()), authorId, type, 0, content,
                System.currentTimeMillis() / 1000, file);
    }

    private static void user(String userId, String nickname, String area) {
        users.put(userId, new User(userId, nickname, "u" + userId + ".png", area));
    }

    private static void place(String postId, double lat, double lon) {
        posts.get(postId).lat = lat;
        posts.get(postId).lon = lon;
    }

    private static void topic(String id, String name, int level) {
        topics.put(id, new Topic(id, name, level));
    }

    private static Post post(String id, String author, int type, int source, String content, long time, String... files) {
        Post post = new Post(id, author, type, source, content, time);
        Collections.addAll(post.album, files);
        posts.put(id, post);
        return post;
    }

    private static Comment comment(String postId, String author, String content, long time) {
        Comment comment = new Comment(String.valueOf(nextId.incrementAndGet()), postId, "", author, content, time);
        comments.computeIfAbsent(postId, k -> Collections.synchronizedList(new ArrayList<>())).add(comment);
        return comment;
    }

    @Override
    public void register(GameServer server) {
        server.host(AccountRoutes.API_HOST);
        server.host(AccountRoutes.CDN_HOST);

        // Recommend: page 1 is the newest RECOMMEND_PAGE posts; later pages hand out the next
        // posts this user has not been given yet, so the feed ends once all are seen. The video
        // feed (type=1, always page 2) hands out the videos not yet given, kept apart from the feed's.
        server.routePrefix("GET", "/go/circle/recommend/", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            boolean videoOnly = "1".equals(request.param("type"));
            boolean firstPage = request.path.endsWith("/1");
            Set<String> seen = (videoOnly ? videosGiven : recommended).computeIfAbsent(me.userId, k -> ConcurrentHashMap.newKeySet());
            if (firstPage) {
                seen.clear();
            }
            JsonArray list = new JsonArray();
            for (Post post : newestFirst()) {
                if (videoOnly && post.type != 2) {
                    continue;
                }
                if (list.size() < RECOMMEND_PAGE && seen.add(post.postId)) {
                    list.add(postJson(post, me));
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return GameServer.ok(data);
        });

        server.route("GET", "/go/circle/same_style", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            JsonArray list = new JsonArray();
            for (Post post : newestFirst()) {
                if (post.source == 10) {
                    list.add(postJson(post, me));
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return GameServer.ok(data);
        });

        server.route("POST", "/micro/circle/circleFollow", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            List<Post> list = new ArrayList<>();
            for (Post post : newestFirst()) {
                if (isFollowing(me.userId, post.authorId)) {
                    list.add(post);
                }
            }
            return GameServer.ok("post_list", page(list, request, me));
        });

        server.route("POST", "/app/circle/circleTopics", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            List<String> names = new ArrayList<>();
            for (String id : request.param("topics").split(",")) {
                Topic topic = topics.get(id.trim());
                if (topic != null) {
                    names.add(topic.name);
                }
            }
            List<Post> list = new ArrayList<>();
            for (Post post : newestFirst()) {
                for (String name : names) {
                    if (hasTag(post, name)) {
                        list.add(post);
                        break;
                    }
                }
            }
            return GameServer.ok("post_list", page(list, request, me));
        });

        server.route("POST", "/app/circle/circleTopicRank", request -> {
            if (me(request) == null) {
                return badToken();
            }
            List<Topic> ranked;
            synchronized (topics) {
                ranked = new ArrayList<>(topics.values());
            }
            ranked.sort(Comparator.comparingInt(PostRoutes::score).reversed());
            int page = Math.max(1, intParam(request, "page", 1));
            int pageSize = Math.max(1, intParam(request, "pageSize", 20));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(ranked.size(), page * pageSize); i++) {
                Topic topic = ranked.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("topic_id", topic.topicId);
                item.addProperty("topic_name", topic.name);
                item.addProperty("score", score(topic));
                item.addProperty("level", topic.level);
                item.addProperty("rank", i + 1);
                list.add(item);
            }
            JsonObject topicList = new JsonObject();
            topicList.addProperty("page", page);
            topicList.addProperty("pageSize", pageSize);
            topicList.addProperty("total", ranked.size());
            topicList.add("list", list);
            return GameServer.ok("topic_list", topicList);
        });

        server.route("POST", "/app/circle/circleTopicDetail", request -> {
            if (me(request) == null) {
                return badToken();
            }
            Topic topic = topics.get(request.param("topic_id"));
            if (topic == null) {
                topic = topicByName(request.param("topic_name"));
            }
            if (topic == null) {
                return GameServer.fail(CODE_BAD_PARAMS, "no such topic");
            }
            topic.lookNum++;
            int postNum = 0;
            int starNum = 0;
            int commentNum = 0;
            for (Post post : newestFirst()) {
                if (hasTag(post, topic.name)) {
                    postNum++;
                    starNum += post.starBy.size();
                    commentNum += commentCount(post.postId);
                }
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("topic_id", topic.topicId);
            detail.addProperty("topic_name", topic.name);
            detail.addProperty("post_num", postNum);
            detail.addProperty("look_num", topic.lookNum);
            detail.addProperty("star_num", starNum);
            detail.addProperty("comment_num", commentNum);
            return GameServer.ok("topic_data", detail);
        });

        server.route("POST", "/app/circle/circleTopicSearch", request -> {
            if (me(request) == null) {
                return badToken();
            }
            String word = request.param("search_content").trim().toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            if (!word.isEmpty()) {
                synchronized (topics) {
                    for (Topic topic : topics.values()) {
                        if (topic.name.toLowerCase(Locale.ROOT).contains(word)) {
                            JsonObject item = new JsonObject();
                            item.addProperty("topic_id", topic.topicId);
                            item.addProperty("topic_name", topic.name);
                            list.add(item);
                        }
                    }
                }
            }
            return GameServer.ok("topic_list", list);
        });

        server.route("POST", "/app/circle/friendFollow", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            String other = request.param("user_id_f");
            if (other.isEmpty() || other.equals(me.userId) || !users.containsKey(other)) {
                return GameServer.fail(CODE_BAD_PARAMS, "no such user");
            }
            if (isFollowing(me.userId, other)) {
                return isFollowing(other, me.userId)
                        ? GameServer.fail(CODE_ALREADY_MUTUAL, "already mutual")
                        : GameServer.fail(CODE_ALREADY_FOLLOWED, "already followed");
            }
            follow(me.userId, other);
            return GameServer.ok(null);
        });

        // Toggle: a liked post is unliked.
        server.route("POST", "/app/circle/circlePostStar", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            Post post = posts.get(request.param("post_id"));
            if (post == null) {
                return GameServer.fail(CODE_NO_POST, "no such post");
            }
            if (!post.starBy.remove(me.userId)) {
                post.starBy.add(me.userId);
            }
            JsonObject body = new JsonObject();
            body.addProperty("stared", post.starBy.contains(me.userId) ? 1 : 0);
            body.addProperty("star_num", post.starBy.size());
            return withCode(body);
        });

        // type 1 likes, type 2 takes the like back.
        server.route("POST", "/app/circle/circlePostCommentStar", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            Comment comment = findComment(request.param("post_id"), request.param("comment_id"));
            if (comment == null) {
                return GameServer.fail(CODE_NO_COMMENT, "no such comment");
            }
            String type = request.param("type");
            if ("1".equals(type)) {
                comment.zanBy.add(me.userId);
            } else if ("2".equals(type)) {
                comment.zanBy.remove(me.userId);
            } else {
                return GameServer.fail(CODE_BAD_PARAMS, "type is 1 or 2");
            }
            JsonObject body = new JsonObject();
            body.addProperty("stared", comment.zanBy.contains(me.userId) ? 1 : 0);
            body.addProperty("zan_num", comment.zanBy.size());
            return withCode(body);
        });

        // order_type 1: newest first; 2: suggested (most liked first). Pages start at 1.
        server.route("POST", "/app/circle/circlePostCommentList", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            String postId = request.param("post_id");
            if (!posts.containsKey(postId)) {
                return GameServer.fail(CODE_NO_POST, "no such post");
            }
            List<Comment> all = comments(postId);
            if ("2".equals(request.param("order_type"))) {
                all.sort(Comparator.comparingInt((Comment c) -> c.zanBy.size()).reversed()
                        .thenComparing(Comparator.comparingLong((Comment c) -> c.createTime).reversed()));
            } else {
                all.sort(Comparator.comparingLong((Comment c) -> c.createTime).reversed());
            }
            int page = Math.max(1, intParam(request, "page", 1));
            int pageSize = Math.max(1, intParam(request, "pageSize", 30));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
                list.add(commentJson(all.get(i), me));
            }
            JsonObject comment = new JsonObject();
            comment.add("list", list);
            comment.addProperty("page", page);
            comment.addProperty("pageSize", pageSize);
            comment.addProperty("total", all.size());
            comment.addProperty("comment_num", commentCount(postId));
            return GameServer.ok("comment", comment);
        });

        server.route("POST", "/app/circle/circlePostComment", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            String postId = request.param("post_id");
            String content = request.param("content").trim();
            if (!posts.containsKey(postId)) {
                return GameServer.fail(CODE_NO_POST, "no such post");
            }
            if (content.isEmpty()) {
                return GameServer.fail(CODE_BAD_PARAMS, "content is required");
            }
            Comment comment = comment(postId, me.userId, content, System.currentTimeMillis() / 1000);
            return GameServer.ok("comment", commentJson(comment, me));
        });

        server.route("POST", "/app/circle/circlePostCommentReply", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            Comment parent = findComment(request.param("post_id"), request.param("comment_id"));
            String content = request.param("content").trim();
            if (parent == null) {
                return GameServer.fail(CODE_NO_COMMENT, "no such comment");
            }
            if (content.isEmpty()) {
                return GameServer.fail(CODE_BAD_PARAMS, "content is required");
            }
            Comment reply = new Comment(String.valueOf(nextId.incrementAndGet()), parent.postId, parent.commentId,
                    me.userId, content, System.currentTimeMillis() / 1000);
            parent.replies.add(reply);
            JsonObject body = new JsonObject();
            body.add("comment_reply", commentJson(reply, me));
            body.add("cmreply_reply", new JsonArray());
            return withCode(body);
        });

        server.route("POST", "/app/circle/circleMineDelete", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            Post post = posts.get(request.param("post_id"));
            if (post == null) {
                return GameServer.fail(CODE_NO_POST, "no such post");
            }
            if (!post.authorId.equals(me.userId)) {
                return GameServer.fail(CODE_NOT_OWNER, "not your post");
            }
            posts.remove(post.postId);
            comments.remove(post.postId);
            return GameServer.ok(null);
        });

        // The comment's author or the post's owner may delete; a reply goes from its parent.
        server.route("POST", "/app/circle/circlePostCommentDelete", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            String postId = request.param("post_id");
            Comment comment = findComment(postId, request.param("comment_id"));
            Post post = posts.get(postId);
            if (comment == null || post == null) {
                return GameServer.fail(CODE_NO_COMMENT, "no such comment");
            }
            if (!comment.authorId.equals(me.userId) && !post.authorId.equals(me.userId)) {
                return GameServer.fail(CODE_NOT_OWNER, "not your comment");
            }
            List<Comment> top = comments.get(postId);
            if (top != null && !top.remove(comment)) {
                for (Comment parent : top) {
                    parent.replies.remove(comment);
                }
            }
            return GameServer.ok(null);
        });

        server.route("POST", "/app/circle/postListBypostids", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            JsonArray list = new JsonArray();
            for (String id : request.param("postids").split(",")) {
                Post post = posts.get(id.trim());
                if (post != null) {
                    list.add(postJson(post, me));
                }
            }
            return GameServer.ok("post_list", list);
        });

        // A report: type, the reported user, the post, the reason ids (one field each), the text
        // and the uploaded picture paths.
        server.route("POST", "/go/sys/complaint/submit", request -> {
            User me = me(request);
            if (me == null) {
                return badToken();
            }
            List<Integer> reasons = new ArrayList<>();
            for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("complaint_content_id=")) {
                    reasons.add(Integer.parseInt(pair.substring("complaint_content_id=".length())));
                }
            }
            String postId = request.param("dynamic_id");
            if (request.param("defendant").isEmpty() || reasons.isEmpty()) {
                return GameServer.fail(CODE_BAD_PARAMS, "defendant and a reason are required");
            }
            if (!postId.isEmpty() && !posts.containsKey(postId)) {
                return GameServer.fail(CODE_NO_POST, "no such post");
            }
            complaints.add(new Complaint(me.userId, intParam(request, "type", 0), request.param("defendant"), postId,
                    reasons, request.param("complaint_desc"), request.param("complaint_url")));
            return GameServer.ok(null);
        });

        // CDN: album files (the images' "/thumb" variant too) and avatars ("/m128").
        server.routePrefix("GET", "/album/", PostRoutes::cdn);
        server.routePrefix("GET", "/avatar/", PostRoutes::cdn);
    }

    // ---- state helpers

    /**
     * The logged-in account the token (form field "token" or header "Bearer") belongs to, known
     * to the feed as a user from its first request on; null for an unknown token.
     */
    private static User me(GameServer.Request request) {
        String token = request.param("token");
        if (token.isEmpty()) {
            token = request.header("Bearer");
        }
        AccountRoutes.Account account = AccountRoutes.accountByToken(token);
        if (account == null) {
            return null;
        }
        return users.computeIfAbsent(account.userId, id -> new User(id, account.nickname, "", "US"));
    }

    private static GameServer.Response badToken() {
        return GameServer.fail(CODE_BAD_TOKEN, "token invalid");
    }

    private static List<Post> newestFirst() {
        List<Post> list;
        synchronized (posts) {
            list = new ArrayList<>(posts.values());
        }
        list.sort(Comparator.comparingLong((Post p) -> p.createTime).reversed());
        return list;
    }

    private static boolean hasTag(Post post, String name) {
        String content = post.content.toLowerCase(Locale.ROOT) + " ";
        String tag = "#" + name.toLowerCase(Locale.ROOT);
        int at = content.indexOf(tag);
        while (at >= 0) {
            char next = content.charAt(at + tag.length());
            if (next == ' ' || next == '#') {
                return true;
            }
            at = content.indexOf(tag, at + 1);
        }
        return false;
    }

    private static Topic topicByName(String name) {
        synchronized (topics) {
            for (Topic topic : topics.values()) {
                if (topic.name.equalsIgnoreCase(name.replace("#", "").trim())) {
                    return topic;
                }
            }
        }
        return null;
    }

    /** Posts under the topic count ten, their likes and comments one each. */
    private static int score(Topic topic) {
        int score = 0;
        for (Post post : newestFirst()) {
            if (hasTag(post, topic.name)) {
                score += 10 + post.starBy.size() + commentCount(post.postId);
            }
        }
        return score;
    }

    private static int commentCount(String postId) {
        int count = 0;
        for (Comment comment : comments(postId)) {
            count += 1 + comment.replies.size();
        }
        return count;
    }

    private static Comment findComment(String postId, String commentId) {
        for (Comment comment : comments(postId)) {
            if (comment.commentId.equals(commentId)) {
                return comment;
            }
            synchronized (comment.replies) {
                for (Comment reply : comment.replies) {
                    if (reply.commentId.equals(commentId)) {
                        return reply;
                    }
                }
            }
        }
        return null;
    }

    private static int intParam(GameServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- JSON

    /** follow: 1 I follow them, 2 they follow me, 3 both, 0 neither. */
    private static JsonObject master(String userId, User me) {
        User user = users.get(userId);
        JsonObject master = new JsonObject();
        master.addProperty("user_id", userId);
        master.addProperty("nickname", user == null ? "" : user.nickname);
        master.addProperty("avatar", user == null ? "" : user.avatar);
        boolean iFollow = isFollowing(me.userId, userId);
        boolean theyFollow = isFollowing(userId, me.userId);
        master.addProperty("follow", iFollow && theyFollow ? 3 : iFollow ? 1 : theyFollow ? 2 : 0);
        master.addProperty("avatar_frame", "");
        master.addProperty("area", user == null ? "" : user.area);
        return master;
    }

    private static JsonObject postJson(Post post, User me) {
        JsonObject json = new JsonObject();
        json.addProperty("post_id", post.postId);
        String first = post.album.isEmpty() ? "" : post.album.get(0);
        json.addProperty("album_id", post.postId + "_0");
        json.addProperty("album_url", first);
        // A video's cover is an image file; an image post shows its first image.
        json.addProperty("album_url_show", post.type == 2 ? "cover_" + post.postId + ".png" : first);
        JsonArray album = new JsonArray();
        for (int i = 0; i < post.album.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("album_id", post.postId + "_" + i);
            item.addProperty("album_url", post.album.get(i));
            item.addProperty("album_url_show", post.album.get(i));
            album.add(item);
        }
        json.add("album_arr", album);
        json.addProperty("create_time", post.createTime);
        json.add("location", null);
        json.addProperty("type", post.type);
        json.addProperty("source", post.source);
        json.add("position", null);
        json.addProperty("extend", "{}");
        json.addProperty("content", post.content);
        json.addProperty("star_num", post.starBy.size());
        json.addProperty("comment_num", commentCount(post.postId));
        json.addProperty("forward_num", post.forwardNum);
        json.addProperty("stared", post.starBy.contains(me.userId) ? 1 : 0);
        json.addProperty("show_file", first);
        json.add("master", master(post.authorId, me));
        return json;
    }

    private static JsonObject commentJson(Comment comment, User me) {
        JsonObject json = new JsonObject();
        json.addProperty("comment_id", comment.commentId);
        json.addProperty("content", comment.content);
        JsonArray replies = new JsonArray();
        synchronized (comment.replies) {
            for (Comment reply : comment.replies) {
                replies.add(commentJson(reply, me));
            }
        }
        json.addProperty("replys_num", replies.size());
        json.add("replys", replies);
        json.addProperty("zan_num", comment.zanBy.size());
        json.addProperty("cai_num", 0);
        json.addProperty("post_id", comment.postId);
        json.add("master", master(comment.authorId, me));
        json.addProperty("create_time", comment.createTime);
        json.addProperty("stared", comment.zanBy.contains(me.userId) ? 1 : 0);
        return json;
    }

    private static JsonObject page(List<Post> list, GameServer.Request request, User me) {
        int page = Math.max(1, intParam(request, "page", 1));
        int pageSize = Math.max(1, intParam(request, "pageSize", 20));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++) {
            items.add(postJson(list.get(i), me));
        }
        JsonObject postList = new JsonObject();
        postList.addProperty("page", page);
        postList.addProperty("pageSize", pageSize);
        postList.addProperty("total", list.size());
        postList.add("list", items);
        return postList;
    }

    private static GameServer.Response withCode(JsonObject body) {
        body.addProperty("code", 0);
        body.addProperty("message", "success");
        return GameServer.json(body);
    }

    // ---- CDN files

    /**
     * A CDN file: what was uploaded to the bucket under its path (the variant suffix aside), else
     * a seeded post's or user's file (a picture computed from the path, the clip), else 404.
     */
    private static GameServer.Response cdn(GameServer.Request request) {
        String key = request.path.substring(1).replaceFirst("/(thumb|m128)$", "");
        byte[] uploaded = CosRoutes.object(key);
        if (uploaded != null) {
            return new GameServer.Response(200, "application/octet-stream", uploaded);
        }
        String name = key.substring(key.indexOf('/') + 1);
        boolean seeded = false;
        if (key.startsWith("album/")) {
            for (Post post : newestFirst()) {
                seeded |= post.album.contains(name) || (post.type == 2 && name.equals("cover_" + post.postId + ".png"));
            }
        } else {
            for (User user : users.values()) {
                seeded |= !name.isEmpty() && name.equals(user.avatar);
            }
        }
        if (!seeded) {
            return new GameServer.Response(404, "text/plain", "not found");
        }
        return name.equals(CLIP) ? clip() : image(key.hashCode());
    }

    /** A 16x16 24-bit BMP of one colour taken from the bits of seed, each component 0x40..0xBF. */
    private static GameServer.Response image(int seed) {
        int size = 16;
        int pixels = size * size * 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('B');
        out.write('M');
        le(out, 54 + pixels, 4);
        le(out, 0, 4);
        le(out, 54, 4);
        le(out, 40, 4);
        le(out, size, 4);
        le(out, size, 4);
        le(out, 1, 2);
        le(out, 24, 2);
        le(out, 0, 4);
        le(out, pixels, 4);
        le(out, 2835, 4);
        le(out, 2835, 4);
        le(out, 0, 4);
        le(out, 0, 4);
        for (int i = 0; i < size * size; i++) {
            le(out, (seed & 0x7F7F7F) + 0x404040, 3);
        }
        return new GameServer.Response(200, "image/bmp", out.toByteArray());
    }

    /** One second of a quiet 440 Hz tone, 8 kHz mono 8-bit PCM in a WAV file. */
    private static GameServer.Response clip() {
        int rate = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + rate, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, rate, 4);
        for (int i = 0; i < rate; i++) {
            out.write(128 + (int) (20 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return new GameServer.Response(200, "audio/wav", out.toByteArray());
    }

    /** Little-endian integer of the given byte count. */
    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >>> (8 * i)) & 0xFF);
        }
    }
}
