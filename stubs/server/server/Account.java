package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.UUID;

/** The server replacement's account calls: sign-up, login and the profile update, with tokens. */
class Account {

    static void register() {
        Server.routes.put("api/signup", Account::signUp);
        Server.routes.put("api/login", Account::logIn);
        Server.routes.put("api/update_profile", Account::updateProfile);
        Server.routes.put("photos/", Account::photoBytes);
    }

    static JSONObject signUp(Server.Request request) throws Exception {
        if (userByEmail(request.get("email")) != null) {
            return Server.error("Email already exists");
        }
        JSONArray users = Server.data.getJSONArray("users");
        JSONObject user = new JSONObject()
                .put("loginId", String.valueOf(users.length() + 1))
                .put("email", request.get("email"))
                .put("password", request.get("pwd"))
                .put("displayName", request.get("name"))
                .put("userImage", request.get("image").startsWith("http") ? request.get("image") : "")
                .put("deviceId", request.get("deviceId"));
        users.put(user);
        return session(user, "Registered");
    }

    static JSONObject logIn(Server.Request request) throws Exception {
        JSONObject user = userByEmail(request.get("email"));
        if (user == null || !user.getString("password").equals(request.get("pwd"))) {
            return Server.error("Invalid email or password");
        }
        return session(user, "Logged in");
    }

    static JSONObject updateProfile(Server.Request request) throws Exception {
        JSONObject user = user(request);
        if (user == null) {
            return Server.error("Token Expired");
        }
        Server.data.getJSONObject("tokens").remove(request.get("accessToken"));
        user.put("email", request.get("email")).put("displayName", request.get("name")).put("password", request.get("pwd"));
        if (request.files.containsKey("image")) {
            Server.data.getJSONObject("photos").put(user.getString("loginId"),
                    Base64.getEncoder().encodeToString(request.files.get("image")));
        }
        return session(user, "Profile Updated");
    }

    /** The bytes of a photo uploaded to this server, asked for by the URL photo(..) hands out. */
    static Object photoBytes(Server.Request request) throws Exception {
        String id = request.path.substring("photos/".length()).replace(".jpg", "");
        JSONObject photos = Server.data.getJSONObject("photos");
        return photos.has(id) ? Base64.getDecoder().decode(photos.getString(id)) : Server.error("Unknown photo " + id);
    }

    /** The user whose token the request carries, or null when the server does not know the token. */
    static JSONObject user(Server.Request request) throws Exception {
        String id = Server.data.getJSONObject("tokens").optString(request.get("accessToken"), null);
        JSONArray users = Server.data.getJSONArray("users");
        for (int i = 0; id != null && i < users.length(); i++) {
            if (users.getJSONObject(i).getString("loginId").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject userByEmail(String email) throws Exception {
        JSONArray users = Server.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's photo: the one uploaded to this server, else the image URL given at sign-up (or ""). */
    private static String photo(JSONObject user) throws Exception {
        String id = user.getString("loginId");
        return Server.data.getJSONObject("photos").has(id) ? utils.AppUtils.baseUrl + "photos/" + id + ".jpg"
                : user.getString("userImage");
    }

    private static JSONObject session(JSONObject user, String message) throws Exception {
        String token = UUID.randomUUID().toString();
        Server.data.getJSONObject("tokens").put(token, user.getString("loginId"));
        JSONObject shown = new JSONObject()
                .put("loginId", user.getString("loginId"))
                .put("email", user.getString("email"))
                .put("displayName", user.getString("displayName"))
                .put("userImage", photo(user));
        return Server.ok().put("message", message).put("accessToken", token).put("user", shown);
    }
}
