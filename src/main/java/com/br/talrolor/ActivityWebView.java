/*
 * Loads a server-built map page for one date, EID and PID into a WebView and lets script on that
 * page open PageActivity through a bridge object named "Android". onCreate reads the intent
 * extras, builds the URL, configures the WebView, and registers the bridge before loading. It then
 * wires the title, a search button and the profile image. A profile click reads the shared
 * AppUtils.loginStatus and, for a logged-in user, sets AppUtils.targetScreen so that
 * DashboardActivity starts on its settings fragment instead of home.
 */
package com.br.talrolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import utils.AppUtils;
import utils.SessionManager;

public class ActivityWebView extends AppCompatActivity{
    private ImageView profileImage, searchButton;
    private ProgressBar progressBar;
    private TextView titleText;
    private WebView webView;
    private SessionManager userSession;
    /**
     * Filled from intent extras in onCreate; date is also forwarded to PageActivity by the script
     * bridge.
     */
    private String date, title, eid, pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // A missing extra leaves its field null, and string concatenation then puts the text
        // "null" into the URL.
        if (getIntent() != null){
            eid= getIntent().getStringExtra("EID");
            pid= getIntent().getStringExtra("PID");
            date= getIntent().getStringExtra("date");
            title= getIntent().getStringExtra("title");
        }
        userSession= new SessionManager(this);
        // For example, date "x", eid "7" and pid "3" give baseUrl + "map.php?dt=x&eid=7&pid=3".
        String url = AppUtils.baseUrl+"map.php?dt="+date+"&eid="+eid+"&pid="+pid;

        progressBar = (ProgressBar) findViewById(R.id.pBar);
        webView = (WebView) findViewById(R.id.wbPage);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Scale 1, together with overview mode and a wide viewport, makes the page open zoomed out
        // to fit its full width.
        webView.setInitialScale(1);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // Replaces the default user agent string sent with every request from this WebView.
        settings.setUserAgentString("BR-Application");
        // The page's script calls window.Android.performClick(type, id), and only
        // @JavascriptInterface methods are exposed. The object is registered before loadUrl so the
        // first page load can already see it.
        webView.addJavascriptInterface(new Object() {
            // WebView runs this on its own background thread, not the UI thread. It only builds an
            // intent, passing the page's type and id plus this screen's date.
            @JavascriptInterface
            public void performClick(String type, String id) {
                Intent i= new Intent(ActivityWebView.this, PageActivity.class);
                i.putExtra("Type", type);
                i.putExtra("ID", id);
                i.putExtra("date", date);
                startActivity(i);
            }
        }, "Android");
        webView.loadUrl(url);
        // Progress runs from 0 to 100. The bar hides at 100 and shows for any other value, so it
        // reappears on each new navigation.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText(title);
        profileImage = (ImageView) findViewById(R.id.profileImage);
        searchButton = (ImageView)findViewById(R.id.searchView);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityWebView.this, SearchActivity.class));
            }
        });
        // The image loads only when the session holds a non-empty "image" URL; otherwise the
        // layout's default stays. Both listener methods return false, so Glide still does its own
        // handling of success and failure.
        if (!TextUtils.isEmpty(userSession.getUserDetails().get("image"))) {
            Glide.with(this)
                    .load(userSession.getUserDetails().get("image"))
                    .placeholder(R.drawable.profile_icon)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFirstResource,
                                                       boolean isFromMemoryCache) {
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFirstResource) {
                            return false;
                        }

                    }).into(profileImage);
        }
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For "skip", the user is sent to MainActivity and this screen closes. Otherwise
                // targetScreen "company" is set, which DashboardActivity.onCreate reads and then
                // clears.
                if (AppUtils.loginStatus.equals("skip")){
                    Toast.makeText(getApplicationContext(), "You are not logged in!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ActivityWebView.this, MainActivity.class));
                    finish();
                }else{
                    AppUtils.targetScreen= "company";
                    startActivity(new Intent(ActivityWebView.this, DashboardActivity.class));
                }
            }
        });
    }
}
