/*
 * Binds index rows in a RecyclerView from a list of BullionItem and, when a row's header is
 * tapped, expands that row and charts the index's intraday prices. A tap copies the row's name,
 * row id and type into static AppUtils fields. fetchStockData then posts those fields to the
 * intraday endpoint and reverses the JSON response into label and price arrays. loadChart builds
 * LineData off the main thread through createLineData, parseLabels and parseEntries, and
 * updateChart draws it. Because the request reads the static fields rather than parameters, they
 * must be set before the fetch starts; the company link fills the same fields and opens
 * CompaniesFragment with them as arguments.
 */
package app.market.indices;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.screens.CompaniesFragment;
import quotes.StockQuote;
import utils.AppUtils;
import utils.ChartMarkerView;

/**
 * Adapter to display a list of stocks. It has an expandable layout which shows
 * the chart for that particular stock and also has an option to open the companies screen
 * for that stock.
 */
public class StockAdapter extends RecyclerView.Adapter {
    /**
     * Used for resources and, in showDetailFragment, cast to Activity, so the company link works
     * only when this is an Activity.
     */
    Context context; // holds the context of Activity calling it.
    ArrayList<BullionItem> stocks = new ArrayList<>(); // stocks to be displayed on page
    /**
     * Set by parseEntries to the largest and smallest price of the chart parsed most recently; all
     * rows share them, so they reflect whichever row parsed last.
     */
    Float maxValue, minValue; // maximum and minimum values of the chart data
    String[] weekDays = new String[]{"Mon", "Tues", "Wed", "Thur", "Fri"};
    List<StockQuote> highlights = new ArrayList<>();
    FontLoader fontLoader;

    /**
     * Leaves context and fontLoader null, so binding rows needs the two-argument constructor.
     */
    public StockAdapter() {

    }

    // parametric constructor of stock adapter
    public StockAdapter(Context context, ArrayList<BullionItem> stocks) {
        this.context = context;
        fontLoader = new FontLoader(context);
        // Keeps the caller's list reference, so later changes to that list show once the adapter
        // is notified.
        this.stocks = stocks;
    }

    // creates data to be loaded on the chart
    private LineData createLineData(JSONArray arr, JSONArray valArr) {
        // Labels and entries are paired by index: label i sits under the entry whose x index is i.
        ArrayList<String> x = parseLabels(arr);
        ArrayList<Entry> y = parseEntries(valArr);

        // create a dataset
        LineDataSet set1 = new LineDataSet(y, null);
        set1.setColor(Color.BLUE);
        set1.setCircleColor(Color.TRANSPARENT);
        set1.setLineWidth(0.5f);
        set1.setCircleRadius(1.0f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9.0f);
        set1.setDrawFilled(false);
        set1.setDrawValues(false);

        // create a data object with the datasets
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        return new LineData(x, dataSets);
    }

