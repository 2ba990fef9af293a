/*
 * Runs the login screen: it checks the typed email and password, posts them with the device id to
 * the login URL, and on an OK reply stores the session and opens the dashboard. The login button
 * leads through onClick to login(), whose handler runs later when the reply arrives. Skip and
 * sign-up leave without a request. AppUtils.loginStatus records which way the user left, "login"
 * or "skip".
 */
package com.br.talrolor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.EmailValidator;
import utils.SessionManager;

public class MainActivity extends Activity {

    EditText emailField;
    EditText passwordField;
    Button loginButton;
    Button signUpButton;
    Button skipButton;

    SessionManager sessionManager;

    /**
     * One validator serves every click; it trims its own input, so the untrimmed field text can be
     * passed to it.
     */
    EmailValidator emailValidator = new EmailValidator();
    /**
     * Hold the trimmed values from the last valid click. login() sends them and the success
     * handler saves this password, so both must be set before login() runs.
     */
    String email, password;

    /**
     * Sends email, pwd and deviceId as form parameters. The dialog is cancelable, but cancelling
     * only hides it: the request keeps running, and its handler can still open the dashboard.
     */
    private void login() {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("pwd", password);
        params.put("deviceId", BrApplication.getInstance().getAndroidId());

        final ProgressDialog progressDialog = ProgressDialog.show(this, "Logging In", "Please Wait..", true);
        progressDialog.setCancelable(true);

        AsyncHttpClient client = new AsyncHttpClient();
        // Two onFailure overloads are overridden, one for an error body that is plain text and one
        // for a JSON object body; each dismisses the dialog so it is not left showing.
        client.post(AppUtils.loginUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog is dismissed before any parsing, so a JSONException below leaves no
                // dialog behind, only a printed stack trace.
                progressDialog.dismiss();
                try {
                    // The server's message is shown on every reply, success or not; if message is
                    // missing, getString throws and the status check and login are skipped.
                    Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                    // Only the exact text OK counts as success; any other status leaves the user
                    // here with just the message. accessToken and every user field read below must
                    // be present, or the JSONException stops before the session is saved.
                    if (response.getString("status").equals("OK")) {
                        JSONObject user = response.getJSONObject("user");
                        sessionManager.saveSessionWithPassword(response.getString("accessToken"),
                                user.getString("loginId"),
                                user.getString("email"),
                                user.getString("displayName"),
                                user.getString("userImage"),
                                password);
                        AppUtils.loginStatus = "login";
                        startActivity(new Intent(MainActivity.this, DashboardActivity.class));
                        // finish removes the login screen, so Back from the dashboard does not
                        // return here.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login);
        signUpButton = (Button) findViewById(R.id.signUp);
        skipButton = (Button) findViewById(R.id.skip);

        sessionManager = new SessionManager(this);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!emailField.getText().toString().trim().equals("")) {
                    if (emailValidator.isValid(emailField.getText().toString())) {
                        if (!passwordField.getText().toString().trim().equals("")) {
                            email = emailField.getText().toString().trim();
                            password = passwordField.getText().toString().trim();

                            if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                                login();
                            } else {
                                AppUtils.showMessage(MainActivity.this, "No Internet Available");
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Invalid Email", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records "skip" in the shared AppUtils.loginStatus; nothing is stored through
                // SessionManager.
                AppUtils.loginStatus = "skip";
                startActivity(new Intent(MainActivity.this, DashboardActivity.class));
                finish();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SignUpActivity.class));
                // Finishing here means Back from sign-up does not come back to this screen.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from screen tracking is printed and never stops the screen from
            // resuming.
            BrApplication.getInstance().trackScreen("Login-Screen");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
