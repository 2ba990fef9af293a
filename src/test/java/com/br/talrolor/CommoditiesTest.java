/*
 * Robolectric tests that drive a logged-in reader's Dashboard through the Markets commodities
 * screens (Karachi bullion, Lahore Akbari Mandi, PMEX) and the Discover currency screens, against
 * the server replacement. Each test starts on a fresh Dashboard. The current screen is always the
 * fragment in the Dashboard's container, and every view lookup, tap and text read goes through it.
 * Taps idle the main looper so fragment changes settle, and server answers are awaited with
 * AppDriver.waitFor. Some tests change server data, a static URL or the default locale, and the
 * last two are restored in finally blocks.
 */
package com.br.talrolor;

import static com.br.talrolor.AppDriver.click;
import static com.br.talrolor.AppDriver.idle;
import static com.br.talrolor.AppDriver.texts;
import static com.br.talrolor.AppDriver.waitFor;
import static com.br.talrolor.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.screens.BullionMenuFragment;
import app.screens.CommodityDetailsFragment;
import app.screens.ForeignExchangeFragment;
import app.screens.LahoreDetailFragment;
import app.screens.LahoreMandiFragment;
import screens.CommodityFragment;
import screens.CommodityListFragment;
import screens.CurrencyFragment;
import server.Server;
import utils.AppUtils;

