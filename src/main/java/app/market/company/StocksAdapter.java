/*
 * Binds Company entries to expandable row_stocks rows. When a row is expanded, it fetches that
 * company's quote series over HTTP and draws the last trade prices as a line chart. bindRow fills
 * the summary fields and wires the expand and profile buttons; expanding stores the company's code
 * in AppUtils.kseCode, which fetchQuotes then posts. A JSON object reply is parsed into StockQuote
 * objects and passed to loadChart, which builds LineData off the main thread through
 * buildChartData, buildLabels and buildEntries before applyChart shows it. buildEntries leaves the
 * price range in the shared maxValue and minValue fields for the axis bounds. Each async callback
 * first checks that the holder still shows the same company name, because holders are recycled
 * between rows.
 */
package app.market.company;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quotes.StockQuote;

import com.br.talrolor.CompanyProfileActivity;
import com.br.talrolor.FontLoader;
import com.br.talrolor.R;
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
import java.util.Collections;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.ChartMarkerView;

/*
 * Stocks row layout adapter
 */

public class StocksAdapter extends RecyclerView.Adapter {
    Context context;
    FontLoader fontLoader;

    ArrayList<Company> stocks = new ArrayList<>();

    /**
     * These hold the lowest and highest last trade price of the latest series passed to
     * buildEntries. They are shared by all rows and read back by the chart task straight after it
     * builds its data.
     */
    Float maxValue;
    Float minValue;

    /**
     * Leaves context null and stocks empty, so no rows appear and any use of context would fail.
     */
    public StocksAdapter() {

    }

    public StocksAdapter(Context context, ArrayList<Company> stocks) {
        this.context = context;
        this.fontLoader = new FontLoader(context);
        this.stocks = stocks;
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    public class StockHolder extends RecyclerView.ViewHolder {
        TextView stockName;
        TextView stockRate;
        TextView stockRatePercent;
        TextView stocksHighRate;
        TextView stocksOpenRate;
        TextView stocksLowRate;
        TextView stocksCurrentRate;
        TextView stocksVolumeRate;
        ImageView trendIcon;
        LineChart lineChart;
        ExpandableLayout expandableLayout;
        ImageView expandIcon;
        LinearLayout companyProfileButton;
        RelativeLayout settingsLayout;
        TextView loadingText;

        /**
         * The chart starts hidden and only becomes visible in applyChart once a series has been
         * drawn; the plain rate text is hidden for every row.
         */
        public StockHolder(final View view) {
            super(view);

            settingsLayout = (RelativeLayout) view.findViewById(R.id.generalSettings);
            expandIcon = (ImageView) view.findViewById(R.id.expandCollapse);
            companyProfileButton = (LinearLayout) view.findViewById(R.id.companyProfile);

            expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandable_layout);

            stockName = (TextView) view.findViewById(R.id.stockName);

            stockRate = (TextView) view.findViewById(R.id.stockRate);
            stockRate.setVisibility(View.GONE);
            stockRatePercent = (TextView) view.findViewById(R.id.stockRatePercent);
            stocksOpenRate = (TextView)view.findViewById(R.id.stocksOpenRate);
            stocksHighRate = (TextView) view.findViewById(R.id.stocksHighRate);
            stocksLowRate = (TextView) view.findViewById(R.id.stocksLowRate);
            stocksCurrentRate = (TextView) view.findViewById(R.id.stocksCurrentRate);
            stocksVolumeRate = (TextView) view.findViewById(R.id.stocksVolumeRate);

            trendIcon = (ImageView) view.findViewById(R.id.increaseDecrease);

            lineChart = (LineChart)view.findViewById(R.id.linechart);
            lineChart.setVisibility(View.GONE);

            loadingText = (TextView) view.findViewById(R.id.tv_loading);
        }
    }

