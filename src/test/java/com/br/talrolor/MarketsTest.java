/*
 * Robolectric tests drive the dashboard's Markets screens by tapping real views, then check lists,
 * charts, dialogs and started activities against the data held by the Server replacement. Each
 * test gets a fresh dashboard in setUp and opens a screen through open, which taps the Markets tab
 * and then a menu entry. It then polls with AppDriver.waitFor until the asynchronous lists or
 * charts appear. Tests that need missing or failing data edit the shared JSON in Server.data
 * before the tap that fetches it, so the order of edit and tap matters. The static helpers read
 * rows by position, expand charts and compare chart values with the prices found in that same
 * JSON.
 */
package com.br.talrolor;

import static com.br.talrolor.AppDriver.fragment;
import static com.br.talrolor.AppDriver.idle;
import static com.br.talrolor.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.wordplat.ikvstockchart.InteractiveKLineLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.market.company.Company;
import app.market.company.StocksAdapter;
import app.market.indices.BullionItem;
import app.market.indices.IndexAdapter;
import app.market.indices.IndexItem;
import app.screens.CompaniesFragment;
import app.screens.IndicesFragment;
import app.screens.StocksFragment;
import app.screens.TopFutureContractsFragment;
import app.screens.TopOddLotFragment;
import futures.FutureContract;
import futures.FutureContractAdapter;
import quotes.Stock;
import screens.ChartAnalysisFragment;
import screens.CommodityFragment;
import server.Server;
import stocks.KLineStockAdapter;
import stocks.SavedStock;
import stocks.SimpleStockAdapter;
import stocks.StockItem;
import stocks.StockListAdapter;
import stocks.TopActiveItem;
import stocks.TopDeclinerItem;
import utils.AppUtils;
import utils.RecorderDatabaseHelper;

