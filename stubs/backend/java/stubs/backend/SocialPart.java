package stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The social part of the backend stand-in: the posts (contents) of the registered users, their likes and
 * comments, who follows whom and the follow requests waiting for approval, and the search of users. Every endpoint is signed. What only the server's side makes (a post shared by another user, the likes,
 * comments and follows of other users) is put in through the operator calls.
 *
 * <ul>
 * <li>{@code GET socialContentList}: an author's posts, newest first, from {@code beginIndex} to
 * {@code endIndex} (1-based, both included).</li>
 * <li>{@code GET socialContent/<contentId>}: one post; {@code PUT socialContent}: shares a post.</li>
 * <li>{@code POST socialLike}: likes or unlikes; {@code GET socialLike}: who likes a post.</li>
 * <li>{@code GET socialCommentList}: a post's comments; {@code PUT}, {@code POST}, {@code DELETE socialComment}:
 * adds, edits and removes one's own comment.</li>
 * <li>{@code GET socialFollow}: a user's followers or followed users; {@code POST socialSetFollow}: follows (a
 * request, when the profile is private) or unfollows, answered with an empty body;
 * {@code POST user_follow_approval}: confirms or declines a follow request, 404 when there is none.</li>
 * <li>{@code GET social_user}: the users whose name or email holds {@code filterBy}.</li>
 * </ul>
 * A user's counts (followers, following, shared routes and achievements, whether the asking user follows them)
 * are added to the personal page that Backend answers, through {@link #addCounts}.
 */
public final class SocialPart implements Part {

    /** The content types that the app knows, in its order. */
    private static final List<String> TYPES = List.of("ACHIEVEMENT", "ROUTE", "BIKE", "NEW_BIKE");
    /** The endpoint keys served, besides socialContent/&lt;contentId&gt;. */
    private static final Set<String> ENDPOINTS = Set.of("socialContentList", "socialContent", "socialLike",
            "socialCommentList", "socialComment", "socialFollow", "socialSetFollow", "user_follow_approval", "social_user");

    private final Backend backend;
    private final Map<String, Post> posts = new LinkedHashMap<>();
    /** Each user's followed users, in the order followed. */
    private final Map<String, Set<String>> following = new LinkedHashMap<>();
    /** Each user's follow requests, waiting for that user's approval: user -> those asking. */
    private final Map<String, Set<String>> requests = new LinkedHashMap<>();
    private int lastContentId;
    private int lastCommentId;

    /** A post: its author, type, text, picture, when it was shared (seconds), likes and comments. */
    private static final class Post {
        final String contentId;
        final String authorId;
        final String contentType;
        final String description;
        final String imageLink;
        final long shareTime;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>();

        Post(String contentId, String authorId, String contentType, String description, String imageLink) {
            this.contentId = contentId;
            this.authorId = authorId;
            this.contentType = contentType;
            this.description = description;
            this.imageLink = imageLink;
            this.shareTime = System.currentTimeMillis() / 1000L;
        }
    }

    SocialPart(Backend backend) {
        this.backend = backend;
    }

    /**
     * Operator call: a registered user shares a post.
     *
     * @param authorId    the user's id
     * @param contentType ACHIEVEMENT, ROUTE, BIKE or NEW_BIKE
     * @param description the post's text
     * @return the post's content id
     */
    public String addPost(String authorId, String contentType, String description) {
        if (backend.account(authorId) == null || !TYPES.contains(contentType)) {
            throw new IllegalArgumentException(authorId + " " + contentType);
        }
        Post post = new Post(String.valueOf(++lastContentId), authorId, contentType, description, null);
        posts.put(post.contentId, post);
        return post.contentId;
    }

    /** Operator call: a user likes a post. */
    public void addLike(String contentId, String userId) {
        post(contentId).likes.add(userId);
    }

    /** Operator call: a user comments a post; returns the comment's id. */
    public String addComment(String contentId, String userId, String text) {
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("commentId", String.valueOf(++lastCommentId));
        comment.put("userId", userId);
        comment.put("commentText", text);
        comment.put("creationTimestamp", System.currentTimeMillis() / 1000L);
        post(contentId).comments.add(comment);
        return (String) comment.get("commentId");
    }

    /** Operator call: a user follows another, or asks to when the other's profile is private. */
    public void follow(String userId, String userToFollow) {
        setFollow(userId, userToFollow, true);
    }

    /** @return the ids of the users who like the post, in the order they liked it */
    public List<String> likes(String contentId) {
        return new ArrayList<>(post(contentId).likes);
    }

    /** @return the texts of the post's comments, in their order */
    public List<String> comments(String contentId) {
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> comment : post(contentId).comments) {
            texts.add((String) comment.get("commentText"));
        }
        return texts;
    }

    /** @return the user's posts, oldest first, each as its type, ": " and its text */
    public List<String> posts(String authorId) {
        List<String> shared = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.authorId.equals(authorId)) {
                shared.add(post.contentType + ": " + post.description);
            }
        }
        return shared;
    }

    /** @return the ids of the users that the user follows */
    public List<String> following(String userId) {
        return new ArrayList<>(following.getOrDefault(userId, Set.of()));
    }

    /** @return the ids of the users who asked to follow the user and wait for an answer */
    public List<String> requests(String userId) {
        return new ArrayList<>(requests.getOrDefault(userId, Set.of()));
    }

    @Override
    public Backend.Reply handle(Backend.Request request) {
        String path = request.exchange().getRequestURI().getPath();
        boolean contentDetail = path.matches(".*/socialContent/[^/]+/?");
        if (!contentDetail && !ENDPOINTS.contains(request.endpoint())) {
            return null;
        }
        Backend.Account signer = backend.signer(request);
        if (signer == null) {
            return new Backend.Reply(401, null);
        }
        Map<String, Object> params = request.params();
        String user = signer.userId;
        if (contentDetail) {
            Post post = posts.get(request.endpoint());
            return post == null ? new Backend.Reply(404, null)
                    : new Backend.Reply(200, Map.of("content", postJson(post, user, request)));
        }
        switch (request.method() + " " + request.endpoint()) {
            case "GET socialContentList":
                return contentList(params, user, request);
            case "PUT socialContent":
                return share(params, user);
            case "POST socialLike":
                return like(params, user, Boolean.TRUE.equals(params.get("like")));
            case "GET socialLike":
                return likeList(params, user, request);
            case "GET socialCommentList":
                return commentList(params, request);
            case "PUT socialComment":
                return comment(params, user);
            case "POST socialComment":
            case "DELETE socialComment":
                return changeComment(request.method(), params, user);
            case "GET socialFollow":
                return followList(params, user, request);
            case "POST socialSetFollow":
                if (backend.account(Backend.text(params.get("userToFollow"))) == null) {
                    return new Backend.Reply(404, null);
                }
                setFollow(user, Backend.text(params.get("userToFollow")), Boolean.TRUE.equals(params.get("follow")));
                return new Backend.Reply(200, new byte[0]); // the app takes only an empty answer as done
            case "POST user_follow_approval":
                return approve(params, user);
            case "GET social_user":
                return searchUsers(params, user, request);
            default:
                return new Backend.Reply(405, null);
        }
    }

    /**
     * Adds a user's social counts to the personal page that Backend answers: followers, followed users, shared
     * routes and achievements, and whether the asking user follows them or asked to.
     */
    void addCounts(Map<String, Object> user, String userId, String requestUserId) {
        int followers = 0;
        for (Set<String> followed : following.values()) {
            followers += followed.contains(userId) ? 1 : 0;
        }
        user.put("followers", followers);
        user.put("following", following.getOrDefault(userId, Set.of()).size());
        int routes = 0;
        int achievements = 0;
        for (Post post : posts.values()) {
            routes += post.authorId.equals(userId) && post.contentType.equals("ROUTE") ? 1 : 0;
            achievements += post.authorId.equals(userId) && post.contentType.equals("ACHIEVEMENT") ? 1 : 0;
        }
        user.put("sharedRoutes", routes);
        user.put("sharedAchievements", achievements);
        if (requestUserId != null && !requestUserId.equals(userId)) {
            user.put("isFollowed", following.getOrDefault(requestUserId, Set.of()).contains(userId));
            user.put("isPending", requests.getOrDefault(userId, Set.of()).contains(requestUserId));
        }
    }

    private Post post(String contentId) {
        Post post = posts.get(contentId);
        if (post == null) {
            throw new IllegalArgumentException(contentId);
        }
        return post;
    }

    private Backend.Reply contentList(Map<String, Object> params, String user, Backend.Request request) {
        String authorId = Backend.text(params.get("authorId"));
        List<Object> found = new ArrayList<>();
        List<Post> newestFirst = new ArrayList<>(posts.values());
        Collections.reverse(newestFirst);
        for (Post post : newestFirst) {
            if (post.authorId.equals(authorId)) {
                found.add(postJson(post, user, request));
            }
        }
        return new Backend.Reply(200, Map.of("contents", page(found, params)));
    }

    private Backend.Reply share(Map<String, Object> params, String user) {
        String type = Backend.text(params.get("contentType"));
        if (!TYPES.contains(type)) {
            return new Backend.Reply(400, null);
        }
        Post post = new Post(String.valueOf(++lastContentId), user, type, Backend.text(params.get("contentText")), null);
        posts.put(post.contentId, post);
        return new Backend.Reply(200, Map.of("contentId", post.contentId));
    }

    private Backend.Reply like(Map<String, Object> params, String user, boolean like) {
        Post post = posts.get(Backend.text(params.get("contentId")));
        if (post == null) {
            return new Backend.Reply(404, null);
        }
        if (like) {
            post.likes.add(user);
        } else {
            post.likes.remove(user);
        }
        return new Backend.Reply(200, Map.of("likes", post.likes.size()));
    }

    private Backend.Reply likeList(Map<String, Object> params, String user, Backend.Request request) {
        Post post = posts.get(Backend.text(params.get("contentId")));
        if (post == null) {
            return new Backend.Reply(404, null);
        }
        List<Object> likes = new ArrayList<>();
        for (String liker : post.likes) {
            Map<String, Object> item = userJson(liker, request);
            item.put("following", following.getOrDefault(user, Set.of()).contains(liker));
            likes.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", likes.size());
        answer.put("likes", page(likes, params));
        return new Backend.Reply(200, answer);
    }

    private Backend.Reply commentList(Map<String, Object> params, Backend.Request request) {
        Post post = posts.get(Backend.text(params.get("contentId")));
        if (post == null) {
            return new Backend.Reply(404, null);
        }
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> comment : post.comments) {
            Map<String, Object> item = userJson((String) comment.get("userId"), request);
            item.putAll(comment);
            comments.add(item);
        }
        return new Backend.Reply(200, Map.of("comments", page(comments, params)));
    }

    private Backend.Reply comment(Map<String, Object> params, String user) {
        String contentId = Backend.text(params.get("contentId"));
        String text = Backend.text(params.get("commentText"));
        if (!posts.containsKey(contentId)) {
            return new Backend.Reply(404, null);
        }
        if (text == null || text.isEmpty()) {
            return new Backend.Reply(400, null);
        }
        return new Backend.Reply(200, Map.of("commentId", addComment(contentId, user, text)));
    }

    /** Edits (POST) or removes (DELETE) one of the signer's own comments. */
    private Backend.Reply changeComment(String method, Map<String, Object> params, String user) {
        String commentId = Backend.text(params.get("commentId"));
        for (Post post : posts.values()) {
            for (Map<String, Object> comment : post.comments) {
                if (comment.get("commentId").equals(commentId)) {
                    if (!comment.get("userId").equals(user)) {
                        return new Backend.Reply(403, null);
                    }
                    if ("DELETE".equals(method)) {
                        post.comments.remove(comment);
                    } else {
                        comment.put("commentText", Backend.text(params.get("commentText")));
                    }
                    return new Backend.Reply(200, Map.of());
                }
            }
        }
        return new Backend.Reply(404, null);
    }

    private Backend.Reply followList(Map<String, Object> params, String user, Backend.Request request) {
        String userId = Backend.text(params.get("userId"));
        if (backend.account(userId) == null) {
            return new Backend.Reply(404, null);
        }
        List<String> ids = new ArrayList<>();
        if ("FOLLOWING".equals(params.get("type"))) {
            ids.addAll(following.getOrDefault(userId, Set.of()));
        } else {
            for (Map.Entry<String, Set<String>> follower : following.entrySet()) {
                if (follower.getValue().contains(userId)) {
                    ids.add(follower.getKey());
                }
            }
        }
        return new Backend.Reply(200, Map.of("users", page(searchItems(ids, user, request), params)));
    }

    private void setFollow(String userId, String userToFollow, boolean follow) {
        if (!follow) {
            following.getOrDefault(userId, new LinkedHashSet<>()).remove(userToFollow);
            requests.getOrDefault(userToFollow, new LinkedHashSet<>()).remove(userId);
        } else if (Boolean.TRUE.equals(backend.account(userToFollow).profile.get("privateProfile"))) {
            requests.computeIfAbsent(userToFollow, id -> new LinkedHashSet<>()).add(userId);
        } else {
            following.computeIfAbsent(userId, id -> new LinkedHashSet<>()).add(userToFollow);
        }
    }

    private Backend.Reply approve(Map<String, Object> params, String user) {
        String asking = Backend.text(params.get("userIdToApprove"));
        if (!requests.getOrDefault(user, new LinkedHashSet<>()).remove(asking)) {
            return new Backend.Reply(404, null);
        }
        if (Boolean.TRUE.equals(params.get("confirmed"))) {
            following.computeIfAbsent(asking, id -> new LinkedHashSet<>()).add(user);
        }
        return new Backend.Reply(200, Map.of());
    }

    private Backend.Reply searchUsers(Map<String, Object> params, String user, Backend.Request request) {
        String filter = Backend.text(params.get("filterBy"));
        filter = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        boolean internal = !"false".equals(Backend.text(params.get("internalSocial")));
        List<String> ids = new ArrayList<>();
        for (int id = 1; backend.account(String.valueOf(id)) != null; id++) { // Backend numbers its users from 1
            Map<String, Object> profile = backend.account(String.valueOf(id)).profile;
            String words = (profile.get("firstname") + " " + profile.get("surname") + " " + profile.get("email"))
                    .toLowerCase(Locale.ROOT);
            // the Facebook tab finds the users who signed in with Facebook
            if (!String.valueOf(id).equals(user) && words.contains(filter) && (internal || profile.get("fbId") != null)) {
                ids.add(String.valueOf(id));
            }
        }
        return new Backend.Reply(200, Map.of("users", page(searchItems(ids, user, request), params)));
    }

    /** The users as the search and follow lists show them, with whether the signer follows or asked to. */
    private List<Object> searchItems(List<String> ids, String user, Backend.Request request) {
        List<Object> items = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> item = userJson(id, request);
            item.put("following", following.getOrDefault(user, Set.of()).contains(id));
            item.put("pending", requests.getOrDefault(id, Set.of()).contains(user));
            item.put("privateProfile", Boolean.TRUE.equals(backend.account(id).profile.get("privateProfile")));
            items.add(item);
        }
        return items;
    }

    private Map<String, Object> postJson(Post post, String user, Backend.Request request) {
        Map<String, Object> json = userJson(post.authorId, request);
        json.remove("userId");
        json.put("contentId", post.contentId);
        json.put("authorId", post.authorId);
        json.put("contentDescription", post.description);
        json.put("contentImageLink", post.imageLink);
        json.put("comments", post.comments.size());
        json.put("likes", post.likes.size());
        json.put("like", post.likes.contains(user));
        boolean commented = false;
        for (Map<String, Object> comment : post.comments) {
            commented |= comment.get("userId").equals(user);
        }
        json.put("comment", commented);
        json.put("shareTime", post.shareTime);
        json.put("contentType", post.contentType);
        return json;
    }

    /** A user's id, names and the link of their picture (the app's own userGetImage link). */
    private Map<String, Object> userJson(String userId, Backend.Request request) {
        Map<String, Object> profile = backend.account(userId).profile;
        String path = request.exchange().getRequestURI().getPath();
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("userId", userId);
        json.put("firstname", profile.get("firstname"));
        json.put("surname", profile.get("surname"));
        json.put("imageLink", "http://" + request.exchange().getRequestHeaders().getFirst("Host")
                + path.substring(0, path.indexOf("rest/") + 5) + "userGetImage?image=" + userId + ".jpg");
        return json;
    }

    /** The items from beginIndex to endIndex, 1-based and both included, as the app pages its lists. */
    private static List<Object> page(List<Object> items, Map<String, Object> params) {
        int begin = Math.max(1, params.get("beginIndex") == null ? 1 : Integer.parseInt(Backend.text(params.get("beginIndex"))));
        int end = params.get("endIndex") == null ? items.size() : Integer.parseInt(Backend.text(params.get("endIndex")));
        return begin > items.size() ? List.of() : items.subList(begin - 1, Math.min(end, items.size()));
    }
}
