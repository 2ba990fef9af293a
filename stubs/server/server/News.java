package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import utils.AppUtils;

/** The server replacement's news calls: the home feed, a post, comments, bookmarks per user and bookmark categories. */
class News {

    static void register() {
        Server.routes.put("api/home", News::home);
        Server.routes.put("api/post", News::post);
        Server.routes.put("api/comment", News::comment);
        Server.routes.put("api/bookmark", News::bookmark);
        Server.routes.put("api/remove_bookmark", News::removeBookmark);
        Server.routes.put("api/bookmarks", News::bookmarks);
        Server.routes.put("api/bookmark_categories", News::bookmarkCategories);
    }

    /** The nine home sections, each its posts newest first (the first is the large card). */
    static JSONObject home(Server.Request request) throws Exception {
        JSONObject sections = new JSONObject();
        JSONArray names = news().getJSONArray("sections");
        for (int i = 0; i < names.length(); i++) {
            JSONArray list = new JSONArray();
            for (JSONObject post : posts()) {
                if (post.getString("section").equals(names.getString(i))) {
                    list.put(item(post, "postAuthor"));
                }
            }
            sections.put(names.getString(i), list);
        }
        return Server.ok().put("data", sections);
    }

    /** The post of `id` with its tags and the newest posts sharing a tag or its category; an empty list when unknown. */
    static JSONObject post(Server.Request request) throws Exception {
        JSONArray data = new JSONArray();
        JSONObject post = find(request.get("id"));
        if (post != null) {
            JSONArray related = new JSONArray();
            for (JSONObject other : posts()) {
                if (related.length() < 3 && other != post && (shareTag(post, other)
                        || other.getString("categoryId").equals(post.getString("categoryId")))) {
                    related.put(item(other, "postAuthor"));
                }
            }
            data.put(item(post, "authorName").put("related", related).put("tags", post.getJSONArray("tags")));
        }
        return Server.ok().put("data", data);
    }

    static JSONObject comment(Server.Request request) throws Exception {
        JSONObject user = Account.user(request);
        if (user == null) {
            return Server.error("Please login to post comments");
        }
        if (find(request.get("postId")) == null) {
            return Server.error("Post not found");
        }
        if (request.get("comment").trim().isEmpty()) {
            return Server.error("Please enter a comment");
        }
        news().getJSONArray("comments").put(new JSONObject().put("postId", request.get("postId"))
                .put("loginId", user.getString("loginId")).put("comment", request.get("comment"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return Server.ok().put("message", "Thank you " + user.getString("displayName") + ", your comment has been posted");
    }

    static JSONObject bookmark(Server.Request request) throws Exception {
        JSONObject user = Account.user(request);
        if (user == null) {
            return Server.error("Token Expired");
        }
        JSONObject post = find(request.get("post_id"));
        if (post == null) {
            return Server.error("Post not found");
        }
        JSONArray ids = bookmarkIds(user);
        if (indexOf(ids, post.getString("postID")) < 0) {
            ids.put(post.getString("postID"));
        }
        return Server.ok().put("message", "Post Bookmarked");
    }

    /** Removes the bookmark; `data` is the removed post. */
    static JSONObject removeBookmark(Server.Request request) throws Exception {
        JSONObject user = Account.user(request);
        if (user == null) {
            return Server.error("Token Expired");
        }
        JSONArray ids = bookmarkIds(user);
        int index = indexOf(ids, request.get("post_id"));
        if (index < 0) {
            return Server.error("Bookmark not found");
        }
        ids.remove(index);
        return Server.ok().put("message", "Bookmark Removed").put("data", item(find(request.get("post_id")), "postAuthor"));
    }

    /** The user's bookmarked posts, the latest bookmarked first. */
    static JSONObject bookmarks(Server.Request request) throws Exception {
        JSONObject user = Account.user(request);
        if (user == null) {
            return Server.error("Token Expired");
        }
        JSONArray ids = bookmarkIds(user);
        JSONArray data = new JSONArray();
        for (int i = ids.length() - 1; i >= 0; i--) {
            data.put(item(find(ids.getString(i)), "postAuthor"));
        }
        return Server.ok().put("data", data);
    }

    /** Stores the user's news categories (`cats`: comma-separated category ids, each once). */
    static JSONObject bookmarkCategories(Server.Request request) throws Exception {
        JSONObject user = Account.user(request);
        if (user == null) {
            return Server.error("Token Expired");
        }
        JSONArray known = news().getJSONArray("categoryIds");
        JSONArray cats = new JSONArray();
        for (String id : request.get("cats").split(",")) {
            if (indexOf(known, id.trim()) < 0) {
                return Server.error("Unknown category " + id);
            }
            if (indexOf(cats, id.trim()) < 0) {
                cats.put(id.trim());
            }
        }
        news().getJSONObject("bookmarkCategories").put(user.getString("loginId"), cats);
        return Server.ok().put("message", cats.length() + " categories saved");
    }

    static JSONObject news() throws Exception {
        return Server.data.getJSONObject("news");
    }

    /** Every post, newest first. */
    static List<JSONObject> posts() throws Exception {
        JSONArray all = news().getJSONArray("posts");
        List<JSONObject> posts = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            posts.add(all.getJSONObject(i));
        }
        posts.sort((a, b) -> b.optString("postDate").compareTo(a.optString("postDate")));
        return posts;
    }

    static JSONObject find(String id) throws Exception {
        for (JSONObject post : posts()) {
            if (post.getString("postID").equals(id)) {
                return post;
            }
        }
        return null;
    }

    /** A post as the app reads it; the author under the name the caller reads, the image a full URL. */
    static JSONObject item(JSONObject post, String authorKey) throws Exception {
        String image = post.getString("image");
        return new JSONObject().put("postID", post.getString("postID")).put("postTitle", post.getString("postTitle"))
                .put(authorKey, post.getString("postAuthor")).put("postDescription", post.getString("postDescription"))
                .put("postDate", post.getString("postDate")).put("image", image.isEmpty() ? "" : AppUtils.baseUrl + image)
                .put("guid", post.getString("guid"));
    }

    private static boolean shareTag(JSONObject a, JSONObject b) throws Exception {
        JSONArray x = a.getJSONArray("tags"), y = b.getJSONArray("tags");
        for (int i = 0; i < x.length(); i++) {
            for (int j = 0; j < y.length(); j++) {
                if (x.getJSONObject(i).getString("tagID").equals(y.getJSONObject(j).getString("tagID"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONArray bookmarkIds(JSONObject user) throws Exception {
        JSONObject all = news().getJSONObject("bookmarks");
        if (!all.has(user.getString("loginId"))) {
            all.put(user.getString("loginId"), new JSONArray());
        }
        return all.getJSONArray(user.getString("loginId"));
    }

    private static int indexOf(JSONArray values, String value) throws Exception {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