    public StockViewHolder createStockViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View mainGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stocks, parent, false);
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        return new StockViewHolder(mainGroup);
    }

    /**
     * Updates the chart data and loads the chart.
     */
    private void updateChart(LineData chartData, StockViewHolder holder) {
        // Called from onPostExecute on the main thread, since it touches the row's views; it
        // attaches a marker for touched points, then shows the chart in place of the loading text.
        ChartMarkerView marker = new ChartMarkerView(context, R.layout.marker_view);
        holder.chart.setMarkerView(marker);
        holder.chart.setData(chartData);
        // get the legend
        Legend l = holder.chart.getLegend();
        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
        holder.chart.setVisibility(View.VISIBLE);
        holder.loadingText.setVisibility(View.GONE);
        holder.chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Lets the left axis fit the price range instead of starting at zero, so small intraday
        // moves stay visible.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        YAxis rightAxis = holder.chart.getAxisRight();
        // Only the left axis shows values.
        rightAxis.setEnabled(false);
        // Reveals the line from left to right over 2500 ms.
        holder.chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        holder.chart.setDescription("");
    }

    /**
     * This method formats the labels to be displayed on the chart
     */
    private ArrayList<String> parseLabels(JSONArray arr) {
        ArrayList<String> xVals = new ArrayList<String>();

        // An element that fails to read is logged and skipped, so the label list can come out
        // shorter than the input.
        for (int i = 0; i < arr.length(); i++) {
            try {
                xVals.add(arr.get(i).toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return xVals;
    }

    /**
     * Fetches stock data for the stock selected and loads the chart.
     */
    private void fetchStockData(final StockViewHolder holder) {
        // The name is captured now so that loadChart can later check the row still shows this
        // stock.
        final String name = holder.stockName.getText().toString();
        RequestParams params = new RequestParams();
        // These values come from static fields that the row's click listener sets just before this
        // call.
        params.put("ksecode", AppUtils.kseCode);
        params.put("type", AppUtils.selectedType);
        params.put("brcode", "");

        AsyncHttpClient client = new AsyncHttpClient();
        // Requests give up after 30000 ms.
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.intradayUrl,
                params, new JsonHttpResponseHandler() {
                    // Every callback except the JSONObject success only logs, which leaves the row
                    // showing its loading text.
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

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("ResponseArr: ", "" + response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("ResponseJObj: ", "" + response);
                        try {
                            // A chart follows only a status of OK with a data object; a missing
                            // key throws JSONException, which is logged and ends the handling.
                            if (response.getString("status").equals("OK")) {
                                JSONObject data = response.getJSONObject("data");
                                if (data != null) {
                                    // parse ltp graph data in reverse order
                                    final JSONArray labels = new JSONArray();
                                    final JSONArray prices = new JSONArray();
                                    JSONArray ltpData = data.getJSONArray("last_trade_price");
                                    // Walks backwards so the arrays come out reversed: for
                                    // last_trade_price [p0, p1, p2], prices becomes [p2, p1, p0].
                                    // Labels take last_trade_time at the same indices, so each
                                    // time stays with its price.
                                    for (int i = ltpData.length() - 1; i >= 0; i--) {
                                        labels.put(data.getJSONArray("last_trade_time").get(i));
                                        prices.put(data.getJSONArray("last_trade_price").get(i));
                                    }
                                    loadChart(holder, labels, prices, name);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * This method makes the label and data set, format the data and draws it on the chart as a line
     * chart.
     */
    private void loadChart(final StockViewHolder holder, final JSONArray labels, final JSONArray prices, final String name) {
        // Parsing runs in doInBackground and drawing runs in onPostExecute on the main thread.
        new AsyncTask<Void, Void, LineData>() {
            @Override
            protected LineData doInBackground(Void... arg0) {
                try {
                    // Any exception ends in null and so in the error text, for example a price
                    // that is not a number or an empty price list that makes Collections.max
                    // throw.
                    return createLineData(labels, prices);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exc Setting Data", "" + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(LineData result) {
                // after data retrieval, draws into the row only while it still shows this stock
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }
                // A null result hides the chart and replaces the loading message with the error
                // string.
                if (result != null) {
                    updateChart(result, holder);
                } else {
                    holder.chart.setVisibility(View.GONE);
                    holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                }
            }
        }.execute();
    }

    /**
     * Formats and creates the chart data in shape of chart entry objects.
     */
    private ArrayList<Entry> parseEntries(JSONArray prices) {
        // Parses every price twice: once into values for the max and min, and once into entries
        // whose second argument is the x index. For prices ["10.5", "11"] this gives Entry(10.5,
        // 0), Entry(11, 1), maxValue 11 and minValue 10.5.
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<Float> values = new ArrayList<Float>();

        for (int i = 0; i < prices.length(); i++) {
            try {
                values.add(i, Float.parseFloat(prices.get(i).toString()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < prices.length(); i++) {

            try {
                yVals.add(new Entry(Float.parseFloat(prices.get(i).toString()), i));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        maxValue = Collections.max(values);

        minValue = Collections.min(values);

        return yVals;
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        bindStock((StockViewHolder) viewHolder, position);
    }

    /**
     * Binds a single row of stock in the recycler view.
     */
    public void bindStock(final StockViewHolder holder, final int position) {
        // Every bind resets text, colors, icons and the expanded state, because a recycled holder
        // still carries the previous row's state.
        holder.stockName.setText(stocks.get(position).getName());

        // The sign of the change text picks the styling: "-0.85%" turns red with the decrease
        // icon, while anything else takes stockName's colors and the increase icon.
        if (stocks.get(position).getChange().startsWith("-")) {

            holder.stockRatePercent.setText(stocks.get(position).getChange());
            holder.stockRatePercent.setTextColor(Color.parseColor("#ff0303"));
            holder.increaseDecreaseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_decrease));
        } else {
            holder.stockRatePercent.setText(stocks.get(position).getChange());
            holder.stockRatePercent.setTextColor(holder.stockName.getTextColors());
            holder.increaseDecreaseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_increase));
        }
        holder.highRate.setText(stocks.get(position).getHighRate());
        holder.lowRate.setText(stocks.get(position).getLowRate());
        holder.openRate.setText(stocks.get(position).getOpenRate());
        holder.volumeRate.setText(stocks.get(position).getVolumeRate());
        holder.currentRate.setText(stocks.get(position).getCurrentRate());
        holder.expandIcon.setImageResource(R.drawable.icon_expand);
        // Rows always start collapsed after binding, which matches the expand icon set just
        // before.
        holder.expandableLayout.collapse();

        holder.settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap toggles the row: a collapsed row shows the loading text, starts a fetch
                // and expands; an expanded row clears its chart and collapses.
                if (!holder.expandableLayout.isExpanded()) {
                    holder.loadingText.setVisibility(View.VISIBLE);
                    holder.loadingText.setText(context.getResources().getString(R.string.txt_loading_graph));
                    holder.chart.clear();
                    if (highlights != null) {
                        highlights.clear();
                    }
                    // These static fields must be set before fetchStockData, which reads kseCode
                    // and selectedType from them.
                    AppUtils.kseCode = stocks.get(position).getName();
                    AppUtils.selectedSector = stocks.get(position).getRowId();
                    AppUtils.selectedType = stocks.get(position).getType();
                    fetchStockData(holder);
                    holder.expandIcon.setImageResource(R.drawable.icon_collapse);
                    holder.expandableLayout.expand();
                } else {
                    holder.chart.clear();
                    if (highlights != null) {
                        highlights.clear();
                    }
                    holder.expandIcon.setImageResource(R.drawable.icon_expand);
                    holder.expandableLayout.collapse();
                    // Hidden here so the next expand shows only the loading text until new data
                    // arrives.
                    holder.chart.setVisibility(View.GONE);
                    holder.loadingText.setVisibility(View.GONE);
                }
            }
        });
        holder.companyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDetailFragment copies these three fields into the fragment's arguments, so
                // they are set first.
                AppUtils.selectedIndex = stocks.get(position).getName();
                AppUtils.selectedSector = stocks.get(position).getRowId();
                AppUtils.selectedType = stocks.get(position).getType();
                showDetailFragment();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createStockViewHolder(viewGroup, viewType);
    }

    /**
     * Creates a holder for a single row
     */
    public class StockViewHolder extends RecyclerView.ViewHolder {

        //Hold widget references for each row view element
        TextView stockName;
        TextView stockRate;
        TextView stockRatePercent;
        TextView highRate;
        TextView lowRate;
        TextView openRate;
        TextView currentRate;
        TextView volumeRate;
        ImageView increaseDecreaseIcon;
        ImageView expandIcon;

        RelativeLayout settingsLayout;
        ExpandableLayout expandableLayout;
        LineChart chart;
        TextView loadingText;

        LinearLayout companyProfile;

        public StockViewHolder(View itemView) {
            super(itemView);
            this.settingsLayout = (RelativeLayout) itemView.findViewById(R.id.generalSettings);
            this.expandIcon = (ImageView) itemView.findViewById(R.id.expandCollapse);
            this.companyProfile = (LinearLayout) itemView.findViewById(R.id.companyProfile);

            this.expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
            this.stockName = (TextView) itemView.findViewById(R.id.stockName);
            this.stockRate = (TextView) itemView.findViewById(R.id.stockRate);
            // stockRate is looked up but always hidden; the change value goes in stockRatePercent.
            this.stockRate.setVisibility(View.GONE);
            this.stockRatePercent = (TextView) itemView.findViewById(R.id.stockRatePercent);
            this.openRate = (TextView) itemView.findViewById(R.id.stocksOpenRate);
            this.highRate = (TextView) itemView.findViewById(R.id.stocksHighRate);
            this.lowRate = (TextView) itemView.findViewById(R.id.stocksLowRate);
            this.currentRate = (TextView) itemView.findViewById(R.id.stocksCurrentRate);
            this.volumeRate = (TextView) itemView.findViewById(R.id.stocksVolumeRate);
            this.increaseDecreaseIcon = (ImageView) itemView.findViewById(R.id.increaseDecrease);

            this.chart = (LineChart) itemView.findViewById(R.id.linechart);
            // The chart stays hidden until updateChart has data for it.
            chart.setVisibility(View.GONE);
            this.loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
        }
    }

    // shows detail fragment on click on company.
    public void showDetailFragment() {
        // The cast needs context to be an Activity; any other Context throws ClassCastException
        // here.
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new CompaniesFragment();
        Bundle data = new Bundle();
        // The argument keys are string resources; the values are the fromIndices marker plus the
        // static fields the click listener has just set.
        data.putInt(context.getResources().getString(R.string.key_from), AppUtils.fromIndices);
        data.putString(context.getResources().getString(R.string.key_type), AppUtils.selectedType);
        data.putString(context.getResources().getString(R.string.key_index), AppUtils.selectedIndex);
        data.putString(context.getResources().getString(R.string.key_row_id), AppUtils.selectedSector);
        fragment.setArguments(data);
        // Replaces whatever fills the container and adds the change to the back stack, so Back
        // returns to this list.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
