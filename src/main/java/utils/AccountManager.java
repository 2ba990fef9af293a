/*
 * Stores a first-launch flag in a private preferences file: setFirstTimeLaunch writes it
 * synchronously through one editor built in the constructor, and isFirstTimeLaunch reads it back.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountManager {



    Context context;
    int mode = Context.MODE_PRIVATE;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    public AccountManager(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("androidhive-welcome", mode);
        editor = preferences.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime)
    {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch()
    {
        // Defaults to true, so a fresh install counts as a first launch until false is stored.
        return preferences.getBoolean("IsFirstTimeLaunch", true);
    }
}
