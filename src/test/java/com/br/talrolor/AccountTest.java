/*
 * Robolectric tests drive the app's account flows through AppDriver's launch, click, follow and
 * waitFor helpers, against a local server replacement started before each test. After each flow
 * they check the "UseSession" preferences, AppUtils.loginStatus, toasts and dialogs, and what the
 * server now stores, which they read with a direct login request. Some state is static and shared
 * between screens: DashboardActivity.profileImage is the avatar that several tests tap, and the
 * tracker's screen list collects every tracked screen. The private helpers at the end build
 * screens, fill forms, answer runtime permission requests, write small JPEG files and read private
 * fields of the ad view.
 */
package com.br.talrolor;

import static com.br.talrolor.AppDriver.click;
import static com.br.talrolor.AppDriver.follow;
import static com.br.talrolor.AppDriver.fragment;
import static com.br.talrolor.AppDriver.waitFor;
import static com.br.talrolor.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import app.screens.GeneralSettingsFragment;
import app.screens.HomeFragment;
import utils.AppUtils;
import utils.RuntimePermissionActivity;

/** The splash time, login, guest, sign-up and profile against the server replacement, tracking and ads. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test method, so each test can reach the server replacement.
        AppDriver.startServer();
    }

    @Test
    public void splashSavesTheTimeOnlyOnTheFirstRun() {
        // The format is only minute-precise, so the saved value can be compared as text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String before = format.format(new Date());
        AppDriver.launch();
        String saved = session().getString("time", "");
        // The launch can cross a minute boundary, so the saved time may equal the minute taken
        // before launch or the one after it. For example, 10:59 before and 11:00 after both pass.
        assertTrue(saved, saved.equals(before) || saved.equals(format.format(new Date())));

        // Overwrites the saved time with a sentinel. If the second launch wrote the time again it
        // would replace the sentinel, so the assertion below proves the time is written only when
        // it is absent.
        session().edit().putString("time", "07:30").commit();
        AppDriver.launch();
        assertEquals("07:30", session().getString("time", ""));
    }

    @Test
    public void loginSavesTheSessionWithoutThePasswordAndOpensTheDashboardWithTheAvatar() {
        Activity login = AppDriver.launchAgain();
        type(login, R.id.email, "bilal.ahmed@example.com");
        type(login, R.id.password, "kse100");
        click(login, R.id.login);
        // The login answer comes back from the server asynchronously, and the login screen
        // finishes only after a successful answer, so the test waits for that before following it.
        waitFor("the login answer", login::isFinishing);
        DashboardActivity dashboard = (DashboardActivity) follow(login);

        SharedPreferences session = session();
        assertTrue(session.getBoolean("IsLoggedIn", false));
        assertEquals("2", session.getString("id", ""));
        assertEquals("Bilal Ahmed", session.getString("name", ""));
        // The session may hold the token but never the password that was typed.
        assertFalse(session.contains("password"));
        assertNotEquals("", session.getString("token", ""));
        // The server sends a relative photo path that the app prefixes with AppUtils.baseUrl.
        assertEquals(AppUtils.baseUrl + "photos/2.jpg", session.getString("image", ""));
        assertEquals("login", AppUtils.loginStatus);
        assertTrue(fragment(dashboard, R.id.container) instanceof HomeFragment);
        // The static avatar view is checked through loaded(), which only passes once Glide has
        // completed the request.
        waitFor("the server's photo in the avatar", () -> loaded(DashboardActivity.profileImage));
    }

    @Test
    public void loginChecksTheFormThenShowsTheServersMessageForAWrongPassword() {
        Activity login = AppDriver.launchAgain();
        // Each row holds an email, a password and the toast expected after tapping login. The rows
        // follow the validation order: empty email, malformed email, then a blank password (a
        // single space counts as empty), and finally a wrong password that only the server can
        // reject.
        String[][] steps = {{"", "", "Please Enter Email"}, {"reader@example", "", "Invalid Email"},
                {"reader@example.com", " ", "Please Enter Password"}, {"reader@example.com", "wrong", "Invalid email or password"}};
        for (String[] step : steps) {
            type(login, R.id.email, step[0]);
            type(login, R.id.password, step[1]);
            click(login, R.id.login);
            waitForToast(step[2]);
        }
        // None of the four attempts may close the login screen or mark the session as logged in.
        assertFalse(login.isFinishing());
        assertFalse(session().getBoolean("IsLoggedIn", false));
    }

    @Test
    public void guestSkipsToTheDashboardWhereEveryAvatarAsksToLogIn() {
        Activity login = AppDriver.launchAgain();
        click(login, R.id.skip);
        Activity dashboard = follow(login);
        assertTrue(fragment(dashboard, R.id.container) instanceof HomeFragment);
        assertEquals("skip", AppUtils.loginStatus);
        // A null tag means Glide never started loading a photo into the avatar for a guest.
        assertNull(DashboardActivity.profileImage.getTag());

        // Each of the three screens shows the avatar, and for a guest every tap must give the same
        // toast, finish that screen and open MainActivity.
        for (Activity screen : new Activity[]{dashboard, start(CompanyProfileActivity.class, new Intent()), start(ActivityWebView.class, page())}) {
            // The toasts are cleared first so that the latest toast belongs to this tap and not to
            // an earlier screen.
            ShadowToast.reset();
            click(screen, R.id.profileImage);
            assertEquals("You are not logged in!", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
            assertTrue(follow(screen) instanceof MainActivity);
        }
    }

    @Test
    public void signUpRegistersTheUserAndOpensTheDashboard() throws Exception {
        Activity signUp = signUpScreen();
        type(signUp, R.id.name, "Sara Malik");
        type(signUp, R.id.email, "sara.malik@example.com");
        type(signUp, R.id.password, "pearl7");
        click(signUp, R.id.login);
        waitForToast("Registered");
        assertTrue(follow(signUp) instanceof DashboardActivity);

        SharedPreferences session = session();
        assertTrue(session.getBoolean("IsLoggedIn", false));
        // The ids 1 and 2 are already used by the accounts seen in the other tests, so the new
        // account is expected to get id 3.
        assertEquals("3", session.getString("id", ""));
        assertEquals("Sara Malik", session.getString("name", ""));
        assertEquals("sara.malik@example.com", session.getString("email", ""));
        // A new account has no photo, so the stored image is empty.
        assertEquals("", session.getString("image", ""));
        assertEquals("login", AppUtils.loginStatus);
        // Logging in directly proves the server stored the account together with its password.
        assertEquals("OK", serverLogin("sara.malik@example.com", "pearl7").getString("status"));
    }

    @Test
    public void signUpChecksTheFormInOrderRefusesARegisteredEmailAndBackReturnsToLogin() {
        Activity signUp = signUpScreen();
        // Each row holds a name, an email, a password and the expected toast. Each row fills in
        // one more field, so the rows prove the order of the checks. The last row uses an email
        // that is already registered, so only the server refuses it.
        String[][] steps = {{"", "", "", "Please Enter Name"}, {"Sara", "", "", "Please Enter Email"},
                {"Sara", "sara.malik@", "", "Invalid Email"}, {"Sara", "sara.malik@example.com", "", "Please Enter Password"},
                {"Sara", "reader@example.com", "pearl7", "Email already exists"}};
        for (String[] step : steps) {
            type(signUp, R.id.name, step[0]);
            type(signUp, R.id.email, step[1]);
            type(signUp, R.id.password, step[2]);
            click(signUp, R.id.login);
            waitForToast(step[3]);
        }
        assertFalse(session().getBoolean("IsLoggedIn", false));
        // Pressing back from sign-up must return to MainActivity without logging in.
        signUp.onBackPressed();
        AppDriver.idle();
        assertTrue(follow(signUp) instanceof MainActivity);
    }

    @Test
    public void profileShowsTheUserEditsAndSavesKeepingThePhoto() throws Exception {
        // A real local JPEG lets Glide load the session photo without the network.
        String photo = photoFile("kept.jpg").getPath();
        AppDriver.logIn("token-ayesha", "1", "reader@example.com", "Ayesha Khan", photo, "secret");
        DashboardActivity dashboard = (DashboardActivity) AppDriver.launchAgain();
        View profile = profile(dashboard);
        // Both the profile photo and the avatar must finish loading before their drawables are
        // captured.
        waitFor("the photos", () -> loaded(image(profile, R.id.userImage)) && loaded(DashboardActivity.profileImage));
        // The drawables are kept so that identity checks after the save can show that neither
        // photo was reloaded.
        Drawable shown = image(profile, R.id.userImage).getDrawable(), avatar = DashboardActivity.profileImage.getDrawable();
        assertNotNull(avatar);
        assertEquals("Ayesha Khan", text(profile, R.id.name));
        assertEquals("reader@example.com", text(profile, R.id.email));

        assertEquals("Notifications Enabled", text(profile, R.id.notificationText));
        profile.findViewById(R.id.notificationToggle).performClick();
        assertEquals("Notifications Disabled", text(profile, R.id.notificationText));
        profile.findViewById(R.id.notificationToggle).performClick();
        assertEquals("Notifications Enabled", text(profile, R.id.notificationText));

        // Each row holds an edit button, the read-only view it hides and the edit field it shows.
        int[][] edits = {{R.id.buttonUsername, R.id.name, R.id.editName}, {R.id.buttonPassword, R.id.password, R.id.editPassword},
                {R.id.buttonEmail, R.id.email, R.id.editEmail}, {R.id.buttonNumber, R.id.number, R.id.editNumber}};
        for (int[] edit : edits) {
            profile.findViewById(edit[0]).performClick();
            assertEquals(View.GONE, profile.findViewById(edit[1]).getVisibility());
            assertEquals(View.VISIBLE, profile.findViewById(edit[2]).getVisibility());
        }
        profile.findViewById(R.id.save).performClick();
        // With every field in edit mode but the password left empty, the save is refused before
        // any request is sent.
        waitForToast("Password is mandatory");

        type(profile, R.id.editName, "Ayesha Siddiqui");
        type(profile, R.id.editPassword, "secret2");
        profile.findViewById(R.id.save).performClick();
        waitForToast("Profile Updated");
        SharedPreferences session = session();
        // A successful update replaces the stored token.
        assertNotEquals("token-ayesha", session.getString("token", ""));
        assertEquals("Ayesha Siddiqui", session.getString("name", ""));
        assertEquals("reader@example.com", session.getString("email", ""));
        assertFalse(session.contains("password"));
        // No new photo was picked, so the local photo path stays in the session.
        assertEquals(photo, session.getString("image", ""));
        // Moves the clock on 100 ms so that any reload would have run; the identity checks that
        // follow then show that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(shown, image(profile, R.id.userImage).getDrawable());
        assertSame(avatar, DashboardActivity.profileImage.getDrawable());
        // The server keeps the edited name under displayName and now accepts the new password.
        assertEquals("Ayesha Siddiqui", serverLogin("reader@example.com", "secret2").getJSONObject("user").getString("displayName"));
    }

    @Test
    public void profileSaveWithAPickedPhotoUploadsItAfterThePermissionsAreGranted() throws Exception {
        DashboardActivity dashboard = AppDriver.readerOnDashboard();
        View profile = profile(dashboard);
        // Both permissions are granted in advance, so each RuntimePermissionActivity answers in
        // onCreate without showing a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.buttonImage).performClick();
        // The profile asks for the permissions one at a time, camera first and storage second, and
        // each answer triggers the next step.
        assertEquals(Manifest.permission.CAMERA, answerPermission(dashboard));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermission(dashboard));
        // The content picker is started only after both permissions have been answered.
        Intent picker = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(dashboard).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile("picked.jpg"))));

        profile.findViewById(R.id.buttonPassword).performClick();
        type(profile, R.id.editPassword, "secret");
        profile.findViewById(R.id.save).performClick();
        waitForToast("Profile Updated");
        String image = session().getString("image", "");
        // After the upload the session holds a path to a file that exists on the device.
        assertTrue(image, new File(image).exists());
        // The server stores the uploaded photo as photos/ followed by the user id and .jpg, which
        // is 1 for this reader.
        assertEquals(AppUtils.baseUrl + "photos/1.jpg", serverLogin("reader@example.com", "secret").getJSONObject("user").getString("userImage"));
    }

    @Test
    public void thePermissionRequestOutlivesARotationAndWaitsForTheUsersAnswer() throws Exception {
        DashboardActivity dashboard = AppDriver.readerOnDashboard();
        profile(dashboard).findViewById(R.id.buttonImage).performClick();
        Intent ask = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // The permission activity is built from the intent the profile actually sent. The camera
        // permission is not granted yet, so the activity asks the system.
        ActivityController<RuntimePermissionActivity> asking = Robolectric.buildActivity(RuntimePermissionActivity.class, ask).setup();
        assertEquals(Manifest.permission.CAMERA, shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions[0]);

        // Recreation passes a non-null saved state, and the guard in onCreate skips a second
        // request.
        asking.recreate();
        assertNull("asked again", shadowOf(asking.get()).getLastRequestedPermission());
        assertFalse(asking.get().isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Simulates the user granting the permission in the still-pending dialog.
        asking.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.get().isFinishing());
        // Hands the permission activity's result back to the dashboard, just as the system would
        // on finish.
        shadowOf(dashboard).receiveResult(ask, shadowOf(asking.get()).getResultCode(), shadowOf(asking.get()).getResultIntent());
        AppDriver.idle();
        // A granted camera permission leads straight on to the storage request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(dashboard).getNextStartedActivityForResult().intent.getStringExtra("permission"));
    }

    @Test
    public void anExpiredTokenLogsOutThroughTheSplashToTheLoginScreen() throws Exception {
        // Seeds a session whose token the server is expected to reject when the profile is saved.
        AppDriver.logIn("token-of-last-year", "1", "reader@example.com", "Ayesha Khan", "", "secret");
        DashboardActivity dashboard = (DashboardActivity) AppDriver.launchAgain();
        // A cached file and the database exist beforehand, so their absence afterwards proves that
        // logout deletes them.
        File cached = new File(dashboard.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        assertTrue(Arrays.asList(dashboard.databaseList()).contains("brecorder.db"));
        View profile = profile(dashboard);
        profile.findViewById(R.id.buttonPassword).performClick();
        type(profile, R.id.editPassword, "secret");
        profile.findViewById(R.id.save).performClick();
        // The expiry dialog appears only after the server answers, so the test polls until the
        // latest dialog is an AlertDialog with the expected message.
        waitFor("the expired dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Your current session has expired".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Okay", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        assertFalse(session().getBoolean("IsLoggedIn", false));
        assertEquals("", session().getString("token", ""));
        assertFalse(cached.exists());
        assertFalse(Arrays.asList(dashboard.databaseList()).contains("brecorder.db"));
        assertTrue(dashboard.isFinishing());
        Activity splash = follow(dashboard);
        assertTrue(splash instanceof SplashActivity);
        // Moves the main-looper clock on 800 ms so the splash's delayed step runs and it can move
        // on to the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(follow(splash) instanceof MainActivity);
    }

    @Test
    public void everyScreenIsTrackedTheAdsLoadAndTheCompanyAndPageAvatarsOpenTheProfile() throws Exception {
        Tracker tracker = BrApplication.getInstance().getDefaultTracker();
        // The screen list is cleared so that only the screens tracked in this test are compared at
        // the end.
        tracker.screens.clear();
        // The first launch shows the tutorial, and the second launch goes on to the login screen.
        assertTrue(AppDriver.launch() instanceof TutorialActivity);
        Activity login = AppDriver.launch();
        click(login, R.id.signUp);
        Activity signUp = follow(login);
        signUp.onBackPressed();
        login = follow(signUp);
        type(login, R.id.email, "reader@example.com");
        type(login, R.id.password, "secret");
        click(login, R.id.login);
        waitFor("the login answer", login::isFinishing);
        DashboardActivity dashboard = (DashboardActivity) follow(login);
        // Visits each dashboard tab and then the avatar, which opens the settings. Each click is
        // followed by idling so the fragment switch and its tracking happen before the next click.
        for (View tab : new View[]{dashboard.marketsLayout, dashboard.mediaLayout, dashboard.epaperLayout, dashboard.discoverLayout, DashboardActivity.profileImage}) {
            tab.performClick();
            AppDriver.idle();
        }
        // Drains every activity started so far, so that the follow after the search click opens
        // the search screen.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // drops the e-paper tab's storage permission request
        }
        click(dashboard, R.id.searchView);
        follow(dashboard);
        assertAdLoaded(dashboard);

        // The avatar on these screens opens the dashboard with GeneralSettingsFragment, and that
        // dashboard must load its own ad.
        for (Activity screen : new Activity[]{start(CompanyProfileActivity.class, new Intent()), start(ActivityWebView.class, page())}) {
            click(screen, R.id.profileImage);
            Activity again = follow(screen);
            assertTrue(fragment(again, R.id.container) instanceof GeneralSettingsFragment);
            assertAdLoaded(again);
        }
        // The expected list is the exact order of tracking calls. The splash and the login screen
        // appear twice because the app is launched twice and back is pressed from sign-up.
        assertEquals(Arrays.asList("Splah-Screen", "Tutorial-Screen", "Splah-Screen", "Login-Screen", "Signup-Screen", "Login-Screen",
                "Dashboard-Screen", "Home-Screen", "Markets-Screen", "Quick-Links-Screen", "E-Paper-Screen", "Categories-Screen",
                "General-Setting-Screen", "Search-Screen", "Company-Profile", "Dashboard-Screen", "General-Setting-Screen",
                "Dashboard-Screen", "General-Setting-Screen"), tracker.screens);
    }

    /**
     * An ad counts as loaded when its unit id matches the resource and a request object has been
     * set.
     */
    private static void assertAdLoaded(Activity activity) throws Exception {
        PublisherAdView ad = activity.findViewById(R.id.BannerSmart).findViewById(R.id.publisherAdView);
        assertEquals(activity.getString(R.string.ad_smart), field(ad, "adUnitId"));
        assertNotNull(field(ad, "request"));
    }

    /** The ad view shows nothing and has no getters: its state is read from its fields. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the exact runtime class and not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Activity signUpScreen() {
        // The login screen's sign-up link is the only way to reach the sign-up screen in these
        // tests.
        Activity login = AppDriver.launchAgain();
        click(login, R.id.signUp);
        return follow(login);
    }

    private static View profile(DashboardActivity dashboard) {
        // Tapping the avatar swaps GeneralSettingsFragment into the container, and idling lets the
        // transaction commit before its view is read.
        DashboardActivity.profileImage.performClick();
        AppDriver.idle();
        return ((GeneralSettingsFragment) fragment(dashboard, R.id.container)).getView();
    }

    /** Lets RuntimePermissionActivity answer the request the profile made and hands its result back; returns the permission. */
    private static String answerPermission(Activity dashboard) {
        // Takes the request the dashboard started most recently, so the calls must come in the
        // same order as the requests.
        Intent ask = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        Activity asking = Robolectric.buildActivity(RuntimePermissionActivity.class, ask).setup().get();
        // The activity finishes in onCreate only when the permission was already granted, so that
        // is a precondition of this helper.
        assertTrue(asking.isFinishing());
        shadowOf(dashboard).receiveResult(ask, shadowOf(asking).getResultCode(), shadowOf(asking).getResultIntent());
        AppDriver.idle();
        return ask.getStringExtra("permission");
    }

    /** The e-paper page viewer as a tap on a page opens it. */
    private static Intent page() {
        // The extras mimic what tapping a page passes to the viewer.
        return new Intent().putExtra("EID", "1").putExtra("PID", "3").putExtra("date", "2024-05-06").putExtra("title", "Page 3");
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // setClass points the intent at the requested type, and setup drives the activity through
        // creation to a resumed, visible state.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static File photoFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap compressed as JPEG at quality 90 gives a small file that decodes as
            // a real image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Whether Glide has loaded the photo into the view, not failed (the main looper's clock is moved on for the layout it waits for). */
    private static boolean loaded(ImageView view) {
        // Each call moves the clock on 20 ms, so repeated polling by waitFor also lets time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The view's tag holds Glide's Request, and isComplete is true only when the load
        // succeeded; a missing tag or a failed load returns false.
        return view.getTag() instanceof Request && ((Request) view.getTag()).isComplete();
    }

    private static ImageView image(View root, int id) {
        return root.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        // Searching from the decor view finds any view in the activity's window.
        type(activity.getWindow().getDecorView(), id, text);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static SharedPreferences session() {
        // Reads the same "UseSession" preference file that the app writes its session to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UseSession", Context.MODE_PRIVATE);
    }

    /** Logs in to the server replacement directly, to read what it now holds for a user. */
    private static JSONObject serverLogin(String email, String password) throws Exception {
        // Sends the same login request the app sends, but directly, to read what the server now
        // holds.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.loginUrl).openConnection();
        // Enabling output makes HttpURLConnection send the form as a POST request.
        connection.setDoOutput(true);
        // The email and password are URL-encoded as form fields named email and pwd.
        connection.getOutputStream().write(("email=" + URLEncoder.encode(email, "UTF-8") + "&pwd="
                + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // response body as one JSON text.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
