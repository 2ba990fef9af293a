/*
 * Shows one listed company's profile screen. On creation it binds views and toggles, then chains
 * three POST requests keyed by AppUtils.kseCode: company info first, then chart series, then
 * intraday trades. Each request is started only from the previous one's JSON-object success
 * handler. One progress dialog, shown by the first request, stays up across the chain and is
 * dismissed by whichever handler ends it. Chart series become LineData off the main thread and are
 * drawn on it, while three tab rows swap the scroll content for back-stacked fragments that
 * onBackPressed unwinds.
 */
package com.br.talrolor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import app.screens.AdFragment;
import screens.ChartAnalysisFragment;
import app.screens.DividendFragment;
import app.screens.FinancialAnalysisFragment;
import app.screens.GeneralSettingsFragment;
import app.screens.PriceHistoryFragment;
import quotes.IntradayAdapter;
import quotes.StockQuote;
import stocks.SavedStock;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.ChartMarkerView;
import utils.RecorderDatabaseHelper;
import utils.SessionManager;

/**
 * Acts as its own click listener for the three tab rows registered in bindViews; every other view
 * gets an anonymous listener.
 */
public class CompanyProfileActivity extends Activity implements OnClickListener {

    /**
     * Set from the company info response and read by the add-stock button, so they hold values
     * only after that response has been handled.
     */
    String companyKsecode, companySmallName;
    /**
     * Filled by loadIntradayTrades in reverse of the server's row order, alongside intradayItems;
     * nothing here clears these lists, so they grow with each intraday response.
     */
    List<String> tradeTimes = new ArrayList<String>();
    List<String> tradePrices = new ArrayList<String>();
    /**
     * In-memory list handed whole to saveStocks; it starts empty for each activity instance, so it
     * contains only entries added from this screen instance.
     */
    List<SavedStock> watchlistItems = new ArrayList<SavedStock>();
    List<StockQuote> intradayItems = new ArrayList<StockQuote>();
    /**
     * Flags that pick a chart: valueType routes a series through value_lineData to priceChart,
     * volumeType through volume_lineData to intraDayChart. Any other flag makes the parsers return
     * empty lists.
     */
    int valueType = 0;
    int volumeType = 1;
    private LineChart intraDayChart, priceChart;
    Context context;
    ProgressDialog loadingDialog;
    String lastTag = "";
    TextView priceHistoryText, chartAnalysisText, financialAnalysisText, dividendHistoryText, companyNameText, companyKsecodeText, paidUpValueText,
            paidUpValueNewText, paidUpCapitalText, paidUpCapitalTwoText, websiteText, emailText, phoneText, representativeNameText,
            representativeDesignationText, totalTradeText, netChangeText, lowPriceText, highPriceText, averagePriceText, dayClosePriceText,
            dayOpenPriceText, askPriceText, bidPriceText, bidVolumeText, totalTradeVolumeText, businessText, worldText;
    LinearLayout priceHistoryLayout, chartAnalysisLayout, financialAnalysisLayout, dividendHistoryLayout, newsLayout;
    ExpandableLayout marketInfoExpandableLayout, intraDayTradeExpandableLayout, representativeExpandableLayout, contactsExpandableLayout,
            stockTradingExpandableLayout, marketDepthExpandableLayout, performanceExpandableLayout;
    RelativeLayout marketInfoLayout, intraDayTradeLayout, contactsLayout, representativeLayout, stockTradingLayout, marketDepthLayout, performanceLayout;
    ImageView marketsInfoExpandImage, intraDayTradeExpandImage, contactsExpandImage, representativeExpandImage, stockTradingExpandImage, marketDepthExpandImage,
            performanceExpandImage, searchViewImage, profileImage;
    RecyclerView intradayRecyclerView;
    ScrollView scrollView;
    Button addStockButton, loadMoreButton;
    RecorderDatabaseHelper watchlistStore;
    /**
     * Written by loadChartData's background step and read in its onPostExecute; if building
     * throws, the field keeps its earlier value, which is null on first load.
     */
    LineData value_lineData, volume_lineData;
    FrameLayout containerLayout;
    /**
     * Static, so these outlive this instance and can be read through the class; each company info
     * response overwrites them.
     */
    public static String currentCompanyName = "", currentBrCode = "";
    /**
     * Last fragment created by showFragment; each call replaces it and back presses leave it as
     * is.
     */
    Fragment currentFragment = null;
    String fragmentTag = "", previousTag = "";
    SessionManager sessionManager;

