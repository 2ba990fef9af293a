/*
 * Collects a name, email and password, checks them in a fixed order, and posts them together with
 * the device's Android ID as form parameters to AppUtils.signUpUrl using AsyncHttpClient, while a
 * progress dialog is shown. A JSON object reply whose status is "OK" shows the server message,
 * saves the access token and user fields through SessionManager, and opens DashboardActivity. Any
 * other status only shows the message in a toast. Each callback dismisses the dialog. A
 * date-of-birth field backed by a date picker is also set up but is hidden when the screen is
 * created.
 */
package com.br.talrolor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.EmailValidator;
import utils.SessionManager;

public class SignUpActivity extends Activity {

    EditText emailField;
    EditText passwordField;
    Button loginButton;
    EditText nameField;
    EditText dateField;

    /**
     * Created in onCreate and used by the success callback to save the session, so signUp must run
     * only after onCreate.
     */
    SessionManager sessionManager;

    EmailValidator emailValidator = new EmailValidator();
    /**
     * email, password and name are filled with trimmed field text right before signUp reads them;
     * dateOfBirth is filled by updateDateField.
     */
    String email, password, name, dateOfBirth;

    /**
     * Starts at the current time, and then holds the last date picked, which is where the picker
     * opens.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Writes the picked date into calendar. monthOfYear is zero-based, matching Calendar.MONTH, so
     * March arrives as 2.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateField();
        }
    };

    String placeholder = "";

    /**
     * Formats, for example, day 5 of March in year 2001 as "05/Mar/2001". Locale.US keeps the
     * month abbreviation in English whatever the device locale is.
     */
    private void updateDateField(){
        String dateFormat = "dd/MMM/yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        dateOfBirth = simpleDateFormat.format(calendar.getTime());
        dateField.setText(simpleDateFormat.format(calendar.getTime()));

    }

    private void signUp() {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("pwd", password);
        params.put("name", name);
        params.put("deviceId", BrApplication.getInstance().getAndroidId());

        params.put("image", "asdasd121");

        // ProgressDialog.show already displays the dialog. Because it is cancelable, the user can
        // dismiss it while the request keeps running, and the callbacks still call dismiss
        // afterwards.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Signing Up", "Please Wait..", true);
        progressDialog.setCancelable(true);
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();

        // JsonHttpResponseHandler parses the body and chooses the JSONObject, JSONArray or String
        // overload below according to what it finds.
        client.post(AppUtils.signUpUrl, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                progressDialog.dismiss();
                Log.i("Response: " , responseString.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Failure callbacks log either the raw text or the parsed error body; adding ""
                // turns a null body into the text "null".
                Log.i("Response: " , responseString);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: " , "" +errorResponse);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: " , "" +errorResponse);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("Response: " , response.toString());
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog is closed first, so it is gone even if reading the JSON below throws.
                progressDialog.dismiss();
                super.onSuccess(statusCode, headers, response);
                // The response carries the access token, so only the status is logged
                Log.i("Response: " , "" + response.optString("status"));
                try {
                    // loginStatus is set before the status is checked, so it becomes "login" for
                    // non-OK replies as well.
                    AppUtils.loginStatus = "login";
                    // If "status" or "message" is missing, getString throws. The exception is
                    // caught below and no toast or navigation happens.
                    if (response.getString("status").equals("OK")) {
                        Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                        JSONObject user = response.getJSONObject("user");
                        // accessToken and all four user fields must be present. A single missing
                        // key throws before anything is saved.
                        sessionManager.saveSession(response.getString("accessToken"),
                                user.getString("loginId"),
                                user.getString("email"),
                                user.getString("displayName"),
                                user.getString("userImage"));
                        // Finishing here takes this screen out of the back stack under the
                        // dashboard.
                        startActivity(new Intent(SignUpActivity.this, DashboardActivity.class));
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * super.onBackPressed finishes this activity, and then MainActivity is started explicitly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(SignUpActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        nameField = (EditText) findViewById(R.id.name);
        dateField = (EditText) findViewById(R.id.dateOfBirth);
        // The date field is hidden, so its click listener below cannot be reached until it is
        // shown again.
        dateField.setVisibility(View.GONE);
        loginButton = (Button) findViewById(R.id.login);

        sessionManager = new SessionManager(this);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: name not blank, email not blank, email valid, password
                // not blank. Only the first failure shows a toast. isValid receives the untrimmed
                // email, while the value stored afterwards is trimmed.
                if (!nameField.getText().toString().trim().equals("")) {
                    if (!emailField.getText().toString().trim().equals("")) {
                        if (emailValidator.isValid(emailField.getText().toString())) {
                            if (!passwordField.getText().toString().trim().equals("")) {
                                email = emailField.getText().toString().trim();
                                // Trimming the password drops leading and trailing spaces before
                                // it is sent.
                                password = passwordField.getText().toString().trim();
                                name = nameField.getText().toString().trim();

                                // Without a network connection, no request or dialog is started.
                                if (AppUtils.isNetworkAvailable(SignUpActivity.this)) {
                                    signUp();
                                } else {
                                    AppUtils.showMessage(SignUpActivity.this, "No Internet Available");
                                }

                            } else {
                                Toast.makeText(SignUpActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(SignUpActivity.this, "Invalid Email", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SignUpActivity.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SignUpActivity.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on calendar's current value: today the first time, and the last
                // chosen date after that.
                new DatePickerDialog(SignUpActivity.this,
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If screen tracking fails, the exception is only printed.
            BrApplication.getInstance().trackScreen("Signup-Screen");
        } catch (Exception e){
            e.printStackTrace();
        }
    }


}
