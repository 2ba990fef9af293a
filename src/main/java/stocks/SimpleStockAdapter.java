/*
 * Shows a RecyclerView list of stock rows built from TopDeclinerItem entries, and plots a stock's
 * price history when its row is expanded. bindStock fills each row and sets up the expand and
 * profile buttons. Expanding writes the row's code to AppUtils.kseCode and calls fetchHistory,
 * which posts that code and parses a JSON object reply into StockQuote objects. loadChart builds
 * the chart data in an AsyncTask with buildChartData, collectLabels and buildEntries, and
 * bindChart shows it on the UI thread. Since holders are reused for other positions, each step
 * that touches the row checks that its company name is unchanged.
 */
package stocks;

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

import quotes.StockQuote;

import utils.AppUtils;
import utils.ChartMarkerView;

/**
 * The raw RecyclerView.Adapter type is why onBindViewHolder casts its argument; every position
 * uses the same holder class and layout.
 */
public class SimpleStockAdapter extends RecyclerView.Adapter
{

    /**
     * Backing data, one item per position; its size is the item count, and bindStock and its
     * listeners read it by position.
     */
    ArrayList<TopDeclinerItem> items = new ArrayList();
    Context context;
    FontLoader fontLoader;
    /**
     * Range of the last-trade prices from the latest buildEntries call, copied by loadChart's task
     * and passed to bindChart as the left-axis limits.
     */
    Float maxValue, minValue;

    /**
     * context stays null here, yet row binding and the network handlers read resources through it,
     * so those depend on the two-argument constructor.
     */
    public SimpleStockAdapter()
    {

    }

    /**
     * Keeps a reference to the given list rather than a copy, so later edits to it are what the
     * adapter reads.
     */
    public SimpleStockAdapter(Context context, ArrayList<TopDeclinerItem> items) {
        this.context = context;
        this.fontLoader = new FontLoader(context);
        this.items = items;
    }

    /**
     * Puts built data into the row's chart, shows the chart and hides the loading text. The left
     * axis runs exactly from min to max with startAtZero off. Prices between 8.0 and 9.0 therefore
     * span the full height rather than a thin band on a 0 to 9 scale. The right axis is disabled.
     */
    private void bindChart(LineData chartData, Float maxValue, Float minValue, final SimpleStockViewHolder holder)
    {
        //Custom marker
        ChartMarkerView mv = new ChartMarkerView(context, R.layout.marker_view);

        holder.lineChart.setMarkerView(mv);

        holder.lineChart.setData(chartData);
        Legend legend = holder.lineChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        holder.lineChart.setVisibility(View.VISIBLE);
        holder.loadingText.setVisibility(View.GONE);

        //Axes
        XAxis xAxis = holder.lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = holder.lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setAxisMaxValue(maxValue);
        leftAxis.setAxisMinValue(minValue);
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);


        YAxis rightAxis = holder.lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Animates the x direction over 2500 ms each time data is bound.
        holder.lineChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