    /**
     * Turns each array element into a string with every comma removed, for use as x-axis labels;
     * both known flags do the same thing. For example "1,234" becomes "1234".
     */
    private ArrayList<String> parseValues(JSONArray dailyArray, int flagType) {
        ArrayList<String> labels = new ArrayList<String>();

        for (int i = 0; i < dailyArray.length(); i++) {
            if (flagType == valueType) {
                labels.add(dailyArray.optString(i).replace(",", ""));
            } else if (flagType == volumeType) {
                labels.add(dailyArray.optString(i).replace(",", ""));
            }
        }
        return labels;
    }

    /**
     * Builds a one-line chart where values supplies the x labels and volumes the y values, paired
     * by index. Example: values ["10:00","10:05"] and volumes ["1,234.5","1,240"] give labels
     * 10:00 and 10:05 with entries 1234.5 at index 0 and 1240 at index 1.
     */
    private LineData buildLineData(JSONArray values, JSONArray volumes, int flagType) {

        ArrayList<String> labels = parseValues(values, flagType);

        ArrayList<Entry> valueEntries = parseEntries(volumes, flagType);


        // The dataset has no name and is styled as a thin blue line with no visible circles, fill
        // or value text, so only the shape of the series shows.
        LineDataSet valueVolumeDataSet = new LineDataSet(valueEntries, null);
        valueVolumeDataSet.setColor(Color.BLUE);
        valueVolumeDataSet.setCircleColor(Color.TRANSPARENT);
        valueVolumeDataSet.setLineWidth(0.5f);
        valueVolumeDataSet.setCircleRadius(0f);
        valueVolumeDataSet.setDrawCircleHole(false);
        valueVolumeDataSet.setValueTextSize(9f);
        valueVolumeDataSet.setDrawFilled(false);
        valueVolumeDataSet.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(valueVolumeDataSet);
        // Labels and entries come from separate arrays, so their counts match only when the two
        // input arrays have the same length.
        return new LineData(labels, dataSets);
    }

