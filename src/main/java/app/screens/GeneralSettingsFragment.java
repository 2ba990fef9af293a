/*
 * Lets a signed-in user view and change their name, email, password and profile image.
 * onCreateView fills the labels from the stored session, or from placeholder text when loginStatus
 * is skip. It also wires each edit button to swap its label for an input. Save requires a
 * password, then updateProfile posts every field and records the sent values, so the success
 * callback stores the same values in the session. On Android M and later, picking an image first
 * runs a camera-then-storage permission chain through onActivityResult. An expired-session reply
 * leads through showAlert to logout.
 */
package app.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.br.talrolor.BrApplication;
import com.br.talrolor.DashboardActivity;
import com.br.talrolor.R;
import com.br.talrolor.SplashActivity;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import utils.AppUtils;
import utils.ImagePicker;
import utils.ImageUtils;
import utils.RuntimePermissionActivity;
import utils.SessionManager;

public class GeneralSettingsFragment extends Fragment {

    View rootView;
    EditText nameEdit,numberEdit,passwordEdit,emailEdit;
    Button saveButton,numberButton,usernameButton,imageButton,emailButton,passwordButton;

    ToggleButton notificationToggle;
    SessionManager prefs;
    /**
     * Zero when no permission chain is running. The image button sets it to 1 so that permission
     * results in onActivityResult carry on from camera to storage.
     */
    int pendingPermission = 0;

    RelativeLayout imageLayout;

    ImageView userImage;
    /**
     * Path of the last picked image as saved by setProfileImage. It is written into the session
     * after a successful upload.
     */
    String imagePath;
    /**
     * The file that updateProfile uploads when it still exists on disk.
     */
    File imageFile;

