/*
 * Exercises the dashboard's discovery paths under Robolectric: search with its News, Stocks and
 * Commodity types, and the Discover tiles with their category drill-down. It also covers the Media
 * quick links and the e-paper with its storage permission, date picker and page viewer. Every test
 * starts from a fresh dashboard from AppDriver, clicks real views, runs queued work with idle and
 * waits on visible state, such as the progress bar becoming GONE. Helpers choose a search type and
 * query, read result, news and page titles out of RecyclerView rows, and play the permission
 * activity's answer back to the dashboard. Later steps then read whatever fragment the container
 * holds at that moment.
 */
package com.br.talrolor;

import static com.br.talrolor.AppDriver.fragment;
import static com.br.talrolor.AppDriver.waitFor;
import static com.br.talrolor.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import app.screens.BookmarkFragment;
import app.screens.EpaperFragment;
import app.screens.ForeignExchangeFragment;
import app.screens.HomeFragment;
import app.screens.LahoreDetailFragment;
import app.screens.MarketsFragment;
import app.screens.NewsDetailFragment;
import app.screens.SavedStocksFragment;
import app.screens.SubCategoryDetailsFragment;
import app.screens.SubCategoryFragment;
import screens.CurrencyFragment;
import utils.AppUtils;
import utils.RuntimePermissionActivity;