    public StockHolder createRowHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stocks, parent, false);
        return new StockHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRowHolder only ever builds StockHolder instances.
        bindRow((StockHolder) holder, position);
    }

    /*
     * Data acquisition and chart for stock details
     */

    private void fetchQuotes(final StockHolder holder) {
        // The company name shown now is captured so each callback can tell whether this recycled
        // holder has since been bound to a different company. If it has, the late reply is ignored
        // instead of drawing into the wrong row.
        final String name = holder.stockName.getText().toString();
        final RequestParams params = new RequestParams();
        // The code sent is whatever AppUtils.kseCode holds at this moment, so the expand click
        // must assign it before calling this method.
        params.put("ksecode", AppUtils.kseCode);
        params.put("brcode", "");

        AsyncHttpClient client = new AsyncHttpClient();
        // 30000 ms, which is a 30 second limit per request.
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);

        client.post(AppUtils.quotesUrl, params, new JsonHttpResponseHandler() {

            // Each failure overload shows the error text and hides the chart, but only while the
            // row still shows the company the request was made for.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }

                holder.lineChart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
            }

            // A plain-text success reply is only logged; no chart is drawn and the loading text
            // stays as it was.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                Log.i("ResponseJObj: ", "" + object);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }

                try {
                    // Only status "OK" with a non-empty data array leads to a chart. Any other
                    // status, an empty array, or a missing status or data key (getString and
                    // getJSONArray throw JSONException) ends in the error text.
                    String status = object.getString("status");
                    if (status.equals("OK")) {
                        JSONArray arr = object.getJSONArray("data");
                        if (arr.length() != 0) {
                            List<StockQuote> quotes = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject quote = arr.getJSONObject(i);
                                // Each array element becomes one StockQuote. optString does not
                                // throw on an absent field, so one incomplete element does not
                                // abort the whole list.
                                quotes.add(new StockQuote(
                                        quote.optString("last_day_close_price"),
                                        quote.optString("day_open_price"),
                                        quote.optString("total_traded_volume"),
                                        quote.optString("last_trade_volume"),
                                        quote.optString("total_trades"),
                                        quote.optString("last_trade_time"),
                                        quote.optString("high_price"),
                                        quote.optString("average_price"),
                                        quote.optString("bid_price"),
                                        quote.optString("symbol_direction"),
                                        quote.optString("ask_price"),
                                        quote.optString("net_change"),
                                        quote.optString("symbol_flag"),
                                        quote.optString("low_price"),
                                        quote.optString("last_trade_price"),
                                        quote.optString("bid_volume"),
                                        quote.optString("ask_volume"),
                                        quote.optString("ksecode"),
                                        quote.optString("rowid"),
                                        quote.optString("brcode"),
                                        quote.optString("market_code"),
                                        quote.optString("symbol_state")));
                            }
                            // Reverses the received order, so the element that arrived last gets
                            // chart index 0 and the first one received is plotted at the right
                            // edge.
                            Collections.reverse(quotes);
                            loadChart(holder, quotes, name);
                        } else {
                            holder.lineChart.setVisibility(View.GONE);
                            holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                        }
                    } else {
                        holder.lineChart.setVisibility(View.GONE);
                        holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                    }
                } catch (JSONException e) {
                    // A malformed element or key ends here and is shown the same way as a failed
                    // request.
                    e.printStackTrace();
                    holder.lineChart.setVisibility(View.GONE);
                    holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                }
            }

            // A top-level JSON array reply is only logged and never turned into a chart.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseArr: ", "" + res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }

                holder.lineChart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }

                holder.lineChart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
            }
        });
    }

    /**
     * Runs on the main thread from onPostExecute and swaps the loading text for the chart. The
     * left axis is clamped to the range that buildEntries computed.
     */
    private void applyChart(LineData data, Float maxValue, Float minValue, StockHolder holder) {
        ChartMarkerView markerView = new ChartMarkerView(context, R.layout.marker_view);
        holder.lineChart.setMarkerView(markerView);

        holder.lineChart.setData(data);
        holder.lineChart.getLegend().setForm(Legend.LegendForm.LINE);
        holder.lineChart.setVisibility(View.VISIBLE);
        holder.loadingText.setVisibility(View.GONE);

        XAxis xAxis = holder.lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = holder.lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // The axis bounds are the series' own price range rather than starting at zero; for
        // example, prices from 99.0 to 103.2 use the full chart height.
        leftAxis.setAxisMaxValue(maxValue);
        leftAxis.setAxisMinValue(minValue);
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = holder.lineChart.getAxisRight();
        // Only the left axis is drawn, so the values appear on one side.
        rightAxis.setEnabled(false);

        // A 2500 ms left-to-right reveal with an ease-in-out curve.
        holder.lineChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        holder.lineChart.setDescription(null);
    }

    private LineData buildChartData(List<StockQuote> quotes) {
        // Labels and entries come from the same list in the same order, so label i is the trade
        // time of entry i.
        ArrayList<String> xVals = buildLabels(quotes);

        ArrayList<Entry> yVals = buildEntries(quotes);

        LineDataSet set = new LineDataSet(yVals, null);
        // Draws a single thin blue line with transparent, hole-less circles and no value text, so
        // only the line itself shows.
        set.setColor(Color.BLUE);
        set.setCircleColor(Color.TRANSPARENT);
        set.setLineWidth(0.5f);
        set.setCircleRadius(1.0f);
        set.setDrawCircleHole(false);
        set.setValueTextSize(9.0f);
        set.setDrawFilled(false);
        set.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        return new LineData(xVals, dataSets);
    }

    private void loadChart(final StockHolder holder, final List<StockQuote> quotes, final String name) {
        // Parsing the prices and building the data run on a background thread; onPostExecute then
        // applies the result on the main thread.
        new AsyncTask<Void, Void, LineData>() {
            Float max, min;

            @Override
            protected LineData doInBackground(Void... params) {
                try {
                    LineData data = buildChartData(quotes);
                    // the chart tasks run one at a time, so the range buildEntries kept is this one's
                    max = maxValue;
                    // The range is copied into task-local fields so that onPostExecute passes
                    // applyChart the values from this series.
                    min = minValue;
                    return data;
                } catch (Exception e) {
                    // Any failure, such as a last trade price that Float.parseFloat cannot read,
                    // returns null, and the row then shows the error text.
                    e.printStackTrace();
                    Log.e("Exc Setting Data", "" + e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(LineData result) {
                // The result is dropped if the holder was rebound to another company while the
                // task ran.
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }
                if (result != null) {
                    applyChart(result, max, min, holder);
                } else {
                    holder.lineChart.setVisibility(View.GONE);
                    holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                }
            }

        }.execute();
    }

    private ArrayList<String> buildLabels(List<StockQuote> quotes) {
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < quotes.size(); i++) {
            // Adds one label per quote, taken from its last trade time.
            xVals.add(quotes.get(i).getLastTradeTime());
        }

        return xVals;
    }

    /**
     * Both lists grow in step: entry i has x index i and the quote's last trade price as its
     * value. Prices are also kept separately so the range can be found.
     */
    private ArrayList<Entry> buildEntries(List<StockQuote> quotes) {

        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<Float> prices = new ArrayList<>();
        for (int i = 0; i < quotes.size(); i++) {

            prices.add(i, Float.parseFloat(quotes.get(i).getLastTradePrice()));
            yVals.add(new Entry(Float.parseFloat(quotes.get(i).getLastTradePrice()), i));
        }

        // Collections.max and min need at least one price; this method is only reached through
        // fetchQuotes after a non-empty array. For example, prices 101.5, 99.0 and 103.2 leave
        // maxValue at 103.2 and minValue at 99.0.
        maxValue = Collections.max(prices);
        minValue = Collections.min(prices);

        return yVals;
    }

    /*
     * End of data acquisition and chart for stock details
     */

    public void bindRow(final StockHolder holder, final int position) {
        // Every bind resets the whole row, because a recycled holder still carries the previous
        // company's texts, colours and expanded state.
        holder.stockName.setText(stocks.get(position).getName());

        // Colour and icon follow the change string. A leading minus gives red and the decrease
        // icon; exactly "0.00" gives blue and a dash; anything else, for example "1.25", keeps the
        // name's text colour with the increase icon.
        if (stocks.get(position).getChange().startsWith("-")) {
            holder.stockRatePercent.setText(stocks.get(position).getChange());
            holder.stockRatePercent.setTextColor(Color.parseColor("#ff0303"));
            holder.trendIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_decrease));
        } else if(stocks.get(position).getChange().equals("0.00")){
            holder.stockRatePercent.setText(stocks.get(position).getChange());
            holder.stockRatePercent.setTextColor(Color.parseColor("#2b85ff"));
            holder.trendIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.dash));
        } else {
            holder.stockRatePercent.setText(stocks.get(position).getChange());
            holder.stockRatePercent.setTextColor(holder.stockName.getTextColors());
            holder.trendIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_increase));
        }

        holder.stocksHighRate.setText(stocks.get(position).getHighRate());
        holder.stocksLowRate.setText(stocks.get(position).getLowRate());
        holder.stocksOpenRate.setText(stocks.get(position).getOpenRate());
        holder.stocksVolumeRate.setText(stocks.get(position).getVolume());
        holder.stocksCurrentRate.setText(stocks.get(position).getCurrentRate());
        // A recycled holder may still be expanded from an earlier row, so each bind returns it to
        // collapsed with the expand icon.
        holder.expandIcon.setImageResource(R.drawable.icon_expand);
        holder.expandableLayout.collapse();

        // The listener captures this bind's holder and position, and a new one replaces it on
        // every rebind.
        holder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!holder.expandableLayout.isExpanded()) {
                    holder.loadingText.setVisibility(View.VISIBLE);
                    holder.loadingText.setText(context.getResources().getString(R.string.txt_loading_graph));
                    // Clearing first stops a chart from an earlier expand from showing while the
                    // new request is in flight.
                    holder.lineChart.clear();
                    // This must come before fetchQuotes, which reads this shared field when it
                    // builds its request.
                    AppUtils.kseCode = stocks.get(position).getKseCode();
                    fetchQuotes(holder);

                    holder.expandIcon.setImageResource(R.drawable.icon_collapse);
                    holder.expandableLayout.expand();
                } else {
                    // Collapsing clears and hides the chart and the loading text, so the next
                    // expand starts again from the loading message.
                    holder.lineChart.clear();
                    holder.expandIcon.setImageResource(R.drawable.icon_expand);
                    holder.expandableLayout.collapse();
                    holder.lineChart.setVisibility(View.GONE);
                    holder.loadingText.setVisibility(View.GONE);
                }
            }
        });

        holder.companyProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the selected company's code in AppUtils.kseCode before starting
                // CompanyProfileActivity.
                AppUtils.kseCode = stocks.get(position).getKseCode();
                Intent intent = new Intent(context, CompanyProfileActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is passed along but not used, because every row uses the same layout.
        return createRowHolder(parent, viewType);
    }

}
