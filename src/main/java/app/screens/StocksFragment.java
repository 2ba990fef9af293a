/*
 * Loads the top-active, top-gainer and top-decliner lists from one server call and shows each in
 * its own list. onCreateView binds the views, shows the progress bar and starts loadStocks
 * straight away. The response handler parses the "data" object into three item lists, then hands
 * each to its setup method, which attaches an adapter. The gainer and decliner headers stay hidden
 * until their setup methods run. Failures, a plain-text body and any parse error end with the
 * progress bar hidden and the no-data text shown. A top-level JSON array only hides the progress
 * bar.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import stocks.KLineStockAdapter;
import stocks.SimpleStockAdapter;
import stocks.StockItem;
import stocks.StockListAdapter;
import stocks.TopActiveItem;
import stocks.TopDeclinerItem;
import utils.AppUtils;
import utils.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StocksFragment extends Fragment {

    View rootView;
    SessionManager prefs;
    /**
     * Each list gets its own adapter type: KLineStockAdapter for active items, StockListAdapter
     * for gainers and SimpleStockAdapter for decliners.
     */
    RecyclerView topActiveRecycler, topGainerRecycler, topDeclinerRecycler;
    TextView topActiveText, topGainerText, topDeclinerText, noDataText;
    /**
     * Null until the first successful response; the setup methods read these fields, so they must
     * run only after parsing has filled them.
     */
    ArrayList<TopActiveItem> topActive;
    ArrayList<StockItem> topGainer;
    ArrayList<TopDeclinerItem> topDecliner;
    ProgressBar progressBar;


    /**
     * Unlike the other two setup methods, this one leaves its header alone, because onCreateView
     * never hides topActiveText.
     */
    private void setupTopActive() {
        KLineStockAdapter adapter = new KLineStockAdapter(getActivity(), topActive);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        topActiveRecycler.setLayoutManager(layoutManager);
        topActiveRecycler.setHasFixedSize(true);
        topActiveRecycler.setAdapter(adapter);
    }

    /**
     * Reveals the gainers header only once data has arrived; the header starts hidden in
     * onCreateView.
     */
    private void setupTopGainers() {
        topGainerText.setVisibility(View.VISIBLE);
        StockListAdapter adapter = new StockListAdapter(getActivity(), topGainer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        topGainerRecycler.setLayoutManager(layoutManager);
        topGainerRecycler.setHasFixedSize(true);
        topGainerRecycler.setAdapter(adapter);
    }

    private void setupTopDecliners() {
        topDeclinerText.setVisibility(View.VISIBLE);
        SimpleStockAdapter adapter = new SimpleStockAdapter(getActivity(), topDecliner);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        topDeclinerRecycler.setLayoutManager(layoutManager);
        topDeclinerRecycler.setHasFixedSize(true);
        topDeclinerRecycler.setAdapter(adapter);
    }

    private void loadStocks() {

        // Clears any earlier no-data state before a new request; onCreateView has already shown
        // the progress bar.
        noDataText.setVisibility(View.GONE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);

        // The POST carries no body parameters, only the API key header, and times out after 30000
        // ms (30 seconds).
        client.post(AppUtils.STOCKS_URL, null,
                new JsonHttpResponseHandler() {
                    // All three failure handlers do the same thing: log whatever body exists, hide
                    // the progress bar and show the no-data text.
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        Log.i("Response: ", errorResponse + "");
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          Throwable throwable,
                                          JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        Log.i("Response: ", errorResponse + "");
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers,
                                responseString, throwable);
                        Log.i("Response: ", responseString + "");
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    // A success with a non-JSON body is handled like a failure.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        Log.i("ResponseString: ", responseString + "");

                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    // A top-level array is logged and only the progress bar is hidden, so the
                    // screen shows neither lists nor the no-data text.
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONArray response) {
                        super.onSuccess(statusCode, headers,
                                response);

                        Log.i("ResponseArr: ", response + "");

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        Log.i("ResponseJObj: ", response + "");

                        // Hidden first, so each branch below only has to decide whether to show
                        // the no-data text.
                        progressBar.setVisibility(View.GONE);

                        //response is JSONObject.

                        try {
                            // A missing "status" key makes getString throw, and the outer catch
                            // turns that into the no-data state.
                            String apiStatus = response.getString("status");

                            if (apiStatus.equals("OK")) {
                                try {
                                    // "data" must be a JSON object; an array or a missing key
                                    // throws and lands in the inner catch.
                                    JSONObject data = response.getJSONObject("data");
                                    // length counts the object's keys, so only an empty object {}
                                    // reaches the else branch here.
                                    if (data.length() != 0) {
                                        // Fresh lists replace any from an earlier response, so a
                                        // repeated load does not append to old items.
                                        topActive = new ArrayList<>();
                                        topGainer = new ArrayList<>();
                                        topDecliner = new ArrayList<>();

                                        // All three keys must exist as arrays. If any is missing,
                                        // getJSONArray throws and none of the lists are shown,
                                        // because the setup calls come only after all parsing.
                                        JSONArray jsonArrayActive = data.getJSONArray("top_active");
                                        JSONArray jsonArrayDecliner = data.getJSONArray("top_decliner");
                                        JSONArray jsonArrayGainer = data.getJSONArray("top_gainer");

                                        // Each element is read with optString for the same twelve
                                        // fields in the same order for all three lists. A missing
                                        // field does not throw, but a non-object element makes
                                        // getJSONObject throw and sends the whole response to the
                                        // no-data state.
                                        for (int i = 0; i < jsonArrayActive.length(); i++) {
                                            // Get current json object
                                            JSONObject stocksObj = jsonArrayActive.getJSONObject(i);
                                            topActive.add(new TopActiveItem(stocksObj.optString("average_price"),
                                                    stocksObj.optString("last_day_close_price"),
                                                    stocksObj.optString("per_change"),
                                                    stocksObj.optString("smallname"),
                                                    stocksObj.optString("total_traded_volume"),
                                                    stocksObj.optString("last_trade_volume"),
                                                    stocksObj.optString("net_change"),
                                                    stocksObj.optString("low_price"),
                                                    stocksObj.optString("last_trade_price"),
                                                    stocksObj.optString("total_trades"),
                                                    stocksObj.optString("ksecode"),
                                                    stocksObj.optString("high_price")));

                                        }

                                        // Decliners use the same twelve keys but build
                                        // TopDeclinerItem objects.
                                        for (int i = 0; i < jsonArrayDecliner.length(); i++) {
                                            // Get current json object
                                            JSONObject stocksObj = jsonArrayDecliner.getJSONObject(i);
                                            topDecliner.add(new TopDeclinerItem(stocksObj.optString("average_price"),
                                                    stocksObj.optString("last_day_close_price"),
                                                    stocksObj.optString("per_change"),
                                                    stocksObj.optString("smallname"),
                                                    stocksObj.optString("total_traded_volume"),
                                                    stocksObj.optString("last_trade_volume"),
                                                    stocksObj.optString("net_change"),
                                                    stocksObj.optString("low_price"),
                                                    stocksObj.optString("last_trade_price"),
                                                    stocksObj.optString("total_trades"),
                                                    stocksObj.optString("ksecode"),
                                                    stocksObj.optString("high_price")));

                                        }
                                        // Gainers use the same keys but build plain StockItem
                                        // objects.
                                        for (int i = 0; i < jsonArrayGainer.length(); i++) {
                                            // Get current json object
                                            JSONObject stocksObj = jsonArrayGainer.getJSONObject(i);
                                            topGainer.add(new StockItem(stocksObj.optString("average_price"),
                                                    stocksObj.optString("last_day_close_price"),
                                                    stocksObj.optString("per_change"),
                                                    stocksObj.optString("smallname"),
                                                    stocksObj.optString("total_traded_volume"),
                                                    stocksObj.optString("last_trade_volume"),
                                                    stocksObj.optString("net_change"),
                                                    stocksObj.optString("low_price"),
                                                    stocksObj.optString("last_trade_price"),
                                                    stocksObj.optString("total_trades"),
                                                    stocksObj.optString("ksecode"),
                                                    stocksObj.optString("high_price")));

                                        }

                                        // Now load it into Recycler View
                                        setupTopActive();
                                        // All three setup calls run even when an array is empty.
                                        // For example, data
                                        // {"top_active":[a,b],"top_gainer":[],"top_decliner":[c]}
                                        // gives lists of 2, 0 and 1 items, and the gainer header
                                        // still appears above an empty list.
                                        setupTopGainers();
                                        setupTopDecliners();

                                    } else {
                                        // Reached when "data" is {}; progress is already hidden,
                                        // so this only reveals the empty text.
                                        progressBar.setVisibility(View.GONE);
                                        noDataText.setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException e1) {
                                    progressBar.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                    e1.printStackTrace();
                                }

                            } else {
                                //if status code was not OK.
                                progressBar.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }

                    }


                }

        );

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stocks, container, false);
        prefs = new SessionManager(getActivity());

        // Each list has nested scrolling turned off, so its scroll gestures are not shared with an
        // enclosing scrolling parent.
        topActiveRecycler = (RecyclerView) rootView.findViewById(R.id.topActiveRecyclerView);
        topActiveRecycler.setNestedScrollingEnabled(false);
        topGainerRecycler = (RecyclerView) rootView.findViewById(R.id.topGainerRecyclerView);
        topGainerRecycler.setNestedScrollingEnabled(false);
        topDeclinerRecycler = (RecyclerView) rootView.findViewById(R.id.topDeclinerRecyclerView);
        topDeclinerRecycler.setNestedScrollingEnabled(false);

        topActiveText = (TextView) rootView.findViewById(R.id.topActiveText);
        topGainerText = (TextView) rootView.findViewById(R.id.topGainerText);
        // Gainer and decliner headers start hidden, while topActiveText keeps the visibility set
        // in the layout.
        topGainerText.setVisibility(View.GONE);
        topDeclinerText = (TextView) rootView.findViewById(R.id.topDeclinerText);
        topDeclinerText.setVisibility(View.GONE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        // Shown before loadStocks so it covers the whole request; every response handler hides it.
        progressBar.setVisibility(View.VISIBLE);

        noDataText = (TextView) rootView.findViewById(R.id.noData);

        // The request starts on every view creation, so the lists are fetched again whenever this
        // fragment's view is rebuilt.
        loadStocks();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An exception from screen tracking is caught so onResume still completes.
        try {
            // Report the screen view
            BrApplication.getInstance().trackScreen("Stock-Screen");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
