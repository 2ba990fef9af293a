/*
 * Hosts the main tabbed screen: a fragment container, a banner ad slot, five bottom tabs, a search
 * box and the profile image. Tab clicks go through onClick, which updates the icons, toggles two
 * category bars and calls navigateTo. navigateTo replaces the container fragment, re-creates the
 * ad and pushes a back-stack entry named after the tab; onBackPressed reads those names to restore
 * the highlighted icon. Search text is posted to AppUtils.searchUrl, and results reach the
 * fragment tagged "search" through SearchFragment's static views. Shared static fields in AppUtils
 * and CategoriesFragment carry state between screens.
 */
package com.br.talrolor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.adapters.NewsItem;
import app.screens.AdFragment;
import app.screens.GeneralSettingsFragment;
import app.screens.CategoriesFragment;
import app.screens.EpaperFragment;
import app.screens.HomeFragment;
import app.screens.MarketsFragment;
import screens.QuickLinksFragment;
import app.screens.SearchFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.SessionManager;

public class DashboardActivity extends Activity implements View.OnClickListener{
    LinearLayout homeLayout, marketsLayout, mediaLayout, epaperLayout, discoverLayout;
    ImageView homeIcon, marketsIcon, mediaIcon, epaperIcon, discoverIcon, searchIcon;
    RelativeLayout categoryLayout, categoryLayout2;
    FrameLayout container;
    /**
     * currentFragment is set by navigateTo for every type except "home"; fragment is set for
     * "home" there and by showFragment.
     */
    Fragment currentFragment= null;
    Fragment fragment= null;
    /**
     * Static, so other classes can reach the profile image without a reference to this activity.
     */
    public static CircleImageView profileImage;
    EditText searchInput;
    SearchFragment searchFragment;
    /**
     * Rebuilt from scratch on each search response with status "OK".
     */
    ArrayList<NewsItem> results;
    TextView cancelButton;
    ImageView searchButton;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Publishes this activity as the application-wide current activity.
        BrApplication.currentActivity = DashboardActivity.this;
        // Must run first, because it assigns homeIcon and searchInput, which are used just below.
        initViews();
        homeIcon.setImageResource(R.drawable.home_selected);
        // ActivityWebView sets "company" before starting this screen. It is cleared here so later
        // launches open home. Any type other than "home" makes showFragment show the settings
        // fragment.
        if (AppUtils.targetScreen.equals("company")){
            showFragment("profile");
            AppUtils.targetScreen="";
        }else{
            showFragment("home");
        }
        // All three callbacks are empty, so typing has no effect until a search is submitted.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every return to the foreground, so each visit counts as a screen view, not
            // only the first creation.
            BrApplication.getInstance().trackScreen("Dashboard-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        session= new SessionManager(this);
        profileImage = (CircleImageView) findViewById(R.id.profileImage);
        // Same conditional profile-image load as in ActivityWebView; the listener returns false in
        // both callbacks, so Glide's default handling applies.
        if (!TextUtils.isEmpty(session.getUserDetails().get("image"))) {
            Glide.with(this)
                    .load(session.getUserDetails().get("image"))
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

        profileImage.setOnClickListener(this);
        container= (FrameLayout)findViewById(R.id.container);

        searchIcon= (ImageView)findViewById(R.id.searchView);
        searchIcon.setOnClickListener(this);
        searchInput= (EditText)findViewById(R.id.searchEt);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done or Next key submits the search. It looks up the fragment tagged
                // "search", which navigateTo("search") adds, and shows its loading state before
                // the request. Unlike the search button, this path does not check for empty text.
                if (actionId == EditorInfo.IME_ACTION_DONE ||actionId == EditorInfo.IME_ACTION_NEXT) {
                    searchFragment = (SearchFragment)getFragmentManager().findFragmentByTag("search");
                    searchFragment.showLoading();
                    performSearch(searchInput.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        searchButton= (ImageView)findViewById(R.id.sView);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed before the check, so "  " counts as empty and shows a toast
                // instead of sending a request.
                if (!searchInput.getText().toString().trim().equals("")){
                    searchFragment = (SearchFragment)getFragmentManager().findFragmentByTag("search");
                    searchFragment.showLoading();
                    performSearch(searchInput.getText().toString());
                }else{
                    Toast.makeText(DashboardActivity.this, "Please enter text", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton= (TextView)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        homeLayout= (LinearLayout)findViewById(R.id.homeLayout);
        homeLayout.setOnClickListener(this);

        marketsLayout= (LinearLayout)findViewById(R.id.marketsLayout);
        marketsLayout.setOnClickListener(this);

        mediaLayout= (LinearLayout)findViewById(R.id.mediaLayout);
        mediaLayout.setOnClickListener(this);

        epaperLayout= (LinearLayout)findViewById(R.id.epaperLayout);
        epaperLayout.setOnClickListener(this);

        discoverLayout= (LinearLayout)findViewById(R.id.discoverLayout);
        discoverLayout.setOnClickListener(this);

        homeIcon= (ImageView)findViewById(R.id.home);
        marketsIcon= (ImageView)findViewById(R.id.markets);
        mediaIcon= (ImageView)findViewById(R.id.media);
        epaperIcon= (ImageView)findViewById(R.id.epaper);
        discoverIcon= (ImageView)findViewById(R.id.discover);
        // Two category bars; each tab click shown here, except epaper, shows category2 and hides
        // category.
        categoryLayout= (RelativeLayout)findViewById(R.id.category);
        categoryLayout2= (RelativeLayout)findViewById(R.id.category2);
    }

    /**
     * Index 1 is home, 2 markets, 3 the media tab (quick-links icons), 4 epaper and 5 discover.
     * Each branch sets all five icons, so exactly one appears selected. Any other index leaves the
     * icons unchanged.
     */
    private void updateTabIcons(int index){
        if (index==1){
            homeIcon.setImageResource(R.drawable.home_selected);
            marketsIcon.setImageResource(R.drawable.markets_unselected);
            mediaIcon.setImageResource(R.drawable.quick_links);
            epaperIcon.setImageResource(R.drawable.epaper_unselected);
            discoverIcon.setImageResource(R.drawable.discover_unselected);
        }else if (index==2){
            homeIcon.setImageResource(R.drawable.home_unselected);
            marketsIcon.setImageResource(R.drawable.markets_selected);
            mediaIcon.setImageResource(R.drawable.quick_links);
            epaperIcon.setImageResource(R.drawable.epaper_unselected);
            discoverIcon.setImageResource(R.drawable.discover_unselected);
        }else if (index==3){
            homeIcon.setImageResource(R.drawable.home_unselected);
            marketsIcon.setImageResource(R.drawable.markets_unselected);
            mediaIcon.setImageResource(R.drawable.quick_links_selected);
            epaperIcon.setImageResource(R.drawable.epaper_unselected);
            discoverIcon.setImageResource(R.drawable.discover_unselected);
        }else if (index==4){
            homeIcon.setImageResource(R.drawable.home_unselected);
            marketsIcon.setImageResource(R.drawable.markets_unselected);
            mediaIcon.setImageResource(R.drawable.quick_links);
            epaperIcon.setImageResource(R.drawable.epaper_selected);
            discoverIcon.setImageResource(R.drawable.discover_unselected);
        }else if (index==5){
            homeIcon.setImageResource(R.drawable.home_unselected);
            marketsIcon.setImageResource(R.drawable.markets_unselected);
            mediaIcon.setImageResource(R.drawable.quick_links);
            epaperIcon.setImageResource(R.drawable.epaper_unselected);
            discoverIcon.setImageResource(R.drawable.discover_selected);
        }
    }

    /**
     * Sends the query as form field "q" and shows the search progress bar until a callback hides
     * it.
     */
    private void performSearch(String searchQuery){
        RequestParams params = new RequestParams();
        params.put("q", searchQuery);
        SearchFragment.progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, so 30 seconds.
        client.setTimeout(30000);
        // JsonHttpResponseHandler picks an overload by the parsed body: a JSONObject, a JSONArray,
        // or a String when the body is not JSON.
        client.post(AppUtils.searchUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Hidden first, so any object response ends the loading state whatever its status.
                SearchFragment.progressBar.setVisibility(View.GONE);
                Log.i("Response: ", response.toString());
                try
                {
                    // getString throws JSONException when "status" is missing; the outer catch
                    // then shows the no-data text. A status other than "OK" shows the server's
                    // "message" in a toast.
                    if (response.getString("status").equals("OK")){
                        // The input is cleared as soon as the status is OK, before the data is
                        // parsed.
                        searchInput.setText("");
                        try {
                            // Every element needs all seven keys. A missing key throws, drops the
                            // whole list and shows the no-data text instead of partial results.
                            JSONArray dataArr = response.getJSONArray("data"); // root array
                            results= new ArrayList<NewsItem>();
                            for(int i = 0; i < dataArr.length(); i++) {
                                JSONObject post = dataArr.getJSONObject(i);
                                String postId= post.getString("postID");
                                String title= post.getString("postTitle");
                                String author= post.getString("postAuthor");
                                String description= post.getString("postDescription");
                                String date= post.getString("postDate");
                                String image= post.getString("image");
                                String link= post.getString("guid");
                                // Since i always equals the list's current size, add(i, ...)
                                // appends. NewsItem takes description before author, unlike the
                                // order they are read.
                                results.add(i, new NewsItem(postId, title, description, author, date, image, link));
                            }
                            // An empty "data" array shows the no-data text and leaves the
                            // fragment's results as they were.
                            if (results.size() != 0) {
                                searchFragment.showResults(results);
                            } else {
                                SearchFragment.noDataText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            SearchFragment.progressBar.setVisibility(View.GONE);
                            SearchFragment.noDataText.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }else {
                        SearchFragment.progressBar.setVisibility(View.GONE);
                        SearchFragment.noDataText.setVisibility(View.VISIBLE);
                        Toast.makeText(DashboardActivity.this, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    SearchFragment.progressBar.setVisibility(View.GONE);
                    SearchFragment.noDataText.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            // Each failure overload, whatever the body type, hides the progress bar and shows the
            // no-data text.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", ""+ errorResponse);
                SearchFragment.progressBar.setVisibility(View.GONE);
                SearchFragment.noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                SearchFragment.progressBar.setVisibility(View.GONE);
                SearchFragment.noDataText.setVisibility(View.VISIBLE);
                Log.i("Response: ", ""+ errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                SearchFragment.progressBar.setVisibility(View.GONE);
                SearchFragment.noDataText.setVisibility(View.VISIBLE);
                Log.i("Response: ", responseString);
            }

            // A successful body that is not JSON is treated the same as no results.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("Response: ", responseString.toString());
                SearchFragment.progressBar.setVisibility(View.GONE);
                SearchFragment.noDataText.setVisibility(View.VISIBLE);
            }

            // A top-level JSON array is only logged; the progress bar and no-data text are not
            // changed here.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("Response: ", response.toString());
            }
        });
    }

    /**
     * Show fragment depending upon which we choose
     * @param type Fragment type to be shown
     */
    public void showFragment(String type) {
        // Called from onCreate. "home" yields HomeFragment and any other type yields
        // GeneralSettingsFragment, tagged with the type string. No back-stack entry is added, so
        // this is the base layer that Back returns to. The ad slot gets a fresh AdFragment tagged
        // "Ad".
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (type.equals("home")){
            fragment= new HomeFragment();
        }else{
            fragment= new GeneralSettingsFragment();
        }
        ft.replace(R.id.container, fragment, ""+ type);
        ft.replace(R.id.BannerSmart, AdFragment.newInstance(getString(R.string.ad_smart)), "Ad");
        ft.commit();
    }

    /**
     * Show fragment depending upon which it is called
     * @param type Fragment type to be shown
     */
    public void navigateTo(String type) {
        // Each known type replaces the container fragment under a tag equal to the type. An
        // unknown type replaces only the ad but still pushes a back-stack entry.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (type.equals("home")){
            fragment= new HomeFragment();
            ft.replace(R.id.container, fragment, ""+ type);
        }else if (type.equals("categories")){
            currentFragment= new CategoriesFragment();
            ft.replace(R.id.container, currentFragment, ""+ type);
        }else if (type.equals("profile")){
            currentFragment= new GeneralSettingsFragment();
            ft.replace(R.id.container, currentFragment, ""+ type);
        }else if (type.equals("epaper")){
            currentFragment= new EpaperFragment();
            ft.replace(R.id.container, currentFragment, ""+ type);
        }else if (type.equals("quickLinks")){
            currentFragment= new QuickLinksFragment();
            ft.replace(R.id.container, currentFragment, ""+ type);
        }else if (type.equals("search")){
            currentFragment= new SearchFragment();
            ft.replace(R.id.container, currentFragment, ""+ type);
        }else if (type.equals("markets")){
            // Set before the fragment is created, so MarketsFragment can tell it was opened from
            // the dashboard.
            AppUtils.marketsSource= "dashboard";
            currentFragment= new MarketsFragment();
            ft.replace(R.id.container, currentFragment, ""+ type);
        }
        ft.replace(R.id.BannerSmart, AdFragment.newInstance(getString(R.string.ad_smart)), "Ad");
        // The entry name equals the type, and onBackPressed maps it back to a tab icon.
        ft.addToBackStack(type);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // count is the number of entries left after Back pops the top one. An empty stack gives
        // -1, so the loop is skipped and super finishes the activity.
        int count = getFragmentManager().getBackStackEntryCount()-1;
        Log.i("Count: ", ""+ count);
        // 0 means the base fragment from showFragment is about to return, so home is highlighted.
        if (count == 0) {
            updateTabIcons(1);
        } else {
            // Walks the remaining entries from oldest to newest, and each match overwrites the
            // icons, so the entry just below the popped one wins. For example, stack [markets,
            // epaper, categories]: count 2, markets sets 2, then epaper sets 4, matching the
            // screen left after categories pops. "search" has no branch, so it keeps the icon set
            // by earlier entries.
            for (int i=0;i<count;i++){
                String name=""+ getFragmentManager().getBackStackEntryAt(i).getName();
                if (name.equals("home")){
                    updateTabIcons(1);
                }else if (name.equals("categories")){
                    updateTabIcons(5);
                }else if (name.equals("profile")){
                    updateTabIcons(1);
                }else if (name.equals("epaper")){
                    updateTabIcons(4);
                }else if (name.equals("quickLinks")){
                    updateTabIcons(3);
                }else if (name.equals("markets")){
                    updateTabIcons(2);
                }else if (name.equals("null")){
                    updateTabIcons(1);
                }
            }
        }
        // Pops the top entry, or finishes the activity when the stack is empty.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel goes back to home by pushing a new "home" entry, not by popping the stack.
            case R.id.cancel:
                updateTabIcons(1);
                navigateTo("home");
                categoryLayout2.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.GONE);
                break;
            case R.id.homeLayout:
                Fragment homeFragment= getFragmentManager().findFragmentByTag("home");
                // Only navigates when no "home" fragment exists or it is hidden, so repeated home
                // taps do not stack duplicate entries.
                if (homeFragment == null || !homeFragment.isVisible()){
                    updateTabIcons(1);
                    categoryLayout2.setVisibility(View.VISIBLE);
                    categoryLayout.setVisibility(View.GONE);
                    navigateTo("home");
                }
                break;
            case R.id.marketsLayout:
                // Shared state is set before navigateTo creates MarketsFragment, so the new
                // fragment sees section "markets", category "MARKETS" and a limit of "10".
                AppUtils.selectedSection= "markets";
                CategoriesFragment.currentCategory= "MARKETS";
                AppUtils.marketsLimit= "10";
                updateTabIcons(2);
                navigateTo("markets");
                categoryLayout2.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.GONE);
                break;
            case R.id.mediaLayout:
                navigateTo("quickLinks");
                updateTabIcons(3);
                categoryLayout2.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.GONE);
                break;
            case R.id.discoverLayout:
                navigateTo("categories");
                updateTabIcons(5);
                categoryLayout2.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.GONE);
                break;
            // Unlike the other tabs, epaper leaves both category bars as they were.
            case R.id.epaperLayout:
                updateTabIcons(4);
                navigateTo("epaper");
                break;
            case R.id.searchView:
                startActivity(new Intent(DashboardActivity.this, SearchActivity.class));
                break;
            case R.id.profileImage:
                // For "skip", the user is sent to MainActivity and the dashboard closes. Otherwise
                // the settings fragment opens and only the home icon is unselected; the other
                // icons are left unchanged.
                if (AppUtils.loginStatus.equals("skip")){
                    Toast.makeText(getApplicationContext(), "You are not logged in!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(DashboardActivity.this, MainActivity.class));
                    finish();
                }else{
                    navigateTo("profile");
                    homeIcon.setImageResource(R.drawable.home_unselected);
                }
                break;
            default:
                break;
        }
    }
}