/** Commodities (Markets -> Commodities: Karachi bullion, Lahore Akbari Mandi, PMEX) and currency (Discover ->
 *  Foreign exchange, Currency converter), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CommoditiesTest {

    /**
     * Set anew before each test. The screens are fragments inside its container, so all lookups
     * start from this activity.
     */
    DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the server data that one test changes, such as the emptied
        // bullion rates, is back for the next test.
        dashboard = AppDriver.readerOnDashboard();
    }

    @Test
    public void commoditiesMenuOpensKarachiBullionLahoreMandiAndPmex() {
        openCommodities();
        assertTrue(screen() instanceof CommodityFragment);
        assertTrue(texts(screen().getView()).containsAll(List.of("Karachi Bullion Rates", "Lahore Akbari Mandi", "PMEX Commodities")));
        int[] rows = {R.id.karachiBullionRates, R.id.lahoreAkbariMandi, R.id.pmexCommodities};
        Class<?>[] opened = {BullionMenuFragment.class, LahoreMandiFragment.class, CommodityListFragment.class};
        // The two arrays are parallel by index. The menu is reopened before each tap because a tap
        // replaces it with the chosen screen.
        for (int i = 0; i < rows.length; i++) {
            openCommodities();
            tap(rows[i]);
            assertTrue(opened[i].isInstance(screen()));
        }
    }

    @Test
    public void bullionShowsTheMetalsRatesNewestFirstTheChartOldestFirstAndTheDateFilterShowsThatRange() {
        openCommodities();
        tap(R.id.karachiBullionRates);
        tap(R.id.goldTezabi);
        assertEquals("Gold Tezabi 24 CT", text(R.id.karachiBullionName));
        LineChart chart = view(R.id.linechart);
        waitFor("the gold chart", () -> chart.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.pBar).getVisibility());
        ViewGroup list = view(R.id.KarachiBullionRecyclerView);
        // The list shows the newest date first, while the chart below is fed oldest first. Its
        // first Y value, 433900, is the rate of the oldest row, 2026-12-02.
        assertEquals(List.of("2026-12-08 438100.00", "2026-12-07 436400.00", "2026-12-04 437000.00", "2026-12-03 436200.00",
                "2026-12-02 433900.00"), rows(list));
        assertEquals(List.of("02 Dec", "03 Dec", "04 Dec", "07 Dec", "08 Dec"), chart.getData().getXVals());
        assertEquals(433900f, ((LineDataSet) chart.getData().getDataSets().get(0)).getYVals().get(0).getVal(), 0.01f);

        // Months are 0-based, so this is 30 Nov to 2 Dec. It yields three rows, two of which
        // (12-01 and 11-30) were not in the default five.
        pickRange(2026, 10, 30, 2026, 11, 2);
        waitFor("the chosen range", () -> rows(list).size() == 3);
        assertEquals(List.of("2026-12-02 433900.00", "2026-12-01 435500.00", "2026-11-30 434800.00"), rows(list));
        // 1 to 20 Nov holds no rates. The list empties and the chart is hidden.
        pickRange(2026, 10, 1, 2026, 10, 20);
        waitFor("the range without rates", () -> rows(list).isEmpty());
        assertEquals(View.GONE, chart.getVisibility());

        openCommodities();
        tap(R.id.karachiBullionRates);
        tap(R.id.silverTezabi);
        assertEquals("Silver Tezabi", text(R.id.karachiBullionName));
        // Looked up again because the silver screen is a new fragment. The earlier list belonged
        // to the replaced gold screen.
        ViewGroup silver = view(R.id.KarachiBullionRecyclerView);
        waitFor("the silver rates", () -> rows(silver).size() == 5);
        assertEquals("2026-12-08 5185.00", rows(silver).get(0));
    }

    @Test
    public void bullionWithoutRatesEndsItsProgressAndRatesArrivingAfterBackAreDropped() throws Exception {
        openCommodities();
        tap(R.id.karachiBullionRates);
        // Clicked without idling, and only the fragment transaction is run. The gold answer, which
        // arrives on the main looper, therefore reaches the app only after Back has popped the
        // gold screen.
        view(R.id.goldTezabi).performClick();
        dashboard.getFragmentManager().executePendingTransactions();
        assertEquals("Gold Tezabi 24 CT", text(R.id.karachiBullionName));
        dashboard.onBackPressed();

        // Empties the rates of the second bullion entry before silver is opened. The assertions
        // below expect silver's screen to show no rows.
        Server.data.getJSONObject("commodities").getJSONArray("bullion").getJSONObject(1).put("rates", new JSONArray());
        tap(R.id.silverTezabi);
        assertEquals("Silver Tezabi", text(R.id.karachiBullionName));
        // Even with no rates, the progress bar must end, and the chart stays hidden.
        waitFor("the progress to end", () -> view(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(List.of(), rows(view(R.id.KarachiBullionRecyclerView)));
        assertEquals(View.GONE, view(R.id.linechart).getVisibility());
    }

    @Test
    public void lahoreMandiListsCommoditiesAndARowOpensItsDatedRatesNewestFirstAndTheDateFilterShowsThatRange() {
        RecyclerView rates = openWheat();
        // Each row reads date, then two prices, newest first.
        assertEquals(List.of("2026-12-09 4000.00 3940.00", "2026-12-08 4025.00 3950.00", "2026-12-07 4010.00 3930.00",
                "2026-12-04 3990.00 3910.00", "2026-12-03 3975.00 3900.00"), rows(rates));
        // 2 to 3 Dec (0-based months). The filter reaches 12-02, which is not among the five
        // default rows.
        pickRange(2026, 11, 2, 2026, 11, 3);
        waitFor("the chosen range", () -> rows(rates).size() == 2);
        assertEquals(List.of("2026-12-03 3975.00 3900.00", "2026-12-02 3950.00 3880.00"), rows(rates));
        pickRange(2026, 10, 20, 2026, 10, 25);
        waitFor("the range without rates", () -> rows(rates).isEmpty());
    }

    @Test
    public void lahoreDateFilterRefusesARangeThatEndsBeforeItStarts() {
        RecyclerView rates = openWheat();
        // 8 Dec to 2 Dec ends before it starts. Only the toast appears, and the list keeps its
        // five rows.
        pickRange(2026, 11, 8, 2026, 11, 2);
        waitForToast("Please select correct Range");
        assertEquals(5, rows(rates).size());
    }

    @Test
    public void pmexListsItsCommoditiesAndARowOpensItsDatedQuotationOpenAndClose() {
        openCommodities();
        tap(R.id.pmexCommodities);
        ViewGroup list = view(R.id.marketsRecyclerView);
        waitFor("the PMEX commodities", () -> list.getChildCount() > 0);
        assertEquals("PMEX", text(R.id.title));
        assertEquals(List.of("Gold 1 Ounce", "Silver 10 Ounce", "Crude Oil 10 Barrels"), rows(list));
        // Child 2 is the third row, Crude Oil 10 Barrels.
        list.getChildAt(2).performClick();
        idle();
        assertTrue(screen() instanceof CommodityDetailsFragment);
        assertEquals("Crude Oil 10 Barrels", text(R.id.title));
        ViewGroup rates = view(R.id.commodityRatesList);
        waitFor("the crude oil rates", () -> rows(rates).size() == 2);
        assertEquals(List.of("2026-12-09 69.15 68.75 69.30", "2026-12-08 68.90 69.40 68.75"), rows(rates));
    }

    @Test
    public void foreignExchangeShowsTodaysRatesAnotherDaysRatesAndOpensTheConverter() {
        click(dashboard, R.id.discoverLayout);
        tap(R.id.foreign);
        assertTrue(screen() instanceof ForeignExchangeFragment);
        // The expected date is formatted with Locale.US as yyyy-MM-dd, matching the screen's date
        // label.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), text(R.id.date));
        ViewGroup list = view(R.id.foreignRecyclerView);
        // The screen lists 19 currencies. Only the first six rows are compared.
        waitFor("today's rates", () -> list.getChildCount() == 19);
        assertEquals(List.of("USD 281.35 280.65 280.30", "GBP 357.90 357.10 356.60", "EUR 311.20 310.45 309.95",
                "JPY 1.8635 1.8560 1.8520", "SAR 75.02 74.80 74.65", "UAE 76.62 76.40 76.25"), rows(list).subList(0, 6));
        // The screen stores the currency codes it showed in the "UseSession" preferences under
        // "city". All 19 must be there.
        Set<String> codes = dashboard.getSharedPreferences("UseSession", 0).getStringSet("city", null);
        assertEquals(19, codes.size());
        assertTrue(codes.containsAll(Set.of("USD", "GBP", "EUR", "JPY", "SAR", "UAE", "CAD", "QAR")));

        // 20 Nov 2026, since the month is 0-based. The date label updates at once, while the rates
        // arrive later from the server.
        pickDay(2026, 10, 20);
        assertEquals("2026-11-20", text(R.id.date));
        waitFor("the rates of 2026-11-20", () -> rows(list).get(0).equals("USD 280.90 280.20 279.85"));
        assertEquals("UAE 76.50 76.28 76.14", rows(list).get(5));

        tap(R.id.converter);
        assertTrue(screen() instanceof CurrencyFragment);
    }

    @Test
    public void foreignExchangeShowsNoDataForADayWithoutRatesAndSaysWhenOffline() {
        click(dashboard, R.id.discoverLayout);
        tap(R.id.foreign);
        waitFor("today's rates", () -> ((ViewGroup) view(R.id.foreignRecyclerView)).getChildCount() == 19);
        assertEquals(View.GONE, view(R.id.noData).getVisibility());
        // 9 Nov has no rates. The no-data view appears and the list empties.
        pickDay(2026, 10, 9);
        waitFor("the no-data view", () -> view(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals("No Rates Available", text(R.id.noData));
        assertEquals(List.of(), rows(view(R.id.foreignRecyclerView)));

        // With no active network, the app's connectivity check sees the device as offline. The
        // screen is reopened to trigger that check.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(dashboard, R.id.discoverLayout);
        tap(R.id.foreign);
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foreignExchangeAsksForTodaysRatesUnderALocaleWithOtherDigits() {
        Locale locale = Locale.getDefault();
        // Changes the JVM's default locale. The expected value is still built with Locale.US, so
        // the screen must show today's date in those digits whatever the default is.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            click(dashboard, R.id.discoverLayout);
            tap(R.id.foreign);
            ViewGroup list = view(R.id.foreignRecyclerView);
            waitFor("today's rates", () -> list.getChildCount() == 19);
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), text(R.id.date));
        } finally {
            // Restores the default locale so the tests that follow in the same JVM are not
            // affected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void converterConvertsByTheServersRatesAndTheSwapIconSwapsTheCurrencies() {
        enterHundredDollarsToPounds();
        tap(R.id.convertButton);
        waitFor("the result", () -> view(R.id.rate).getVisibility() == View.VISIBLE);
        // 100 USD is shown as 78.61 GBP by the server's rates. After the swap, 100 GBP is shown as
        // 127.21 USD.
        assertEquals("100 USD = 78.61 GBP", text(R.id.rate));

        // The swap icon exchanges both the labels and the currencies used by the next conversion.
        tap(R.id.convert);
        assertEquals("GBP", text(R.id.fromText));
        assertEquals("USD", text(R.id.toText));
        tap(R.id.convertButton);
        waitFor("the swapped result", () -> text(R.id.rate).equals("100 GBP = 127.21 USD"));

        // a failed conversion takes the earlier result off the screen
        ((EditText) view(R.id.amount)).setText(".");
        // "." gets past the empty-amount check and is sent, and the server's failure gives the
        // "Server Error" toast.
        tap(R.id.convertButton);
        waitForToast("Server Error");
        assertEquals(View.GONE, view(R.id.rate).getVisibility());
    }

    @Test
    public void converterAsksForTheAmountAndBothCurrenciesAndSaysWhenOffline() {
        openConverter();
        // The checks fire in order: amount first, then both currencies. Choosing only the source
        // still gives the currency message.
        tap(R.id.convertButton);
        assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.amount)).setText("50");
        // Reset before each tap, because the same message repeats. Without it, a stale toast from
        // an earlier tap could satisfy the assertion.
        ShadowToast.reset();
        tap(R.id.convertButton);
        assertEquals("Please Select A Currency", ShadowToast.getTextOfLatestToast());
        chooseCurrency(R.id.fromCountry, 1);
        ShadowToast.reset();
        tap(R.id.convertButton);
        assertEquals("Please Select A Currency", ShadowToast.getTextOfLatestToast());

        // With only one currency chosen, the swap is refused and both labels stay as they were,
        // "USD" and "To".
        tap(R.id.convert);
        assertEquals("Please Select Currencies", ShadowToast.getTextOfLatestToast());
        assertEquals("USD", text(R.id.fromText));
        assertEquals("To", text(R.id.toText));

        // Index 0 is PKR. Both currencies are now set, so the only check left to fail is the
        // network check.
        chooseCurrency(R.id.toCountry, 0);
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.convertButton);
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.rate).getVisibility());
    }

    @Test
    public void converterDropsAFailedAnswerArrivingAfterBackAndConvertsAgain() {
        enterHundredDollarsToPounds();
        String convertUrl = AppUtils.CURRENCY_CONVERT_URL;
        // Port 1 on localhost has no listener, so the conversion request fails.
        AppUtils.CURRENCY_CONVERT_URL = "http://localhost:1/api/convert"; // nothing answers there
        try {
            // Not followed by idle. The failure answer is therefore delivered only after Back has
            // removed the converter.
            view(R.id.convertButton).performClick();
        } finally {
            // Restored right after the click, so the later conversion reaches the server
            // replacement again.
            AppUtils.CURRENCY_CONVERT_URL = convertUrl;
        }
        dashboard.onBackPressed();

        // A fresh converter must still convert normally after the dropped failure.
        enterHundredDollarsToPounds();
        tap(R.id.convertButton);
        waitFor("the result", () -> view(R.id.rate).getVisibility() == View.VISIBLE);
        assertEquals("100 USD = 78.61 GBP", text(R.id.rate));
    }

    /** Opens the converter with 100 from the first currency (USD) to the second (GBP). */
    private void enterHundredDollarsToPounds() {
        openConverter();
        // Index 1 is USD and index 2 is GBP in the app's currency list.
        chooseCurrency(R.id.fromCountry, 1);
        chooseCurrency(R.id.toCountry, 2);
        ((EditText) view(R.id.amount)).setText("100");
    }

    // Markets tab (the Dashboard's own view: fragment_home has a marketsLayout too) -> Commodities row
    private void openCommodities() {
        dashboard.marketsLayout.performClick();
        // Lets the markets screen commit into the container before tap looks up the Commodities
        // row inside it.
        idle();
        tap(R.id.commodities);
    }

    private RecyclerView openWheat() {
        openCommodities();
        tap(R.id.lahoreAkbariMandi);
        ViewGroup list = view(R.id.marketsRecyclerView);
        // The mandi list fills from a server answer, so the test waits for its rows before reading
        // them.
        waitFor("the mandi commodities", () -> list.getChildCount() > 0);
        assertEquals("LAHORE AKBARI MANDI", text(R.id.title));
        assertEquals(List.of("Wheat High 4000.00 Low 3940.00", "Basmati Rice High 11400.00 Low 11000.00",
                "Sugar High 7180.00 Low 7060.00", "Potato High 2550.00 Low 2300.00"), rows(list));
        // Row 0 is Wheat. Its detail screen loads dated rates from the server, and the method
        // returns once the first rows are shown.
        list.getChildAt(0).performClick();
        idle();
        assertTrue(screen() instanceof LahoreDetailFragment);
        assertEquals("Wheat", text(R.id.lahoreCommodity));
        RecyclerView rates = view(R.id.commodityRatesRecyclerView);
        waitFor("the wheat rates", () -> rates.getChildCount() > 0);
        return rates;
    }

    private void openConverter() {
        click(dashboard, R.id.discoverLayout);
        tap(R.id.currency);
        assertTrue(screen() instanceof CurrencyFragment);
    }

    private Fragment screen() {
        // Whichever fragment currently occupies R.id.container. After a tap that replaces the
        // fragment, later lookups see the new screen.
        return AppDriver.fragment(dashboard, R.id.container);
    }

    private <T extends View> T view(int id) {
        // The cast to T is unchecked. A wrong expected type fails with ClassCastException where
        // the result is used.
        return screen().getView().findViewById(id);
    }

    private String text(int id) {
        // Fails with ClassCastException if the view is not a TextView.
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        // Idling lets the click's fragment transaction and posted work finish before the next
        // lookup. Server answers may still need waitFor.
        view(id).performClick();
        idle();
    }

    /** The rows a list shows, each as its visible texts; a ListView lays its rows out on the next frame. */
    private static List<String> rows(ViewGroup list) {
        // Advancing the clock by 50 ms gives a list the frame it needs to lay out its rows before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            // Hidden views and empty texts are skipped by texts. Each text is trimmed and the
            // pieces are joined with one space, so "2026-12-08" and " 438100.00" become
            // "2026-12-08 438100.00". A list with no children gives an empty list.
            texts(list.getChildAt(i)).forEach(text -> texts.add(text.trim()));
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    /** The date filter icon -> the range dialog (months 0-based) -> Set. */
    private void pickRange(int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        tap(R.id.dateFilter);
        // The range dialog is a fragment tagged "datePicker" on the Dashboard's fragment manager,
        // and its view holds both pickers.
        View dialog = dashboard.getFragmentManager().findFragmentByTag("datePicker").getView();
        ((DatePicker) dialog.findViewById(R.id.start_date_picker)).updateDate(fromYear, fromMonth, fromDay);
        ((DatePicker) dialog.findViewById(R.id.end_date_picker)).updateDate(toYear, toMonth, toDay);
        // The Set button applies the range. The filtered rows come from the server, so callers
        // wait for them.
        dialog.findViewById(R.id.but_set_time_range).performClick();
        idle();
    }

    /** The foreign exchange date control -> the date dialog (month 0-based) -> OK. */
    private void pickDay(int year, int month, int day) {
        tap(R.id.datePicker);
        // The latest dialog must be the one this tap opened. Any other dialog type fails the cast.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // The positive button confirms the date, as the OK press does.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A currency row -> "Choose Currency: " -> the item at that place of the app's list (0 PKR, 1 USD, 2 GBP). */
    private void chooseCurrency(int row, int item) {
        tap(row);
        // Selects the item at that position in the "Choose Currency" dialog the row tap just
        // opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }
}
