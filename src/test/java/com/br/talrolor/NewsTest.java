/*
 * Robolectric tests of the news screens: the home feed's nine sections and what
 * RecorderDatabaseHelper stores from them, the fifteen-minute refresh rule with its offline and
 * failed-refresh fallbacks, articles with tags, related rows, bookmarks, comments and share
 * buttons, the Bookmarks screen and bookmark categories, and answers that arrive after their
 * screen was left. Tests edit Server.data through news, post and serverBookmarks before a launch,
 * then read that same object back to check what the app sent. Helpers that click end by idling or
 * waiting, and row, article and reopen chain so that a test can go Home, open an article, go back
 * and open the same row again.
 */
package com.br.talrolor;

import static com.br.talrolor.AppDriver.click;
import static com.br.talrolor.AppDriver.fragment;
import static com.br.talrolor.AppDriver.texts;
import static com.br.talrolor.AppDriver.waitFor;
import static com.br.talrolor.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import app.adapters.NewsItem;
import app.adapters.SearchAdapter;
import app.screens.BookmarkFragment;
import app.screens.CategoryBookmarkFragment;
import app.screens.HomeFragment;
import app.screens.NewsDetailFragment;
import news.RelatedNewsAdapter;
import search.SearchResult;
import server.Server;
import utils.AppUtils;
import utils.RecorderDatabaseHelper;
import utils.SessionManager;

