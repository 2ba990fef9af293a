/*
 * Fills a RecyclerView with one row per IndexItem, showing its change, high, low, open, volume and
 * current values, and lets each row expand into an intraday line chart. Expanding a row stores
 * that row's index, row id and type in static AppUtils fields. fetchChartData then posts them to
 * the intraday URL. A successful JSON object is reversed into time and price arrays, turned into
 * LineData on a background AsyncTask by createLineData and toEntries, and drawn by bindChart. Each
 * asynchronous step compares the holder's name text with the name captured at request time, so
 * results for a row the holder no longer shows are dropped. Tapping the profile area sets the same
 * statics and opens CompaniesFragment.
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
import android.widget.Toast;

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

import app.screens.CompaniesFragment;
import quotes.StockQuote;
import utils.AppUtils;
import utils.ChartMarkerView;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder to
 * StockViewHolder; the cast holds because onCreateViewHolder creates only that type.
 */
public class IndexAdapter extends RecyclerView.Adapter {

    public static String selectedCode = "";
    /**
     * Row data; the two-argument constructor replaces this empty list with the caller's list
     * reference, which getItemCount and every bind then read.
     */
    ArrayList<IndexItem> stocks = new ArrayList<>();
    Context context;
    FontLoader fontLoader;
    /**
     * Range of the most recent price series, written by toEntries on the background thread and
     * copied into each chart task before bindChart uses it as the y-axis bounds.
     */
    Float maxValue, minValue;
    String[] weekDays = {"Mon", "Tues", "Wed", "Thur", "Fri"};

    List<StockQuote> chartItems = new ArrayList<>();

    /**
     * Leaves context null; binding rows, loading charts and opening the detail screen all
     * dereference context, so those paths need the two-argument constructor.
     */
    public IndexAdapter() {
    }

    public IndexAdapter(Context context, ArrayList<IndexItem> stocksList) {
        this.context = context;
        fontLoader = new FontLoader(context);
        stocks = stocksList;
    }

    /**
     * Builds a single unlabeled blue series from the parallel arrays, with time strings as x
     * labels and prices as entries, and with circles and values hidden so only a thin line is
     * drawn. Runs inside doInBackground, and through toEntries it also updates maxValue and
     * minValue.
     */
    private LineData createLineData(JSONArray timeList, JSONArray historyList) {
        ArrayList<String> xVals = toStringList(timeList);
        ArrayList<Entry> yVals = toEntries(historyList);
        LineDataSet set = new LineDataSet(yVals, null);
        set.setColor(Color.BLUE);
        set.setCircleColor(Color.TRANSPARENT);
        set.setLineWidth(0.5f);
        set.setCircleRadius(1f);
        set.setDrawCircleHole(false);
        set.setValueTextSize(9f);
        set.setDrawFilled(false);
        set.setDrawValues(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set); // add the datasets

        // create a data object with the datasets
        return new LineData(xVals, dataSets);
    }

