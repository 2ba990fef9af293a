/*
 * Shows one news post and lets the user bookmark, comment on and share it. onCreateView reads the
 * post id from the shared AppUtils selection: selectedId, or selectedCategoryId when pageType is
 * "category". It then fills the screen synchronously from the RecorderDatabaseHelper cache, or
 * asynchronously from a GET to AppUtils.postUrl whose reply is cached and rendered by displayNews,
 * together with related posts and clickable tags. The bookmark, comment and share actions reuse
 * that same selection and the fields left behind by whichever load path ran, chiefly guid,
 * rawDescription and currentItems. Those fields reflect the post only once a cache read or the
 * network callback has run.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;
import com.br.talrolor.SearchActivity;
import app.adapters.NewsItem;
import news.NewsKeyValue;
import news.RelatedNewsAdapter;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import utils.AppUtils;
import utils.RecorderDatabaseHelper;
import utils.SessionManager;

/**
 * Fragment that receives clicks for the share icons and the comment button through one onClick
 * switch. The bookmark icon has its own anonymous listener. The OnTouchListener implementation
 * returns false, so it consumes no touch events.
 */
public class NewsDetailFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Inflated layout for this screen; every view lookup in onCreateView goes through it.
     */
    View rootView;

    FontLoader fontLoader;

    TextView authorText;

    TextView titleText;

    TextView timeText;
    TextView descriptionText;
    TextView noDataText;
    ImageView bannerImage;
    WebView webView;

    ProgressBar progressBar;
    ScrollView scrollView;

    /**
     * Filled from the JSON reply in fetchPost, and from the array reply in removeBookmark, before
     * displayNews reads them. postDescription is overwritten by displayNews with its
     * line-break-substituted form. guid is the link that every share action sends.
     */
    String postId, postTitle, authorName, postDescription, postDate, imageUrl, guid;

    /**
     * All of these except bookmarkIcon route to onClick through setOnClickListener(this);
     * bookmarkIcon gets a dedicated toggle listener.
     */
    ImageView mailIcon, googlePlusIcon, tumblrIcon, pinterestIcon, linkedinIcon, twitterIcon, facebookIcon, bookmarkIcon;

    EditText emailInput, nameInput, commentInput;

    Button postButton;

    TextView relatedText,tagsText;

    LinearLayout tagsLayout, newsLayout;

    View relatedView;

    RecyclerView commentsRecycler, relatedRecycler;

    /**
     * fetchPost appends one entry per object in the reply's "related" array, and showRelatedList
     * passes the list to a new RelatedNewsAdapter.
     */
    ArrayList<NewsItem> relatedItems = new ArrayList<>();

    /**
     * Source of the logged-in user's "name", "email", "id" and "token" values. These gate the
     * bookmark icon, prefill the comment form and authenticate the comment and bookmark requests.
     */
    SessionManager session;

    /**
     * Local store used for three things: cached post details (getNewsDetails / saveNewsDetails2),
     * bookmarks (getBookmarks, getBookmark, saveBookmarks, deleteBookmark) and the per-section
     * lists read by showCategoryNews.
     */
    RecorderDatabaseHelper newsStore;

    /**
     * 0 means not bookmarked and 1 means bookmarked. It picks the bookmark icon drawable and
     * decides whether a tap adds or removes the bookmark. onCreateView sets it to 1 when the
     * stored bookmarks contain the current post id.
     */
    int bookmarkState = 0;

    /**
     * The post currently shown, as NewsItem rows. fetchPost replaces it with a one-element list,
     * and the cache paths add to it or replace it with the stored rows. The bookmark toggle saves
     * this list, or deletes each of its ids, in the local store.
     */
    List<NewsItem> currentItems;

    /**
     * Tag id/name pairs parsed from the reply's "tags" array. showTags reads only the names.
     */
    ArrayList<NewsKeyValue> tagItems = new ArrayList<>();

    /**
     * Set by a tag's click handler to the tapped tag name just before SearchActivity starts. Being
     * static, it outlives this fragment instance and is shared by all of them.
     */
    public static String searchQuery = "";

    /**
     * Set to true together with searchQuery when a tag is tapped.
     */
    public static boolean searchTriggered = false;

    float textSize = 1;

    /**
     * HTML body of the post as stored or received. It starts empty. onCreateView loads it into the
     * WebView, so only the synchronous cache paths have filled it by that point.
     */
    String rawDescription = "";

    /**
     * currentItems starts as an empty list so that showNewsById and showBookmarkedNews can add to
     * it before any network reply.
     */
    public NewsDetailFragment() {
        currentItems = new ArrayList<>();
    }

    /**
     * Builds the view, restores the bookmark state, then picks a content source by connectivity
     * and pageType. Online, cached details are shown when present and fetchPost runs otherwise.
     * Offline, cached details are tried first, then a section list or a no-data state. After that
     * the WebView and the ad fragment are set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        // The post this screen was opened with; Back shows it again
        if (postId == null) postId = AppUtils.pageType.equals("category") ? AppUtils.selectedCategoryId : AppUtils.selectedId;
        else if (AppUtils.pageType.equals("category")) AppUtils.selectedCategoryId = postId;
        else AppUtils.selectedId = postId;

        // Created here; no other use appears in this class.
        fontLoader = new FontLoader(getActivity());

        session = new SessionManager(getActivity());
        newsStore = new RecorderDatabaseHelper(getActivity());
        newsLayout = (LinearLayout) rootView.findViewById(R.id.normalNewsLayout);
        relatedText = (TextView) rootView.findViewById(R.id.relatedText);
        relatedView = rootView.findViewById(R.id.relatedView);
        tagsLayout = (LinearLayout) rootView.findViewById(R.id.tagsLayout);
        authorText = (TextView) rootView.findViewById(R.id.newsAuthor);
        titleText = (TextView) rootView.findViewById(R.id.newsText);
        descriptionText = (TextView) rootView.findViewById(R.id.newsDescription);
        timeText = (TextView) rootView.findViewById(R.id.newsTime);
        bannerImage = (ImageView) rootView.findViewById(R.id.imageBanner);

        // The scroll view stays hidden until one of the load paths makes it visible. Until then
        // only the progress bar shows.
        scrollView = (ScrollView) rootView.findViewById(R.id.parent);
        scrollView.setVisibility(View.GONE);

        mailIcon = (ImageView) rootView.findViewById(R.id.mail);
        mailIcon.setOnClickListener(this);

        googlePlusIcon = (ImageView) rootView.findViewById(R.id.googlePlus);
        googlePlusIcon.setOnClickListener(this);

        tumblrIcon = (ImageView) rootView.findViewById(R.id.tumblr);
        tumblrIcon.setOnClickListener(this);
        // This icon is hidden, so its click case never fires from the UI.
        tumblrIcon.setVisibility(View.GONE);

        pinterestIcon = (ImageView) rootView.findViewById(R.id.pinterest);
        pinterestIcon.setOnClickListener(this);

        linkedinIcon = (ImageView) rootView.findViewById(R.id.linkedin);
        linkedinIcon.setOnClickListener(this);

        twitterIcon = (ImageView) rootView.findViewById(R.id.twitter);
        twitterIcon.setOnClickListener(this);

        facebookIcon = (ImageView) rootView.findViewById(R.id.fb);
        facebookIcon.setOnClickListener(this);

        postButton = (Button) rootView.findViewById(R.id.postComment);
        postButton.setOnClickListener(this);

        emailInput = (EditText) rootView.findViewById(R.id.email);
        nameInput = (EditText) rootView.findViewById(R.id.name);

        // The form is prefilled only when the session holds both a name and an email; one value
        // alone fills neither field.
        if (!TextUtils.isEmpty(session.getUserDetails().get("name"))
                && !TextUtils.isEmpty(session.getUserDetails().get("email"))) {
            nameInput.setText(session.getUserDetails().get("name"));
            emailInput.setText(session.getUserDetails().get("email"));
        }

        commentInput = (EditText) rootView.findViewById(R.id.post);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);

        // Starts hidden; it is shown by the no-data and failure branches of the load paths.
        noDataText  = (TextView)rootView.findViewById(R.id.noData);
        noDataText.setVisibility(View.GONE);

        tagsText = (TextView) rootView.findViewById(R.id.tags);
        relatedRecycler = (RecyclerView) rootView.findViewById(R.id.realtedRecyclerView);

        bookmarkIcon = (ImageView) rootView.findViewById(R.id.bookmark);

        // Without a stored user id the bookmark icon is hidden, so only logged-in users can toggle
        // bookmarks.
        if(TextUtils.isEmpty(session.getUserDetails().get("id"))){
            bookmarkIcon.setVisibility(View.GONE);
        }

        // Toggle handler. The icon and bookmarkState flip first. When adding, the server request
        // and the local save happen only when the network is available; offline, a message is
        // shown. When removing, the local rows are deleted and the request is sent with no
        // connectivity check.
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(bookmarkState == 0) {
                    bookmarkIcon.setImageResource(R.drawable.bookmark_selected);
                    bookmarkState = 1;

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        bookmarkPost();
                        newsStore.saveBookmarks(currentItems);
                    } else {
                        AppUtils.showMessage(getActivity(), "No Internet Available");
                    }

                }else{
                    bookmarkIcon.setImageResource(R.drawable.add_bookmark_icon);
                    bookmarkState = 0;
                    // Deletes the local bookmark for every id in currentItems, then asks the
                    // server to remove it.
                    for (NewsItem item : currentItems) newsStore.deleteBookmark(item.getId());

                    removeBookmark();
                }

            }
        });



        // Marks the icon as bookmarked when any stored bookmark id equals the post id chosen for
        // this pageType. For a pageType other than the three listed, the local postId keeps its
        // initial value, and the icon is selected only if a stored bookmark id equals that value.
        if(newsStore.getBookmarks().size() != 0){

            // A local variable that shadows the postId field; the field is not touched by this
            // block.
            String postId = "";

            if(AppUtils.pageType.equals("home")){
                postId = AppUtils.selectedId;
            }else if(AppUtils.pageType.equals("category")){
                postId =AppUtils.selectedCategoryId;
            }else if(AppUtils.pageType.equals("bookmark")){
                postId = AppUtils.selectedId;
            }

            // getBookmarks is queried again on every pass of the loop and the match is checked
            // against its current contents; a match sets state 1 and the icon is not reset on
            // later passes.
            for(int i=0;i<newsStore.getBookmarks().size();i++){
                if(newsStore.getBookmarks().get(i).getId().equals(postId)){
                    bookmarkIcon.setImageResource(R.drawable.bookmark_selected);
                    bookmarkState = 1;
                }
            }
        }

        commentsRecycler = (RecyclerView) rootView.findViewById(R.id.commentsRecycler);


        // The source order depends on connectivity. Example: pageType "home" with details cached
        // for selectedId is shown from the cache in both branches. Without a cache entry it is
        // fetched when online, and when offline it falls back to the section list in
        // showCategoryNews.
        if (AppUtils.isNetworkAvailable(getActivity())) {

            if(AppUtils.pageType.equals("home")){

                // Cached details carry no tags or related posts, so both sections are hidden when
                // the post comes from the cache. currentItems is then replaced by the stored rows.
                if(newsStore.getNewsDetails(AppUtils.selectedId).size() != 0){
                    showNewsById(AppUtils.selectedId);
                    currentItems = newsStore.getNewsDetails(AppUtils.selectedId);
                    tagsLayout.setVisibility(View.GONE);
                    hideRelated();
                }else {
                    fetchPost();
                }
            }else if(AppUtils.pageType.equals("category")){
                if(newsStore.getNewsDetails(AppUtils.selectedCategoryId).size() != 0){
                    showNewsById(AppUtils.selectedCategoryId);
                    currentItems = newsStore.getNewsDetails(AppUtils.selectedCategoryId);
                    tagsLayout.setVisibility(View.GONE);
                    hideRelated();
                }else {
                    fetchPost();
                }
            }else if(AppUtils.pageType.equals("bookmark")){

                // Bookmark pages read the bookmark table first; fetchPost runs only when no
                // bookmark row exists for selectedId.
                if(newsStore.getBookmark(AppUtils.selectedId).size() != 0){
                    showBookmarkedNews(AppUtils.selectedId);
                }else {
                    fetchPost();
                }
            }

        }else{

            // Offline branch: no request is made, so content comes only from the local store.
            if(AppUtils.pageType.equals("home")){
                if(newsStore.getNewsDetails(AppUtils.selectedId).size() != 0){
                    showNewsById(AppUtils.selectedId);
                    currentItems = newsStore.getNewsDetails(AppUtils.selectedId);
                    tagsLayout.setVisibility(View.GONE);
                    hideRelated();
                }else {
                    // Without cached details, the post is looked up by selectedId in the section
                    // list named by AppUtils.section. showCategoryNews makes the scroll view
                    // visible even when no entry matches.
                    showCategoryNews();
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    AppUtils.showMessage(getActivity(), "No Internet Available");
                    tagsLayout.setVisibility(View.GONE);
                    hideRelated();
                }
            }else if(AppUtils.pageType.equals("category")){

                if(newsStore.getNewsDetails(AppUtils.selectedCategoryId).size() != 0){
                    showNewsById(AppUtils.selectedCategoryId);
                    currentItems = newsStore.getNewsDetails(AppUtils.selectedCategoryId);
                    tagsLayout.setVisibility(View.GONE);
                    hideRelated();
                }else {
                    // Category pages have no section fallback, so a missing cache entry ends in
                    // the no-data text.
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    AppUtils.showMessage(getActivity(), "No Internet Available");
                }
            }else{
                if(newsStore.getNewsDetails(AppUtils.selectedId).size() != 0){
                    showNewsById(AppUtils.selectedId);
                    currentItems = newsStore.getNewsDetails(AppUtils.selectedId);
                    tagsLayout.setVisibility(View.GONE);
                    hideRelated();
                }else {
                    showCategoryNews();
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    AppUtils.showMessage(getActivity(), "No Internet Available");
                    tagsLayout.setVisibility(View.GONE);
                    hideRelated();
                }
            }
        }

        try {
            // JavaScript is enabled for the body HTML. The data loaded here is rawDescription as
            // it stands now: filled on the cache paths, and its initial empty value while
            // fetchPost is still pending, until displayNews reloads it.
            webView = (WebView) rootView.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.loadDataWithBaseURL("", rawDescription,
                    "text/html", "UTF-8", "");

        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            // Places an ad fragment for the ad_mrect unit into the BannerRect container using the
            // child fragment manager. A failure there is printed and does not block the screen.
            AdFragment bannerFragment = AdFragment.newInstance(getString(R.string.ad_mrect));
            getChildFragmentManager().beginTransaction().replace(R.id.BannerRect, bannerFragment).commit();
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Renders cached details for id. get(0) requires at least one row; every caller checks the
     * size before calling. It also sets guid for the share actions and appends the row to
     * currentItems.
     */
    private void showNewsById(String id) {

        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        ArrayList<NewsItem> newsItems = newsStore.getNewsDetails(id);
        NewsItem newsItem = newsItems.get(0);
        guid = newsItem.getGuid();

        authorText.setText(newsItem.getAuthor());
        titleText.setText(newsItem.getTitle());

        // The unmodified body is kept for the WebView. Only the TextView copy gets each "Â"
        // replaced by a "<br>" tag.
        rawDescription = newsItem.getDescription();

        String newText = rawDescription.replace("Â", "<br>");

        // Html.fromHtml with flags exists from API 24 (N). Older devices use the one-argument
        // form, which is deprecated later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
        }else {
            descriptionText.setText(Html.fromHtml(newText));
        }


        try {

            // The stored date is parsed as "yyyy-MM-dd HH:mm:ss" in the US locale and reformatted
            // as day, abbreviated month, two-digit year and 12-hour time with AM/PM. The output
            // format uses the device's default locale, so month names and the AM/PM marker follow
            // it. When parsing fails, the time text is left as it was.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = simpleDateFormat.parse(newsItem.getDate());
            SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");
            String requiredDate = output.format(date);

            timeText.setText(requiredDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Glide loads the banner asynchronously and scoped to the activity, so this call returns
        // before the image appears.
        Glide.with(getActivity()).load(newsItem.getImageUrl()).into(bannerImage);

        // The onCreateView callers reassign currentItems right after this call, so this addition
        // matters only if that reassignment is removed.
        currentItems.add(newsItem);
    }

    /**
     * Hides normalNewsLayout along with the related-posts label and its divider. The tags row is
     * hidden separately by the callers.
     */
    private void hideRelated() {
        newsLayout.setVisibility(View.GONE);
        relatedText.setVisibility(View.GONE);
        relatedView.setVisibility(View.GONE);
    }

    /**
     * Offline fallback. It chooses a stored list by AppUtils.section: top, pakistan, world,
     * business, sports, entertainment, science, featured or markets. Every entry whose id equals
     * AppUtils.selectedId fills the title, body, date and banner. Author, guid and currentItems
     * are not set here. An unlisted section leaves the views unchanged; a listed section with no
     * matching id leaves only the made-visible scroll view.
     */
    private void showCategoryNews() {

        if (AppUtils.section.equals("top")) {

            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);

            // This empty list is immediately replaced by the store's result.
            ArrayList<NewsItem> posts = new ArrayList<>();

            posts = newsStore.getTopNews();

            // The loop does not stop at a match; if ids repeat, the last matching entry's values
            // end on screen.
            for (int i = 0; i < posts.size(); i++) {

                if (posts.get(i).getId().equals(AppUtils.selectedId)) {

                    titleText.setText(posts.get(i).getTitle());

                    // rawDescription is updated here, but onCreateView loads the WebView after
                    // this runs, so the WebView shows this body.
                    rawDescription = posts.get(i).getDescription();

                    String newText = rawDescription.replace("Â", "<br>");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
                    }else {

                        descriptionText.setText(Html.fromHtml(newText));
                    }

                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = simpleDateFormat.parse(posts.get(i).getDate());
                        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");
                        // Only the "top" branch also prints the formatted date to standard output.
                        System.out.println(output.format(date));
                        String requiredDate = output.format(date);

                        timeText.setText(requiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Glide.with(getActivity()).load(posts.get(i).getImageUrl()).into(bannerImage);
                }
            }


        } else if (AppUtils.section.equals("pakistan")) {

            // Same steps as the "top" branch, reading getPakistanPosts.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);

            ArrayList<NewsItem> posts = new ArrayList<>();

            posts = newsStore.getPakistanPosts();

            for (int i = 0; i < posts.size(); i++) {

                if (posts.get(i).getId().equals(AppUtils.selectedId)) {

                    titleText.setText(posts.get(i).getTitle());

                    rawDescription = posts.get(i).getDescription();

                    String newText = rawDescription.replace("Â", "<br>");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
                    }else {
                        descriptionText.setText(Html.fromHtml(newText));
                    }

                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = simpleDateFormat.parse(posts.get(i).getDate());
                        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");
                        String requiredDate = output.format(date);

                        timeText.setText(requiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Glide.with(getActivity()).load(posts.get(i).getImageUrl()).into(bannerImage);
                }
            }
        } else if (AppUtils.section.equals("world")) {

            // Same steps, reading getWorldPosts.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);

            ArrayList<NewsItem> posts = new ArrayList<>();

            posts = newsStore.getWorldPosts();

            for (int i = 0; i < posts.size(); i++) {

                if (posts.get(i).getId().equals(AppUtils.selectedId)) {

                    titleText.setText(posts.get(i).getTitle());

                    rawDescription = posts.get(i).getDescription();

                    String newText = rawDescription.replace("Â", "<br>");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
                    }else {
                        descriptionText.setText(Html.fromHtml(newText));
                    }

                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = simpleDateFormat.parse(posts.get(i).getDate());
                        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");
                        String requiredDate = output.format(date);

                        timeText.setText(requiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Glide.with(getActivity()).load(posts.get(i).getImageUrl()).into(bannerImage);
                }
            }
        } else if (AppUtils.section.equals("business")) {

            // Same steps, reading getBusinessPosts.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            noDataText.setVisibility(View.GONE);

            ArrayList<NewsItem> posts = new ArrayList<>();

            posts = newsStore.getBusinessPosts();

            for (int i = 0; i < posts.size(); i++) {

                if (posts.get(i).getId().equals(AppUtils.selectedId)) {

                    titleText.setText(posts.get(i).getTitle());

                    rawDescription = posts.get(i).getDescription();

                    String newText = rawDescription.replace("Â", "<br>");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
                    }else {
                        descriptionText.setText(Html.fromHtml(newText));
                    }

                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = simpleDateFormat.parse(posts.get(i).getDate());
                        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");
                        String requiredDate = output.format(date);

                        timeText.setText(requiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Glide.with(getActivity()).load(posts.get(i).getImageUrl()).into(bannerImage);

                }
            }
        } else if (AppUtils.section.equals("sports")) {

            // Same steps, reading getSportsPosts.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);

            ArrayList<NewsItem> posts = new ArrayList<>();

            posts = newsStore.getSportsPosts();

            for (int i = 0; i < posts.size(); i++) {

                if (posts.get(i).getId().equals(AppUtils.selectedId)) {

                    titleText.setText(posts.get(i).getTitle());

                    rawDescription = posts.get(i).getDescription();

                    String newText = rawDescription.replace("Â", "<br>");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
                    }else {
                        descriptionText.setText(Html.fromHtml(newText));
                    }

                    try {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = simpleDateFormat.parse(posts.get(i).getDate());
                        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");
                        String requiredDate = output.format(date);

                        timeText.setText(requiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Glide.with(getActivity()).load(posts.get(i).getImageUrl()).into(bannerImage);

                }
            }
        } else if (AppUtils.section.equals("entertainment")) {

            // Same steps, reading getEntertainmentPosts.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);

            ArrayList<NewsItem> posts = new ArrayList<>();

            posts = newsStore.getEntertainmentPosts();

            for (int i = 0; i < posts.size(); i++) {

                if (posts.get(i).getId().equals(AppUtils.selectedId)) {

                    titleText.setText(posts.get(i).getTitle());

                    rawDescription = posts.get(i).getDescription();

                    String newText = rawDescription.replace("Â", "<br>");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
                    }else {
                        descriptionText.setText(Html.fromHtml(newText));
                    }

                    try {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = simpleDateFormat.parse(posts.get(i).getDate());
                        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");

                        String requiredDate = output.format(date);

                        timeText.setText(requiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Glide.with(getActivity()).load(posts.get(i).getImageUrl()).into(bannerImage);
                }
            }
        } else if (AppUtils.section.equals("science")) {

            // The section key "science" reads getScitechPosts; otherwise the steps are the same.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);

            ArrayList<NewsItem> posts = new ArrayList<>();

            posts = newsStore.getScitechPosts();

            for (int i = 0; i < posts.size(); i++) {

                if (posts.get(i).getId().equals(AppUtils.selectedId)) {

                    titleText.setText(posts.get(i).getTitle());

                    rawDescription = posts.get(i).getDescription();

                    String newText = rawDescription.replace("Â", "<br>");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
                    }else {

                        descriptionText.setText(Html.fromHtml(newText));
                    }

                    try {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = simpleDateFormat.parse(posts.get(i).getDate());
                        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");

                        String requiredDate = output.format(date);

                        timeText.setText(requiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Glide.with(getActivity()).load(posts.get(i).getImageUrl()).into(bannerImage);

                }
            }
        }else if (AppUtils.section.equals("featured")){

            // The section key "featured" reads getFeaturedPhotos, matching entries by selectedId
            // like the other branches.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);

            ArrayList<NewsItem> posts = new ArrayList<>();

            posts = newsStore.getFeaturedPhotos();

            for (int i = 0; i < posts.size(); i++) {

                if (posts.get(i).getId().equals(AppUtils.selectedId)) {

                    titleText.setText(posts.get(i).getTitle());

                    rawDescription = posts.get(i).getDescription();

                    String newText = rawDescription.replace("Â", "<br>");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
                    }else {

                        descriptionText.setText(Html.fromHtml(newText));
                    }

                    try {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = simpleDateFormat.parse(posts.get(i).getDate());
                        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");

                        String requiredDate = output.format(date);

                        timeText.setText(requiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Glide.with(getActivity()).load(posts.get(i).getImageUrl()).into(bannerImage);

                }
            }
        }else if(AppUtils.section.equals("markets")){

            // Same steps, reading getMarketsPosts.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);

            ArrayList<NewsItem> posts = new ArrayList<>();

            posts = newsStore.getMarketsPosts();

            for (int i = 0; i < posts.size(); i++) {

                if (posts.get(i).getId().equals(AppUtils.selectedId)) {

                    titleText.setText(posts.get(i).getTitle());
                    rawDescription = posts.get(i).getDescription();
                    String newText = rawDescription.replace("Â", "<br>");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
                    }else{

                        descriptionText.setText(Html.fromHtml(newText));
                    }

                    try {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = simpleDateFormat.parse(posts.get(i).getDate());
                        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");

                        String requiredDate = output.format(date);

                        timeText.setText(requiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Glide.with(getActivity()).load(posts.get(i).getImageUrl()).into(bannerImage);
                }
            }
        }
    }

    /**
     * Sends the comment form to AppUtils.commentUrl as a POST. onClick calls it only after the
     * token, name, email and comment checks pass. Only the session token and id, the comment text
     * and the post id are sent; the name and email fields are not.
     */
    private void postComment() {

        final Calendar c = Calendar.getInstance();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = dateFormat.format(c.getTime());

        RequestParams params = new RequestParams();
        params.put("accessToken", session.getUserDetails().get("token"));
        params.put("uid", session.getUserDetails().get("id"));
        params.put("comment", commentInput.getText().toString());

        // Home and bookmark pages send selectedId and category pages send selectedCategoryId. Any
        // other pageType sends no postId.
        if (AppUtils.pageType.equals("home") || AppUtils.pageType.equals("bookmark")) {
            params.put("postId", AppUtils.selectedId);
        } else if (AppUtils.pageType.equals("category")) {
            params.put("postId", AppUtils.selectedCategoryId);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // Only a JSON-object reply reaches the user. Status "OK" shows the server message and
        // clears the comment box; any other status shows the message and keeps the text for
        // another try. Array, plain-string and failure replies are only logged.
        client.post(AppUtils.commentUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", "" + response);
                // The reply can arrive after the fragment is detached. With no activity, the toast
                // and the view update are skipped.
                if (getActivity() == null) return;

                try {
                    // A reply without "status" or "message" throws JSONException, which is
                    // printed; no toast is shown in that case.
                    if (response.getString("status").equals("OK")) {

                        String message = response.getString("message");
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                        commentInput.setText("");
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
            }
        });


    }

    /**
     * Binds relatedItems to the related-posts RecyclerView with a vertical LinearLayoutManager. A
     * new adapter is created on each call. setHasFixedSize tells the RecyclerView that adapter
     * changes will not change its own size.
     */
    private void showRelatedList() {

        RelatedNewsAdapter relatedNewsAdapter = new RelatedNewsAdapter(getActivity(), relatedItems);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        relatedRecycler.setLayoutManager(mLayoutManager);
        relatedRecycler.setHasFixedSize(true);

        relatedRecycler.setAdapter(relatedNewsAdapter);
    }

    /**
     * Asks the server to bookmark the post, using post_id (selected exactly as in postComment) and
     * the session access token. The bookmark toggle calls it only while the network is available.
     */
    private void bookmarkPost() {

        RequestParams params = new RequestParams();

        if (AppUtils.pageType.equals("home") || AppUtils.pageType.equals("bookmark")) {
            params.put("post_id", AppUtils.selectedId);
        } else if (AppUtils.pageType.equals("category")) {
            params.put("post_id", AppUtils.selectedCategoryId);
        }

        params.put("accessToken", session.getUserDetails().get("token"));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(AppUtils.bookmarkUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", "" + response);
                if (getActivity() == null) return;

                progressBar.setVisibility(View.GONE);

                try {
                    // An empty JSON object shows "No Data". Otherwise status "OK" shows a fixed
                    // confirmation and any other status shows the server's message.
                    if (response.length() != 0) {

                        String status = response.getString("status");

                        Toast.makeText(getActivity(),status.equals("OK") ? "Post Bookmarked" : "" + response.getString("message"),Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
            }

            // The failure handlers check for a detached fragment, then toast either the raw
            // response text or the throwable's description.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + responseString, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + throwable.toString(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + throwable.toString(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server to remove the bookmark, with the same post_id and accessToken parameters as
     * bookmarkPost, posted to AppUtils.removeBookmarkUrl.
     */
    private void removeBookmark() {

        RequestParams params = new RequestParams();

        if (AppUtils.pageType.equals("home") || AppUtils.pageType.equals("bookmark")) {
            params.put("post_id", AppUtils.selectedId);
        } else if (AppUtils.pageType.equals("category")) {
            params.put("post_id", AppUtils.selectedCategoryId);
        }

        params.put("accessToken", session.getUserDetails().get("token"));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(AppUtils.removeBookmarkUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", "" + response);
                if (getActivity() == null) return;

                progressBar.setVisibility(View.GONE);

                try {
                    if (response.length() != 0) {

                        // The returned object is unused. This call only confirms that a "data"
                        // object exists; without it, JSONException skips the confirmation toast
                        // and the progress bar is hidden in the catch.
                        response.getJSONObject("data");

                        Toast.makeText(getActivity(),"Bookmark Removed",Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            // A JSON-array reply is read as a post: its first element fills the post fields under
            // the keys postID, postTitle, postAuthor, postDescription, postDate, image and guid,
            // and is then rendered with displayNews.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
                if (getActivity() == null) return;

                progressBar.setVisibility(View.GONE);

                try {

                    if (response.length() != 0) {

                        JSONObject object = response.getJSONObject(0);

                        postId = object.getString("postID");
                        postTitle = object.getString("postTitle");
                        authorName = object.getString("postAuthor");
                        postDescription = object.getString("postDescription");

                        rawDescription = postDescription;

                        postDate = object.getString("postDate");
                        imageUrl = object.getString("image");
                        guid = object.getString("guid");

                        displayNews();

                    } else {
                        Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + responseString, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + throwable.toString(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + throwable.toString(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Renders the post fields filled by a JSON reply, and only while attached to an activity. It
     * updates the author, title, body TextView, WebView, date and banner.
     */
    private void displayNews() {

        if (getActivity() != null) {

            scrollView.setVisibility(View.VISIBLE);

            authorText.setText(authorName);
            titleText.setText(postTitle);

            // rawDescription takes the body before substitution. postDescription itself is then
            // overwritten with the "<br>" version, which is what both the TextView and the WebView
            // receive here.
            rawDescription = postDescription;

            postDescription = postDescription.replace("Â", "<br>");

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                descriptionText.setText(Html.fromHtml(postDescription, Html.FROM_HTML_MODE_LEGACY));
            }else{

                descriptionText.setText(Html.fromHtml(postDescription));
            }

            // webView is assigned in onCreateView, so this call depends on that setup having run
            // before any network reply arrives.
            webView.loadDataWithBaseURL("", postDescription,
                    "text/html", "UTF-8", "");

            try {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = simpleDateFormat.parse(postDate);
                SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");

                String requiredDate = output.format(date);
                timeText.setText(requiredDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            Glide.with(getActivity()).load(imageUrl).into(bannerImage);
        }
    }

    /**
     * Loads the selected post from AppUtils.postUrl with a GET carrying "id". The id comes from
     * the same selection rules as the bookmark and comment requests. It runs only from
     * onCreateView, when online and no cache entry exists.
     */
    private void fetchPost() {

        RequestParams params = new RequestParams();

        if (AppUtils.pageType.equals("home")) {
            params.put("id", AppUtils.selectedId);
        } else if (AppUtils.pageType.equals("category")) {
            params.put("id", AppUtils.selectedCategoryId);
        } else if(AppUtils.pageType.equals("bookmark")){
            params.put("id",AppUtils.selectedId);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.postUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", "" + response);
                if (getActivity() == null) return;

                progressBar.setVisibility(View.GONE);

                try {
                    // An object reply must hold a non-empty "data" array. Only its first element
                    // is used. An empty object or an empty array shows "No Data" and the no-data
                    // text.
                    if (response.length() != 0) {

                        JSONArray jsonDataArr = response.getJSONArray("data");

                        if(jsonDataArr.length() != 0){

                            JSONObject postsData = jsonDataArr.getJSONObject(0);

                            // A fresh single-row currentItems replaces whatever the bookmark code
                            // would otherwise save. The row is cached with saveNewsDetails2, so a
                            // later visit to this post can be served by the cache branch in
                            // onCreateView.
                            currentItems = new ArrayList<>();

                            postId = postsData.getString("postID");
                            postTitle = postsData.getString("postTitle");
                            authorName = postsData.getString("authorName");
                            postDescription = postsData.getString("postDescription");
                            postDate = postsData.getString("postDate");
                            imageUrl = postsData.getString("image");
                            guid = postsData.getString("guid");

                            currentItems.add(new NewsItem(postId, postTitle, postDescription, authorName, postDate, imageUrl, guid));
                            newsStore.saveNewsDetails2(currentItems);

                            displayNews();

                            // The post is already on screen at this point. If "related" or "tags"
                            // is missing, the JSONException also shows the no-data text under the
                            // rendered post, and any parsing that follows is skipped.
                            JSONArray related = postsData.getJSONArray("related");

                            if (related.length() != 0) {

                                for (int i = 0; i < related.length(); i++) {

                                    JSONObject relatedObj = related.getJSONObject(i);

                                    String relatedId = relatedObj.getString("postID");
                                    String relatedTitle = relatedObj.getString("postTitle");
                                    String relatedAuthor = relatedObj.getString("postAuthor");
                                    String relatedDesc = relatedObj.getString("postDescription");
                                    String relatedDate = relatedObj.getString("postDate");
                                    String relatedImage = "";

                                    // "image" is optional for related posts and defaults to an
                                    // empty string. Every other related key is required, and a
                                    // missing one aborts the loop through JSONException.
                                    if (relatedObj.has("image")) {
                                        relatedImage = relatedObj.getString("image");
                                    }


                                    String relatedGuid = relatedObj.getString("guid");

                                    relatedItems.add(new NewsItem(relatedId, relatedTitle, relatedDesc, relatedAuthor, relatedDate, relatedImage, relatedGuid));
                                }

                                // The list is bound only when at least one related post was
                                // parsed. Otherwise hideRelated removes the related section.
                                showRelatedList();

                            } else {
                                hideRelated();
                            }

                            // Each tag needs both "tagID" and "tagName". A non-empty array fills
                            // tagItems and builds the clickable text; an empty one hides the tags
                            // row.
                            JSONArray tagsArray = postsData.getJSONArray("tags");

                            if (tagsArray.length() != 0) {

                                for (int i = 0; i < tagsArray.length(); i++) {

                                    JSONObject tagObj = tagsArray.getJSONObject(i);

                                    String tagId = tagObj.getString("tagID");
                                    String tagName = tagObj.getString("tagName");

                                    tagItems.add(new NewsKeyValue(tagId, tagName));
                                }

                                showTags();
                            } else {

                                tagsLayout.setVisibility(View.GONE);
                            }
                        }else{
                            Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }

            // An array reply is treated as a list of posts. The first one is cached and displayed
            // the same way as the object form, but related posts and tags are not read.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
                if (getActivity() == null) return;

                progressBar.setVisibility(View.GONE);
                try {

                    if (response.length() != 0) {

                        JSONObject object = response.getJSONObject(0);

                        currentItems = new ArrayList<>();

                        postId = object.getString("postID");
                        postTitle = object.getString("postTitle");
                        authorName = object.getString("authorName");

                        postDescription = object.getString("postDescription");

                        postDate = object.getString("postDate");
                        imageUrl = object.getString("image");
                        guid = object.getString("guid");

                        currentItems.add(new NewsItem(postId, postTitle, postDescription, authorName, postDate, imageUrl, guid));

                        newsStore.saveNewsDetails2(currentItems);

                        displayNews();

                    } else {
                        Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
            }

            // Every failure form ends the same way: the progress bar is hidden and the no-data
            // text is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);

                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);

                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);

                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Turns tagItems into one comma-separated line of clickable words. Example: names "news" and
     * "art" give "news, art, ". split(", ") drops the trailing empty piece, leaving two words, and
     * each one gets a span that opens search.
     */
    private void showTags() {

        for (int i = 0; i < tagItems.size(); i++) {

                // The first tag replaces the TextView's text and later tags are appended, so the
                // text is rebuilt from scratch on each call.
                if(i == 0) {
                    tagsText.setText(tagItems.get(i).getValue() + ", ");
                }else {
                    tagsText.append(tagItems.get(i).getValue() + ", ");
                }

        }

        SpannableString wordtoSpan = new SpannableString(tagsText.getText().toString());

        String[] words = tagsText.getText().toString().split(", ");

        for(final String word:words){

            // Words starting with "#" stay plain text without a span.
            if(!word.startsWith("#")) {

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The static search fields are set before SearchActivity starts, so they
                        // already hold the tapped word when it opens.
                        searchTriggered = true;
                        searchQuery = word;
                        startActivity(new Intent(getActivity(),SearchActivity.class));
                    }
                };

                // indexOf returns the first occurrence, so the span covers the first place the
                // word appears in the line. For example, "art" in the line "smart, art, " gets its
                // span inside "smart".
                int firsInd = tagsText.getText().toString().indexOf(word);
                int lastInd = tagsText.getText().toString().indexOf(word);
                wordtoSpan.setSpan(clickableSpan, firsInd, lastInd + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        tagsText.setText(wordtoSpan);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the words
        // render but do not respond.
        tagsText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Each share case sends guid, the post link set by the load paths. Before any load has run,
     * guid is null. The comment case checks, in order, for a token, a name, an email and a
     * comment, and shows a toast for the first one missing.
     */
    @Override
    public void onClick(View v) {

        String shareUrl = "";

        switch (v.getId()) {

            case R.id.fb:
                shareOnFacebook(guid);
                break;

            case R.id.googlePlus:
                shareOnGooglePlus(guid);
                break;

            case R.id.linkedin:
                shareOnLinkedIn(guid);
                break;

            case R.id.mail:
                sendEmail(guid);
                break;

            case R.id.pinterest:
                // This icon's case shares through WhatsApp. ActivityNotFoundException is caught
                // here as well as inside shareOnWhatsApp.
                try {

                    shareOnWhatsApp(guid);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.twitter:

                // Builds a tweet intent URL with guid as the url parameter and opens it with
                // ACTION_VIEW in whichever app handles it.
                shareUrl = "http://www.twitter.com/intent/tweet?url=" + guid + "&text=Latest";

                Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
                sharingIntent.setData(Uri.parse(shareUrl));
                startActivity(sharingIntent);

                break;

            case R.id.postComment:

                if (!TextUtils.isEmpty(session.getUserDetails().get("token"))) {

                    if (!nameInput.getText().toString().trim().equals("")) {


                        if (!emailInput.getText().toString().trim().equals("")) {

                            if (!commentInput.getText().toString().trim().equals("")) {

                                postComment();
                            } else {
                                Toast.makeText(getActivity(), "Please Enter Comment", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Email Required", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "Name Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Login To Post Comments", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens a mailto intent with no recipient, so the user picks one. guid is the body and
     * "Subject" the subject line. The chooser lets the user pick the mail app.
     */
    private void sendEmail(String guid) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, guid);
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Uses selectPackage to limit the send intent to a package whose name starts with
     * "com.google.android.apps.plus". If none is installed the intent stays generic and the system
     * resolver handles it.
     */
    private void shareOnGooglePlus(String guid) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, guid);
        selectPackage(getActivity(), sendIntent, "com.google.android.apps.plus");
        getActivity().startActivity(sendIntent);
    }

    /**
     * Searches the apps that can take a text share for a package starting with "com.linkedin" and
     * targets the first match. If none is found, a toast is shown instead of starting anything.
     */
    private void shareOnLinkedIn(String guid) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, guid);

        boolean installed = false;
        PackageManager pm = getActivity().getPackageManager();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(share, 0)) {
            if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.linkedin")) {
                share.setPackage(resolveInfo.activityInfo.packageName);
                installed = true;
                break;
            }
        }

        if (installed) {
            startActivity(share);
        } else {
            Toast.makeText(getActivity(), "LinkedIn app not Insatlled in your mobile", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Targets the WhatsApp package directly. When it is not installed, startActivity throws
     * ActivityNotFoundException, which becomes a toast.
     */
    private void shareOnWhatsApp(String guid) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "" + guid);
        try {
            getActivity().startActivity(sendIntent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares straight into an app whose package starts with "com.facebook.katana" when one can
     * take the text. Otherwise it opens the web sharer URL with guid appended, in whatever handles
     * ACTION_VIEW.
     */
    private void shareOnFacebook(String guid) {

        boolean installed = false;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, guid);

        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(share, 0);
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                share.setPackage(info.activityInfo.packageName);
                installed = true;
                break;
            }
        }

        if (!installed) {
            String shareUrl = "https://www.facebook.com/sharer/sharer.php?u=" + guid;
            share = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
        }

        startActivity(share);
    }

    /**
     * Lowercases each resolving package name and compares it against packageName by prefix. The
     * first match is set on the intent, and with no match the intent is left unchanged.
     * packageName is not lowercased, so it must be given in lowercase to match.
     */
    public static void selectPackage(Context context, Intent intent, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(packageName)) {
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
    }

    /**
     * Returning false leaves every touch event unconsumed, so the view's normal touch handling
     * still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Renders a post from the bookmark table, then reads the cached details row for the share link
     * and currentItems. Everything runs in one try whose catch does nothing. An unparsable date
     * stops the method before the banner, guid and currentItems are set, and a missing details row
     * stops it before guid is set.
     */
    private void showBookmarkedNews(String selectedId) {

        try {
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            ArrayList<NewsItem> newsItems = newsStore.getBookmark(selectedId);

            NewsItem newsItem = newsItems.get(0);

            authorText.setText(newsItem.getAuthor());
            titleText.setText(newsItem.getTitle());

            rawDescription = newsItem.getDescription();

            // Same substitution as the other paths: each "Â" becomes "<br>" before the HTML is
            // parsed for the TextView.
            String newText = rawDescription.replace("Â", "<br>");

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                descriptionText.setText(Html.fromHtml(newText, Html.FROM_HTML_MODE_LEGACY));
            }else {

                descriptionText.setText(Html.fromHtml(newText));
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            Date date = simpleDateFormat.parse(newsItem.getDate());
            SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yy h:mm a");

            String requiredDate = output.format(date);

            timeText.setText(requiredDate);

            Glide.with(getActivity()).load(newsItem.getImageUrl()).into(bannerImage);

            // The guid comes from the details cache, not the bookmark row. get(0) throws when no
            // details row exists, and the empty catch then leaves guid unchanged.
            ArrayList<NewsItem> detailItems = newsStore.getNewsDetails(selectedId);
            NewsItem detailItem = detailItems.get(0);
            currentItems.add(detailItem);
            guid = detailItem.getGuid();

        }catch (Exception e){

        }
    }
}