    private  void updateProfile(){
        // Builds a multipart POST. accessToken and deviceId come from the stored session, and the
        // other fields come from the inputs or their fallbacks.
        RequestParams params = new RequestParams();
        params.put("accessToken", prefs.getUserDetails().get("token"));
        params.put("deviceId", prefs.getUserDetails().get("id"));
        try{
            // A picked image is sent as a file only if it still exists. Otherwise the stored image
            // value goes as a plain string, and useFileImage records which was chosen for the
            // success callback.
            if (imageFile != null && imageFile.exists()){
                useFileImage = true;
                params.put("image", imageFile);

            }
            else {
                useFileImage = false;
                params.put("image", prefs.getUserDetails().get("image"));
            }
        }catch (Exception e){
            // If adding the file fails, the error is only printed and the request goes on without
            // that image entry.
            e.printStackTrace();
        }
        // An empty input means the field was not edited, so the value shown in emailText is sent
        // unchanged. The name below follows the same rule with nameText.
        if (emailEdit.getText().toString().equals("")){
            newEmail = emailText.getText().toString();
            params.put("email", emailText.getText().toString());
        }
        else {
            newEmail = emailEdit.getText().toString();
            params.put("email", emailEdit.getText().toString());
        }
        // With an empty input, the stored password is sent only when one exists; otherwise pwd is
        // left out of the request.
        if (passwordEdit.getText().toString().equals("")){
            if (!TextUtils.isEmpty(prefs.getUserDetails().get("password"))){
                newPassword = prefs.getUserDetails().get("password");
                params.put("pwd", prefs.getUserDetails().get("password"));
            }
        }
        else {
            newPassword = passwordEdit.getText().toString();
            params.put("pwd", passwordEdit.getText().toString());
        }
        if (nameEdit.getText().toString().equals("")){
            newName = nameText.getText().toString();
            params.put("name", nameText.getText().toString());
        }
        else {
            newName = nameEdit.getText().toString();
            params.put("name", nameEdit.getText().toString());
        }

        // Cancelable, so Back can close the dialog while the request keeps running. Every callback
        // dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Updating", "Please Wait..", true);
        progressDialog.setCancelable(true);
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        // A 30000 ms timeout; a timed-out request ends in one of the onFailure overloads.
        client.setTimeout(30000);
        client.post(AppUtils.updateProfileUrl,params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                progressDialog.dismiss();
                Log.i("ResponseString: ", "" + responseString);
                Toast.makeText(getActivity(), "Connection Timeout", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
                Log.i("Response: ",""+responseString);
                Toast.makeText(getActivity(), "Connection Timeout", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                super.onFailure(statusCode, headers, throwable, response);
                progressDialog.dismiss();
                Log.i("Response: ",""+response);
                Toast.makeText(getActivity(), "Connection Timeout", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                progressDialog.dismiss();
                Log.i("Response: ",""+response);
                Toast.makeText(getActivity(), "Connection Timeout", Toast.LENGTH_SHORT).show();
            }

            // An array reply only closes the dialog; nothing is saved or shown.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                Log.i("ResponseArr: ",""+response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                // Only the status is logged; the response carries the access token
                Log.i("ResponseJObj: ",""+(response != null ? response.optString("status") : null));

                try{
                    // getString throws when status, message or accessToken is missing. The catch
                    // below only prints the error, so the dialog closes with no message.
                    if (response.getString("status").equals("OK")){
                        // The new token is stored twice, once through setToken and again as the
                        // first argument of saveSessionWithPassword.
                        prefs.setToken(response.optString("accessToken"));
                        // useFileImage still holds the choice made when this request was built, so
                        // the session gets the local imagePath only when a file was uploaded.
                        if (useFileImage){
                            prefs.saveSessionWithPassword(response.getString("accessToken"), prefs.getUserDetails().get("id"), newEmail, newName, imagePath, newPassword);
                        }
                        else {
                            prefs.saveSessionWithPassword(response.getString("accessToken"), prefs.getUserDetails().get("id"), newEmail, newName, prefs.getUserDetails().get("image"), newPassword);
                        }
                        if (useFileImage) Glide.with(getActivity()).load(imageFile).into(userImage);
                        try{
                            // DashboardActivity.profileImage is a static view held elsewhere. Any
                            // failure while loading into it is swallowed so that the success toast
                            // still shows.
                            if (useFileImage) Glide.with(getActivity()).load(imageFile).into(DashboardActivity.profileImage);
                        }catch (Exception e){

                        }
                        Toast.makeText(getActivity(), ""+response.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                    else if (response.getString("status").equals("Error")){
                        // Only an Error whose message contains Expired gets a response, an alert
                        // that leads to logout. Other Error replies show nothing.
                        if (response.getString("message").contains("Expired")){
                            showAlert(getActivity(), "Your current session has expired");
                        }
                    }
                    else{
                        Toast.makeText(getActivity(), ""+response.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Values sent by the last updateProfile call, kept so that onSuccess saves exactly what the
     * server received.
     */
    String newEmail = "",newName = "",newPassword = "";

    /**
     * Set while the request is built and read later in the success callback.
     */
    boolean useFileImage = false;

    public void openImagePicker(){
        Intent imagePickerIntent = ImagePicker.createIntent(getActivity());
        // 234 is the request code that onActivityResult checks for the picker result.
        startActivityForResult(imagePickerIntent,234);
    }
    private void logout() {
        // Removes cached files, the brecorder.db database and the stored session before restarting
        // at SplashActivity. finish closes the current activity so that Back does not return to
        // it.
        CacheCleaner.clearCache(getActivity());
        getActivity().deleteDatabase("brecorder.db");
        prefs.clearSession();
        Intent mainIntent = new Intent(getActivity(), SplashActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        getActivity().finish();
    }

    public void showAlert(Context context,String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Closing the alert by Back or an outside touch only dismisses it. Only the Okay button
        // logs out.
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        logout();
                    }
                });



        builder.create().show();

    }

    public void setProfileImage(Bitmap bitmap){
        // Writes the bitmap out to get a file path. A NullPointerException anywhere in this block
        // is swallowed, and fields not yet reached keep their earlier values.
        try {
            Uri uri = ImageUtils.saveToUri(getActivity(), bitmap);
            imagePath = ImageUtils.getPathFromUri(uri, getActivity());
            Log.e("Image Path: ", imagePath);

            String path = ImageUtils.getPathFromUri(ImageUtils.saveToUri(getActivity(), bitmap), getActivity());
            imageFile = new File(path);
            Log.i("myFile: ",""+imageFile);
        }catch (NullPointerException e){
        }
    }
    public void requestCameraPermission(){
        // Request code 1 marks the camera step, which onActivityResult reads to move on to
        // storage.
        RuntimePermissionActivity.requestPermission(this, 1, Manifest.permission.CAMERA);
    }
    public void requestStoragePermission(){
        // Request code 3 marks the storage step, after which the picker opens.
        RuntimePermissionActivity.requestPermission(this, 3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The picked bitmap is kept for upload through setProfileImage and also shown at once
            // via Glide, before any save.
            if (requestCode == 234 && resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = ImagePicker.getBitmapFromResult(getActivity(), resultCode, data);
                setProfileImage(bitmap);
                Uri uri = ImageUtils.saveToUri(getActivity(), bitmap);

                Glide.with(getActivity())
                        .load(uri)
                        .into(userImage);

            }
            // Camera granted: ask for storage next; storage granted: open the picker
            if (pendingPermission == 1 && data.getBooleanExtra("requested_permission",false)){
                if (1 == requestCode && data != null) {
                    requestStoragePermission();
                }
                else if (3 == requestCode && data != null && data.getBooleanExtra("requested_permission",false)){
                    // pendingPermission is reset only once storage is granted. A refused step
                    // leaves it at 1 until the image button starts a new chain.
                    pendingPermission = 0;
                    openImagePicker();
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    TextView notificationText,userNameText,nameText,passwordText,numberText,emailText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_general_settings, container, false);

        prefs = new SessionManager(getActivity());

        imageLayout = (RelativeLayout)rootView. findViewById(R.id.imageLayoutTwo);
        userImage = (ImageView) rootView.findViewById(R.id.userImage);

        notificationText = (TextView) rootView.findViewById(R.id.notificationText);
        notificationText.setText("Notifications Disabled");
        notificationToggle = (ToggleButton) rootView.findViewById(R.id.notificationToggle);
        // The toggle always starts on and only changes the label text. Its state is not read
        // anywhere else in this fragment.
        notificationToggle.toggleOn();
        notificationText.setText("Notifications Enabled");
        notificationToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    notificationText.setText("Notifications Enabled");
                }
                else {
                    notificationText.setText("Notifications Disabled");
                }
            }
        });

        nameEdit = (EditText) rootView.findViewById(R.id.editName);
        numberEdit = (EditText) rootView.findViewById(R.id.editNumber);
        passwordEdit = (EditText) rootView.findViewById(R.id.editPassword);
        emailEdit = (EditText) rootView.findViewById(R.id.editEmail);


        saveButton = (Button)rootView. findViewById(R.id.save);
        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A password is required on every save, even when only the name or email
                        // changed.
                        if (!passwordEdit.getText().toString().equals("")){
                            newPassword = passwordEdit.getText().toString().trim();
                            if (AppUtils.isNetworkAvailable(getActivity())){
                                updateProfile();
                            }
                            else {
                                AppUtils.showMessage(getActivity(),"No Internet Available");
                            }
                        }
                        else {
                            Toast.makeText(getActivity(), "Password is mandatory", Toast.LENGTH_SHORT).show();                        }
                    }
                });

        userNameText = (TextView) rootView.findViewById(R.id.userName);
        nameText = (TextView) rootView.findViewById(R.id.name);
        passwordText = (TextView) rootView.findViewById(R.id.password);
        emailText = (TextView) rootView.findViewById(R.id.email);
        numberText = (TextView) rootView.findViewById(R.id.number);

        // In skip mode the labels get fixed placeholder texts instead of stored details.
        if(AppUtils.loginStatus.equals("skip")){
            userNameText.setText("Username");
            nameText.setText("Username");
            emailText.setText("abc@mail.example");
            numberText.setText("0300123456");
        }
        else {
            try {
                // Labels are filled only when the stored name is non-empty. A null name makes
                // equals throw NullPointerException, which is printed, and the layout's default
                // texts stay.
                if (!prefs.getUserDetails().get("name").equals("")) {
                    userNameText.setText(prefs.getUserDetails().get("name"));
                    nameText.setText(prefs.getUserDetails().get("name"));
                    emailText.setText(prefs.getUserDetails().get("email"));

                }
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        usernameButton = (Button) rootView.findViewById(R.id.buttonUsername);
        usernameButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each edit button only swaps its label for an input. updateProfile reads
                        // the input and falls back to the label while the input is empty.
                        nameText.setVisibility(View.GONE);
                        nameEdit.setVisibility(View.VISIBLE);
                    }
                });
        imageButton = (Button) rootView.findViewById(R.id.buttonImage);
        imageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From Android M on, camera and storage permissions are asked at run time,
                        // so the picker opens only at the end of the chain in onActivityResult.
                        // Older versions open it directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            pendingPermission = 1;
                            requestCameraPermission();
                        } else {
                            openImagePicker();
                        }
                    }
                });
        passwordButton = (Button) rootView.findViewById(R.id.buttonPassword);
        passwordButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        passwordText.setVisibility(View.GONE);
                        passwordEdit.setVisibility(View.VISIBLE);
                    }
                });
        numberButton = (Button) rootView.findViewById(R.id.buttonNumber);
        numberButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numberText.setVisibility(View.GONE);
                        numberEdit.setVisibility(View.VISIBLE);
                    }
                });
        emailButton =(Button) rootView.findViewById(R.id.buttonEmail);
        emailButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emailText.setVisibility(View.GONE);
                        emailEdit.setVisibility(View.VISIBLE);
                    }
                });

        // TextUtils.isEmpty covers both null and empty, so with no stored image the whole image
        // area is hidden.
        if (!TextUtils.isEmpty(prefs.getUserDetails().get("image"))) {
            Glide.with(getActivity()).load(prefs.getUserDetails().get("image")).into(userImage);
        }
        else {
            imageLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Analytics errors are caught and printed so that resuming the screen cannot fail on
            // them.
            BrApplication.getInstance().trackScreen("General-Setting-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