    /**
     * Converts each element to its string form; an element whose read throws JSONException is
     * logged and left out.
     */
    private ArrayList<String> toStringList(JSONArray timeList) {
        ArrayList<String> timeStamp = new ArrayList<>();
        for (int k = 0; k < timeList.length(); k++) {
            try {
                timeStamp.add(timeList.get(k).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return timeStamp;
    }


    /**
     * Attaches the data, swaps the loading text for the chart, and fits the left axis to the given
     * bounds without forcing zero, so small intraday moves fill the height; prices between 10.5
     * and 10.7 span the whole axis. The right axis is off, and the line is drawn in over 2500 ms.
     */
    private void bindChart(LineData data, Float maxValue, Float minValue, StockViewHolder holder) {
        ChartMarkerView markerView = new ChartMarkerView(context, R.layout.marker_view);
        holder.chart.setMarkerView(markerView);
        holder.chart.setData(data);
        holder.chart.getLegend().setForm(Legend.LegendForm.LINE);
        holder.chart.setVisibility(View.VISIBLE);
        holder.loadingText.setVisibility(View.GONE);

        XAxis xAxis = holder.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftYAxis = holder.chart.getAxisLeft();
        leftYAxis.removeAllLimitLines();
        leftYAxis.setAxisMaxValue(maxValue);
        leftYAxis.setAxisMinValue(minValue);
        leftYAxis.setStartAtZero(false);
        leftYAxis.setDrawLimitLinesBehindData(true);

        YAxis rightYAxis = holder.chart.getAxisRight();
        rightYAxis.setEnabled(false);

        holder.chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        holder.chart.setDescription("");
    }

    /**
     * Posts the selection held in the AppUtils statics, so callers must set them first, along with
     * an empty brcode, the API key header and a 30 s timeout. The row name is captured now so that
     * callbacks arriving after the holder was rebound to another row can be ignored.
     */
    private void fetchChartData(final StockViewHolder holder) {
        final String name = holder.nameText.getText().toString();
        RequestParams params = new RequestParams();
        params.put("ksecode", AppUtils.selectedIndex);
        params.put("sector", AppUtils.selectedSector);
        params.put("type", AppUtils.selectedType);
        params.put("brcode", "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.intradayUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseString: ", "" + res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("Response: ", "" + res);
                if (!holder.nameText.getText().toString().equals(name)) {
                    return;
                }
                holder.expandableLayout.collapse();
                holder.expandButton.setImageResource(R.drawable.icon_expand);
                Toast.makeText(context, "Something wrong happen,try again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (!holder.nameText.getText().toString().equals(name)) {
                    return;
                }
                holder.chart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (!holder.nameText.getText().toString().equals(name)) {
                    return;
                }
                holder.chart.setVisibility(View.GONE);
                holder.loadingText.setText(context.getResources().getString(R.string.error_text));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseArr) {
                super.onSuccess(statusCode, headers, responseArr);
                Log.i("ResponseArr: ", "" + responseArr);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObj) {
                super.onSuccess(statusCode, headers, responseObj);
                if (!holder.nameText.getText().toString().equals(name)) {
                    return;
                }
                try {
                    Log.i("ResponseJObj: ", "" + responseObj);
                    if (responseObj.getString("status").equals("OK")) {
                        JSONObject dataJsonObject = responseObj.getJSONObject("data");
                        // getJSONObject throws rather than returning null, so a missing data
                        // object reaches the error text through the catch.
                        if (dataJsonObject != null) {
                            JSONArray timeList = new JSONArray();
                            JSONArray historyList = new JSONArray();
                            // the server lists the newest trade first; reverse into chronological order
                            for (int i = dataJsonObject.getJSONArray("last_trade_price").length() - 1; i >= 0; i--) {
                                timeList.put(dataJsonObject.getJSONArray("last_trade_time").get(i));
                                historyList.put(dataJsonObject.getJSONArray("last_trade_price").get(i));
                            }
                            loadChartAsync(holder, timeList, historyList, name);
                        } else {
                            holder.chart.setVisibility(View.GONE);
                            holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                        }
                    } else {
                        holder.chart.setVisibility(View.GONE);
                        holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.chart.setVisibility(View.GONE);
                    holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                }
            }
        });
    }

    /**
     * Builds LineData off the main thread and binds it on the main thread; the task keeps its own
     * copy of the range so that bindChart gets the bounds computed for this series.
     */
    private void loadChartAsync(final StockViewHolder holder, final JSONArray timeList, final JSONArray historyList, final String name) {
        new AsyncTask<Void, Void, LineData>() {
            Float max, min;

            @Override
            protected LineData doInBackground(Void... params) {
                try {
                    LineData data = createLineData(timeList, historyList);
                    // the chart tasks run one at a time, so the range toEntries kept is this one's
                    max = maxValue;
                    min = minValue;
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exc Setting Data", "" + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(LineData result) {
                // Checked again because the user may scroll, and the holder may be rebound, while
                // the task runs.
                if (!holder.nameText.getText().toString().equals(name)) {
                    return;
                }
                if (result != null) {
                    bindChart(result, max, min, holder);
                } else {
                    holder.chart.setVisibility(View.GONE);
                    holder.loadingText.setText(context.getResources().getString(R.string.error_text));
                }
            }
        }.execute();
    }


    /**
     * Parses each price as a float and pairs it with its position as x, then records the extremes
     * in the shared fields. ["10.5","10.7","10.6"] gives entries (10.5,0), (10.7,1), (10.6,2),
     * with maxValue 10.7 and minValue 10.5.
     */
    private ArrayList<Entry> toEntries(JSONArray historyList) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<Float> values = new ArrayList<>();
        for (int i = 0; i < historyList.length(); i++) {
            float val = 0f;
            try {
                values.add(i, Float.parseFloat(historyList.get(i).toString()));
                val = Float.parseFloat(historyList.get(i).toString());
                yVals.add(new Entry(val, i));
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

    public StockViewHolder createStockViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_stocks, parent, false);
        return new StockViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStockRow((StockViewHolder) holder, position);
    }


    /**
     * Resets every view and replaces both click listeners on each call, collapsing the row, so a
     * reused holder starts collapsed whatever state it had for its previous position.
     */
    public void bindStockRow(final StockViewHolder holder, final int position) {
        holder.nameText.setText(stocks.get(position).getIndex());   // The item that we're going to show

        // A change beginning with "-", such as "-0.42", is painted red with the decrease icon; any
        // other value, "0" included, takes the name text's colors and the increase icon.
        if (stocks.get(position).getChange().startsWith("-")) {
            holder.percentText.setText(stocks.get(position).getChange());
            holder.percentText.setTextColor(Color.parseColor("#ff0303"));
            holder.trendIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_decrease));
        } else {
            holder.percentText.setText(stocks.get(position).getChange());
            holder.percentText.setTextColor(holder.nameText.getTextColors());
            holder.trendIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.stock_increase));
        }