/** The Dashboard's Markets tab: stocks, indices, index companies, chart analysis, futures, odd lots, saved stocks. */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

    /**
     * The dashboard under test, replaced in setUp before every test so no screen or back stack
     * carries over from one test to the next.
     */
    DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        dashboard = AppDriver.readerOnDashboard();
    }

    @Test
    public void marketsMenuOpensEachScreen() {
        // Menu entry ids and the fragment class each one must put into the container, paired by
        // array position; both arrays must keep the same length and order.
        int[] entries = {R.id.stocks, R.id.indices, R.id.topFutureContracts, R.id.topOddLot, R.id.commodities};
        Class<?>[] screens = {StocksFragment.class, IndicesFragment.class, TopFutureContractsFragment.class,
                TopOddLotFragment.class, CommodityFragment.class};
        for (int i = 0; i < entries.length; i++) {
            View screen = open(entries[i]);
            assertTrue(screens[i].isInstance(fragment(dashboard, R.id.container)));
            View progress = screen.findViewById(R.id.pBar);
            // A screen without a progress bar counts as loaded at once; otherwise the loop waits
            // until the bar is gone before tapping the next entry.
            waitFor("the screen's load", () -> progress == null || progress.getVisibility() == View.GONE);
        }
    }

    @Test
    public void stocksListsExpandTheirChartsAndOpenTheCompany() {
        View screen = open(R.id.stocks);
        RecyclerView active = screen.findViewById(R.id.topActiveRecyclerView);
        RecyclerView gainers = screen.findViewById(R.id.topGainerRecyclerView);
        RecyclerView decliners = screen.findViewById(R.id.topDeclinerRecyclerView);
        // Only the decliners list is polled; once it has rows, all three lists are read as filled
        // by the assertions below.
        waitFor("the stock lists", () -> decliners.getChildCount() > 0);
        // Texts are read in row order from the views the RecyclerViews have laid out, so the
        // expected lists follow the order of the server data.
        assertEquals(Arrays.asList("TRG Pakistan", "Oil & Gas Development", "Pakistan Petroleum", "Habib Bank", "United Bank"),
                column(active, R.id.stockName));
        assertEquals(Arrays.asList("Lucky Cement", "Habib Bank", "Oil & Gas Development"), column(gainers, R.id.stockName));
        assertEquals(Arrays.asList("-1.90", "-1.65", "-2.65"), column(decliners, R.id.stockRatePercent));

        // each list's expand icon draws the row's intraday prices, oldest first; collapse hides them
        String[] firstTimes = {"09:32:10", "09:35:20", "09:32:10"};
        float[] firstPrices = {70.60f, 814.00f, 70.60f};
        RecyclerView[] lists = {active, gainers, decliners};
        for (int i = 0; i < lists.length; i++) {
            View row = lists[i].getChildAt(0);
            LineChart chart = expand(row);
            assertEquals(firstTimes[i], chart.getData().getXVals().get(0));
            // A tolerance of 0.001 is used because the chart stores prices as floats.
            assertEquals(firstPrices[i], values(chart).get(0), 0.001);
        }
        // The loop above already expanded this gainers row, so this second tap on the same toggle
        // collapses it, hiding both the expandable layout and the chart.
        row(gainers, 0, R.id.expandCollapse).performClick();
        assertEquals(View.GONE, row(gainers, 0, R.id.expandable_layout).getVisibility());
        assertEquals(View.GONE, row(gainers, 0, R.id.linechart).getVisibility());

        // Tapping the body of decliners row 1 must start the company profile with the code passed
        // to assertProfileOf, checked through the started intent and AppUtils.kseCode.
        row(decliners, 1, R.id.companyProfile).performClick();
        assertProfileOf("PPL");
    }

    @Test
    public void twoRowsExpandedBeforeTheirRepliesEachChartTheirOwnPrices() throws Exception {
        View stocks = open(R.id.stocks);
        RecyclerView decliners = stocks.findViewById(R.id.topDeclinerRecyclerView);
        waitFor("the stock lists", () -> decliners.getChildCount() > 0);
        // expandTwo taps the second row before the first row's chart comes back, so two requests
        // are in flight at once; assertOwnPrices then fails if a reply lands on the other row.
        List<View> rows = expandTwo(stocks.findViewById(R.id.topActiveRecyclerView), R.id.expandCollapse);
        rows.addAll(expandTwo(stocks.findViewById(R.id.topGainerRecyclerView), R.id.expandCollapse));
        rows.addAll(expandTwo(decliners, R.id.expandCollapse));
        assertOwnPrices(rows);

        // Rows of the second index list on the Indices screen expand on generalSettings instead of
        // expandCollapse.
        RecyclerView psx = open(R.id.indices).findViewById(R.id.psxIndicesRecycelerView);
        waitFor("the second index list", () -> psx.getChildCount() > 0);
        assertOwnPrices(expandTwo(psx, R.id.generalSettings));

        // indexCompanies(0) opens the companies of the first index row and returns their list once
        // it has rows.
        assertOwnPrices(expandTwo(indexCompanies(0), R.id.expandCollapse));

        RecyclerView lots = open(R.id.topOddLot).findViewById(R.id.marketsRecyclerView);
        waitFor("the odd lots", () -> lots.getChildCount() > 0);
        assertOwnPrices(expandTwo(lots, R.id.expandCollapse));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aRowReboundFromAFallingToARisingItemTakesItsColourAndNoChartOfTheOldItem() throws Exception {
        // the third item's chart fails: the company has no quotes, the index is not on the server
        String[][] companies = {{"Pakistan Petroleum", "PPL", "-1.65"}, {"Lucky Cement", "LUCK", "2.65"}, {"Habib Bank", "HBL", "-0.40"}};
        String[][] indices = {{"Oil & Gas Exploration", "11", "-25.15"}, {"KSE100", "1", "466.40"}, {"Unlisted", "99", "-1.00"}};
        // The edit goes into the shared server JSON before any adapter is built, so every chart
        // request for that code made below sees an empty quote list.
        company("HBL").put("quotes", new JSONArray());
        // Each adapter gets the same three rows: position 0 falling, 1 rising, 2 the one whose
        // chart fails. The lambdas place name, code and change into the item's constructor slots
        // and leave the other slots empty.
        RecyclerView.Adapter[] adapters = {
                new KLineStockAdapter(dashboard, items(companies, (name, code, change) -> new TopActiveItem("", "", "", name, "", "", change, "", "", "", code, ""))),
                new StockListAdapter(dashboard, items(companies, (name, code, change) -> new StockItem("", "", "", name, "", "", change, "", "", "", code, ""))),
                new SimpleStockAdapter(dashboard, items(companies, (name, code, change) -> new TopDeclinerItem("", "", "", name, "", "", change, "", "", "", code, ""))),
                new StocksAdapter(dashboard, items(companies, (name, code, change) -> new Company("", "", "", name, "", "", change, "", "", "", code, ""))),
                new quotes.StockAdapter(dashboard, items(companies, (name, code, change) -> new Stock("", "", "", "", "", "", "", "", name, change, "", "", code))),
                new FutureContractAdapter(dashboard, items(companies, (name, code, change) -> new FutureContract("", "", "", "", "", "", "", "", name, change, "", "", code))),
                new IndexAdapter(dashboard, items(indices, (name, rowId, change) -> new IndexItem("", name, change, "", "", "", "", "index", rowId))),
                new app.market.indices.StockAdapter(dashboard, items(indices, (name, rowId, change) -> new BullionItem("", name, change, "", "", "", "", "index", rowId))),
        };
        // A bare FrameLayout is enough as the parent for onCreateViewHolder; the holders are bound
        // by hand and never attached to a RecyclerView.
        ViewGroup parent = new FrameLayout(dashboard);
        for (RecyclerView.Adapter adapter : adapters) {
            // Holders of app.market.indices.StockAdapter expand on generalSettings and the others
            // on expandCollapse, the same toggles the live screens use.
            int toggle = adapter instanceof app.market.indices.StockAdapter ? R.id.generalSettings : R.id.expandCollapse;
            // The holder rising stays bound to position 1 and is the reference both for the rising
            // colour and for the chart that must arrive later.
            RecyclerView.ViewHolder rising = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(rising, 1);
            RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(parent, 0);
            LineChart chart = recycled.itemView.findViewById(R.id.linechart);
            // Adapters whose row layout has no linechart skip every chart step and are checked
            // only for the colour change.
            if (chart != null) {
                // Binding position 2 and tapping the toggle starts a chart request that will fail,
                // and it is still pending when the holder is rebound.
                adapter.onBindViewHolder(recycled, 2);
                recycled.itemView.findViewById(toggle).performClick();
            }
            adapter.onBindViewHolder(recycled, 0);
            TextView change = recycled.itemView.findViewById(R.id.stockRatePercent);
            // After the rebind to the falling item, the change text must take the falling colour,
            // whatever the holder showed before.
            assertEquals(Color.parseColor("#ff0303"), change.getCurrentTextColor());
            if (chart != null) {
                // the falling item's chart is asked for, and the row shows the rising item before the reply
                recycled.itemView.findViewById(toggle).performClick();
            }
            // Rebinding to the rising item must reset the colour as well, compared with a fresh
            // holder bound to the same position; the adapter's class name is the failure message,
            // so a failure names the adapter.
            adapter.onBindViewHolder(recycled, 1);
            TextView risingChange = rising.itemView.findViewById(R.id.stockRatePercent);
            assertEquals(adapter.getClass().getName(), risingChange.getCurrentTextColor(), change.getCurrentTextColor());
            if (chart != null) {
                // a later request's chart arrives after the old ones' chart and failure
                rising.itemView.findViewById(toggle).performClick();
                LineChart risingChart = rising.itemView.findViewById(R.id.linechart);
                waitFor("the rising item's chart", () -> risingChart.getVisibility() == View.VISIBLE && risingChart.getData() != null);
                // The recycled holder now shows another item, so it must carry neither the old
                // item's chart data nor the failure text from the position 2 request.
                assertNull(adapter.getClass().getName(), chart.getData());
                assertNotEquals(adapter.getClass().getName(), "Unable to load the graph", ((TextView) recycled.itemView.findViewById(R.id.tv_loading)).getText().toString());
            }
        }
    }

    @Test
    public void indicesChartsAndTheirCompaniesFromBothLists() {
        View screen = open(R.id.indices);
        RecyclerView indices = screen.findViewById(R.id.marketsRecyclerView);
        RecyclerView psx = screen.findViewById(R.id.psxIndicesRecycelerView);
        waitFor("both index lists", () -> psx.getChildCount() > 0);
        // The first list holds four indices, checked by name and by change; the second list holds
        // two.
        assertEquals(Arrays.asList("KSE100", "KSE30", "Oil & Gas Exploration", "Commercial Banks"), column(indices, R.id.stockName));
        assertEquals(Arrays.asList("466.40", "128.40", "-25.15", "39.10"), column(indices, R.id.stockRatePercent));
        assertEquals(Arrays.asList("KMI30", "ALLSHR"), column(psx, R.id.stockName));

        // an index's expand icon (by its row id) and a second-list row draw their day's points, oldest first
        LineChart sector = expand(indices.getChildAt(3));
        // The x labels are times of day in ascending order, and the y values are the matching
        // points.
        assertEquals(Arrays.asList("09:45:00", "11:30:00", "13:15:00", "15:30:00"), sector.getData().getXVals());
        assertEquals(Arrays.asList(12655.2f, 12690.45f, 12668.3f, 12679.95f), values(sector));
        // Rows of the second list expand on generalSettings, so expand, which taps expandCollapse,
        // cannot be used here.
        psx.getChildAt(0).findViewById(R.id.generalSettings).performClick();
        LineChart kmi = psx.getChildAt(0).findViewById(R.id.linechart);
        waitFor("the KMI30 chart", () -> kmi.getVisibility() == View.VISIBLE);
        // Only the first point is checked, with a tolerance of 0.01.
        assertEquals(121620.35f, values(kmi).get(0), 0.01);

        // a row's body opens its index companies, from either list
        row(psx, 1, R.id.companyProfile).performClick();
        idle();
        assertEquals("ALLSHR", companiesScreenTitle());
        // Waits for exactly seven rows; companies is called anew on each poll, so it always reads
        // the fragment the container holds at that moment.
        waitFor("the ALLSHR companies", () -> companies().getChildCount() == 7);
        back(dashboard);
        // After back, the list is looked up again from the container's current fragment instead of
        // reusing the earlier reference.
        RecyclerView again = fragment(dashboard, R.id.container).getView().findViewById(R.id.marketsRecyclerView);
        waitFor("the indices again", () -> again.getChildCount() > 0);
        // Row 2 of the first list is the sector whose name the companies screen's subtitle must
        // then carry.
        row(again, 2, R.id.companyProfile).performClick();
        idle();
        assertEquals("Oil & Gas Exploration", companiesScreenTitle());
        waitFor("the sector's companies", () -> companies().getChildCount() > 0);
        assertEquals(Arrays.asList("Oil & Gas Development", "Pakistan Petroleum"), column(companies(), R.id.stockName));
    }

    @Test
    public void indexCompaniesChartTheCompanyOpenItAndTheChartButtonOpensChartAnalysis() {
        // indexCompanies(1) opens the companies of the second index row, whose name the subtitle
        // must show.
        RecyclerView companies = indexCompanies(1);
        assertEquals("KSE30", companiesScreenTitle());
        // Row 5 has a zero change, shown as 0.00 in the colour used for unchanged rows, which
        // differs from the falling colour checked elsewhere.
        TextView unchanged = row(companies, 5, R.id.stockRatePercent);
        assertEquals("0.00", unchanged.getText().toString());
        assertEquals(Color.parseColor("#2b85ff"), unchanged.getCurrentTextColor());
        // expand taps the first company's toggle and waits for its chart: five quotes in server
        // order.
        assertEquals(Arrays.asList(120.0f, 120.85f, 121.6f, 121.1f, 121.3f), values(expand(companies.getChildAt(0))));

        row(companies, 2, R.id.companyProfile).performClick();
        assertProfileOf("HBL");

        // The chart button of this companies screen opens chart analysis for the same index: its
        // name, five line values and five candles.
        ChartAnalysisFragment chart = chartAnalysis();
        assertEquals("KSE30", ((TextView) chart.getView().findViewById(R.id.companyName)).getText().toString());
        assertEquals(Arrays.asList(23610.2f, 23745.85f, 23702.4f, 23851.1f, 23960.55f), values(lineChart(chart)));
        assertEquals(5, candles(chart));

        // a sector reaches chart analysis by its row id
        indexCompanies(2);
        chart = chartAnalysis();
        assertEquals(Arrays.asList(9745.3f, 9802.15f, 9788.6f, 9830.45f, 9851.2f), values(lineChart(chart)));
    }

    @Test
    public void chartAnalysisRefetchesForAPickedRangeAndRejectsAWrongOne() {
        // Before any range is picked, chart analysis for the first index holds five candles.
        indexCompanies(0);
        ChartAnalysisFragment chart = chartAnalysis();
        assertEquals(5, candles(chart));

        // Months are 0-based, so 4 is the fifth month; days 7 to 9 inclusive give three x labels,
        // and the candles are fetched again down to three entries.
        pickRange(chart, 2024, 4, 7, 2024, 4, 9);
        waitFor("the range's prices", () -> lineChart(chart).getData().getXVals().size() == 3);
        assertEquals(Arrays.asList("2024-05-07", "2024-05-08", "2024-05-09"), lineChart(chart).getData().getXVals());
        waitFor("the range's candles", () -> candles(chart) == 3);

        // A start date after the end date is refused with a toast, read right after pickRange with
        // no wait.
        pickRange(chart, 2024, 4, 9, 2024, 4, 7);
        assertEquals("Please select correct Range", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chartAnalysisLeftBeforeItsChartArrivesOpensAgain() {
        indexCompanies(0);
        // The fragment switch is committed with executePendingTransactions and without idle, so
        // back is pressed before the chart's data has been handled.
        fragment(dashboard, R.id.container).getView().findViewById(R.id.btn_chart_analysis).performClick();
        dashboard.getFragmentManager().executePendingTransactions();
        assertTrue(fragment(dashboard, R.id.container) instanceof ChartAnalysisFragment);
        back(dashboard);

        // Opening chart analysis again must still load its data: five candles, as on a first open.
        assertEquals(5, candles(chartAnalysis()));
    }

    @Test
    public void topFutureContractsAndTopOddLotListByVolume() {
        View futures = open(R.id.topFutureContracts);
        RecyclerView contracts = futures.findViewById(R.id.marketsRecyclerView);
        waitFor("the contracts", () -> contracts.getChildCount() > 0);
        assertEquals(Arrays.asList("TRG-MAY", "OGDC-MAY", "PPL-MAY"), column(contracts, R.id.stockName));
        TextView change = row(contracts, 0, R.id.stockRatePercent);
        // The change text carries a second value in brackets, and a negative change takes the
        // falling colour.
        assertEquals("-1.85[-2.60]", change.getText().toString());
        assertEquals(Color.parseColor("#ff0303"), change.getCurrentTextColor());
        // One tap on the toggle shows the expandable layout at once, before any chart reply.
        row(contracts, 0, R.id.expandCollapse).performClick();
        assertEquals(View.VISIBLE, row(contracts, 0, R.id.expandable_layout).getVisibility());

        View oddLot = open(R.id.topOddLot);
        RecyclerView lots = oddLot.findViewById(R.id.marketsRecyclerView);
        waitFor("the odd lots", () -> lots.getChildCount() > 0);
        assertEquals(Arrays.asList("Habib Bank", "Engro Corporation", "Lucky Cement"), column(lots, R.id.stockName));
        // Volumes are read as shown in the rows; row 1's chart then holds four points.
        assertEquals(Arrays.asList("670", "485", "205"), column(lots, R.id.stocksVolumeRate));
        assertEquals(4, values(expand(lots.getChildAt(1))).size());
        row(lots, 2, R.id.companyProfile).performClick();
        assertProfileOf("LUCK");
    }

    @Test
    public void emptyListsShowNoDataAndFailedChartsTheErrorText() throws Exception {
        // odd_lots is emptied before the screen opens, so its fetch gets an empty array and the
        // noData view must become visible.
        serverData().getJSONObject("markets").put("odd_lots", new JSONArray());
        View oddLot = open(R.id.topOddLot);
        waitFor("the no-data view", () -> oddLot.findViewById(R.id.noData).getVisibility() == View.VISIBLE);

        View screen = open(R.id.stocks);
        RecyclerView gainers = screen.findViewById(R.id.topGainerRecyclerView);
        waitFor("the stock lists", () -> gainers.getChildCount() > 0);
        // The quotes are emptied after the gainers list is shown and before its first row is
        // expanded, so only the chart request sees the empty list.
        company("LUCK").put("quotes", new JSONArray());
        row(gainers, 0, R.id.expandCollapse).performClick();
        TextView loading = row(gainers, 0, R.id.tv_loading);
        waitFor("the error text", () -> loading.getText().toString().equals("Unable to load the graph"));
        // On a failed chart the loading text shows the error and the chart stays gone.
        assertEquals(View.GONE, row(gainers, 0, R.id.linechart).getVisibility());

        RecyclerView companies = indexCompanies(0);
        // The whole companies array is emptied after the companies screen has loaded, so the first
        // company's chart request finds no match.
        serverData().put("companies", new JSONArray());
        row(companies, 0, R.id.expandCollapse).performClick();
        TextView error = row(companies, 0, R.id.tv_loading);
        waitFor("the error text", () -> error.getText().toString().equals("Unable to load the graph"));

        // an index with no points of the day yet draws no chart: the error text instead
        RecyclerView indices = open(R.id.indices).findViewById(R.id.marketsRecyclerView);
        waitFor("the indices", () -> indices.getChildCount() > 0);
        // index finds the entry by name in the first indices list; row 1 is that index, and its
        // empty intraday array leads to the error text instead of a chart.
        index("KSE30").put("intraday", new JSONArray());
        row(indices, 1, R.id.expandCollapse).performClick();
        TextView noPoints = row(indices, 1, R.id.tv_loading);
        waitFor("the error text", () -> noPoints.getText().toString().equals("Unable to load the graph"));
        assertEquals(View.VISIBLE, noPoints.getVisibility());
        assertEquals(View.GONE, row(indices, 1, R.id.linechart).getVisibility());
    }

    @Test
    public void savedStocksViewOpensTheCompanyWithoutAddStockAndDeleteRemovesIt() {
        // mediaLayout opens the screen that holds the savedStocks entry; with an empty database
        // the saved list shows noData and a toast.
        dashboard.findViewById(R.id.mediaLayout).performClick();
        idle();
        View saved = savedStocks();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.noData).getVisibility());
        assertEquals("No Stocks Saved", ShadowToast.getTextOfLatestToast());

        RecorderDatabaseHelper db = new RecorderDatabaseHelper(dashboard);
        // Stocks are written straight into the database through the helper; back and reopening the
        // saved stocks screen make it read them.
        db.saveStocks(Arrays.asList(new SavedStock("OGDC", "Oil & Gas Development"), new SavedStock("UBL", "United Bank")));
        back(dashboard);
        RecyclerView rows = savedStocks().findViewById(R.id.homeRecyclerView);
        assertEquals(Arrays.asList("Oil & Gas Development", "United Bank"), column(rows, R.id.stockName));

        // Views the second saved row; a profile opened from here must hide addStock.
        choose(rows, 1, 0);
        CompanyProfileActivity profile = assertProfileOf("UBL");
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.addStock).getVisibility());
        // Deletes the first saved row; both the shown list and the database must drop to the one
        // remaining stock.
        choose(rows, 0, 1);
        assertEquals(Arrays.asList("United Bank"), column(rows, R.id.stockName));
        assertEquals(1, db.getStocks().size());

        // only the company opened from saved stocks hides ADD STOCK
        RecyclerView active = open(R.id.stocks).findViewById(R.id.topActiveRecyclerView);
        waitFor("the stock lists", () -> active.getChildCount() > 0);
        row(active, 0, R.id.companyProfile).performClick();
        assertEquals(View.VISIBLE, assertProfileOf("TRG").findViewById(R.id.addStock).getVisibility());
    }

    // ---- helpers ----

    static void back(android.app.Activity activity) {
        // Followed by idle so that the screen the caller reads next is the one left after the back
        // press.
        activity.onBackPressed();
        idle();
    }

    /** Markets tab, then a menu entry: the screen it opens. */
    private View open(int entry) {
        // Precondition: after the tab tap, the container fragment's view must hold the entry id,
        // or findViewById returns null and the click throws. The view returned comes before its
        // data has loaded.
        dashboard.marketsLayout.performClick();
        idle();
        fragment(dashboard, R.id.container).getView().findViewById(entry).performClick();
        idle();
        return fragment(dashboard, R.id.container).getView();
    }

    private View savedStocks() {
        // Taps savedStocks in whatever fragment the container holds, so the caller must first open
        // a screen that has that entry.
        fragment(dashboard, R.id.container).getView().findViewById(R.id.savedStocks).performClick();
        idle();
        return fragment(dashboard, R.id.container).getView();
    }

    /** Saved stocks: taps a row and picks View (0) or Delete (1) in its dialog. */
    private void choose(RecyclerView rows, int row, int option) {
        rows.getChildAt(row).findViewById(R.id.generalSettings).performClick();
        // Relies on the tap showing an AlertDialog at once; the title check makes sure the dialog
        // is the saved stocks' choice dialog and not an older one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Select: ", shadowOf(dialog).getTitle().toString());
        // clickOnItem picks the dialog item by position, and idle lets the chosen action run
        // before the caller checks the list.
        shadowOf(dialog).clickOnItem(option);
        idle();
    }

    /** Indices, then the body of the index list's row: its companies, loaded. */
    private RecyclerView indexCompanies(int index) {
        RecyclerView indices = open(R.id.indices).findViewById(R.id.marketsRecyclerView);
        waitFor("the indices", () -> indices.getChildCount() > 0);
        // index is a row position in the first list, and that row must already be laid out.
        row(indices, index, R.id.companyProfile).performClick();
        idle();
        RecyclerView companies = companies();
        // Returns as soon as at least one company row is shown; tests that need the full list wait
        // further on their own.
        waitFor("the index companies", () -> companies.getChildCount() > 0);
        return companies;
    }

    private RecyclerView companies() {
        // Fails the test unless the container holds CompaniesFragment, then returns that
        // fragment's list.
        assertTrue(fragment(dashboard, R.id.container) instanceof CompaniesFragment);
        return fragment(dashboard, R.id.container).getView().findViewById(R.id.marketsRecyclerView);
    }

    private String companiesScreenTitle() {
        View screen = fragment(dashboard, R.id.container).getView();
        // The fixed title is asserted on every call, and the subtitle returned names the index
        // whose companies are shown.
        assertEquals("INDEX COMPANIES", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        return ((TextView) screen.findViewById(R.id.subTitle)).getText().toString();
    }

    /** The index companies' chart button: chart analysis, loaded. */
    private ChartAnalysisFragment chartAnalysis() {
        View button = fragment(dashboard, R.id.container).getView().findViewById(R.id.btn_chart_analysis);
        // The button must be visible before the tap; the wait then needs both a line chart with
        // data and at least one candle.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        ChartAnalysisFragment chart = (ChartAnalysisFragment) fragment(dashboard, R.id.container);
        waitFor("the chart analysis", () -> lineChart(chart).getData() != null && candles(chart) > 0);
        return chart;
    }

    static LineChart lineChart(ChartAnalysisFragment chart) {
        return chart.getView().findViewById(R.id.valueLineChart);
    }

    static int candles(ChartAnalysisFragment chart) {
        InteractiveKLineLayout kLine = chart.getView().findViewById(R.id.kLineLayout);
        // A null entry set counts as zero candles, so polls made before the data arrives return 0
        // instead of throwing.
        return kLine.getKLineView().getEntrySet() == null ? 0 : kLine.getKLineView().getEntrySet().getEntryList().size();
    }

    /** The date filter: picks from and to (months 0-based) in the range picker and sets them. */
    static void pickRange(ChartAnalysisFragment chart, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        chart.getView().findViewById(R.id.filterDate).performClick();
        idle();
        // The range picker is found by its datePicker tag on the activity's fragment manager, and
        // both pickers are set before the set button is tapped.
        DialogFragment picker = (DialogFragment) chart.getActivity().getFragmentManager().findFragmentByTag("datePicker");
        ((DatePicker) picker.getView().findViewById(R.id.start_date_picker)).updateDate(fromYear, fromMonth, fromDay);
        ((DatePicker) picker.getView().findViewById(R.id.end_date_picker)).updateDate(toYear, toMonth, toDay);
        picker.getView().findViewById(R.id.but_set_time_range).performClick();
        idle();
    }

    /** Taps a row's expand icon and waits for its chart. */
    static LineChart expand(View row) {
        row.findViewById(R.id.expandCollapse).performClick();
        // The expandable layout must be visible right after the tap, while the chart may only
        // appear after its reply, hence the wait.
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable_layout).getVisibility());
        LineChart chart = row.findViewById(R.id.linechart);
        waitFor("the row's chart", () -> chart.getVisibility() == View.VISIBLE && chart.getData() != null);
        return chart;
    }

    /** Taps the expand toggle of a list's first two rows, the second before the first one's reply: the rows. */
    static List<View> expandTwo(RecyclerView list, int toggle) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Both rows must already be laid out; each row is collected right after its tap with
            // no wait, so the second request starts while the first is still pending.
            list.getChildAt(i).findViewById(toggle).performClick();
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Waits for the rows' charts and checks each holds the prices the server has for its row's company or index. */
    static void assertOwnPrices(List<View> rows) throws Exception {
        // Waits until every row's chart is visible and has data before any values are read.
        waitFor("the rows' charts", () -> rows.stream().map(row -> (LineChart) row.findViewById(R.id.linechart))
                .allMatch(chart -> chart.getVisibility() == View.VISIBLE && chart.getData() != null));
        for (View row : rows) {
            String name = ((TextView) row.findViewById(R.id.stockName)).getText().toString();
            List<Float> values = values(row.findViewById(R.id.linechart));
            // Both sides are sorted, so the check compares sets of prices and not their order:
            // chart values 70.6 and 70.1 match server prices 70.1 and 70.6.
            Collections.sort(values);
            assertEquals(name, pricesOf(name), values);
        }
    }

    /** The prices the server holds for a company (its quotes) or an index (its day's points), lowest first. */
    static List<Float> pricesOf(String name) throws Exception {
        JSONObject markets = serverData().getJSONObject("markets");
        List<Float> prices = new ArrayList<>();
        // The companies list and both index lists are all searched, so a name found in more than
        // one adds the points of each match.
        for (JSONArray list : new JSONArray[]{serverData().getJSONArray("companies"), markets.getJSONArray("indices"), markets.getJSONArray("psx_indices")}) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // A company matches on smallname and an index on index, compared with the text
                // shown in the row; with no match the list stays empty and the assertion fails
                // unless the chart is empty too.
                if (name.equals(item.optString("smallname", item.optString("index")))) {
                    // Companies carry quotes with price fields and indices carry intraday points
                    // with value fields; optString falls back from one field to the other.
                    JSONArray points = item.has("quotes") ? item.getJSONArray("quotes") : item.getJSONArray("intraday");
                    for (int p = 0; p < points.length(); p++) {
                        prices.add(Float.parseFloat(points.getJSONObject(p).optString("price", points.getJSONObject(p).optString("value"))));
                    }
                }
            }
        }
        Collections.sort(prices);
        return prices;
    }

    /** A list item made of a row's name, code (or row id) and change. */
    interface Item<T> {
        T of(String name, String code, String change);
    }

    static <T> ArrayList<T> items(String[][] rows, Item<T> item) {
        ArrayList<T> items = new ArrayList<>();
        for (String[] row : rows) {
            // Each row needs at least three strings: name, then code or row id, then change.
            items.add(item.of(row[0], row[1], row[2]));
        }
        return items;
    }

    static List<Float> values(LineChart chart) {
        List<Float> values = new ArrayList<>();
        // Reads the first data set's y values in order; callers use it only after a wait that
        // checks getData is not null.
        for (Entry entry : ((LineDataSet) chart.getData().getDataSets().get(0)).getYVals()) {
            values.add(entry.getVal());
        }
        return values;
    }

    /** The row's view with the id. */
    @SuppressWarnings("unchecked")
    static <T extends View> T row(ViewGroup list, int row, int id) {
        // The cast is unchecked, so a wrong T throws ClassCastException at the caller's
        // assignment, and a row beyond the laid-out children gives null from getChildAt.
        return (T) list.getChildAt(row).findViewById(id);
    }

    static List<String> column(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // Only laid-out child views are read, so for a RecyclerView the column lists the rows on
        // screen, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The company profile the dashboard started, for the code handed to it. */
    CompanyProfileActivity assertProfileOf(String ksecode) {
        // peekNextStartedActivity reads the next started intent without removing it; the code is
        // checked through the static AppUtils.kseCode, and the result of AppDriver.follow is cast
        // to CompanyProfileActivity.
        Intent next = shadowOf(dashboard).peekNextStartedActivity();
        assertEquals(CompanyProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ksecode, AppUtils.kseCode);
        return (CompanyProfileActivity) AppDriver.follow(dashboard);
    }

    /** The server replacement's data, which a test may change (it is reloaded before each test). */
    static JSONObject serverData() {
        // Returns the shared JSON object itself, so edits made through this method, company or
        // index are seen by the fetches the test triggers afterwards.
        return Server.data;
    }

    static JSONObject company(String ksecode) throws Exception {
        JSONArray companies = serverData().getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            // Linear search on ksecode; a code that is not present fails the test with an
            // AssertionError naming it.
            if (companies.getJSONObject(i).getString("ksecode").equals(ksecode)) {
                return companies.getJSONObject(i);
            }
        }
        throw new AssertionError(ksecode);
    }

    static JSONObject index(String name) throws Exception {
        JSONArray indices = serverData().getJSONObject("markets").getJSONArray("indices");
        for (int i = 0; i < indices.length(); i++) {
            // Searches only the first indices list, not psx_indices, comparing the index field.
            if (indices.getJSONObject(i).getString("index").equals(name)) {
                return indices.getJSONObject(i);
            }
        }
        throw new AssertionError(name);
    }
}
