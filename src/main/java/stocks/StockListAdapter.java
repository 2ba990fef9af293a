/*
 * Lists stocks in a RecyclerView, each row showing a StockItem's price figures and an expandable
 * section that fetches the stock's price history and draws it as a line chart. Tapping expand
 * stores the stock code in the static AppUtils.kseCode and calls loadQuotes, which posts for the
 * history and hands parsed StockQuote objects to loadChart. loadChart's background task builds the
 * chart data through collectLabels and buildEntries, which leaves the price range in maxValue and
 * minValue, and populateChart then applies the data and range on the UI thread. Each async step
 * checks that the row still shows the requested stock's name before touching its views.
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

public class StockListAdapter extends RecyclerView.Adapter {
    ArrayList<StockItem> stocks = new ArrayList<>();
    Context context;
    FontLoader fontLoader;
    /**
     * Highest and lowest last-trade price from the latest buildEntries call; loadChart copies them
     * out right after building, and populateChart uses them as the left-axis bounds.
     */
    Float maxValue, minValue;

    public StockListAdapter(Context context, ArrayList<StockItem> stocks) {
        this.context = context;
        fontLoader = new FontLoader(context);
        this.stocks = stocks;
    }

    public StockListAdapter() {
    }

    /**
     * Called only from onPostExecute, after the name check, so the views belong to the stock that
     * was requested. Showing the chart and hiding loadingText here replaces the loading message
     * set by the expand tap.
     */
    private void populateChart(LineData chartData, Float maxValue, Float minValue, StockViewHolder holder) {
        ChartMarkerView marker = new ChartMarkerView(context, R.layout.marker_view);
        holder.chart.setMarkerView(marker);

        holder.chart.setData(chartData);
        holder.chart.getLegend().setForm(Legend.LegendForm.LINE);
        holder.chart.setVisibility(View.VISIBLE);
        holder.loadingText.setVisibility(View.GONE);

        XAxis xAxis = holder.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Bounds the left axis to the data range instead of starting at zero: for prices 99.0,
        // 100.2 and 101.5 the axis runs from 99.0 to 101.5, so small moves fill the chart height.
        leftAxis.setAxisMaxValue(maxValue);
        leftAxis.setAxisMinValue(minValue);
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = holder.chart.getAxisRight();
        rightAxis.setEnabled(false);

        holder.chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        holder.chart.setDescription("");
    }

    private void loadQuotes(final StockViewHolder holder) {
        // This captured name is the key for the checks in the callbacks below. A recycled holder
        // may show a different stock by the time the reply arrives, and those checks then drop the
        // reply.
        final String name = holder.stockName.getText().toString();
        RequestParams params = new RequestParams();
        // The stock code is read from the static field at call time, so the expand handler in
        // bindRow must set AppUtils.kseCode before calling this; brcode is sent empty.
        params.put("ksecode", AppUtils.kseCode);
        params.put("brcode", "");

        AsyncHttpClient client = new AsyncHttpClient();
        // Requests give up after 30000 milliseconds, and a timeout is reported as a failure.
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.stockHistoryUrl, params, new JsonHttpResponseHandler() {
            // Plain-text and JSON-array replies are only logged. The row keeps its loading text,
            // because only the JSON-object overload updates the views.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
            }

            // All three failure overloads act the same way: after the name check they hide the
            // chart and replace the loading message with the error text, whatever form the error
            // body took.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }
                holder.chart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }
                holder.chart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }
                holder.chart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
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
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }
                try {
                    // Only a status of OK is acted on. If the status differs, or if status or data
                    // is missing and getString or getJSONArray throws, the row is left showing its
                    // loading message.
                    if (response.getString("status").equals("OK")) {
                        JSONArray dataArray = response.getJSONArray("data");
                        // An empty data array is treated as a failure. This also keeps
                        // Collections.max and Collections.min in buildEntries from running on an
                        // empty list, where they would throw.
                        if (dataArray.length() != 0) {
                            List<StockQuote> quotes = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.getJSONObject(i);
                                // optString turns each missing key into an empty string instead of
                                // throwing. A quote without last_trade_price therefore fails only
                                // later, when buildEntries parses it, and loadChart then shows the
                                // error text.
                                quotes.add(new StockQuote(object.optString("last_day_close_price"),
                                        object.optString("day_open_price"),
                                        object.optString("total_traded_volume"),
                                        object.optString("last_trade_volume"),
                                        object.optString("total_trades"),
                                        object.optString("last_trade_time"),
                                        object.optString("high_price"),
                                        object.optString("average_price"),
                                        object.optString("bid_price"),
                                        object.optString("symbol_direction"),
                                        object.optString("ask_price"),
                                        object.optString("net_change"),
                                        object.optString("symbol_flag"),
                                        object.optString("low_price"),
                                        object.optString("last_trade_price"),
                                        object.optString("bid_volume"),
                                        object.optString("ask_volume"),
                                        object.optString("ksecode"),
                                        object.optString("rowid"),
                                        object.optString("brcode"),
                                        object.optString("market_code"),
                                        object.optString("symbol_state")));
                            }
                            // oldest quote first for the chart
                            Collections.reverse(quotes);
                            loadChart(holder, quotes, name);
                        } else {
                            holder.chart.setVisibility(View.GONE);
                            holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private LineData buildChartData(List<StockQuote> quotes) {
        ArrayList<String> labels = collectLabels(quotes);
        ArrayList<Entry> entries = buildEntries(quotes);
        LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setColor(Color.BLUE);
        dataSet.setCircleColor(Color.TRANSPARENT);
        dataSet.setLineWidth(0.5f);
        dataSet.setCircleRadius(1f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(9f);
        dataSet.setDrawFilled(false);
        dataSet.setDrawValues(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        return new LineData(labels, dataSets);
    }

    private void loadChart(final StockViewHolder holder, final List<StockQuote> quotes, final String name) {
        new AsyncTask<Void, Void, LineData>() {
            // Copies of the range, taken in doInBackground, so that onPostExecute uses the values
            // from this task's buildEntries call rather than reading the shared fields later.
            Float max, min;

            @Override
            protected LineData doInBackground(Void... params) {
                try {
                    LineData chartData = buildChartData(quotes);
                    // the chart tasks run one at a time, so the range buildEntries kept is this one's
                    max = maxValue;
                    min = minValue;
                    return chartData;
                } catch (Exception e) {
                    // Any exception while building yields null, such as a NumberFormatException
                    // from a price that is not a number, and onPostExecute turns null into the
                    // error text.
                    e.printStackTrace();
                    Log.e("Exc Setting Data", "" + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(LineData result) {
                // The background work can finish after the holder has been rebound to another
                // stock, so the name is checked again here before touching the views.
                if (!holder.stockName.getText().toString().equals(name)) {
                    return;
                }
                if (result != null) {
                    populateChart(result, max, min, holder);
                } else {
                    holder.chart.setVisibility(View.GONE);
                    holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                }
            }
        }.execute();
    }

    private ArrayList<String> collectLabels(List<StockQuote> quotes) {
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < quotes.size(); i++) {
            // Each quote's last trade time becomes the x-axis label at the same index as its
            // entry.
            labels.add(quotes.get(i).getLastTradeTime());
        }
        return labels;
    }

    private ArrayList<Entry> buildEntries(List<StockQuote> quotes) {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<Float> yVals = new ArrayList<>();
        for (int i = 0; i < quotes.size(); i++) {
            // yVals holds the same parsed price as the entry at x index i. For prices "101.5",
            // "99.0" and "100.2" the entries are (101.5, 0), (99.0, 1) and (100.2, 2).
            yVals.add(i, Float.parseFloat(quotes.get(i).getLastTradePrice()));
            entries.add(new Entry(Float.parseFloat(quotes.get(i).getLastTradePrice()), i));
        }
        // With those prices maxValue becomes 101.5 and minValue 99.0. Writing to the adapter
        // fields is how the range reaches loadChart, which reads them right after this returns.
        maxValue = Collections.max(yVals);
        minValue = Collections.min(yVals);
        return entries;
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    public StockViewHolder inflateRow(ViewGroup parent, int viewType) {
        View itemRow = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_stocks, parent, false);
        return new StockViewHolder(itemRow);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((StockViewHolder) holder, position);
    }

    public void bindRow(final StockViewHolder holder, final int position) {
        String name = stocks.get(position).getName();
        holder.stockName.setText(name);
        // A change string starting with a minus sign counts as a fall and is shown in red with the
        // decrease icon, for example "-0.45". Anything else, including "0" or an empty string,
        // shows the increase icon in the stock name's own text colors.
        if (stocks.get(position).getChange().startsWith("-")) {
            String percStr = stocks.get(position).getChange();
            holder.stockRatePercent.setText(percStr);
            holder.stockRatePercent.setTextColor(Color.parseColor("#ff0303"));
            holder.trendIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_decrease));
        } else {
            String percStr = stocks.get(position).getChange();
            holder.stockRatePercent.setText(percStr);
            holder.stockRatePercent.setTextColor(holder.stockName.getTextColors());
            holder.trendIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_increase));
        }
        String highRateStr = stocks.get(position).getHigh();
        holder.highRate.setText(highRateStr);
        String lowRateStr = stocks.get(position).getLow();
        holder.lowRate.setText(lowRateStr);
        String openRateStr = stocks.get(position).getOpen();
        holder.openRate.setText(openRateStr);
        String volRateStr = stocks.get(position).getVolume();
        holder.volumeRate.setText(volRateStr);
        String currentRateStr = stocks.get(position).getCurrent();
        holder.currentRate.setText(currentRateStr);
        // Holders are reused, so every bind resets the section to collapsed with the expand icon.
        // Otherwise a recycled row could open already expanded, showing another stock's chart.
        holder.expandCollapse.setImageResource(R.drawable.icon_expand);
        holder.expandableLayout.collapse();
        holder.expandCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding shows the loading message, sets AppUtils.kseCode for loadQuotes and
                // opens the section. The chart itself becomes visible only when populateChart
                // runs.
                if (!holder.expandableLayout.isExpanded()) {
                    holder.loadingText.setVisibility(View.VISIBLE);
                    holder.loadingText.setText(context.getResources().getString(R.string.txt_loading_graph));
                    holder.chart.clear();
                    AppUtils.kseCode = stocks.get(position).getCode();
                    loadQuotes(holder);
                    holder.expandCollapse.setImageResource(R.drawable.icon_collapse);
                    holder.expandableLayout.expand();
                } else {
                    // Collapsing clears the chart and hides both the chart and the loading text,
                    // so the next expand starts again from the loading state.
                    holder.chart.clear();
                    holder.expandCollapse.setImageResource(R.drawable.icon_expand);
                    holder.expandableLayout.collapse();
                    holder.chart.setVisibility(View.GONE);
                    holder.loadingText.setVisibility(View.GONE);
                }
            }
        });
        holder.companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Intent carries no extras; the stock is identified by the static
                // AppUtils.kseCode, which is set just before the activity starts.
                AppUtils.kseCode = stocks.get(position).getCode();
                context.startActivity(new Intent(context, CompanyProfileActivity.class));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent, viewType);
    }

    /**
     * Looks up each row view once, when the row is inflated, so bindRow and the async callbacks
     * reach the views without repeated findViewById calls.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout settingsLayout;
        ImageView expandCollapse, trendIcon;
        LinearLayout companyLayout;
        TextView stockName, stockRate, stockRatePercent, openRate, highRate, lowRate, currentRate, volumeRate, currentText, loadingText;
        ExpandableLayout expandableLayout;
        LineChart chart;

        public StockViewHolder(View itemView) {
            super(itemView);

            settingsLayout = (RelativeLayout) itemView.findViewById(R.id.generalSettings);
            expandCollapse = (ImageView) itemView.findViewById(R.id.expandCollapse);
            companyLayout = (LinearLayout) itemView.findViewById(R.id.companyProfile);
            expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
            currentText = (TextView) itemView.findViewById(R.id.currentText);
            stockName = (TextView) itemView.findViewById(R.id.stockName);
            stockRate = (TextView) itemView.findViewById(R.id.stockRate);
            // stockRate and the chart start hidden; the chart is shown only by populateChart after
            // data arrives.
            stockRate.setVisibility(View.GONE);
            stockRatePercent = (TextView) itemView.findViewById(R.id.stockRatePercent);
            openRate = (TextView) itemView.findViewById(R.id.stocksOpenRate);
            highRate = (TextView) itemView.findViewById(R.id.stocksHighRate);
            lowRate = (TextView) itemView.findViewById(R.id.stocksLowRate);
            currentRate = (TextView) itemView.findViewById(R.id.stocksCurrentRate);
            volumeRate = (TextView) itemView.findViewById(R.id.stocksVolumeRate);
            trendIcon = (ImageView) itemView.findViewById(R.id.increaseDecrease);
            chart = (LineChart) itemView.findViewById(R.id.linechart);
            chart.setVisibility(View.GONE);
            loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
        }
    }
}
