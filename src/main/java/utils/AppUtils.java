/*
 * Collects the server endpoint strings, the mutable static values screens pass to one another, and
 * small helpers for connectivity, messages and date labels. Every field is static and lives as
 * long as the process, so a value one screen sets, such as loginStatus from the login screen, is
 * seen by every later reader until something sets it again.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's settings and the state its screens hand to each other.
 * baseUrl is the one setting for the server: every URL below is built on it.
 */
public class AppUtils {

    /**
     * The URLs below are computed once, when the class is first loaded, in declaration order;
     * assigning baseUrl afterwards changes none of them, so pointing at another server means
     * changing baseUrl where it is declared.
     */
    public static String baseUrl = "http://localhost:8080/";
    public static String apiKey = "br-api-key";

    // account
    public static String signUpUrl = baseUrl + "api/signup";
    public static String loginUrl = baseUrl + "api/login";
    public static String updateProfileUrl = baseUrl + "api/update_profile";

    // news
    public static String homeUrl = baseUrl + "api/home";
    public static String postUrl = baseUrl + "api/post";
    public static String commentUrl = baseUrl + "api/comment";
    public static String bookmarkUrl = baseUrl + "api/bookmark";
    public static String removeBookmarkUrl = baseUrl + "api/remove_bookmark";
    public static String bookmarksUrl = baseUrl + "api/bookmarks";
    public static String bookmarkCategoriesUrl = baseUrl + "api/bookmark_categories";
    public static String searchUrl = baseUrl + "api/news_search";
    /**
     * searchUrl and SEARCH_URL are two different endpoints despite the similar names.
     */
    public static String SEARCH_URL = baseUrl + "api/search";

    // categories and e-paper
    public static String CATEGORIES_URL = baseUrl + "api/categories";
    public static String CATEGORY_DETAILS_URL = baseUrl + "api/category_news";
    public static String epaperUrl = baseUrl + "e/";
    public static String pageUrl = baseUrl + "page.php";

    // markets
    public static String STOCKS_URL = baseUrl + "api/stocks";
    public static String indicesUrl = baseUrl + "api/indices";
    public static String bullionsUrl = baseUrl + "api/psx_indices";
    public static String indexCompaniesUrl = baseUrl + "api/index_companies";
    public static String TOP_ODD_LOT_URL = baseUrl + "api/top_odd_lot";
    public static String TOP_CONTRACTS_URL = baseUrl + "api/top_contracts";
    /**
     * quotesUrl, stockHistoryUrl, stockQuotes and intradayTradesUrl all hold the same path.
     */
    public static String quotesUrl = baseUrl + "api/quotes";
    public static String stockHistoryUrl = baseUrl + "api/quotes";
    public static String stockQuotes = baseUrl + "api/quotes";
    public static String intradayUrl = baseUrl + "api/index_intraday";
    public static String CHART_DATA_URL = baseUrl + "api/chart_data";

    // company
    public static String companyInfoUrl = baseUrl + "api/company_info";
    public static String priceValuesUrl = baseUrl + "api/price_values";
    public static String intradayTradesUrl = baseUrl + "api/quotes";
    public static String dividendsUrl = baseUrl + "api/dividends";
    public static String financialAnalysisUrl = baseUrl + "api/financials";
    public static String priceHistoryUrl = baseUrl + "api/price_history";

    // commodities and currency
    public static String KARACHI_BULLION_URL = baseUrl + "api/karachi_bullion";
    public static String LAHORE_MANDI_URL = baseUrl + "api/lahore_mandi";
    public static String LAHORE_COMMODITY_URL = baseUrl + "api/lahore_commodity";
    public static String pmexUrl = baseUrl + "api/pmex";
    public static String pmexRatesUrl = baseUrl + "api/pmex_rates";
    public static String ratesUrl = baseUrl + "api/rates";
    public static String CURRENCY_CONVERT_URL = baseUrl + "api/convert";

    // state handed from screen to screen
    public static String loginStatus = "";
    public static String targetScreen = "";
    public static String pageType = "";
    public static String selectedId = "";
    public static String section = "";
    public static String selectedCategoryId = "";
    public static String selectedCategory = "";
    public static String categoryFilter = "";
    public static String selectedSection = "";
    public static String marketsLimit = "";
    public static String marketsSource = "";
    public static String kseCode = "";
    public static String cacheStatus = "";
    public static String origin = "";
    public static String selectedIndex = "";
    public static String selectedType = "";
    public static String selectedSector = "";
    public static int fromIndices = 1;

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then returns null,
     * and also when one exists but is not yet connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog; the context must be
     * able to show a dialog, such as an Activity.
     */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** A chart label for a time stamp in milliseconds. */
    public static String formatDate(long time) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        // The date follows the device's time zone: time 0 prints 1970-01-01 in UTC but 1969-12-31
        // in any zone behind UTC.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
