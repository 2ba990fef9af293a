/*
 * Keeps the user's session in a private preferences file: the save methods write the token,
 * profile fields, time or city set and raise flags, readers return them with defaults, and
 * clearSession wipes everything. Every write goes through one editor and commits before returning.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SessionManager {

    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    int mode = Context.MODE_PRIVATE;

    public SessionManager(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("UseSession", mode);

        // The editor lives as long as this object, and each method flushes its own staged edits
        // with its own commit.
        editor = preferences.edit();
    }

    public String getTime() {
        // Returns an empty string, not null, when no time is stored; isTimeSet distinguishes the
        // two cases.
        return preferences.getString("time", "");
    }

    public void setToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    public void saveSession(String token, String id, String email, String name,String image) {
        // The login flag is written in the same commit as the profile, so isLoggedIn and the
        // stored details change together.
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("token", token);
        editor.putString("id", id);
        editor.putString("email", email);
        editor.putString("name", name);
        editor.putString("image", image);
        editor.commit();
    }

    public void saveSessionWithPassword(String token, String id, String email, String name,String image,String password) {
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("token", token);
        editor.putString("id", id);
        editor.putString("email", email);
        editor.putString("name", name);
        editor.putString("image", image);
        editor.commit();
    }

    public void setCities(ArrayList<String> cities) {
        // Copying into a set drops duplicates and order: three cities with one repeated are stored
        // as two, in no fixed order.
        Set<String> set = new HashSet<>();

        set.addAll(cities);

        editor.putStringSet("city", set);


        editor.commit();
    }

    public void setTime(String time) {
        // The flag goes in the same commit as the value, so isTimeSet and getTime stay consistent.
        editor.putBoolean("IsTimeSet", true);
        editor.putString("time", time);
        editor.commit();
    }

    public boolean isTimeSet() {
        return preferences.getBoolean("IsTimeSet", false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Missing keys map to null rather than being left out, so the returned map always holds
        // these seven keys.
        user.put("id", preferences.getString("id", null));
        user.put("token", preferences.getString("token", null));
        user.put("name", preferences.getString("name", null));
        user.put("status", preferences.getString("status", null));
        user.put("description", preferences.getString("description", null));
        user.put("email", preferences.getString("email", null));
        user.put("image", preferences.getString("image", null));
        return user;
    }

    public void clearSession() {

        // Removes every key in this file, including the login and time flags, so isLoggedIn and
        // isTimeSet return false afterwards.
        editor.clear();
        editor.commit();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("IsLoggedIn", false);
    }

}