        holder.highText.setText(stocks.get(position).getHigh());
        holder.lowText.setText(stocks.get(position).getLow());
        holder.openText.setText(stocks.get(position).getOpen());
        holder.volumeText.setText(stocks.get(position).getVolume());
        holder.currentText.setText(stocks.get(position).getCurrent());
        holder.expandButton.setImageResource(R.drawable.icon_expand);
        holder.expandableLayout.collapse();

        // Toggles on the layout's expanded state. Expanding clears the old chart, shows the
        // loading text and starts the fetch; collapsing clears the chart and hides it along with
        // the loading text.
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.expandableLayout.isExpanded()) {

                    holder.loadingText.setVisibility(View.VISIBLE);
                    holder.loadingText.setText(context.getResources().getString(R.string.txt_loading_graph));
                    holder.chart.clear();
                    if (chartItems != null)
                        chartItems.clear();
                    // These must be set before fetchChartData, which reads them to build the
                    // request; position is the one captured when this row was bound.
                    AppUtils.selectedIndex = stocks.get(position).getIndex();
                    AppUtils.selectedSector = stocks.get(position).getRowId();
                    AppUtils.selectedType = stocks.get(position).getType();
                    fetchChartData(holder);
                    holder.expandButton.setImageResource(R.drawable.icon_collapse);
                    holder.expandableLayout.expand();
                } else {
                    holder.chart.clear();
                    if (chartItems != null)
                        chartItems.clear();
                    holder.expandButton.setImageResource(R.drawable.icon_expand);
                    holder.expandableLayout.collapse();
                    holder.chart.setVisibility(View.GONE);
                    holder.loadingText.setVisibility(View.GONE);
                }
            }
        });

        // Sets the same three statics as expanding does, because openDetailFragment reads its
        // arguments from them.
        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.selectedIndex = stocks.get(position).getIndex();
                AppUtils.selectedSector = stocks.get(position).getRowId();
                AppUtils.selectedType = stocks.get(position).getType();
                openDetailFragment();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStockViewHolder(parent, viewType);
    }

    /**
     * The rate text is hidden for good and the chart starts hidden; only bindChart makes the chart
     * visible once data has arrived.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout settingsLayout;
        ImageView expandButton, trendIcon;
        LinearLayout profileLayout;
        ExpandableLayout expandableLayout;
        LineChart chart;
        TextView nameText, rateText, percentText, highText, lowText, openText, volumeText, currentText, loadingText;

        public StockViewHolder(View v) {
            super(v);
            settingsLayout = (RelativeLayout) v.findViewById(R.id.generalSettings);
            expandButton = (ImageView) v.findViewById(R.id.expandCollapse);
            profileLayout = (LinearLayout) v.findViewById(R.id.companyProfile);
            expandableLayout = (ExpandableLayout) v.findViewById(R.id.expandable_layout);
            nameText = (TextView) v.findViewById(R.id.stockName);
            rateText = (TextView) v.findViewById(R.id.stockRate);
            rateText.setVisibility(View.GONE);
            percentText = (TextView) v.findViewById(R.id.stockRatePercent);
            openText = (TextView) v.findViewById(R.id.stocksOpenRate);
            highText = (TextView) v.findViewById(R.id.stocksHighRate);
            lowText = (TextView) v.findViewById(R.id.stocksLowRate);
            currentText = (TextView) v.findViewById(R.id.stocksCurrentRate);
            volumeText = (TextView) v.findViewById(R.id.stocksVolumeRate);
            trendIcon = (ImageView) v.findViewById(R.id.increaseDecrease);
            chart = (LineChart) v.findViewById(R.id.linechart);
            chart.setVisibility(View.GONE);
            loadingText = (TextView) v.findViewById(R.id.tv_loading);
        }
    }

    /**
     * Requires context to be an Activity, since it casts to reach the fragment manager. Passes the
     * origin flag and the AppUtils selection as arguments, replaces R.id.container and adds the
     * transaction to the back stack, so Back returns to the list.
     */
    public void openDetailFragment() {
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new CompaniesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(context.getResources().getString(R.string.key_from), AppUtils.fromIndices);
        bundle.putString(context.getResources().getString(R.string.key_type), AppUtils.selectedType);
        bundle.putString(context.getResources().getString(R.string.key_index), AppUtils.selectedIndex);
        bundle.putString(context.getResources().getString(R.string.key_row_id), AppUtils.selectedSector);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
