/*
 * Shows a home page of nine news sections, each a RecyclerView in its own container, filled from a
 * server reply or a local article store. onCreateView finds the views and, when online, calls
 * refreshNews. refreshNews uses getElapsedMinutes to fetch again when 15 or more minutes have
 * passed since the stored refresh time, and otherwise calls showCachedNews; offline, onCreateView
 * calls showCachedNews directly. fetchNews sends an asynchronous GET and, on a JSON object reply,
 * clears the store, then parses, saves and binds each section in turn. Each section is bound by
 * its own show method, and empty sections are hidden.
 */
package app.screens;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapters.HomeAdapter;
import app.adapters.NewsItem;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.RecorderDatabaseHelper;
import utils.SessionManager;

/**
 * All view and store fields below are null until onCreateView assigns them, so every method that
 * touches them must run after the view is created.
 */
public class HomeFragment extends Fragment {

    /**
     * Inflated from fragment_home in onCreateView without being attached to the container; every
     * findViewById lookup goes through it, and it is what onCreateView returns.
     */
    View rootView;

    /**
     * Local article cache built on the activity context; fetchNews clears it and writes each
     * parsed section back, and showCachedNews reads the sections from it.
     */
    RecorderDatabaseHelper articleStore;

    /**
     * Holds the last refresh time as a string that getElapsedMinutes parses with the pattern
     * yyyy-MM-dd HH:mm; refreshNews writes currentTime into it just before a fetch.
     */
    SessionManager refreshTimeStore;

    /**
     * Kept as a field so that a failed parse in getElapsedMinutes returns the last computed value;
     * on the first call that value is 15, which meets the threshold in refreshNews and forces a
     * fetch.
     */
    int elapsedMinutes = 15;
    /**
     * Current time at minute precision, set by getElapsedMinutes before it parses the saved time,
     * so refreshNews has a value to store even when that parse fails.
     */
    String currentTime;
    /**
     * Wraps all sections; hidden in onCreateView and made visible only when cached top news exists
     * or a JSON object reply arrives, so until then only the progress bar or the no-data text can
     * show.
     */
    LinearLayout newsLayout;

    //Layout Containers
    LinearLayout topNewsLayout;
    /**
     * Section containers, topNewsLayout above included; a container is set to GONE when its key is
     * missing, its array is empty or its cached list is empty, which hides that whole section.
     */
    LinearLayout pakistanLayout;
    LinearLayout worldLayout;
    LinearLayout businessLayout;
    LinearLayout marketsLayout;
    LinearLayout sportsLayout;
    LinearLayout entertainmentLayout;
    LinearLayout scienceLayout;
    LinearLayout featuredLayout;

    /**
     * Each section has the same trio: a RecyclerView found in onCreateView, a list replaced
     * wholesale by each load from the store or the server, and an adapter rebuilt by the section's
     * show method on every load.
     */
    RecyclerView topNewsRecycler;
    ArrayList<NewsItem> topNewsPosts;
    HomeAdapter topNewsAdapter;


    //Business Section
    RecyclerView businessRecycler;
    ArrayList<NewsItem> businessPosts;
    HomeAdapter businessAdapter;

    //Markets Section
    RecyclerView marketsRecycler;
    ArrayList<NewsItem> marketsPosts;
    HomeAdapter marketsAdapter;

    //Entertainment Section
    RecyclerView entertainmentRecycler;
    ArrayList<NewsItem> entertainmentPosts;
    HomeAdapter entertainmentAdapter;

    //Science Section
    RecyclerView sciTechRecycler;
    ArrayList<NewsItem> sciTechPosts;
    HomeAdapter sciTechAdapter;

    //Featured Photo Section.
    RecyclerView featuredPhotoRecycler;
    ArrayList<NewsItem> featuredPhotoPosts;
    HomeAdapter featuredPhotoAdapter;

    //Pakistan Section
    RecyclerView pakistanRecycler;
    ArrayList<NewsItem> pakistanPosts;
    HomeAdapter pakistanAdapter;

    //Sports Section
    RecyclerView sportsRecycler;
    ArrayList<NewsItem> sportsPosts;
    HomeAdapter sportsAdapter;

    //World Section
    RecyclerView worldRecycler;
    ArrayList<NewsItem> worldPosts;
    HomeAdapter worldAdapter;

