/*
 * Shows a splash layout and records a first-run timestamp through SessionManager if none is stored
 * yet. After 800 ms it routes the user: on the first launch it clears the first-launch flag and
 * opens TutorialActivity, after that it opens DashboardActivity for a logged-in session and
 * MainActivity otherwise. Each route finishes the splash screen.
 */
package com.br.talrolor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import utils.AccountManager;
import utils.SessionManager;

public class SplashActivity extends AppCompatActivity {

    Handler handler;
    SessionManager session;
    private AccountManager preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        session = new SessionManager(this);
        preferences = new AccountManager(this);
        // The time is stored only once, with minute precision and the device's default locale, and
        // later launches keep it.
        if (!session.isTimeSet()){
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String time = simpleDateFormat.format(calendar.getTime());
            session.setTime(time);
        }


        handler = new Handler();
        // The 800 ms delay keeps the splash on screen before the choice of screen is made.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!preferences.isFirstTimeLaunch()) {
                    if  (session.isLoggedIn()){
                        startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                } else {
                    // The flag is cleared before the tutorial opens, so the next launch skips the
                    // tutorial even if this one is left early.
                    preferences.setFirstTimeLaunch(false);
                    startActivity(new Intent(SplashActivity.this, TutorialActivity.class));
                    finish();
                }
            }
        }, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If screen tracking fails, the exception is only printed.
            BrApplication.getInstance().trackScreen("Splah-Screen");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