        holder.lineChart.setDescription("");
    }

    // Requests the price history of the selected stock and plots it on success
    private void fetchHistory(final SimpleStockViewHolder holder)
    {
        // Records the row's company name at request time. Each handler that changes the row
        // compares the row's current name with this one and returns early if the holder has been
        // rebound to another stock.
        final String name = holder.stockName.getText().toString();
        RequestParams params = new RequestParams();

        // Reads the shared AppUtils.kseCode, which the expand listener sets immediately before
        // this call; brcode is always sent empty.
        params.put("ksecode", AppUtils.kseCode);
        params.put("brcode", "");


        // Creates one client per request with a 30000 ms timeout and adds the API key header to
        // the request.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        // A plain string or JSON array reply is only logged, leaving the loading text in place.
        // The three failure overloads and the JSON object success path are the ones that change
        // the row.
        client.post(AppUtils.stockHistoryUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString,
                        throwable);
                Log.i("Response: ", "" + responseString);
                // A late failure for a stock this row no longer shows is ignored here.
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }

                // On failure the row stays expanded, but the chart is hidden and the error string
                // replaces the loading message.
                holder.lineChart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }

                holder.lineChart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
            }


            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable,
                        errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }

                holder.lineChart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));

            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                Log.i("ResponseArr: ", "" + response);
            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }

                Log.i("ResponseJObj: ", "" + response);
                try {
                    // The chart is drawn only when status equals OK exactly. Another status, or a
                    // JSONException from a missing status or data key, leaves the row showing its
                    // loading text.
                    String status = response.getString("status");
                    if (status.equals("OK")) {


                        JSONArray dataArray = response.getJSONArray("data");
                        // An empty array shows the error text, and buildEntries is therefore never
                        // handed an empty list, on which Collections.max would throw.
                        if (dataArray.length() != 0) {
                            List<StockQuote> history = new ArrayList<>();

                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject o = dataArray.getJSONObject(i);

                                // Every field is read with optString, which yields an empty string
                                // when a key is absent; the price is parsed only later, in
                                // buildEntries.
                                history.add(new StockQuote(o.optString("last_day_close_price"),o.optString("day_open_price"),
                                        o.optString("total_traded_volume"),o.optString("last_trade_volume"),o.optString("total_trades"),
                                        o.optString("last_trade_time"),o.optString("high_price"),o.optString("average_price"),
                                        o.optString("bid_price"),o.optString("symbol_direction"),o.optString("ask_price"),
                                        o.optString("net_change"),o.optString("symbol_flag"),o.optString("low_price"),
                                        o.optString("last_trade_price"),o.optString("bid_volume"),o.optString("ask_volume"),
                                        o.optString("ksecode"),o.optString("rowid"),o.optString("brcode"),o.optString("market_code"),o.optString("symbol_state")));

                            }

                            // Reversal puts the reply's last row at chart index 0, so rows [A, B,
                            // C] are plotted as C, B, A.
                            Collections.reverse(history);
                            // The name goes along so the background task can check again that the
                            // row was not rebound.
                            loadChart(holder, history, name);


                        } else {

                            holder.lineChart.setVisibility(View.GONE);
                            holder.loadingText.setText(context.getResources().getString(R.string.error_text));


                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pairs x labels from collectLabels with y entries from buildEntries by index in one unlabeled
     * data set. buildEntries also updates maxValue and minValue. The 1-radius circles are
     * transparent and values are not drawn, leaving a 0.5-wide blue line.
     */
    private LineData buildChartData(List<StockQuote> history)
    {
        ArrayList<String> xVals = collectLabels(history);
        ArrayList<Entry> yVals = buildEntries(history);

        LineDataSet lineDataSet = new LineDataSet(yVals, null);
        lineDataSet.setColor(Color.BLUE);
        lineDataSet.setCircleColor(Color.TRANSPARENT);
        lineDataSet.setLineWidth(0.5f);


        lineDataSet.setCircleRadius(1f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(9f);


        lineDataSet.setDrawFilled(false);

        lineDataSet.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(lineDataSet);
        return new LineData(xVals, dataSets);

    }

    /**
     * Builds the chart data in doInBackground, off the UI thread; onPostExecute then binds it on
     * the UI thread.
     */
    private void loadChart (final SimpleStockViewHolder holder, final List<StockQuote> history, final String name)
    {
        new AsyncTask<Void, Void, LineData>()
        {
            // The axis range this task hands to bindChart, captured right after its own
            // buildChartData call.
            Float max, min;

            @Override
            protected LineData doInBackground(Void... params)
            {
                try
                {
                    LineData chartData = buildChartData(history);

                    // The chart tasks run one at a time, so the range buildEntries kept is this one's
                    max = maxValue;
                    min = minValue;
                    return chartData;
                }
                catch (Exception e)
                {
                    // An exception, such as a NumberFormatException for a non-numeric price, makes
                    // the result null, which becomes the error text in onPostExecute.
                    e.printStackTrace();
                    Log.e("Exc Setting Data", "" + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(LineData result)
            {
                // If the holder was rebound to another company while the task ran, the result is
                // dropped.
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }
                if (result != null) {
                    bindChart(result, max, min, holder);
                } else {
                    holder.lineChart.setVisibility(View.GONE);
                    holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                }
            }
        }.execute();
    }



    /**
     * One label per quote, using the raw last-trade-time string in history order so labels line up
     * with entry indices.
     */
    private ArrayList<String> collectLabels(List<StockQuote> history)
    {
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < history.size(); i++) {
            xVals.add(history.get(i).getLastTradeTime());
        }
        return xVals;
    }

    // Also records the value range used for the left axis
    private ArrayList<Entry> buildEntries(List<StockQuote> history)
    {
        // Quote i becomes Entry(price, i). For prices 8.0, 9.0 and 8.5 this gives (8.0, 0), (9.0,
        // 1) and (8.5, 2), with max 9.0 and min 8.0. Float.parseFloat throws on an empty or
        // non-numeric price.
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<Float> prices = new ArrayList<Float>();
        for (int i = 0; i < history.size(); i++) {
            prices.add(i, Float.parseFloat(history.get(i).getLastTradePrice()));

            yVals.add(new Entry(Float.parseFloat(history.get(i).getLastTradePrice()), i));
        }
        // Stores the range in the shared fields that loadChart reads right after buildChartData
        // returns.
        maxValue = Collections.max(prices);
        minValue = Collections.min(prices);

        return yVals;
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public SimpleStockViewHolder inflateViewHolder(ViewGroup parent, int viewType) {


        // The row is inflated without attaching it, since RecyclerView attaches rows itself;
        // viewType is unused because there is a single layout.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.row_stocks, parent, false);
        return new SimpleStockViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStock((SimpleStockViewHolder) holder, position);
    }

    public void bindStock(final SimpleStockViewHolder holder, final int position) {


        String companyName = items.get(position).getCompanyName();
        holder.stockName.setText(companyName);

        // A leading minus sign means a fall: a fixed color and the decrease icon. Otherwise, even
        // for an empty string, the text takes stockName's colors, which resets any color left on a
        // reused row.
        if (items.get(position).getNetChange().startsWith("-")) {

            String netChange = items.get(position).getNetChange();
            holder.stockRatePercent.setText(netChange);

            holder.stockRatePercent.setTextColor(Color.parseColor("#ff0303"));
            holder.increaseDecrease.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_decrease));
        } else {

            String netChange = items.get(position).getNetChange();
            holder.stockRatePercent.setText(netChange);

            holder.stockRatePercent.setTextColor(holder.stockName.getTextColors());
            holder.increaseDecrease.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_increase));
        }
        // The item's price and volume strings are displayed as they are, without formatting.
        String highPrice = items.get(position).getHighPrice();
        holder.highRate.setText(highPrice);

        String lowPrice = items.get(position).getLowPrice();
        holder.lowRate.setText(lowPrice);

        String openPrice = items.get(position).getOpenPrice();
        holder.openRate.setText(openPrice);

        String volume = items.get(position).getVolume();
        holder.volumeRate.setText(volume);

        String lastPrice = items.get(position).getCurrentPrice();
        holder.currentRate.setText(lastPrice);
        // Resets each bound row to collapsed, because a reused holder may still be expanded from
        // the stock it showed before.
        holder.expandButton.setImageResource(R.drawable.icon_expand);
        holder.expandableLayout.collapse();

        // A new listener is set on every bind and holds this bind's position, so clicks read the
        // item bound here.
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When collapsed, a click shows the loading text, clears the old chart, writes the
                // item's code to AppUtils.kseCode and then fetches. fetchHistory reads that code,
                // so the write must come first.
                if (!holder.expandableLayout.isExpanded()) {

                    holder.loadingText.setVisibility(View.VISIBLE);
                    holder.loadingText.setText(context.getResources().getString(R.string.txt_loading_graph));

                    holder.lineChart.clear();

                    AppUtils.kseCode = items.get(position).getKseCode();
                    fetchHistory(holder);

                    holder.expandButton.setImageResource(R.drawable.icon_collapse);
                    holder.expandableLayout.expand();
                } else {

                    // When expanded, a click clears the chart and hides both the chart and the
                    // loading text before collapsing.
                    holder.lineChart.clear();

                    holder.expandButton.setImageResource(R.drawable.icon_expand);
                    holder.expandableLayout.collapse();
                    holder.lineChart.setVisibility(View.GONE);
                    holder.loadingText.setVisibility(View.GONE);
                }

            }
        });

        // Only AppUtils.kseCode is set before starting the profile screen; the Intent itself has
        // no extras.
        holder.companyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.kseCode = items.get(position).getKseCode();
                Intent intent = new Intent(context, CompanyProfileActivity.class);
                context.startActivity(intent);

            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return inflateViewHolder(viewGroup, i);
    }

    /**
     * Caches the views of one row_stocks row at inflation so binds do not look them up again.
     */
    public class SimpleStockViewHolder extends RecyclerView.ViewHolder {

        TextView stockName, stockRate, stockRatePercent, currentText;
        TextView highRate, lowRate, currentRate, volumeRate, openRate;
        ImageView increaseDecrease;
        RelativeLayout container;
        LinearLayout companyProfile;
        LineChart lineChart;
        ImageView expandButton;
        ExpandableLayout expandableLayout;
        TextView loadingText;

        /**
         * stockRate is hidden and lineChart starts hidden; only bindChart makes the chart visible.
         */
        public SimpleStockViewHolder(View v)
        {
            super(v);

            container = (RelativeLayout) v.findViewById(R.id.generalSettings);
            expandButton = (ImageView) v.findViewById(R.id.expandCollapse);
            companyProfile = (LinearLayout) v.findViewById(R.id.companyProfile);
            expandableLayout = (ExpandableLayout) v.findViewById(R.id.expandable_layout);
            currentText = (TextView) v.findViewById(R.id.currentText);
            stockName = (TextView) v.findViewById(R.id.stockName);
            stockRate = (TextView) v.findViewById(R.id.stockRate);
            stockRate.setVisibility(View.GONE);
            stockRatePercent = (TextView) v.findViewById(R.id.stockRatePercent);
            openRate = (TextView) v.findViewById(R.id.stocksOpenRate);
            highRate = (TextView) v.findViewById(R.id.stocksHighRate);
            lowRate = (TextView) v.findViewById(R.id.stocksLowRate);
            currentRate = (TextView) v.findViewById(R.id.stocksCurrentRate);
            volumeRate = (TextView) v.findViewById(R.id.stocksVolumeRate);
            increaseDecrease = (ImageView) v.findViewById(R.id.increaseDecrease);
            lineChart = (LineChart) v.findViewById(R.id.linechart);
            lineChart.setVisibility(View.GONE);
            loadingText = (TextView) v.findViewById(R.id.tv_loading);

        }


    }
}