    /**
     * Hidden by every show method and by each response callback once it proceeds, so it disappears
     * whichever path finishes first.
     */
    ProgressBar progressBar;
    /**
     * Error text: hidden in onCreateView and by every show method, and shown by the failure
     * callbacks and when the JSON object reply cannot be parsed.
     */
    TextView noDataView;

    /**
     * getElapsedMinutes must run first, since it sets currentTime, which is then saved as the new
     * refresh time. Example: a stored 10:00 and a clock of 10:20 give 20 minutes, so the time is
     * saved and fetchNews runs; at 10:12 the 12 minutes fall under 15 and the cache is shown. The
     * time is stored before the request is sent, so it moves forward whatever the request's
     * outcome.
     */
    private void refreshNews() {
        if (getElapsedMinutes() >= 15) {
            //Refresh the data and save the new refresh time and show the refreshed content

            refreshTimeStore.setTime(currentTime);

            //Fetching New Data from the Server:
            fetchNews();
        } else {
            //Show the news from the local store
            showCachedNews();
        }
    }

    /**
     * Treats the cache as present only when it holds top news; with no cached top news it calls
     * fetchNews instead, even from the offline branch of onCreateView. Every other section is then
     * shown or hidden on its own cached count.
     */
    private void showCachedNews() {
        try {
            // newsLayout is revealed before any section is bound, so sections that turn out empty
            // are hidden inside a page that is already visible.
            if (articleStore.getTopNews().size() != 0) {
                newsLayout.setVisibility(View.VISIBLE);


                // The fresh list is replaced at once by the store's result, and that returned list
                // is what showTopNews passes to its adapter; the same pattern repeats for each
                // section below.
                topNewsPosts = new ArrayList<NewsItem>();
                topNewsPosts = articleStore.getTopNews();

                if (topNewsPosts.size() != 0) {
                    showTopNews();
                } else {
                    topNewsLayout.setVisibility(View.GONE);
                }

                pakistanPosts = new ArrayList<NewsItem>();
                pakistanPosts = articleStore.getPakistanPosts();

                if (pakistanPosts.size() != 0) {
                    showPakistanNews();
                } else {
                    pakistanLayout.setVisibility(View.GONE);
                }


                worldPosts = new ArrayList<NewsItem>();
                worldPosts = articleStore.getWorldPosts();

                if (worldPosts.size() != 0) {
                    showWorldNews();
                } else {
                    worldLayout.setVisibility(View.GONE);
                }

                businessPosts = new ArrayList<NewsItem>();
                businessPosts = articleStore.getBusinessPosts();
                if (businessPosts.size() != 0) {
                    showBusinessNews();
                } else {
                    businessLayout.setVisibility(View.GONE);
                }


                marketsPosts = new ArrayList<NewsItem>();
                marketsPosts = articleStore.getMarketsPosts();
                if (marketsPosts.size() != 0) {
                    showMarketsNews();
                } else {
                    marketsLayout.setVisibility(View.GONE);
                }

                sportsPosts = new ArrayList<NewsItem>();
                sportsPosts = articleStore.getSportsPosts();
                if (sportsPosts.size() != 0) {
                    showSportsNews();
                } else {
                    sportsLayout.setVisibility(View.GONE);
                }

                entertainmentPosts = new ArrayList<NewsItem>();
                entertainmentPosts = articleStore.getEntertainmentPosts();

                if (entertainmentPosts.size() != 0) {
                    showEntertainmentNews();
                } else {
                    entertainmentLayout.setVisibility(View.GONE);
                }

                sciTechPosts = new ArrayList<NewsItem>();
                sciTechPosts = articleStore.getScitechPosts();

                if (sciTechPosts.size() != 0) {
                    showSciTechNews();
                } else {
                    scienceLayout.setVisibility(View.GONE);
                }

                featuredPhotoPosts = new ArrayList<NewsItem>();
                featuredPhotoPosts = articleStore.getFeaturedPhotos();

                if (featuredPhotoPosts.size() != 0) {
                    showFeaturedPhotos();
                } else {
                    featuredLayout.setVisibility(View.GONE);
                }
            } else {
                //Cached data is empty
                //Fetch the news again
                fetchNews();
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above ends the method after printing its trace;
            // sections already bound stay visible, and later ones keep their previous state.
            e.printStackTrace();
        }
    }

    /**
     * Returns whole minutes since the stored refresh time. Both times go through the same
     * minute-precision pattern, so seconds are dropped and the difference is a multiple of 60,000
     * ms. Example: a saved 10:05 and a clock of 10:23:59 give 1,080,000 ms, which is 18 minutes.
     */
    private int getElapsedMinutes() {
        // Formatting and parsing with this one pattern is what makes the stored string and the
        // current time comparable; the formatter uses the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date savedDate;
        Date currentDate;
        try {
            Calendar c = Calendar.getInstance();

            String savedTime = refreshTimeStore.getTime();
            // Formatted before the saved time is parsed, so currentTime is set even when the parse
            // below throws.
            currentTime = format.format(c.getTime());
            // A saved string that does not match the pattern throws ParseException, which skips
            // the assignments below and leaves elapsedMinutes unchanged.
            savedDate = format.parse(savedTime);
            currentDate = format.parse(currentTime);

            long diff = currentDate.getTime() - savedDate.getTime();


            // signum gives -1.0, 0.0 or 1.0 for a negative, zero or positive difference; a
            // negative one means the saved time lies ahead of the clock.
            float result = Math.signum(diff);
            Log.i("FLoat", "" + result);

            // A saved time in the future would give a negative count that never reaches 15, so 16
            // is returned to force a refresh.
            if (result == -1) {
                elapsedMinutes = 16;
            } else {
                Log.v("Data1", "" + savedDate.getTime());
                Log.v("Data2", "" + currentDate.getTime());
                // Integer division by 60,000 ms turns the millisecond difference into minutes; a
                // zero difference gives 0, which keeps the cache in use.
                elapsedMinutes = (int) (diff / (60 * 1000));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return elapsedMinutes;
    }

    /**
     * Binds topNewsPosts: hides the loading and error views, creates a new HomeAdapter over the
     * current list and attaches it with a vertical linear layout manager. Each show method is
     * called only after its list was checked to be non-empty, from showCachedNews or the JSON
     * object callback; calling one again discards the old adapter and manager.
     */
    private void showTopNews() {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);


        topNewsAdapter = new HomeAdapter(getActivity(), topNewsPosts);

        LinearLayoutManager topNewsLayoutManager = new LinearLayoutManager(getActivity());
        topNewsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topNewsRecycler.setLayoutManager(topNewsLayoutManager);

        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip laying itself out again on such changes.
        topNewsRecycler.setHasFixedSize(true);
        topNewsRecycler.setAdapter(topNewsAdapter);
    }

    /**
     * Same steps as showTopNews for pakistanPosts; LinearLayoutManager is vertical by default, so
     * no orientation is set here or in the show methods below.
     */
    private void showPakistanNews() {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);


        pakistanAdapter = new HomeAdapter(getActivity(), pakistanPosts);
        LinearLayoutManager pakistanLayoutManager = new LinearLayoutManager(getActivity());
        pakistanRecycler.setLayoutManager(pakistanLayoutManager);

        pakistanRecycler.setHasFixedSize(true);
        pakistanRecycler.setAdapter(pakistanAdapter);
    }

    /**
     * Binds worldPosts into worldRecycler with a new adapter.
     */
    private void showWorldNews() {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);


        worldAdapter = new HomeAdapter(getActivity(), worldPosts);
        LinearLayoutManager worldLayoutManager = new LinearLayoutManager(getActivity());
        worldRecycler.setLayoutManager(worldLayoutManager);

        worldRecycler.setHasFixedSize(true);
        worldRecycler.setAdapter(worldAdapter);
    }