/** Search, the categories, the quick links and the e-paper. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Rebuilt before every test; screen reads whatever fragment sits in its container.
     */
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        dashboard = AppDriver.readerOnDashboard();
    }

    @Test
    public void newsSearchOpensTheArticleAndBackReturnsToTheResults() {
        SearchActivity search = openSearch();
        // search checks the News radio button, types the query, clicks search and waits for the
        // progress bar to hide.
        search(search, "News", "policy rate");
        List<String> found = results(search);
        assertEquals(1, found.size());
        assertTrue(found.get(0).startsWith("SBP keeps policy rate unchanged"));

        // The article opens in the search screen's own container, not as a new activity.
        rows(search).getChildAt(0).findViewById(R.id.newsLayout).performClick();
        waitFor("the article", () -> text(search, R.id.newsText).startsWith("SBP keeps policy rate unchanged"));
        assertTrue(fragment(search, R.id.searchContainer) instanceof NewsDetailFragment);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchActivityLogo).getVisibility());

        // After back the results may be drawn again later, so their count is awaited instead of
        // asserted at once.
        search.onBackPressed();
        AppDriver.idle();
        waitFor("the results again", () -> results(search).size() == 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchEt).getVisibility());
        assertEquals("no Select All / Delete All", View.GONE, search.findViewById(R.id.bottomBar).getVisibility());
    }

    @Test
    public void stockAndCommodityResultsOpenTheirScreens() {
        SearchActivity search = openSearch();
        search(search, "Stocks", "habib");
        assertEquals(1, results(search).size());
        rows(search).getChildAt(0).findViewById(R.id.stocksLayout).performClick();
        // A stock result starts CompanyProfileActivity and sets the static AppUtils.kseCode to the
        // stock's code.
        Intent company = shadowOf(search).getNextStartedActivity();
        assertEquals(CompanyProfileActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("HBL", AppUtils.kseCode);

        search(search, "Commodity", "wheat");
        assertEquals("[Wheat]", results(search).toString());
        rows(search).getChildAt(0).findViewById(R.id.stocksLayout).performClick();
        // A commodity opens a fragment in the search container, so idle must run before it is
        // looked up.
        AppDriver.idle();
        assertTrue(fragment(search, R.id.searchContainer) instanceof LahoreDetailFragment);
        // The title and the rates list fill in later, so both are awaited together.
        waitFor("the wheat rates", () -> text(search, R.id.lahoreCommodity).equals("Wheat")
                && ((ViewGroup) search.findViewById(R.id.commodityRatesRecyclerView)).getChildCount() > 0);
    }

    @Test
    public void commodityDateRangeDialogStillAnswersAfterTheSearchScreenIsRecreated() {
        // The search activity is built by hand from the started intent so the test holds a
        // controller that can recreate it.
        dashboard.findViewById(R.id.searchView).performClick();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        search(controller.get(), "Commodity", "wheat");
        rows(controller.get()).getChildAt(0).findViewById(R.id.stocksLayout).performClick();
        AppDriver.idle();
        controller.get().findViewById(R.id.dateFilter).performClick();
        AppDriver.idle();

        // recreate destroys and rebuilds the activity; the date dialog must come back under its
        // tag and still work on the new screen.
        controller.recreate();
        View dialog = ((DialogFragment) controller.get().getFragmentManager().findFragmentByTag("datePicker")).getView();
        ((DatePicker) dialog.findViewById(R.id.start_date_picker)).updateDate(2024, 4, 6);
        ((DatePicker) dialog.findViewById(R.id.end_date_picker)).updateDate(2024, 4, 1);
        // An end date before the start date, 1 May against 6 May with DatePicker's 0-based months,
        // must be rejected with a toast, showing the click still reaches live code.
        dialog.findViewById(R.id.but_set_time_range).performClick();
        waitForToast("Please select correct Range");
    }

    @Test
    public void searchNeedsAQueryAndShowsTheNoDataViewWhenNothingIsFound() {
        SearchActivity search = openSearch();
        // Clicking search with an empty field must not search.
        search.findViewById(R.id.search).performClick();
        waitForToast("Please input something");

        search(search, "News", "no such story");
        // The no-data view appears only once the empty answer arrives.
        waitFor("the no-data view", () -> search.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertTrue(results(search).isEmpty());
    }

    @Test
    public void enterInTheSearchFieldSearchesOnce() {
        SearchActivity search = openSearch();
        EditText field = search.findViewById(R.id.searchEt);
        // Resetting the toasts first lets the count prove one Enter press gave exactly one toast,
        // not one for key down and another for key up.
        ShadowToast.reset();
        pressEnter(field);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Please input something", ShadowToast.getTextOfLatestToast());

        // With a query, Enter runs one search and adds no toast, so the count stays at 1.
        field.setText("policy rate");
        pressEnter(field);
        waitFor("the search's answer", () -> search.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(1, results(search).size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void categoryTileListsItsSubCategoriesAndTheirNewsAndBackReturnsToThem() {
        dashboard.discoverLayout.performClick();
        AppDriver.idle();
        // The Pakistan tile opens its sub-category screen, which must list three sub-categories.
        screen().getView().findViewById(R.id.pakistan).performClick();
        AppDriver.idle();
        assertTrue(screen() instanceof SubCategoryFragment);
        assertEquals("PAKISTAN", text(screen().getView(), R.id.catName));
        ViewGroup subCategories = screen().getView().findViewById(R.id.subCatRecycler);
        waitFor("the sub-categories", () -> subCategories.getChildCount() == 3);
        assertEquals("Economy", text(subCategories.getChildAt(0), R.id.catName));

        // The category screen's generalSettings view opens the whole category's news, four
        // stories.
        screen().getView().findViewById(R.id.generalSettings).performClick();
        AppDriver.idle();
        assertTrue(screen() instanceof SubCategoryDetailsFragment);
        waitFor("the category's news", () -> news().size() == 4);
        assertEquals("no Select All / Delete All", View.GONE, screen().getView().findViewById(R.id.bottomBar).getVisibility());

        // Back returns to the sub-categories; the first one's button then narrows the news to two
        // stories.
        backToTheSubCategories().getChildAt(0).findViewById(R.id.generalSettings).performClick();
        AppDriver.idle();
        waitFor("the sub-category's news", () -> news().size() == 2);
        assertEquals(java.util.Arrays.asList("Federal cabinet approves wheat procurement target",
                "IMF staff mission concludes first review"), news());

        ((ViewGroup) screen().getView().findViewById(R.id.homeRecyclerView)).getChildAt(0)
                .findViewById(R.id.breakingNewsLayout).performClick();
        AppDriver.idle();
        assertTrue(screen() instanceof NewsDetailFragment);
        waitFor("the article", () -> text(screen().getView(), R.id.newsText).startsWith("Federal cabinet"));
        // Back from the article must land on the sub-category news, and a further back on the
        // sub-categories.
        dashboard.onBackPressed();
        AppDriver.idle();
        waitFor("the sub-category's news again", () -> news().size() == 2);
        backToTheSubCategories();
    }

    /** Back from a category's or a sub-category's news shows Pakistan's sub-categories again, alone. */
    private ViewGroup backToTheSubCategories() {
        dashboard.onBackPressed();
        AppDriver.idle();
        assertTrue(screen() instanceof SubCategoryFragment);
        // Exactly one child in the container shows that back replaced the news screen rather than
        // stacking the sub-categories over it.
        assertEquals("one screen at a time", 1, ((ViewGroup) dashboard.findViewById(R.id.container)).getChildCount());
        ViewGroup subCategories = screen().getView().findViewById(R.id.subCatRecycler);
        waitFor("Pakistan's sub-categories", () -> subCategories.getChildCount() == 3);
        return subCategories;
    }

    @Test
    public void currencyForeignExchangeAndMarketsTilesAndQuickLinksOpenTheirScreens() {
        // tiles[i] must open screens[i]; each round starts again from the Discover tab so every
        // tile is clicked on a fresh Discover screen.
        int[] tiles = {R.id.currency, R.id.foreign, R.id.marketsLive};
        Class<?>[] screens = {CurrencyFragment.class, ForeignExchangeFragment.class, MarketsFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            dashboard.discoverLayout.performClick();
            AppDriver.idle();
            screen().getView().findViewById(tiles[i]).performClick();
            AppDriver.idle();
            assertEquals(screens[i], screen().getClass());
        }
        // The Media quick links are matched to their fragments the same way, each round starting
        // from the Media tab.
        int[] links = {R.id.bookmarks, R.id.savedStocks};
        Class<?>[] linked = {BookmarkFragment.class, SavedStocksFragment.class};
        for (int i = 0; i < links.length; i++) {
            dashboard.mediaLayout.performClick();
            AppDriver.idle();
            screen().getView().findViewById(links[i]).performClick();
            AppDriver.idle();
            assertEquals(linked[i], screen().getClass());
        }
    }

    @Test
    public void epaperAsksForStorageThenShowsTheDaysPagesAndAPageItsItems() throws Exception {
        // Storage is granted on the application before the e-paper asks, and answerStorage then
        // plays the permission activity's result back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openEpaper(PackageManager.PERMISSION_GRANTED);
        waitFor("today's six pages", () -> pages().size() == 6);
        assertEquals("Front Page", pages().get(0));
        // pageGrid rows are groups of cells, and the first row must hold three pages.
        assertEquals(3, ((ViewGroup) pageGrid().getChildAt(0)).getChildCount());

        // Months are 0-based as in DatePicker, so 2025, 11, 31 is 31 December, a day with no
        // paper, and 2026, 11, 7 shows as 2026-12-07.
        pickDate(2025, 11, 31);
        waitForToast("No data for current date");
        pickDate(2026, 11, 7);
        assertEquals("2026-12-07", text(screen().getView(), R.id.date));
        waitFor("the day's pages", () -> screen().getView().findViewById(R.id.pBar).getVisibility() == View.GONE);

        ((ViewGroup) pageGrid().getChildAt(0)).getChildAt(1).performClick();
        // Tapping the second cell of the first row starts the page viewer with page id 2, edition
        // id 1 and the picked date as string extras.
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("PID"));
        assertEquals("1", open.getStringExtra("EID"));
        assertEquals("2026-12-07", open.getStringExtra("date"));
        // The viewer is built from that intent, and its WebView must load the map URL made from
        // the same three values.
        ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, open).setup().get();
        WebView map = page.findViewById(R.id.wbPage);
        assertEquals(AppUtils.baseUrl + "map.php?dt=2026-12-07&eid=1&pid=2", shadowOf(map).getLastLoadedUrl());
        assertEquals("Markets", text(page, R.id.tv_title));

        // The map exposes a JavaScript interface named Android; its performClick is called by
        // reflection with a type and an item id.
        Object android = shadowOf(map).getJavascriptInterface("Android");
        Method performClick = android.getClass().getMethod("performClick", String.class, String.class);
        // getMethod finds only public methods, and setAccessible lets the call go through even if
        // the interface's class is not public.
        performClick.setAccessible(true);
        performClick.invoke(android, "news", "103");
        // The call starts PageActivity, which shows the story as HTML data loaded with a base URL.
        PageActivity item = (PageActivity) AppDriver.follow(page);
        WebView itemView = item.findViewById(R.id.pageView);
        waitFor("the story", () -> shadowOf(itemView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(itemView).getLastLoadDataWithBaseURL().data.contains("KSE-100"));
    }

    @Test
    public void epaperShowsNoPagesWhenStorageIsDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openEpaper(PackageManager.PERMISSION_DENIED);
        // With storage denied, the grid must stay empty once pending work has run.
        AppDriver.idle();
        assertTrue(pages().isEmpty());
    }

    @Test
    public void epaperLeftBeforeItsPagesArriveDropsThem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // answerStorage leaves the pages request in flight, and back is pressed before it answers.
        answerStorage(PackageManager.PERMISSION_GRANTED);
        dashboard.onBackPressed();
        // The answer is spotted in the log under the tag ResponseJObj: holding the pages; only
        // after it has arrived is it known that the late answer did not replace the home screen.
        waitFor("the day's pages answer", () -> ShadowLog.getLogsForTag("ResponseJObj: ").stream().anyMatch(log -> log.msg.contains("\"pages\"")));
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void searchThatFindsNewsAfterOneThatFoundNothingHidesTheNoDataView() {
        SearchActivity search = openSearch();
        search(search, "News", "no such story");
        waitFor("the no-data view", () -> search.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        // A search that finds a story must hide the no-data view left by the previous one.
        search(search, "News", "policy rate");
        assertEquals(1, results(search).size());
        assertEquals(View.GONE, search.findViewById(R.id.noData).getVisibility());
    }

    private SearchActivity openSearch() {
        // The header search button starts SearchActivity, which follow then returns.
        dashboard.findViewById(R.id.searchView).performClick();
        return (SearchActivity) AppDriver.follow(dashboard);
    }

    /**
     * Checks only the radio button whose label equals type and clears the rest, sets the query,
     * clicks search and waits for the progress bar to be GONE; a type matching no label leaves
     * none checked.
     */
    private static void search(SearchActivity search, String type, String query) {
        for (int i = 0; i < ((ViewGroup) search.findViewById(R.id.radioGroup)).getChildCount(); i++) {
            RadioButton button = (RadioButton) ((ViewGroup) search.findViewById(R.id.radioGroup)).getChildAt(i);
            button.setChecked(button.getText().toString().equals(type));
        }
        ((EditText) search.findViewById(R.id.searchEt)).setText(query);
        ((Button) search.findViewById(R.id.search)).performClick();
        waitFor("the search's answer", () -> search.findViewById(R.id.pBar).getVisibility() == View.GONE);
    }

    /** A hardware Enter, pressed and released, in the field. */
    private static void pressEnter(View field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static ViewGroup rows(Activity activity) {
        // Search results use the homeRecyclerView id, the same one the dashboard's news lists use.
        return activity.findViewById(R.id.homeRecyclerView);
    }

    /** The titles (news) or names (stocks, commodities) of the results shown. */
    private static List<String> results(SearchActivity search) {
        List<String> found = new java.util.ArrayList<>();
        for (int i = 0; i < rows(search).getChildCount(); i++) {
            View row = rows(search).getChildAt(i);
            // A row counts as news when its news layout is visible; otherwise the stockName text
            // is read, which also holds commodity names.
            boolean news = row.findViewById(R.id.newsLayout).getVisibility() == View.VISIBLE;
            found.add(text(row, news ? R.id.normalNewsText : R.id.stockName));
        }
        return found;
    }

    /**
     * The fragment the dashboard's container holds right now.
     */
    private Fragment screen() {
        return fragment(dashboard, R.id.container);
    }

    private List<String> news() {
        List<String> titles = new java.util.ArrayList<>();
        ViewGroup list = screen().getView().findViewById(R.id.homeRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first row's title sits in newsText and every later row's in normalNewsText.
            titles.add(text(row, i == 0 ? R.id.newsText : R.id.normalNewsText));
        }
        return titles;
    }

    private void openEpaper(int answer) {
        // Answers the storage request, then lets pending work run so the day's pages are asked
        // for.
        answerStorage(answer);
        AppDriver.idle();
    }

    /** Opens the e-paper and answers its storage request; the day's pages are asked for but not yet arrived. */
    private void answerStorage(int answer) {
        dashboard.epaperLayout.performClick();
        AppDriver.idle();
        assertTrue(screen() instanceof EpaperFragment);
        // The e-paper starts an activity for a result; its intent is taken here and a
        // RuntimePermissionActivity is built from it.
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).getNextStartedActivityForResult();
        RuntimePermissionActivity permission = Robolectric.buildActivity(RuntimePermissionActivity.class, asked.intent).setup().get();
        // Only a denial is sent to onRequestPermissionsResult, with request code 1; a grant relies
        // on the permission already granted on the application.
        if (answer == PackageManager.PERMISSION_DENIED) {
            permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{answer});
        }
        // The permission activity's result code and intent are handed back to the dashboard as its
        // activity result.
        shadowOf(dashboard).receiveResult(asked.intent, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
    }

    private ViewGroup pageGrid() {
        // The e-paper's grid, whose rows each hold a group of page cells.
        return screen().getView().findViewById(R.id.epaperRecycler);
    }

    private List<String> pages() {
        List<String> titles = new java.util.ArrayList<>();
        // Walks every row and every cell in it, so titles come in row order; two rows of three
        // cells give six titles.
        for (int row = 0; row < pageGrid().getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) pageGrid().getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                titles.add(text(cells.getChildAt(i), R.id.pageTitle));
            }
        }
        return titles;
    }

    private void pickDate(int year, int month, int day) {
        // Opens the date dialog through generalSettings, sets the date with a 0-based month,
        // presses the positive button and lets the reload start.
        screen().getView().findViewById(R.id.generalSettings).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private static String text(Activity activity, int id) {
        // The text of the TextView with this id in the activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        // The text of the TextView with this id under the given row or view.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