    // Parse Values
    private ArrayList<Entry> parseEntries(JSONArray volumeValues, int flagType) {
        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int i = 0; i < volumeValues.length(); i++) {
            if (flagType == valueType) {
                String value = volumeValues.optString(i).replace(",", "");
                entries.add(new Entry(Float.parseFloat(value), i));
            } else if (flagType == volumeType) {
                String value = volumeValues.optString(i).replace(",", "");
                entries.add(new Entry(Float.parseFloat(value), i));
            }
        }
        return entries;
    }

    /**
     * Attaches data and a marker to the given chart and styles it. The x axis sits at the bottom,
     * the left axis may start above zero so its range follows the data, the right axis is hidden
     * and the description is empty. It touches views, so it runs on the main thread from
     * onPostExecute.
     */
    private void setupChart(LineData data, LineChart lineChart) {

        XAxis xAxis;

        ChartMarkerView mv = new ChartMarkerView(this, R.layout.marker_view);
        // The marker view is drawn over a point when the user highlights it.
        lineChart.setMarkerView(mv);// Set the marker to the chart
        lineChart.setData(data);
        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        // Visibility is set to VISIBLE only after data has been attached.
        lineChart.setVisibility(View.VISIBLE);
        xAxis = lineChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis, rightAxis;
        leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Animates the line drawing along the x axis over 2500 ms with in-out easing.
        lineChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        lineChart.setDescription("");
    }

    // Load Chart Data
    private void loadChartData(final JSONArray values, final JSONArray volumes, final int flagType) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The result is handed to onPostExecute through a field rather than the return
                    // value, so each flag must use the same field in both steps.
                    if (flagType == valueType) {
                        value_lineData = buildLineData(values, volumes, flagType);
                    } else if (flagType == volumeType) {
                        volume_lineData = buildLineData(values, volumes, flagType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exc Setting Data", "" + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Price series go to priceChart and intraday series to intraDayChart.
                if (flagType == valueType) {
                    setupChart(value_lineData, priceChart);
                } else if (flagType == volumeType) {
                    setupChart(volume_lineData, intraDayChart);
                }
            }
        }.execute();
    }

    // Bind Views
    private void bindViews() {
        context = CompanyProfileActivity.this;
        sessionManager = new SessionManager(context);
        watchlistStore = new RecorderDatabaseHelper(context);
        addStockButton = (Button) findViewById(R.id.addStock);
        loadMoreButton = (Button) findViewById(R.id.loadMore);

        // The load-more button is hidden from the start.
        loadMoreButton.setVisibility(View.GONE);

        priceChart = (LineChart) findViewById(R.id.linechart);
        intraDayChart = (LineChart) findViewById(R.id.intraDayLineChart);

        intradayRecyclerView = (RecyclerView) findViewById(R.id.intradayRecyclerView);
        // Nested scrolling is off so the list moves with the enclosing ScrollView instead of
        // scrolling on its own.
        intradayRecyclerView.setNestedScrollingEnabled(false);

        containerLayout = (FrameLayout) findViewById(R.id.container);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        marketsInfoExpandImage = (ImageView) findViewById(R.id.marketsInfoExpand);
        representativeExpandImage = (ImageView) findViewById(R.id.representativeExpand);
        intraDayTradeExpandImage = (ImageView) findViewById(R.id.intraDayTradeExpand);
        contactsExpandImage = (ImageView) findViewById(R.id.contactsExpand);

        profileImage = (ImageView) findViewById(R.id.profileImage);
        searchViewImage = (ImageView) findViewById(R.id.searchView);
        searchViewImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(CompanyProfileActivity.this, SearchActivity.class));

            }
        });
        // A missing session entry or any Glide exception is swallowed, which leaves the image view
        // as it was laid out.
        try {
            String userProfileUrl = sessionManager.getUserDetails().get("image");
            Glide.with(CompanyProfileActivity.this).load(userProfileUrl).into(profileImage);

        } catch (Exception e) {
        }
        profileImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A skipped login shows a toast, opens MainActivity and closes this screen.
                // Otherwise AppUtils.targetScreen is set to "company" before the dashboard opens.
                if (AppUtils.loginStatus.equals("skip")) {
                    Toast.makeText(getApplicationContext(), "You are not logged in!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(CompanyProfileActivity.this, MainActivity.class));
                    finish();
                } else {
                    AppUtils.targetScreen = "company";
                    startActivity(new Intent(CompanyProfileActivity.this, DashboardActivity.class));
                }
            }

        });

        companyKsecodeText = (TextView) findViewById(R.id.companyKSECode);
        paidUpValueText = (TextView) findViewById(R.id.paidUpValue);
        paidUpValueNewText = (TextView) findViewById(R.id.paidUpValue_new);
        paidUpCapitalTwoText = (TextView) findViewById(R.id.paidUpCapitalTwo);
        paidUpCapitalText = (TextView) findViewById(R.id.paidUpCapital);
        representativeDesignationText = (TextView) findViewById(R.id.representativeDesignation);
        websiteText = (TextView) findViewById(R.id.website);
        phoneText = (TextView) findViewById(R.id.phone);
        emailText = (TextView) findViewById(R.id.email);
        representativeNameText = (TextView) findViewById(R.id.representativeName);

        stockTradingLayout = (RelativeLayout) findViewById(R.id.stockTrading);
        stockTradingExpandImage = (ImageView) findViewById(R.id.stockTradingExpand);
        stockTradingExpandableLayout = (ExpandableLayout) findViewById(R.id.stockTradingExpandablelayout);

        marketDepthLayout = (RelativeLayout) findViewById(R.id.marketDepth);
        marketDepthExpandImage = (ImageView) findViewById(R.id.marketDepthExpand);
        marketDepthExpandableLayout = (ExpandableLayout) findViewById(R.id.marketDepthExpandablelayout);

        performanceLayout = (RelativeLayout) findViewById(R.id.performance);
        performanceExpandImage = (ImageView) findViewById(R.id.performanceExpand);
        performanceExpandableLayout = (ExpandableLayout) findViewById(R.id.performanceExpandablelayout);

        lowPriceText = (TextView) findViewById(R.id.lowPrice);
        highPriceText = (TextView) findViewById(R.id.highPrice);
        averagePriceText = (TextView) findViewById(R.id.averagePrice);
        dayClosePriceText = (TextView) findViewById(R.id.dayClosePrice);
        dayOpenPriceText = (TextView) findViewById(R.id.dayOpenPrice);
        askPriceText = (TextView) findViewById(R.id.askPrice);
        bidPriceText = (TextView) findViewById(R.id.bidPrice);
        bidVolumeText = (TextView) findViewById(R.id.bidVolume);
        totalTradeVolumeText = (TextView) findViewById(R.id.totalTradeVolume);

        marketInfoLayout = (RelativeLayout) findViewById(R.id.marketInfo);
        marketInfoExpandableLayout = (ExpandableLayout) findViewById(R.id.marketInfoExpandablelayout);

        intraDayTradeLayout = (RelativeLayout) findViewById(R.id.intraDayTrade);
        intraDayTradeExpandableLayout = (ExpandableLayout) findViewById(R.id.intraDayTradeExpandablelayout);

        representativeLayout = (RelativeLayout) findViewById(R.id.representative);
        representativeExpandableLayout = (ExpandableLayout) findViewById(R.id.representativeExpandablelayout);

        contactsLayout = (RelativeLayout) findViewById(R.id.contacts);
        contactsExpandableLayout = (ExpandableLayout) findViewById(R.id.contactsExpandablelayout);

        dividendHistoryLayout = (LinearLayout) findViewById(R.id.dividendHistory);
        // The three tab rows route to this activity's onClick; updateTabColors recolours their
        // text views.
        dividendHistoryLayout.setOnClickListener(this);
        dividendHistoryText = (TextView) findViewById(R.id.dividendHistoryText);

        chartAnalysisLayout = (LinearLayout) findViewById(R.id.chartAnalysis);
        chartAnalysisLayout.setOnClickListener(this);
        chartAnalysisText = (TextView) findViewById(R.id.chartAnalysisText);

        priceHistoryLayout = (LinearLayout) findViewById(R.id.priceHistory);
        priceHistoryLayout.setOnClickListener(this);
        priceHistoryText = (TextView) findViewById(R.id.priceHistoryText);

        financialAnalysisLayout = (LinearLayout) findViewById(R.id.financialAnalysis);
        // The financial analysis row starts hidden; if it is shown, tapping it only displays a
        // message.
        financialAnalysisLayout.setVisibility(View.GONE);
        financialAnalysisLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.showMessage(CompanyProfileActivity.this, "Coming Soon");
            }
        });
        financialAnalysisText = (TextView) findViewById(R.id.financialAnalysisText);

        companyNameText = (TextView) findViewById(R.id.companyName);
        totalTradeText = (TextView) findViewById(R.id.totalTrade);
        companyNameText = (TextView) findViewById(R.id.companyName);
        netChangeText = (TextView) findViewById(R.id.netChange);

        // newsLayout and scrollView are hidden together while a tab fragment fills
        // containerLayout, and are shown again together when the back stack empties.
        newsLayout = (LinearLayout) findViewById(R.id.newsLinearLayout);
        businessText = (TextView) findViewById(R.id.businessText);
        worldText = (TextView) findViewById(R.id.worldText);
    }

    // Setup Intraday List
    private void setupIntradayList() {
        IntradayAdapter adapter = new IntradayAdapter(CompanyProfileActivity.this, intradayItems);
        LinearLayoutManager llm = new LinearLayoutManager(CompanyProfileActivity.this);
        intradayRecyclerView.setLayoutManager(llm);
        // Declares that the RecyclerView's size doesn't depend on adapter content, so item changes
        // don't trigger a relayout of the view itself.
        intradayRecyclerView.setHasFixedSize(true);
        intradayRecyclerView.setAdapter(adapter);
    }

    // Load Company Info
    private void loadCompanyInfo() {
        loadingDialog = ProgressDialog.show(CompanyProfileActivity.this, "Loading", "Please wait..");
        RequestParams params = new RequestParams();
        params.put("ksecode", AppUtils.kseCode);
        params.put("brcode", "");

        AsyncHttpClient client = new AsyncHttpClient();

        // The other two requests repeat the same timeout and header setup.
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);

        client.post(AppUtils.companyInfoUrl, params, new JsonHttpResponseHandler() {

            // When the response returned by REST has Http
            // response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", "" + response);

                try {
                    // On status OK with non-empty data, fills the info and live trade views.
                    // loadChartValues runs afterwards whatever the status was; only a
                    // JSONException, such as a missing status or info key, stops the chain and
                    // dismisses the dialog.
                    if (response.getString("status").equals("OK")) {
                        JSONObject resp = response.getJSONObject("data");
                        if (resp.length() != 0) {
                            JSONObject info = resp.getJSONObject("info");

                            // The name goes to both the static and the instance field before any
                            // view is updated.
                            currentCompanyName = info.optString("smallname");
                            companySmallName = info.optString("smallname");
                            companyKsecode = info.optString("ksecode");

                            companyNameText.setText(info.optString("smallname"));
                            paidUpCapitalText.setText(info.optString("paidupcapital"));
                            paidUpCapitalTwoText.setText(info.optString("paidupcapital"));
                            paidUpValueNewText.setText(info.optString("paidupvalue"));
                            companyKsecodeText.setText(info.optString("ksecode"));
                            currentBrCode = info.optString("brcode");
                            websiteText.setText(info.optString("website"));
                            emailText.setText(info.optString("email"));

                            // optString yields the text "null" for a JSON null value, which is
                            // shown as N/A instead.
                            if (!info.optString("phone").equals("null")) {
                                phoneText.setText(info.optString("phone"));
                            } else {
                                phoneText.setText("N/A");
                            }
                            representativeNameText.setText(info.optString("representative_name"));
                            representativeDesignationText.setText(info.optString("representative_designation"));

                            JSONArray trades = resp.getJSONArray("live_trade");
                            if (trades.length() != 0) {

                                // Each trade overwrites the same views, so with several entries
                                // only the last one's values remain visible.
                                for (int i = 0; i < trades.length(); i++) {
                                    JSONObject trade = trades.getJSONObject(i);

                                    totalTradeText.setText(trade.optString("total_trades"));
                                    // A leading minus marks a fall and gets the first colour;
                                    // anything else, including zero or empty text, gets the
                                    // second.
                                    if (trade.optString("net_change").startsWith("-")) {
                                        netChangeText.setTextColor(Color.parseColor("#ff0303"));
                                        netChangeText.setText(trade.optString("net_change"));
                                    } else {
                                        netChangeText.setTextColor(Color.parseColor("#00623c"));
                                        netChangeText.setText(trade.optString("net_change"));
                                    }

                                    // The live last_trade_price fills paidUpValueText, while
                                    // info's paidupvalue went to paidUpValueNewText.
                                    paidUpValueText.setText(trade.optString("last_trade_price"));
                                    lowPriceText.setText(trade.optString("low_price"));
                                    highPriceText.setText(trade.optString("high_price"));
                                    averagePriceText.setText(trade.optString("average_price"));
                                    dayClosePriceText.setText(trade.optString("last_day_close_price"));
                                    dayOpenPriceText.setText(trade.optString("day_open_price"));
                                    askPriceText.setText(trade.optString("ask_price"));
                                    bidPriceText.setText(trade.optString("bid_price"));
                                    bidVolumeText.setText(trade.optString("bid_volume"));
                                    totalTradeVolumeText.setText(trade.optString("total_traded_volume"));
                                }
                            }
                        }
                    }
                    // Continues the chain with the dialog still open; the next request or its
                    // handlers dismiss it.
                    loadChartValues();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
                loadingDialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Highlights one tab's text in blue and turns the others white: 1 is dividend, 2 chart
     * analysis, 3 price history. Values 4 and 5 turn all three white; onBackPressed passes 4 for a
     * financial analysis entry and 5 on return to the main view. Any other value changes nothing.
     */
    private void updateTabColors(int tab) {
        if (tab == 1) {
            dividendHistoryText.setTextColor(getResources().getColor(R.color.blue));
            chartAnalysisText.setTextColor(getResources().getColor(R.color.white));
            priceHistoryText.setTextColor(getResources().getColor(R.color.white));
        } else if (tab == 2) {
            dividendHistoryText.setTextColor(getResources().getColor(R.color.white));
            chartAnalysisText.setTextColor(getResources().getColor(R.color.blue));
            priceHistoryText.setTextColor(getResources().getColor(R.color.white));
        } else if (tab == 3) {
            dividendHistoryText.setTextColor(getResources().getColor(R.color.white));
            chartAnalysisText.setTextColor(getResources().getColor(R.color.white));
            priceHistoryText.setTextColor(getResources().getColor(R.color.blue));
        } else if (tab == 4) {
            dividendHistoryText.setTextColor(getResources().getColor(R.color.white));
            chartAnalysisText.setTextColor(getResources().getColor(R.color.white));
            priceHistoryText.setTextColor(getResources().getColor(R.color.white));
        } else if (tab == 5) {
            dividendHistoryText.setTextColor(getResources().getColor(R.color.white));
            chartAnalysisText.setTextColor(getResources().getColor(R.color.white));
            priceHistoryText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // Load Top Chart Values
    private void loadChartValues() {
        RequestParams params = new RequestParams();
        params.put("ksecode", AppUtils.kseCode);
        params.put("brcode", "");

        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);

        client.post(AppUtils.priceValuesUrl, params, new JsonHttpResponseHandler() {

            // When the response returned by REST has Http
            // response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", "" + response);

                try {
                    if (response.getString("status").equals("OK")) {
                        JSONObject object = response.getJSONObject("data");
                        if (object.length() != 0) {

                            // In buildLineData, value becomes the x labels and volume the plotted
                            // numbers.
                            JSONArray value = object.getJSONArray("value");
                            JSONArray volume = object.getJSONArray("volume");

                            // The chart build runs in the background while the intraday request is
                            // already under way, so the two can finish in either order.
                            loadChartData(value, volume, valueType);
                            loadIntradayTrades();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
                loadingDialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                loadingDialog.dismiss();
            }
        });
    }

    // Load Intraday List
    private void loadIntradayList() {
        setupIntradayList();
    }

    // Load Intraday Trading
    private void loadIntradayTrades() {
        RequestParams params = new RequestParams();
        params.put("ksecode", AppUtils.kseCode);
        params.put("brcode", "");

        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);

        client.post(AppUtils.intradayTradesUrl, params, new JsonHttpResponseHandler() {

            // When the response returned by REST has Http
            // response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", "" + response);
                // The dialog is dismissed before parsing, so it closes even when the status is not
                // OK or parsing throws.
                loadingDialog.dismiss();
                try {
                    if (response.getString("status").equals("OK")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        JSONArray values = new JSONArray();
                        JSONArray volumes = new JSONArray();

                        if (jsonArray.length() != 0) {
                            // Walks the rows from last to first, so a response [c, b, a] is added
                            // as a, b, c. Trade times go to the label array values and last trade
                            // prices to the number array volumes.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String trade_time = jsonObject.optString("last_trade_time");
                                tradeTimes.add(trade_time);
                                values.put(trade_time);

                                String price = jsonObject.optString("last_trade_price");
                                tradePrices.add(price);
                                volumes.put(price);

                                // Argument order must match StockQuote's constructor, which takes
                                // every field as a string. optString returns an empty string for a
                                // missing key, so absent fields never throw here.
                                intradayItems.add(new StockQuote(jsonObject.optString("last_day_close_price"),
                                        jsonObject.optString("day_open_price"), jsonObject.optString("total_traded_volume"),
                                        jsonObject.optString("last_trade_volume"), jsonObject.optString("total_trades"),
                                        jsonObject.optString("last_trade_time"), jsonObject.optString("high_price"),
                                        jsonObject.optString("average_price"), jsonObject.optString("bid_price"),
                                        jsonObject.optString("symbol_direction"), jsonObject.optString("ask_price"),
                                        jsonObject.optString("net_change"), jsonObject.optString("symbol_flag"),
                                        jsonObject.optString("low_price"), jsonObject.optString("last_trade_price"),
                                        jsonObject.optString("bid_volume"), jsonObject.optString("ask_volume"),
                                        jsonObject.optString("ksecode"), jsonObject.optString("rowid"), jsonObject.optString("brcode"),
                                        jsonObject.optString("market_code"), jsonObject.optString("symbol_state")));
                            }
                            // The chart and the list are built only when at least one row arrived;
                            // an empty data array leaves both untouched.
                            loadChartData(values, volumes, volumeType);
                            loadIntradayList();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
                loadingDialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Replaces the container with a new fragment for the tag and adds the transaction to the back
     * stack under that tag. The same transaction puts a new ad fragment in the banner slot, so one
     * back press undoes both. An unknown tag still records a back-stack entry and swaps the ad.
     */
    public void showFragment(String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (tag.equals("dividend")) {
            currentFragment = new DividendFragment();
            transaction.replace(R.id.container, currentFragment, "" + tag);
        } else if (tag.equals("chartAnalysis")) {
            currentFragment = new ChartAnalysisFragment();
            transaction.replace(R.id.container, currentFragment, "" + tag);
        } else if (tag.equals("priceHistory")) {
            currentFragment = new PriceHistoryFragment();
            transaction.replace(R.id.container, currentFragment, "" + tag);
        } else if (tag.equals("financialAnalysis")) {
            currentFragment = new FinancialAnalysisFragment();
            transaction.replace(R.id.container, currentFragment, "" + tag);
        } else if (tag.equals("profile")) {
            currentFragment = new GeneralSettingsFragment();
            transaction.replace(R.id.container, currentFragment, "" + tag);
        }
        // The entry name is the tag, which onBackPressed reads to restore the matching tab
        // highlight.
        transaction.addToBackStack(tag);
        transaction.replace(R.id.BannerSmart, AdFragment.newInstance(getString(R.string.ad_smart)), "Ad");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        int count = getFragmentManager().getBackStackEntryCount() - 1;

        Log.i("Count: ", "" + count);
        if (count == 0) {
            newsLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);
            updateTabColors(5);
        } else {
            for (int index = 0; index < count; ++index) {
                String tag = "" + getFragmentManager().getBackStackEntryAt(index).getName();

                if (tag.equals("dividend")) {
                    updateTabColors(1);
                } else if (tag.equals("chartAnalysis")) {
                    updateTabColors(2);
                } else if (tag.equals("priceHistory")) {
                    updateTabColors(3);
                } else if (tag.equals("financialAnalysis")) {
                    updateTabColors(4);
                }
            }
        }
        // super pops the top entry, or finishes the activity when the stack is empty.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dividendHistory:
                scrollView.setVisibility(View.GONE);
                newsLayout.setVisibility(View.GONE);
                containerLayout.setVisibility(View.VISIBLE);
                updateTabColors(1);
                showFragment("dividend");
                break;

            case R.id.priceHistory:
                scrollView.setVisibility(View.GONE);
                newsLayout.setVisibility(View.GONE);
                containerLayout.setVisibility(View.VISIBLE);
                updateTabColors(3);
                showFragment("priceHistory");
                break;

            case R.id.chartAnalysis:
                scrollView.setVisibility(View.GONE);
                newsLayout.setVisibility(View.GONE);
                containerLayout.setVisibility(View.VISIBLE);
                updateTabColors(2);
                showFragment("chartAnalysis");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_profile);
        bindViews();

        // Each section header toggles its expandable body, showing the collapse icon when open and
        // the expand icon when closed.
        marketInfoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!marketInfoExpandableLayout.isExpanded()) {
                    marketsInfoExpandImage.setImageResource(R.drawable.icon_collapse);
                    marketInfoExpandableLayout.expand();
                } else {
                    marketsInfoExpandImage.setImageResource(R.drawable.icon_expand);
                    marketInfoExpandableLayout.collapse();
                }
            }
        });

        representativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!representativeExpandableLayout.isExpanded()) {
                    representativeExpandImage.setImageResource(R.drawable.icon_collapse);
                    representativeExpandableLayout.expand();
                } else {
                    representativeExpandImage.setImageResource(R.drawable.icon_expand);
                    representativeExpandableLayout.collapse();
                }
            }
        });

        contactsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!contactsExpandableLayout.isExpanded()) {
                    contactsExpandImage.setImageResource(R.drawable.icon_collapse);
                    contactsExpandableLayout.expand();
                } else {
                    contactsExpandImage.setImageResource(R.drawable.icon_expand);
                    contactsExpandableLayout.collapse();
                }
            }
        });

        intraDayTradeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!intraDayTradeExpandableLayout.isExpanded()) {
                    intraDayTradeExpandImage.setImageResource(R.drawable.icon_collapse);
                    intraDayTradeExpandableLayout.expand();
                } else {
                    intraDayTradeExpandImage.setImageResource(R.drawable.icon_expand);
                    intraDayTradeExpandableLayout.collapse();
                }
            }
        });

        stockTradingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!stockTradingExpandableLayout.isExpanded()) {
                    stockTradingExpandImage.setImageResource(R.drawable.icon_collapse);
                    stockTradingExpandableLayout.expand();
                } else {
                    stockTradingExpandImage.setImageResource(R.drawable.icon_expand);
                    stockTradingExpandableLayout.collapse();
                }
            }
        });

        marketDepthLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!marketDepthExpandableLayout.isExpanded()) {
                    marketDepthExpandImage.setImageResource(R.drawable.icon_collapse);
                    marketDepthExpandableLayout.expand();
                } else {
                    marketDepthExpandImage.setImageResource(R.drawable.icon_expand);
                    marketDepthExpandableLayout.collapse();
                }
            }
        });

        performanceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!performanceExpandableLayout.isExpanded()) {
                    performanceExpandImage.setImageResource(R.drawable.icon_collapse);
                    performanceExpandableLayout.expand();
                } else {
                    performanceExpandImage.setImageResource(R.drawable.icon_expand);
                    performanceExpandableLayout.collapse();
                }
            }
        });
        // Starts the network chain. Its handlers run later on the main thread, so the rest of
        // onCreate runs before any data arrives.
        loadCompanyInfo();

        // cacheStatus "cache" hides the add button for this launch only, because the flag is reset
        // right after.
        if (AppUtils.cacheStatus.equals("cache")) {
            addStockButton.setVisibility(View.INVISIBLE);
        }
        AppUtils.cacheStatus = "";
        addStockButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button acts only while its text is ADD STOCK, and changing the text
                // afterwards makes later taps do nothing. The saved code and name come from the
                // info response.
                if (addStockButton.getText().equals("ADD STOCK")) {
                    RecorderDatabaseHelper db = new RecorderDatabaseHelper(CompanyProfileActivity.this);
                    watchlistItems.add(new SavedStock(companyKsecode, companySmallName));

                    db.saveStocks(watchlistItems);

                    Toast.makeText(getApplicationContext(), "Stock Added", Toast.LENGTH_SHORT).show();
                    addStockButton.setText("Stock Added");
                }
            }
        });

        // Marks the button as added when any saved stock has the current company code, so the
        // click handler above ignores taps.
        if (watchlistStore.getStocks().size() != 0) {

            ArrayList<SavedStock> watchlistStocks = watchlistStore.getStocks();

            for (int i = 0; i < watchlistStocks.size(); i++) {
                SavedStock item = watchlistStore.getStocks().get(i);

                if (item.getKseCode().equals(AppUtils.kseCode)) {
                    addStockButton.setText("Stock Added");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            BrApplication.getInstance().trackScreen("Company-Profile");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
