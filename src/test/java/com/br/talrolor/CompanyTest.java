/*
 * Drives the company profile screen through Robolectric. Every test starts from a dashboard built
 * by AppDriver and reaches a company through the Markets tab's stock lists with open. The tests
 * check the figures, charts and intraday list the profile fills in, its seven expandable sections,
 * and the add-stock button with the saved-stocks list. They also cover the dividend,
 * chart-analysis and price-history tabs shown in the container, and the header's search and
 * avatar. Small helpers read TextView texts and colours by id and reuse MarketsTest's column, row
 * and values readers for lists and charts.
 */
package com.br.talrolor;

import static com.br.talrolor.AppDriver.click;
import static com.br.talrolor.AppDriver.fragment;
import static com.br.talrolor.AppDriver.idle;
import static com.br.talrolor.AppDriver.waitFor;
import static com.br.talrolor.MarketsTest.column;
import static com.br.talrolor.MarketsTest.row;
import static com.br.talrolor.MarketsTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.screens.DividendFragment;
import app.screens.PriceHistoryFragment;
import screens.ChartAnalysisFragment;
import stocks.SavedStock;
import utils.AppUtils;
import utils.RecorderDatabaseHelper;

/** The company profile, opened from the Markets tab's lists, with its sections, watchlist button and tabs. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /**
     * Rebuilt before each test by setUp; open and the saved-stocks checks click its tabs, so every
     * test relies on it being on the dashboard.
     */
    DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one begins on the dashboard that readerOnDashboard
        // returns.
        dashboard = AppDriver.readerOnDashboard();
    }

    @Test
    public void openingACompanyShowsItsHeaderTradeFiguresChartsAndIntradayList() {
        CompanyProfileActivity profile = open("Pakistan Petroleum");
        // Texts are read in the order the ids are passed, so each expected value pairs with the id
        // at the same position: companyName gets the name, companyKSECode the code, and so on.
        assertEquals(Arrays.asList("Pakistan Petroleum", "PPL", "27209.68", "10.00", "112.95", "www.ppl.com.pk", "info@ppl.com.pk",
                "021-35651480", "Imran Abbasy", "Chief Executive Officer"), texts(profile, R.id.companyName, R.id.companyKSECode,
                R.id.paidUpCapital, R.id.paidUpValue_new, R.id.paidUpValue, R.id.website, R.id.email, R.id.phone,
                R.id.representativeName, R.id.representativeDesignation));
        assertEquals(Arrays.asList("2282", "-1.65", "112.95", "114.50", "114.60", "114.50", "113.00", "112.90", "6100", "6265500"),
                texts(profile, R.id.totalTrade, R.id.netChange, R.id.lowPrice, R.id.highPrice, R.id.dayClosePrice, R.id.dayOpenPrice,
                        R.id.askPrice, R.id.bidPrice, R.id.bidVolume, R.id.totalTradeVolume));
        // A net change of -1.65 must be drawn in this colour; the positive case, 1.85 in green, is
        // checked in the last test.
        assertEquals(Color.parseColor("#ff0303"), ((TextView) profile.findViewById(R.id.netChange)).getCurrentTextColor());

        LineChart prices = profile.findViewById(R.id.linechart);
        LineChart intraday = profile.findViewById(R.id.intraDayLineChart);
        // Chart data may not be set yet when open returns, and getData is null until it is, so
        // both charts are awaited before reading.
        waitFor("both charts", () -> prices.getData() != null && intraday.getData() != null);
        // The price chart's x labels are dates while the intraday chart's are times.
        assertEquals("2024-05-03", prices.getData().getXVals().get(0));
        assertEquals(Arrays.asList(112.8f, 113.5f, 112.9f, 113.95f, 114.4f, 114.6f), values(prices));
        assertEquals(Arrays.asList("09:32:10", "10:45:30", "12:10:05", "13:40:50", "15:24:45"), intraday.getData().getXVals());
        assertEquals(Arrays.asList(114.5f, 113.8f, 113.2f, 113.05f, 112.95f), values(intraday));
        RecyclerView trades = profile.findViewById(R.id.intradayRecyclerView);
        assertEquals(Arrays.asList("09:32:10", "10:45:30", "12:10:05", "13:40:50", "15:24:45"), column(trades, R.id.time));
        // text reads row 0 only, so these are the first trade's price and volume, which match the
        // first time 09:32:10 and the first intraday value 114.5.
        assertEquals(Arrays.asList("114.50", "1420000"), Arrays.asList(text(trades, R.id.lastTradePrice), text(trades, R.id.lastTradeVolume)));
    }

    @Test
    public void theSevenSectionsExpandAndCollapse() {
        CompanyProfileActivity profile = open("Habib Bank");
        // Each pair is the header that is clicked and the ExpandableLayout it toggles.
        int[][] sections = {{R.id.marketInfo, R.id.marketInfoExpandablelayout}, {R.id.intraDayTrade, R.id.intraDayTradeExpandablelayout},
                {R.id.representative, R.id.representativeExpandablelayout}, {R.id.contacts, R.id.contactsExpandablelayout},
                {R.id.stockTrading, R.id.stockTradingExpandablelayout}, {R.id.marketDepth, R.id.marketDepthExpandablelayout},
                {R.id.performance, R.id.performanceExpandablelayout}};
        for (int[] section : sections) {
            ExpandableLayout layout = profile.findViewById(section[1]);
            // The first click must expand and the second collapse, so each section has to start
            // collapsed and is left collapsed before the next is tried.
            click(profile, section[0]);
            assertTrue(layout.isExpanded());
            assertEquals(View.VISIBLE, layout.getVisibility());
            click(profile, section[0]);
            assertFalse(layout.isExpanded());
        }
    }

    @Test
    public void addStockSavesTheCompanyWhichThenShowsStockAddedAndIsInSavedStocks() {
        CompanyProfileActivity profile = open("Lucky Cement");
        TextView add = profile.findViewById(R.id.addStock);
        // The label before any click; the same view is read again after the click.
        assertEquals("ADD STOCK", add.getText().toString());
        click(profile, R.id.addStock);
        assertEquals("Stock Added", add.getText().toString());
        assertEquals("Stock Added", ShadowToast.getTextOfLatestToast());
        // The stock is read back from the database, so this checks what was stored, not only the
        // label; get(0) expects it to be the first saved stock.
        List<SavedStock> saved = new RecorderDatabaseHelper(profile).getStocks();
        assertEquals("LUCK Lucky Cement", saved.get(0).getKseCode() + " " + saved.get(0).getName());

        // A second open builds a new profile whose label must already read Stock Added, so the
        // saved state outlives the first screen.
        assertEquals("Stock Added", ((TextView) open("Lucky Cement").findViewById(R.id.addStock)).getText().toString());

        // Media tab, then its Saved Stocks link; idle after each click lets the fragment swap
        // settle before the container's fragment is looked up again.
        dashboard.findViewById(R.id.mediaLayout).performClick();
        idle();
        fragment(dashboard, R.id.container).getView().findViewById(R.id.savedStocks).performClick();
        idle();
        RecyclerView rows = fragment(dashboard, R.id.container).getView().findViewById(R.id.homeRecyclerView);
        assertEquals(Arrays.asList("Lucky Cement"), column(rows, R.id.stockName));
    }

    @Test
    public void dividendTabShowsOneBarChartAtATimeWithItsUnderline() {
        CompanyProfileActivity profile = open("Pakistan Petroleum");
        click(profile, R.id.dividendHistory);
        // tab asserts that a DividendFragment fills the visible container and returns its view.
        View tab = tab(profile, DividendFragment.class);
        assertEquals("Pakistan Petroleum", ((TextView) tab.findViewById(R.id.companyName)).getText().toString());
        BarChart cash = tab.findViewById(R.id.graph);
        // The cash chart is the one awaited, since its data comes in after the click.
        waitFor("the dividends", () -> cash.getData() != null);
        assertEquals(Arrays.asList("2022-09-30", "2023-09-30", "2024-03-31"), cash.getData().getXVals());
        // Each triple is a tab button, its BarChart and its underline view.
        int[][] tabs = {{R.id.cashDividend, R.id.graph, R.id.cashDividendView}, {R.id.bonusShares, R.id.graph2, R.id.bonusSharesView},
                {R.id.rightShares, R.id.graph3, R.id.rightSharesView}};
        // bars[t] holds tab t's values for the three dividend dates; cash, for example, gives 2.5,
        // 2 and 0.
        float[][] bars = {{2.5f, 2f, 0f}, {0f, 0f, 20f}, {0f, 0f, 0f}};
        // Walking from right shares at t = 2 down to cash at t = 0 makes the first click leave the
        // starting view and the last one return to cash.
        for (int t = 2; t >= 0; t--) {
            tab.findViewById(tabs[t][0]).performClick();
            for (int other = 0; other < 3; other++) {
                // Hidden charts are GONE but hidden underlines only INVISIBLE; for t = 1 the
                // expected chart visibilities are GONE, VISIBLE, GONE.
                assertEquals(other == t ? View.VISIBLE : View.GONE, tab.findViewById(tabs[other][1]).getVisibility());
                assertEquals(other == t ? View.VISIBLE : View.INVISIBLE, tab.findViewById(tabs[other][2]).getVisibility());
            }
            List<Float> values = new ArrayList<>();
            // The first dataset's y values are boxed into a Float list so it compares with bars[t]
            // by value.
            for (BarEntry entry : ((BarChart) tab.findViewById(tabs[t][1])).getData().getDataSets().get(0).getYVals()) {
                values.add(entry.getVal());
            }
            assertEquals(Arrays.asList(bars[t][0], bars[t][1], bars[t][2]), values);
        }
    }

    @Test
    public void chartAnalysisTabChartsTheCompany() {
        CompanyProfileActivity profile = open("United Bank");
        click(profile, R.id.chartAnalysis);
        ChartAnalysisFragment chart = (ChartAnalysisFragment) fragment(profile, R.id.container);
        assertEquals("United Bank", ((TextView) chart.getView().findViewById(R.id.companyName)).getText().toString());
        // candles and lineChart come from MarketsTest; six candles mean the default chart has
        // loaded.
        waitFor("the company's chart", () -> MarketsTest.candles(chart) == 6);
        assertEquals(Arrays.asList(197.5f, 198.2f, 199.75f, 201.1f, 200.4f, 201.9f), values(MarketsTest.lineChart(chart)));

        // A two-day range is picked, and the chart must reload to exactly two candles.
        MarketsTest.pickRange(chart, 2024, 4, 9, 2024, 4, 10);
        waitFor("the range's candles", () -> MarketsTest.candles(chart) == 2);
    }

    @Test
    public void priceHistoryTabListsTheDailyPricesAndRowsExpand() {
        CompanyProfileActivity profile = open("Pakistan Petroleum");
        click(profile, R.id.priceHistory);
        RecyclerView days = tab(profile, PriceHistoryFragment.class).findViewById(R.id.priceHistoryRecyclerView);
        // Rows appear only once the history arrives, so an empty RecyclerView means it is still
        // loading.
        waitFor("the price history", () -> days.getChildCount() > 0);
        assertEquals(Arrays.asList("2024-05-10", "2024-05-09", "2024-05-08", "2024-05-07", "2024-05-06"), column(days, R.id.priceDate));
        // All seven texts come from row 0, the newest day, 2024-05-10.
        assertEquals(Arrays.asList("114.40", "114.40", "115.29", "113.71", "114.60", "114.53", "6890500"), Arrays.asList(
                text(days, R.id.ldcp), text(days, R.id.priceOpenRate), text(days, R.id.priceHighRate), text(days, R.id.priceLowRate),
                text(days, R.id.priceCloseRate), text(days, R.id.priceAVGRate), text(days, R.id.priceTurnOverRate)));
        // The row's button toggles its own ExpandableLayout; the row is looked up afresh after
        // each click.
        row(days, 0, R.id.expandCollapse).performClick();
        assertTrue(((ExpandableLayout) row(days, 0, R.id.expandable_layout)).isExpanded());
        row(days, 0, R.id.expandCollapse).performClick();
        assertFalse(((ExpandableLayout) row(days, 0, R.id.expandable_layout)).isExpanded());
    }

    @Test
    public void backFromATabResetsTheTabsSearchOpensSearchAndTheAvatarFollowsTheAccount() {
        CompanyProfileActivity profile = open("Oil & Gas Development");
        click(profile, R.id.priceHistory);
        // The open tab's label is blue; after back, all three labels must be white again.
        int blue = profile.getResources().getColor(R.color.blue), white = profile.getResources().getColor(R.color.white);
        assertEquals(blue, ((TextView) profile.findViewById(R.id.priceHistoryText)).getCurrentTextColor());
        // While a tab is open the profile's scroll view is GONE; back swaps it with the container.
        assertEquals(View.GONE, profile.findViewById(R.id.scrollView).getVisibility());
        MarketsTest.back(profile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.container).getVisibility());
        assertEquals(Arrays.asList(white, white, white), Arrays.asList(color(profile, R.id.dividendHistoryText),
                color(profile, R.id.chartAnalysisText), color(profile, R.id.priceHistoryText)));

        click(profile, R.id.searchView);
        assertTrue(AppDriver.follow(profile) instanceof SearchActivity);
        // While logged in, the avatar leads to the dashboard.
        click(profile, R.id.profileImage);
        assertTrue(AppDriver.follow(profile) instanceof DashboardActivity);

        // With loginStatus set to skip, the avatar instead shows a toast, starts MainActivity and
        // finishes the profile.
        AppUtils.loginStatus = "skip";
        click(profile, R.id.profileImage);
        assertEquals("You are not logged in!", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.follow(profile) instanceof MainActivity);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aGainIsGreenNoPhoneIsNAAndACompanyTheServerDoesNotKnowEndsTheLoading() {
        CompanyProfileActivity profile = open("Habib Bank");
        // Habib Bank has a positive change and no phone number, which shows as N/A.
        assertEquals(Arrays.asList("1.85", "N/A"), texts(profile, R.id.netChange, R.id.phone));
        assertEquals(Color.parseColor("#00623c"), ((TextView) profile.findViewById(R.id.netChange)).getCurrentTextColor());

        // KEL is written straight into the database, so it is reached through the saved-stocks
        // list rather than through open.
        new RecorderDatabaseHelper(dashboard).saveStocks(Arrays.asList(new SavedStock("KEL", "K-Electric")));
        dashboard.findViewById(R.id.mediaLayout).performClick();
        idle();
        fragment(dashboard, R.id.container).getView().findViewById(R.id.savedStocks).performClick();
        idle();
        RecyclerView rows = fragment(dashboard, R.id.container).getView().findViewById(R.id.homeRecyclerView);
        // The row's settings button raises an alert dialog; its first item opens that company's
        // profile.
        rows.getChildAt(0).findViewById(R.id.generalSettings).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity unknown = AppDriver.follow(dashboard);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must close even though no profile comes back, leaving the name empty
        // and the add button hidden.
        waitFor("the loading to end", () -> !loading.isShowing());
        assertEquals("", ((TextView) unknown.findViewById(R.id.companyName)).getText().toString());
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.addStock).getVisibility());
    }

    // ---- helpers ----

    /** Markets tab -> Stocks -> the top active row of the company: its profile, loaded. */
    private CompanyProfileActivity open(String company) {
        // marketsLayout is clicked as a field, then the Stocks button inside the Markets fragment.
        dashboard.marketsLayout.performClick();
        idle();
        fragment(dashboard, R.id.container).getView().findViewById(R.id.stocks).performClick();
        idle();
        View stocks = fragment(dashboard, R.id.container).getView();
        RecyclerView active = stocks.findViewById(R.id.topActiveRecyclerView);
        // Only the top active list is awaited; the top gainer list is read without a wait of its
        // own.
        waitFor("the stock lists", () -> active.getChildCount() > 0);
        // A company missing from top active is looked up in top gainers; if it is in neither,
        // indexOf yields -1.
        RecyclerView list = column(active, R.id.stockName).contains(company) ? active : stocks.findViewById(R.id.topGainerRecyclerView);
        row(list, column(list, R.id.stockName).indexOf(company), R.id.companyProfile).performClick();
        CompanyProfileActivity profile = (CompanyProfileActivity) AppDriver.follow(dashboard);
        // The latest dialog at this point is the profile's loading dialog, and the profile counts
        // as ready once it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the company's profile", () -> !loading.isShowing());
        return profile;
    }

    /**
     * Runs pending work, asserts that the container holds a fragment of the given type and is
     * visible, then returns that fragment's view.
     */
    private static View tab(Activity profile, Class<?> type) {
        idle();
        assertTrue(type.isInstance(fragment(profile, R.id.container)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.container).getVisibility());
        return fragment(profile, R.id.container).getView();
    }

    /**
     * Each id must name a TextView in the activity, since every view found is cast to one.
     */
    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The text of the view with this id in the list's first row.
     */
    private static String text(RecyclerView list, int id) {
        return ((TextView) row(list, 0, id)).getText().toString();
    }

    /**
     * The current text colour of the TextView with this id.
     */
    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }
}