    /**
     * Binds businessPosts into businessRecycler, whose nested scrolling onCreateView has already
     * turned off.
     */
    private void showBusinessNews() {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);


        businessAdapter = new HomeAdapter(getActivity(), businessPosts);
        LinearLayoutManager businessLayoutManager = new LinearLayoutManager(getActivity());
        businessRecycler.setLayoutManager(businessLayoutManager);

        businessRecycler.setHasFixedSize(true);
        businessRecycler.setAdapter(businessAdapter);
    }

    /**
     * Binds marketsPosts, building a new adapter and manager on each call.
     */
    private void showMarketsNews() {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);


        marketsAdapter = new HomeAdapter(getActivity(), marketsPosts);
        LinearLayoutManager marketsLayoutManager = new LinearLayoutManager(getActivity());
        marketsRecycler.setLayoutManager(marketsLayoutManager);

        marketsRecycler.setHasFixedSize(true);
        marketsRecycler.setAdapter(marketsAdapter);
    }

    /**
     * Binds sportsPosts into sportsRecycler.
     */
    private void showSportsNews() {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);


        sportsAdapter = new HomeAdapter(getActivity(), sportsPosts);
        LinearLayoutManager sportsLayoutManager = new LinearLayoutManager(getActivity());
        sportsRecycler.setLayoutManager(sportsLayoutManager);

        sportsRecycler.setHasFixedSize(true);
        sportsRecycler.setAdapter(sportsAdapter);
    }

    /**
     * Binds entertainmentPosts into entertainmentRecycler.
     */
    private void showEntertainmentNews() {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        entertainmentAdapter = new HomeAdapter(getActivity(), entertainmentPosts);
        LinearLayoutManager entertainmentLayoutManager = new LinearLayoutManager(getActivity());
        entertainmentRecycler.setLayoutManager(entertainmentLayoutManager);

        entertainmentRecycler.setHasFixedSize(true);
        entertainmentRecycler.setAdapter(entertainmentAdapter);
    }

    /**
     * Binds sciTechPosts, the list saved and read through the store's Scitech methods.
     */
    private void showSciTechNews() {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        sciTechAdapter = new HomeAdapter(getActivity(), sciTechPosts);
        LinearLayoutManager sciTechLayoutManager = new LinearLayoutManager(getActivity());
        sciTechRecycler.setLayoutManager(sciTechLayoutManager);

        sciTechRecycler.setHasFixedSize(true);
        sciTechRecycler.setAdapter(sciTechAdapter);
    }

    /**
     * Featured photos go through the same HomeAdapter and vertical layout as the text sections;
     * only the list differs.
     */
    private void showFeaturedPhotos() {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        featuredPhotoAdapter = new HomeAdapter(getActivity(), featuredPhotoPosts);

        LinearLayoutManager featuredPhotoManager = new LinearLayoutManager(getActivity());
        featuredPhotoRecycler.setLayoutManager(featuredPhotoManager);

        featuredPhotoRecycler.setHasFixedSize(true);
        featuredPhotoRecycler.setAdapter(featuredPhotoAdapter);
    }

    /**
     * Sends one asynchronous GET to AppUtils.homeUrl with no parameters. JsonHttpResponseHandler
     * parses the body and calls the success or failure overload matching its type: JSON object,
     * JSON array, or plain text when the body is not JSON. Only the JSON object success path fills
     * and caches sections; the array and text success paths just hide the progress bar.
     */
    private void fetchNews() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 30,000 ms, that is 30 seconds.
        client.setTimeout(30000);
        client.get(AppUtils.homeUrl, null, new JsonHttpResponseHandler() {
            // Called when a successful body is neither a JSON object nor an array; nothing is
            // bound, so newsLayout stays hidden and the page stays empty.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
                progressBar.setVisibility(View.GONE);
            }

            // Failure with a body that is not JSON: the error text replaces the loading indicator.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
                progressBar.setVisibility(View.GONE);
                //Show the Error Display.
                noDataView.setVisibility(View.VISIBLE);
            }

            // Failure whose body parses as a JSON array; handled like the other failures.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                //Show the Error Display.
                noDataView.setVisibility(View.VISIBLE);
            }

            // Failure whose body parses as a JSON object. After a failed refresh the page shows
            // only the error text, since refreshNews fetched instead of showing the cache.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                //Show the Error Display.
                noDataView.setVisibility(View.VISIBLE);
            }

            // A top-level JSON array is logged but not parsed, so no section is shown or cached.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
                progressBar.setVisibility(View.GONE);
            }

            // Main path: expects an object holding a data object keyed by section name, each value
            // an array of posts.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.i("ResponseJObj: ", "" + response);
                // The fragment may have been detached while the request ran; the steps below pass
                // getActivity() to adapters and layout managers and touch its views, so a null
                // activity stops here with the store untouched.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                newsLayout.setVisibility(View.VISIBLE);

                try {
                    // data is read before the store is cleared, so a reply without it throws into
                    // the catch with the old cache intact. Once the store is cleared, sections are
                    // saved one at a time: if a World post lacked guid, Top News and Pakistan
                    // would already be saved and shown, while World and every later section would
                    // be neither.
                    JSONObject jsonData = response.getJSONObject("data");

                    //Removing the previous news from the Local Database
                    articleStore.clearAllPosts();

                    // Keys must match the server's section names exactly, spaces and capitals
                    // included; a missing key only hides that section.
                    if (jsonData.has("Top News")) {
                        JSONArray topNewsArray = jsonData.getJSONArray("Top News");
                        if (topNewsArray.length() != 0) {
                            topNewsPosts = new ArrayList<NewsItem>();
                            // Every post needs all seven fields; getString throws JSONException
                            // for a missing one, which ends the whole parse, and it turns
                            // non-string values such as numbers into text.
                            for (int t = 0; t < topNewsArray.length(); t++) {
                                JSONObject postObject = topNewsArray.getJSONObject(t);
                                String postId = postObject.getString("postID");
                                String postTitle = postObject.getString("postTitle");
                                String postAuthor = postObject.getString("postAuthor");
                                String postDescription = postObject.getString("postDescription");
                                String postDate = postObject.getString("postDate");
                                String postImage = postObject.getString("image");
                                String postGuid = postObject.getString("guid");

                                // NewsItem takes the description before the author, unlike the
                                // order in which the fields are read.
                                topNewsPosts.add(new NewsItem(postId, postTitle, postDescription, postAuthor, postDate, postImage, postGuid));
                            }
                            // The section is written to the store before it is shown.
                            if (topNewsPosts.size() != 0) {
                                //Store the top news to offline cache.
                                articleStore.saveTopNews(topNewsPosts);
                                showTopNews();
                            } else
                                topNewsLayout.setVisibility(View.GONE);
                        } else {
                            topNewsLayout.setVisibility(View.GONE);
                        }

                    } else {
                        topNewsLayout.setVisibility(View.GONE);
                    }

                    //Similarly for Pakistan News;
                    if (jsonData.has("Pakistan")) {
                        // Same block as Top News for the Pakistan key, with savePakistanPosts,
                        // showPakistanNews and pakistanLayout; each later section follows this
                        // shape with its own key and members.
                        JSONArray pakistanArray = jsonData.getJSONArray("Pakistan");
                        if (pakistanArray.length() != 0) {
                            pakistanPosts = new ArrayList<NewsItem>();

                            for (int t = 0; t < pakistanArray.length(); t++) {
                                JSONObject postObject = pakistanArray.getJSONObject(t);
                                String postId = postObject.getString("postID");
                                String postTitle = postObject.getString("postTitle");
                                String postAuthor = postObject.getString("postAuthor");
                                String postDescription = postObject.getString("postDescription");
                                String postDate = postObject.getString("postDate");
                                String postImage = postObject.getString("image");
                                String postGuid = postObject.getString("guid");

                                pakistanPosts.add(new NewsItem(postId, postTitle, postDescription, postAuthor, postDate, postImage, postGuid));
                            }
                            if (pakistanPosts.size() != 0) {
                                //Store the Pakistan news to offline cache.
                                articleStore.savePakistanPosts(pakistanPosts);
                                showPakistanNews();
                            } else
                                pakistanLayout.setVisibility(View.GONE);
                        } else {
                            pakistanLayout.setVisibility(View.GONE);
                        }

                    } else {
                        pakistanLayout.setVisibility(View.GONE);
                    }

                    //Similarly for World News;
                    if (jsonData.has("World")) {
                        // World key, saved with saveWorldPosts.
                        JSONArray worldArray = jsonData.getJSONArray("World");
                        if (worldArray.length() != 0) {
                            worldPosts = new ArrayList<NewsItem>();

                            for (int t = 0; t < worldArray.length(); t++) {
                                JSONObject postObject = worldArray.getJSONObject(t);
                                String postId = postObject.getString("postID");
                                String postTitle = postObject.getString("postTitle");
                                String postAuthor = postObject.getString("postAuthor");
                                String postDescription = postObject.getString("postDescription");
                                String postDate = postObject.getString("postDate");
                                String postImage = postObject.getString("image");
                                String postGuid = postObject.getString("guid");

                                worldPosts.add(new NewsItem(postId, postTitle, postDescription, postAuthor, postDate, postImage, postGuid));
                            }
                            if (worldPosts.size() != 0) {
                                //Store the world news to offline cache.
                                articleStore.saveWorldPosts(worldPosts);
                                showWorldNews();
                            } else
                                worldLayout.setVisibility(View.GONE);
                        } else {
                            worldLayout.setVisibility(View.GONE);
                        }

                    } else {
                        worldLayout.setVisibility(View.GONE);
                    }


                    //Similarly for Business News;
                    if (jsonData.has("Business")) {
                        // Business key, saved with saveBusinessPosts; a JSON null in place of the
                        // array throws here and ends the parse.
                        JSONArray businessArray = jsonData.getJSONArray("Business");
                        if (businessArray.length() != 0) {
                            businessPosts = new ArrayList<NewsItem>();

                            for (int t = 0; t < businessArray.length(); t++) {
                                JSONObject postObject = businessArray.getJSONObject(t);
                                String postId = postObject.getString("postID");
                                String postTitle = postObject.getString("postTitle");
                                String postAuthor = postObject.getString("postAuthor");
                                String postDescription = postObject.getString("postDescription");
                                String postDate = postObject.getString("postDate");
                                String postImage = postObject.getString("image");
                                String postGuid = postObject.getString("guid");

                                businessPosts.add(new NewsItem(postId, postTitle, postDescription, postAuthor, postDate, postImage, postGuid));
                            }
                            if (businessPosts.size() != 0) {
                                //Store the business news to offline cache.
                                articleStore.saveBusinessPosts(businessPosts);
                                showBusinessNews();
                            } else
                                businessLayout.setVisibility(View.GONE);
                        } else {
                            businessLayout.setVisibility(View.GONE);
                        }

                    } else {
                        businessLayout.setVisibility(View.GONE);
                    }

                    //Similarly for Markets News;
                    if (jsonData.has("Markets")) {
                        // Markets key; this and later sections are reached only if every post
                        // before them parsed.
                        JSONArray marketsArray = jsonData.getJSONArray("Markets");
                        if (marketsArray.length() != 0) {
                            marketsPosts = new ArrayList<NewsItem>();

                            for (int t = 0; t < marketsArray.length(); t++) {
                                JSONObject postObject = marketsArray.getJSONObject(t);
                                String postId = postObject.getString("postID");
                                String postTitle = postObject.getString("postTitle");
                                String postAuthor = postObject.getString("postAuthor");
                                String postDescription = postObject.getString("postDescription");
                                String postDate = postObject.getString("postDate");
                                String postImage = postObject.getString("image");
                                String postGuid = postObject.getString("guid");

                                marketsPosts.add(new NewsItem(postId, postTitle, postDescription, postAuthor, postDate, postImage, postGuid));
                            }
                            if (marketsPosts.size() != 0) {
                                //Store the markets news to offline cache.
                                articleStore.saveMarketsPosts(marketsPosts);
                                showMarketsNews();
                            } else
                                marketsLayout.setVisibility(View.GONE);
                        } else {
                            marketsLayout.setVisibility(View.GONE);
                        }

                    } else {
                        marketsLayout.setVisibility(View.GONE);
                    }

                    //Similarly for Sports News;
                    if (jsonData.has("Sports")) {
                        // Sports key, cached with saveSportsPosts.
                        JSONArray sportsArray = jsonData.getJSONArray("Sports");
                        if (sportsArray.length() != 0) {
                            sportsPosts = new ArrayList<NewsItem>();

                            for (int t = 0; t < sportsArray.length(); t++) {
                                JSONObject postObject = sportsArray.getJSONObject(t);
                                String postId = postObject.getString("postID");
                                String postTitle = postObject.getString("postTitle");
                                String postAuthor = postObject.getString("postAuthor");
                                String postDescription = postObject.getString("postDescription");
                                String postDate = postObject.getString("postDate");
                                String postImage = postObject.getString("image");
                                String postGuid = postObject.getString("guid");

                                sportsPosts.add(new NewsItem(postId, postTitle, postDescription, postAuthor, postDate, postImage, postGuid));
                            }
                            if (sportsPosts.size() != 0) {
                                //Store the sports news to offline cache.
                                articleStore.saveSportsPosts(sportsPosts);
                                showSportsNews();
                            } else
                                sportsLayout.setVisibility(View.GONE);
                        } else {
                            sportsLayout.setVisibility(View.GONE);
                        }

                    } else {
                        sportsLayout.setVisibility(View.GONE);
                    }

                    //Similarly for Entertainment News;
                    if (jsonData.has("Entertainment")) {
                        // Entertainment key, cached with saveEntertainmentPosts.
                        JSONArray entertainmentArray = jsonData.getJSONArray("Entertainment");
                        if (entertainmentArray.length() != 0) {
                            entertainmentPosts = new ArrayList<NewsItem>();

                            for (int t = 0; t < entertainmentArray.length(); t++) {
                                JSONObject postObject = entertainmentArray.getJSONObject(t);
                                String postId = postObject.getString("postID");
                                String postTitle = postObject.getString("postTitle");
                                String postAuthor = postObject.getString("postAuthor");
                                String postDescription = postObject.getString("postDescription");
                                String postDate = postObject.getString("postDate");
                                String postImage = postObject.getString("image");
                                String postGuid = postObject.getString("guid");
                                entertainmentPosts.add(new NewsItem(postId, postTitle, postDescription, postAuthor, postDate, postImage, postGuid));
                            }
                            if (entertainmentPosts.size() != 0) {
                                //Store the entertainment news to offline cache.
                                articleStore.saveEntertainmentPosts(entertainmentPosts);
                                showEntertainmentNews();
                            } else
                                entertainmentLayout.setVisibility(View.GONE);
                        } else {
                            entertainmentLayout.setVisibility(View.GONE);
                        }

                    } else {
                        entertainmentLayout.setVisibility(View.GONE);
                    }

                    //Similarly for Tech News;
                    if (jsonData.has("Sci-Tech")) {
                        // The key is Sci-Tech with a hyphen, while the container is scienceLayout
                        // and the store methods use Scitech.
                        JSONArray sciTechArray = jsonData.getJSONArray("Sci-Tech");
                        if (sciTechArray.length() != 0) {
                            sciTechPosts = new ArrayList<NewsItem>();

                            for (int t = 0; t < sciTechArray.length(); t++) {
                                JSONObject postObject = sciTechArray.getJSONObject(t);
                                String postId = postObject.getString("postID");
                                String postTitle = postObject.getString("postTitle");
                                String postAuthor = postObject.getString("postAuthor");
                                String postDescription = postObject.getString("postDescription");
                                String postDate = postObject.getString("postDate");
                                String postImage = postObject.getString("image");
                                String postGuid = postObject.getString("guid");
                                sciTechPosts.add(new NewsItem(postId, postTitle, postDescription, postAuthor, postDate, postImage, postGuid));
                            }
                            if (sciTechPosts.size() != 0) {
                                //Store the tech news to offline cache.
                                articleStore.saveScitechPosts(sciTechPosts);
                                showSciTechNews();
                            } else
                                scienceLayout.setVisibility(View.GONE);
                        } else {
                            scienceLayout.setVisibility(View.GONE);
                        }

                    } else {
                        scienceLayout.setVisibility(View.GONE);
                    }

                    //Similar for the Featured Photo Panel.
                    if (jsonData.has("Featured Photos")) {
                        // Featured Photos key, the last section; once it is processed, every
                        // section has been either shown or hidden.
                        JSONArray featuredPhotoArray = jsonData.getJSONArray("Featured Photos");
                        if (featuredPhotoArray.length() != 0) {
                            featuredPhotoPosts = new ArrayList<NewsItem>();

                            for (int t = 0; t < featuredPhotoArray.length(); t++) {
                                JSONObject postObject = featuredPhotoArray.getJSONObject(t);
                                String postId = postObject.getString("postID");
                                String postTitle = postObject.getString("postTitle");
                                String postAuthor = postObject.getString("postAuthor");
                                String postDescription = postObject.getString("postDescription");
                                String postDate = postObject.getString("postDate");
                                String postImage = postObject.getString("image");
                                String postGuid = postObject.getString("guid");

                                featuredPhotoPosts.add(new NewsItem(postId, postTitle, postDescription, postAuthor, postDate, postImage, postGuid));
                            }
                            if (featuredPhotoPosts.size() != 0) {
                                //Store the featured photos to offline cache.
                                articleStore.saveFeaturedPhotos(featuredPhotoPosts);
                                showFeaturedPhotos();
                            } else
                                featuredLayout.setVisibility(View.GONE);
                        } else {
                            featuredLayout.setVisibility(View.GONE);
                        }

                    } else {
                        featuredLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Any JSONException, from the data lookup or from any post field, lands here:
                    // the error text is shown even if earlier sections were already bound and
                    // visible.
                    progressBar.setVisibility(View.GONE);
                    //Show the Error Display.
                    noDataView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Views and stores are set up before the network check because refreshNews and showCachedNews
     * read refreshTimeStore, articleStore and all section views. newsLayout and noDataView start
     * hidden; the section containers keep whatever state the layout declares.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Both helpers take the activity as context, so they are created here and not in field
        // initialisers, which run before the fragment has an activity.
        articleStore = new RecorderDatabaseHelper(getActivity());
        refreshTimeStore = new SessionManager(getActivity());

        topNewsLayout = (LinearLayout) rootView.findViewById(R.id.topNewsLayout);
        pakistanLayout = (LinearLayout) rootView.findViewById(R.id.pakistanLayout);
        worldLayout = (LinearLayout) rootView.findViewById(R.id.worldLayout);
        businessLayout = (LinearLayout) rootView.findViewById(R.id.businessLayout);
        marketsLayout = (LinearLayout) rootView.findViewById(R.id.marketsLayout);
        sportsLayout = (LinearLayout) rootView.findViewById(R.id.sportsLayout);
        entertainmentLayout = (LinearLayout) rootView.findViewById(R.id.entertainmentLayout);
        scienceLayout = (LinearLayout) rootView.findViewById(R.id.scienceLayout);
        featuredLayout = (LinearLayout) rootView.findViewById(R.id.featuredLayout);


        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        noDataView = (TextView) rootView.findViewById(R.id.noData);
        noDataView.setVisibility(View.GONE);

        newsLayout = (LinearLayout) rootView.findViewById(R.id.newsLinearLayout);
        newsLayout.setVisibility(View.GONE);

        // Top news is the only section list left with nested scrolling enabled; the other eight
        // turn it off below.
        topNewsRecycler = (RecyclerView) rootView.findViewById(R.id.topNewsRecycler);

        businessRecycler = (RecyclerView) rootView.findViewById(R.id.businessRecycler);
        businessRecycler.setNestedScrollingEnabled(false);

        entertainmentRecycler = (RecyclerView) rootView.findViewById(R.id.entertainmentRecycler);
        entertainmentRecycler.setNestedScrollingEnabled(false);

        featuredPhotoRecycler = (RecyclerView) rootView.findViewById(R.id.featuredPhotoRecycler);
        featuredPhotoRecycler.setNestedScrollingEnabled(false);


        marketsRecycler = (RecyclerView) rootView.findViewById(R.id.marketsRecycler);
        marketsRecycler.setNestedScrollingEnabled(false);

        pakistanRecycler = (RecyclerView) rootView.findViewById(R.id.pakistanRecycler);
        pakistanRecycler.setNestedScrollingEnabled(false);

        sportsRecycler = (RecyclerView) rootView.findViewById(R.id.sportsRecycler);
        sportsRecycler.setNestedScrollingEnabled(false);

        worldRecycler = (RecyclerView) rootView.findViewById(R.id.worldRecycler);
        worldRecycler.setNestedScrollingEnabled(false);

        sciTechRecycler = (RecyclerView) rootView.findViewById(R.id.sciTechRecycler);
        sciTechRecycler.setNestedScrollingEnabled(false);


        // Online, refreshNews picks a fetch or the cache by age. Offline, a message is shown and
        // the cache is used, which still calls fetchNews when no top news is cached.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            //Call the function for refreshing the news.
            refreshNews();
        } else {
            //Showing a Toast.
            AppUtils.showMessage(getActivity(), "No Internet Connection");
            showCachedNews();
        }

        // Returned before any fetch completes; the response callbacks fill the sections later.
        return rootView;
    }

    /**
     * Reports the screen name to the application's tracker on every resume; any exception from it
     * is printed and swallowed so resuming continues.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            BrApplication.getInstance().trackScreen("Home-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