/** The home feed, article, bookmarks, comments, sharing, the Bookmarks screen and bookmark categories. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Both fields use the Robolectric application, so db reads the same database the app writes,
     * and tests can check or seed what is stored.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final RecorderDatabaseHelper db = new RecorderDatabaseHelper(app);

    @Before
    public void setUp() throws Exception {
        // Called before each test, ahead of any launch the test makes.
        AppDriver.startServer();
    }

    @Test
    public void homeShowsTheNineSectionsFromTheServerAndStoresThem() {
        Activity dashboard = home();
        View screen = screen(dashboard);
        // The three arrays are parallel: index i gives a section heading, the headline of its
        // first card and its RecyclerView id, e.g. i = 5 is Sports, "Pakistan beat New Zealand by
        // six wickets" and sportsRecycler.
        String[] sections = {"Top News", "Pakistan", "World", "Business", "Markets", "Sports", "Entertainment", "Sci-Tech", "Featured Photos"};
        String[] cards = {"SBP keeps policy rate unchanged at 12 percent", "Federal cabinet approves wheat procurement target",
                "Oil prices rise as supply concerns grow", "Textile exports up 9 percent in February", "Rupee gains 20 paisa against dollar",
                "Pakistan beat New Zealand by six wickets", "Lollywood film to open Karachi festival",
                "Pakistan's second satellite enters orbit", "Wheat harvest begins in Sindh"};
        int[] recyclers = {R.id.topNewsRecycler, R.id.pakistanRecycler, R.id.worldRecycler, R.id.businessRecycler, R.id.marketsRecycler,
                R.id.sportsRecycler, R.id.entertainmentRecycler, R.id.sciTechRecycler, R.id.featuredPhotoRecycler};
        for (int i = 0; i < sections.length; i++) {
            ViewGroup list = screen.findViewById(recyclers[i]);
            // The heading is the first child of the list's parent, which ties each recycler to the
            // title shown above it.
            assertEquals(sections[i], ((TextView) ((ViewGroup) list.getParent()).getChildAt(0)).getText().toString());
            View first = list.getChildAt(0);
            // Position 0 uses the breaking-news layout and position 1 the normal layout, the split
            // row() relies on when it picks the view to click.
            assertEquals(View.VISIBLE, first.findViewById(R.id.breakingNewsLayout).getVisibility());
            assertEquals(cards[i], text(first, R.id.newsText));
            assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.normalNewsLayout).getVisibility());
        }
        // The time is shown in the form day-month-two-digit-year, then hour, minutes and AM/PM.
        assertEquals("10-Mar-26 6:45 PM", text(((ViewGroup) screen.findViewById(R.id.topNewsRecycler)).getChildAt(0), R.id.newsTime));
        // After one load, three Top News items and two Featured Photos must be in the device
        // database.
        assertEquals(3, db.getTopNews().size());
        assertEquals(2, db.getFeaturedPhotos().size());
    }

    @Test
    public void storedNewsIsShownWithinFifteenMinutesAndOfflineAndRefreshedAfter() throws Exception {
        home();
        // The save time is a "yyyy-MM-dd HH:mm" string, the format the test later writes back to
        // make the stored news look older.
        assertTrue(new SessionManager(app).getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The server's title for post 111 changes and a bookmark is stored on the device; the
        // launch just after must still show the old title, since the news saved by home() is not
        // yet fifteen minutes old.
        post("111").put("postTitle", "Cabinet raises wheat procurement target");
        bookmarkOnDevice("131", "Textile exports");

        Activity again = launchOnline();
        assertTrue(texts(screen(again)).contains("Federal cabinet approves wheat procurement target"));

        // Moving the save time 20 minutes back makes a refresh due, so the new title must appear
        // and replace the stored Pakistan post, while Top News keeps three items and the device
        // bookmark survives.
        new SessionManager(app).setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 20 * 60000)));
        Activity later = launchOnline();
        waitFor("refreshed news", () -> texts(screen(later)).contains("Cabinet raises wheat procurement target"));
        assertEquals("Cabinet raises wheat procurement target", db.getPakistanPosts().get(0).getTitle());
        assertEquals(3, db.getTopNews().size());
        assertEquals(1, db.getBookmarks().size());

        // saved a day earlier at the same clock time
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 3600000L));
        // Only the date part changes, so the stored clock time stays within fifteen minutes of now
        // while the day is one earlier; the new title for post 121 must still be fetched.
        new SessionManager(app).setTime(new SessionManager(app).getTime().replace(today, yesterday));
        post("121").put("postTitle", "Oil prices ease as supply returns");
        Activity nextDay = launchOnline();
        waitFor("the next day's news", () -> texts(screen(nextDay)).contains("Oil prices ease as supply returns"));

        // a due refresh that fails keeps the stored news
        news().remove("sections");
        // With "sections" removed from the server's news, the due refresh fails: noData is shown,
        // yet the three stored Top News items remain.
        new SessionManager(app).setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 20 * 60000)));
        Activity failed = AppDriver.launchAgain();
        waitFor("the failed refresh", () -> screen(failed).findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(3, db.getTopNews().size());

        // With no active network the launch toasts and shows the stored news, not the "Never
        // fetched" title just put on the server.
        offline();
        post("111").put("postTitle", "Never fetched");
        Activity offline = AppDriver.launchAgain();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(screen(offline)).contains("Cabinet raises wheat procurement target"));
    }

    @Test
    public void rowOpensTheArticleWithTagsAndRelatedWhichOpenSearchAndTheRelatedArticleThenBackTheFirst() {
        Activity dashboard = home();
        // Row 1 of the Pakistan list is a normal card, the Karachi article.
        row(dashboard, R.id.pakistanRecycler, 1);
        View article = article(dashboard, "Karachi to get new water supply scheme");
        assertEquals("Staff Reporter", text(article, R.id.newsAuthor));
        assertEquals("09-Mar-26 11:00 AM", text(article, R.id.newsTime));
        assertTrue(text(article, R.id.newsDescription).contains("K-IV water supply scheme"));
        // The body is also handed to the WebView with loadDataWithBaseURL, and the shadow keeps
        // the last data passed.
        assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("K-IV"));
        // Each tag is followed by ", ", so a single tag reads "Climate, ".
        assertEquals("Climate, ", text(article, R.id.tags));
        ViewGroup related = article.findViewById(R.id.realtedRecyclerView);
        // The related rows load separately from the article, so the test waits until all three are
        // bound.
        waitFor("related", () -> related.getChildCount() == 3);
        assertEquals("Federal cabinet approves wheat procurement target", text(related.getChildAt(0), R.id.normalNewsText));

        TextView tags = article.findViewById(R.id.tags);
        ((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class)[0].onClick(tags);
        AppDriver.follow(dashboard);
        assertEquals("Climate", SearchActivity.searchField.getText().toString());

        // A related row opens its article in place of the current one, and its tags "IMF, Budget,
        // " come with that new load.
        related.getChildAt(1).findViewById(R.id.normalNewsLayout).performClick();
        AppDriver.idle();
        View next = article(dashboard, "IMF staff mission concludes first review");
        waitFor("its tags", () -> text(next, R.id.tags).equals("IMF, Budget, "));

        // Back returns to the first article, and the container then holds one child, so the two
        // article views are not stacked.
        dashboard.onBackPressed();
        AppDriver.idle();
        article(dashboard, "Karachi to get new water supply scheme");
        assertEquals("one screen at a time", 1, ((ViewGroup) dashboard.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void storedArticleComesBackWithBackAfterAnotherIsOpenedFromTheHomeTab() {
        Activity dashboard = home();
        row(dashboard, R.id.pakistanRecycler, 1);
        article(dashboard, "Karachi to get new water supply scheme");
        // reopen goes back Home and opens the same row, so the article is shown again from
        // storage.
        reopen(dashboard, R.id.pakistanRecycler, 1);

        click(dashboard, R.id.homeLayout);
        waitFor("home", () -> ((ViewGroup) screen(dashboard).findViewById(R.id.worldRecycler)).getChildCount() > 0);
        row(dashboard, R.id.worldRecycler, 0);
        article(dashboard, "Oil prices rise as supply concerns grow");
        // The first back leaves the Oil article for Home, and the second brings back the Karachi
        // article opened before the Home tab was pressed.
        dashboard.onBackPressed();
        AppDriver.idle();
        dashboard.onBackPressed();
        AppDriver.idle();
        article(dashboard, "Karachi to get new water supply scheme");
    }

    @Test
    public void reboundSearchAndRelatedRowsShowNoPictureForAnItemWithout() {
        Activity dashboard = home();
        String photo = AppUtils.baseUrl + "photos/2.jpg";
        ViewGroup list = new LinearLayout(dashboard);

        // Item 0 has a photo URL under AppUtils.baseUrl and item 1 an empty one.
        SearchAdapter search = new SearchAdapter(dashboard, new ArrayList<>(Arrays.asList(
                new SearchResult("101", "", "With a photo", "", "2026-03-10 13:15:00", photo),
                new SearchResult("103", "", "Without one", "", "2026-03-10 13:15:00", ""))), "news");
        RecyclerView.ViewHolder searchRow = search.onCreateViewHolder(list, 0);
        search.onBindViewHolder(searchRow, 0);
        ImageView searchImage = searchRow.itemView.findViewById(R.id.rowImage);
        waitFor("the search row's photo", () -> searchImage.getDrawable() != null);
        // The same ViewHolder is bound to the item with a photo and then rebound to the one
        // without; its ImageView must end up empty, not keep the earlier picture.
        search.onBindViewHolder(searchRow, 1);
        assertNull(searchImage.getDrawable());

        // The same check for RelatedNewsAdapter, whose NewsItem takes the photo URL as its sixth
        // argument.
        RelatedNewsAdapter related = new RelatedNewsAdapter(dashboard, new ArrayList<>(Arrays.asList(
                new NewsItem("101", "With a photo", "", "", "2026-03-10 13:15:00", photo, ""),
                new NewsItem("103", "Without one", "", "", "2026-03-10 13:15:00", "", ""))));
        RecyclerView.ViewHolder relatedRow = related.onCreateViewHolder(list, 0);
        related.onBindViewHolder(relatedRow, 0);
        ImageView relatedImage = relatedRow.itemView.findViewById(R.id.rowImage);
        waitFor("the related row's photo", () -> relatedImage.getDrawable() != null);
        related.onBindViewHolder(relatedRow, 1);
        assertNull(relatedImage.getDrawable());
    }

    @Test
    public void bookmarkIsSavedOnServerAndDeviceAndRemovedAndReopeningShowsTheState() throws Exception {
        Activity dashboard = home();
        row(dashboard, R.id.worldRecycler, 0);
        ImageView icon = article(dashboard, "Oil prices rise as supply concerns grow").findViewById(R.id.bookmark);
        // The icon's resource gives the state: add_bookmark_icon when not bookmarked,
        // bookmark_selected when bookmarked.
        assertEquals(R.drawable.add_bookmark_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        waitForToast("Post Bookmarked");
        assertEquals(R.drawable.bookmark_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // User 1's server list already holds 131, so 121 is appended after it, and the device
        // keeps its own copy of the article.
        assertEquals("[\"131\",\"121\"]", serverBookmarks().toString());
        assertEquals("Oil prices rise as supply concerns grow", db.getBookmark("121").get(0).getTitle());

        // reopen builds the article anew, so the selected icon shows the state is read back, not
        // kept in the old view.
        ImageView reopened = reopen(dashboard, R.id.worldRecycler, 0).findViewById(R.id.bookmark);
        assertEquals(R.drawable.bookmark_selected, shadowOf(reopened.getDrawable()).getCreatedFromResId());
        reopened.performClick();
        waitForToast("Bookmark Removed");
        // Removal takes 121 out of both the server list and the device database.
        assertEquals("[\"131\"]", serverBookmarks().toString());
        assertTrue(db.getBookmark("121").isEmpty());
        ImageView third = reopen(dashboard, R.id.worldRecycler, 0).findViewById(R.id.bookmark);
        assertEquals(R.drawable.add_bookmark_icon, shadowOf(third.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void commentSendsItsTextAndClearsTheFieldAfterTheChecks() throws Exception {
        Activity dashboard = home();
        row(dashboard, R.id.marketsRecycler, 0);
        View article = article(dashboard, "Rupee gains 20 paisa against dollar");
        EditText name = article.findViewById(R.id.name), email = article.findViewById(R.id.email), comment = article.findViewById(R.id.post);
        assertEquals("Ayesha Khan", name.getText().toString());
        assertEquals("reader@example.com", email.getText().toString());

        // The checks run in order, each failure only toasting: the comment first, then the email,
        // where a single space counts as missing, then the name.
        article.findViewById(R.id.postComment).performClick();
        assertEquals("Please Enter Comment", ShadowToast.getTextOfLatestToast());
        comment.setText("Good news for importers");
        email.setText(" ");
        article.findViewById(R.id.postComment).performClick();
        assertEquals("Email Required", ShadowToast.getTextOfLatestToast());
        name.setText("");
        article.findViewById(R.id.postComment).performClick();
        assertEquals("Name Required", ShadowToast.getTextOfLatestToast());

        name.setText("Ayesha Khan");
        email.setText("reader@example.com");
        article.findViewById(R.id.postComment).performClick();
        // With every field filled the post succeeds, the comment field clears, and the server's
        // first comment holds postId 141 of the Markets article, loginId 1 and the text.
        waitForToast("Thank you Ayesha Khan, your comment has been posted");
        assertEquals("", comment.getText().toString());
        JSONObject stored = news().getJSONArray("comments").getJSONObject(0);
        assertEquals("141 1 Good news for importers", stored.getString("postId") + " " + stored.getString("loginId") + " " + stored.getString("comment"));
    }

    @Test
    public void guestCannotCommentAndSeesNoBookmarkIcon() {
        Activity login = AppDriver.launchAgain();
        // Skip on the screen this launch opens leads to the Dashboard with no session.
        click(login, R.id.skip);
        Activity dashboard = AppDriver.follow(login);
        waitFor("home", () -> ((ViewGroup) screen(dashboard).findViewById(R.id.sportsRecycler)).getChildCount() > 0);
        row(dashboard, R.id.sportsRecycler, 0);
        View article = article(dashboard, "Pakistan beat New Zealand by six wickets");
        // A guest sees no bookmark icon, and posting a comment only toasts.
        assertEquals(View.GONE, article.findViewById(R.id.bookmark).getVisibility());
        ((EditText) article.findViewById(R.id.post)).setText("Great chase");
        article.findViewById(R.id.postComment).performClick();
        assertEquals("Please Login To Post Comments", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonsStartTheirIntentsWithTheArticleLinkAlsoWhenStored() {
        Activity dashboard = home();
        row(dashboard, R.id.businessRecycler, 0);
        View article = article(dashboard, "Textile exports up 9 percent in February");
        // guid is the article link that every share intent below must carry.
        String guid = "https://www.brecorder.com/news/131/textile-exports-up-9-percent-in-february";

        article.findViewById(R.id.fb).performClick();
        // Facebook opens the sharer URL with the link as its u parameter, and the Google Plus
        // button sends the link as EXTRA_TEXT.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + guid, started(dashboard).getDataString());
        article.findViewById(R.id.googlePlus).performClick();
        assertEquals(guid, started(dashboard).getStringExtra(Intent.EXTRA_TEXT));
        article.findViewById(R.id.mail).performClick();
        // The mail intent travels inside the started intent's EXTRA_INTENT, with a mailto data
        // string and the link as text.
        Intent mail = started(dashboard).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto: " + guid, mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
        article.findViewById(R.id.pinterest).performClick();
        // The pinterest button targets the com.whatsapp package with the link as text.
        Intent whatsApp = started(dashboard);
        assertEquals("com.whatsapp " + guid, whatsApp.getPackage() + " " + whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        article.findViewById(R.id.linkedin).performClick();
        assertEquals("LinkedIn app not Insatlled in your mobile", ShadowToast.getTextOfLatestToast());
        // With checkActivities(true), Robolectric makes startActivity throw for an intent no
        // activity resolves, so the WhatsApp button toasts instead; checking is turned off again
        // for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        article.findViewById(R.id.pinterest).performClick();
        assertEquals("WhatsApp have not been installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Twitter is checked on the article opened a second time, whose link must still be the
        // same guid.
        reopen(dashboard, R.id.businessRecycler, 0).findViewById(R.id.twitter).performClick();
        assertEquals("http://www.twitter.com/intent/tweet?url=" + guid + "&text=Latest", started(dashboard).getDataString());
    }

    @Test
    public void bookmarksScreenListsTheUsersBookmarksAndViewsAndDeletesOne() throws Exception {
        // Adding 151 gives user 1 two bookmarks, listed with 151 first and 131 second.
        serverBookmarks().put("151");
        Activity dashboard = bookmarks(home());
        ViewGroup list = screen(dashboard).findViewById(R.id.homeRecyclerView);
        assertEquals("Pakistan beat New Zealand by six wickets", text(list.getChildAt(0), R.id.normalNewsText));
        assertEquals("Textile exports up 9 percent in February", text(list.getChildAt(1), R.id.normalNewsText));

        list.getChildAt(1).findViewById(R.id.normalNewsLayout).performClick();
        // A bookmark row opens a dialog: item 0 opens the article, and item 1, used later, deletes
        // the bookmark.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.idle();
        View article = article(dashboard, "Textile exports up 9 percent in February");
        ((EditText) article.findViewById(R.id.post)).setText("Useful numbers");
        article.findViewById(R.id.postComment).performClick();
        waitForToast("Thank you Ayesha Khan, your comment has been posted");
        // A comment posted from the Bookmarks screen goes under the article's postId 131.
        assertEquals("131", news().getJSONArray("comments").getJSONObject(0).getString("postId"));
        dashboard.onBackPressed();
        AppDriver.idle();

        ViewGroup again = screen(dashboard).findViewById(R.id.homeRecyclerView);
        // Back rebuilds the Bookmarks list, so the test waits for both rows before deleting one.
        waitFor("bookmarks again", () -> again.getChildCount() == 2);
        again.getChildAt(0).findViewById(R.id.normalNewsLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("Bookmark Removed");
        // Deleting 151 leaves one row and only 131 on the server.
        assertEquals(1, again.getChildCount());
        assertEquals("[\"131\"]", serverBookmarks().toString());
    }

    @Test
    public void deleteAllOfflineListAndEmptyViews() throws Exception {
        bookmarkOnDevice("131", "Textile exports up 9 percent in February");
        Activity dashboard = bookmarks(home());
        // The delete control removes every bookmark, on the server and on the device, and shows
        // noData.
        tap(dashboard, R.id.delete);
        waitForToast("Bookmark Removed");
        assertEquals(0, ((ViewGroup) screen(dashboard).findViewById(R.id.homeRecyclerView)).getChildCount());
        assertEquals(View.VISIBLE, screen(dashboard).findViewById(R.id.noData).getVisibility());
        assertEquals(0, serverBookmarks().length());
        assertTrue(db.getBookmarks().isEmpty());

        // A new launch with no bookmarks left also ends on the empty view.
        Activity empty = bookmarks(launchOnline());
        waitFor("empty view", () -> screen(empty).findViewById(R.id.noData).getVisibility() == View.VISIBLE);

        bookmarkOnDevice("151", "Pakistan beat New Zealand by six wickets");
        offline();
        Activity offline = bookmarks(AppDriver.launchAgain());
        // Offline, the screen lists the bookmarks kept on the device.
        assertTrue(texts(screen(offline)).contains("Pakistan beat New Zealand by six wickets"));
        db.deleteBookmark("151");
        bookmarks(AppDriver.launchAgain());
        // Offline with none kept on the device, an alert reports the missing connection instead of
        // a list.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void bookmarkCategoriesAreSavedOnTheServerAndNeedOne() throws Exception {
        Activity dashboard = bookmarks(home());
        // selectAll opens CategoryBookmarkFragment, and saving with nothing chosen only toasts.
        tap(dashboard, R.id.selectAll);
        assertTrue(fragment(dashboard, R.id.container) instanceof CategoryBookmarkFragment);
        tap(dashboard, R.id.save);
        assertEquals("Please select at least one category", ShadowToast.getTextOfLatestToast());

        tap(dashboard, R.id.pakistan);
        tap(dashboard, R.id.world);
        // A second tap deselects world, so pakistan and markets remain and are saved as the two
        // ids "8" and "10" under user 1.
        tap(dashboard, R.id.world);
        tap(dashboard, R.id.markets);
        ImageView icon = screen(dashboard).findViewById(R.id.marketsBookmark);
        assertEquals(R.drawable.bookmark_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tap(dashboard, R.id.save);
        waitForToast("2 categories saved");
        assertEquals("[\"8\",\"10\"]", news().getJSONObject("bookmarkCategories").getJSONArray("1").toString());
    }

    @Test
    public void answersArrivingAfterTheirScreenWasLeftAreDropped() throws Exception {
        Activity dashboard = home();
        ((ViewGroup) screen(dashboard).findViewById(R.id.pakistanRecycler)).getChildAt(0).findViewById(R.id.breakingNewsLayout).performClick();
        // executePendingTransactions shows the article without idling the looper, so its request's
        // answer stays pending until after back.
        dashboard.getFragmentManager().executePendingTransactions();
        dashboard.onBackPressed();
        answered("\"related\"", 1);
        assertTrue(fragment(dashboard, R.id.container) instanceof HomeFragment);

        row(dashboard, R.id.worldRecycler, 0);
        article(dashboard, "Oil prices rise as supply concerns grow").findViewById(R.id.bookmark).performClick();
        dashboard.onBackPressed();
        // The bookmark answer arrives after back, and the server has still recorded 121.
        answered("Post Bookmarked", 1);
        assertEquals("[\"131\",\"121\"]", serverBookmarks().toString());

        bookmarks(dashboard);
        tap(dashboard, R.id.selectAll);
        tap(dashboard, R.id.pakistan);
        // performClick instead of tap skips idling, so back runs before the save answer comes.
        screen(dashboard).findViewById(R.id.save).performClick();
        dashboard.onBackPressed();
        answered("categories saved", 1);
        assertEquals("[\"8\"]", news().getJSONObject("bookmarkCategories").getJSONArray("1").toString());

        // A save time 20 minutes back makes Home refresh; the count is 2 since the launch in
        // home() already logged one answer holding "Top News".
        new SessionManager(app).setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 20 * 60000)));
        dashboard.findViewById(R.id.homeLayout).performClick();
        dashboard.getFragmentManager().executePendingTransactions();
        dashboard.onBackPressed();
        answered("Top News", 2);
        assertTrue(fragment(dashboard, R.id.container) instanceof BookmarkFragment);
    }

    // ---- helpers ----

    /** A logged-in launch, waiting for the home feed. */
    private Activity home() {
        // Logs in as user 1, the key serverBookmarks and bookmarkCategories read.
        AppDriver.logIn("token-ayesha", "1", "reader@example.com", "Ayesha Khan", "", "secret");
        return launchOnline();
    }

    private Activity launchOnline() {
        Activity dashboard = AppDriver.launchAgain();
        // Waits until topNewsRecycler has a row, from the server or from storage.
        waitFor("home feed", () -> ((ViewGroup) screen(dashboard).findViewById(R.id.topNewsRecycler)).getChildCount() > 0);
        return dashboard;
    }

    /** Quick links tab -> Bookmarks. */
    private Activity bookmarks(Activity dashboard) {
        click(dashboard, R.id.mediaLayout);
        screen(dashboard).findViewById(R.id.bookmarks).performClick();
        AppDriver.idle();
        assertTrue(fragment(dashboard, R.id.container) instanceof BookmarkFragment);
        // Offline the screen has no load to wait for, so it returns as soon as the fragment is
        // shown.
        if (!AppUtils.isNetworkAvailable(app)) {
            return dashboard;
        }
        waitFor("bookmarks", () -> screen(dashboard).findViewById(R.id.pBar).getVisibility() == View.GONE);
        return dashboard;
    }

    private void bookmarkOnDevice(String id, String title) {
        // Stores one bookmark on the device only, with a fixed time and empty other fields.
        db.saveBookmarks(Collections.singletonList(new NewsItem(id, title, "", "", "2026-03-10 13:15:00", "", "")));
    }

    private void offline() {
        // A null active network makes the app see no connection for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Clicks a view of the screen in the Dashboard's container. */
    private static void tap(Activity activity, int id) {
        screen(activity).findViewById(id).performClick();
        AppDriver.idle();
    }

    private static View screen(Activity activity) {
        // The container fragment's root view, which every screen helper searches.
        return fragment(activity, R.id.container).getView();
    }

    private static void row(Activity dashboard, int recycler, int position) {
        View row = ((ViewGroup) screen(dashboard).findViewById(recycler)).getChildAt(position);
        // Position 0 is a breaking-news card and any other a normal card, as in the home feed.
        row.findViewById(position == 0 ? R.id.breakingNewsLayout : R.id.normalNewsLayout).performClick();
        AppDriver.idle();
    }

    private static View article(Activity dashboard, String title) {
        assertTrue(fragment(dashboard, R.id.container) instanceof NewsDetailFragment);
        View article = screen(dashboard);
        // The article fills its text after it is shown, so the test waits for the expected
        // headline.
        waitFor("article " + title, () -> text(article, R.id.newsText).equals(title));
        return article;
    }

    /** Back to Home, then the same row again. */
    private static View reopen(Activity dashboard, int recycler, int position) {
        // The title is read before leaving, so the same article can be expected after reopening.
        String title = text(screen(dashboard), R.id.newsText);
        dashboard.onBackPressed();
        AppDriver.idle();
        waitFor("home again", () -> ((ViewGroup) screen(dashboard).findViewById(recycler)).getChildCount() > 0);
        row(dashboard, recycler, position);
        return article(dashboard, title);
    }

    /** Runs the main looper until the app has logged `count` answers holding `part` (an answer is logged before it is used). */
    private static void answered(String part, int count) {
        // Counts logs under the tag "ResponseJObj: " whose message contains part; the check is at
        // least count, since earlier answers in the test may match as well.
        waitFor("the answer with " + part, () -> ShadowLog.getLogsForTag("ResponseJObj: ").stream().filter(log -> log.msg.contains(part)).count() >= count);
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity returns and consumes the next recorded intent, so each call reads
        // the one the last click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JSONObject news() throws Exception {
        // Changes made through this object alter what the server answers later in the test.
        return Server.data.getJSONObject("news");
    }

    private static JSONArray serverBookmarks() throws Exception {
        return news().getJSONObject("bookmarks").getJSONArray("1");
    }

    private static JSONObject post(String id) throws Exception {
        JSONArray posts = news().getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            // Posts are matched on the "postID" key; an unknown id fails the test.
            if (posts.getJSONObject(i).getString("postID").equals(id)) {
                return posts.getJSONObject(i);
            }
        }
        throw new AssertionError("no post " + id);
    }
}
