/*
 * Lists stocks as expandable rows, each able to show an intraday price chart. When the expand icon
 * is pressed, bindRow writes the row's code to the shared AppUtils.kseCode and calls fetchData,
 * which posts that code to the quotes endpoint. A successful OK response becomes a list of
 * StockQuote objects handed to loadChart, whose background task runs buildChartData. Inside it,
 * collectValues also stores the price range in the adapter fields maxValue and minValue; the task
 * copies them before onPostExecute passes data and range to applyChart. Every asynchronous step
 * first checks that the holder still shows the same stock name and drops its result otherwise.
 */
package quotes;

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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;

public class StockAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<Stock> items = new ArrayList<>();
        FontLoader fontLoader;
        /**
         * Highest and lowest price from the latest collectValues call. They are shared by all rows
         * and read back by the chart task right after it builds its data.
         */
        Float maxValue, minValue;
        String[] weekdays = {"Mon", "Tues", "Wed", "Thur", "Fri"};

        public StockAdapter() {

        }

        /**
         * Keeps the caller's list itself, so rows reflect its contents; the context serves
         * resource lookups and starts the profile screen.
         */
        public StockAdapter(Context context, ArrayList<Stock> items) {
            this.context = context;
            fontLoader = new FontLoader(context);
            this.items = items;

        }

    /**
     * Puts the built data in the row's chart and swaps the loading text for it. The left axis is
     * pinned to the given price range and zero is not forced in, so a stock trading between 101.5
     * and 103 spans the chart height. The right axis is turned off, and the line is drawn in over
     * 2.5 seconds.
     */
    private void applyChart(LineData data, Float maxValue, Float minValue, final StockViewHolder holder) {
        holder.chartView.setData(data);
        //Customizing the chart display
        Legend legend = holder.chartView.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        holder.chartView.setVisibility(View.VISIBLE);
        holder.loadingText.setVisibility(View.GONE);
        XAxis xAxis = holder.chartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis yAxis = holder.chartView.getAxisLeft();
        // Removes limit lines so none remain from an earlier use of this holder's chart before the
        // new range is set.
        yAxis.removeAllLimitLines();
        yAxis.setAxisMaxValue(maxValue);
        yAxis.setAxisMinValue(minValue);
        yAxis.setStartAtZero(false);
        yAxis.setDrawLimitLinesBehindData(true);
        holder.chartView.getAxisRight().setEnabled(false);
        holder.chartView.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        holder.chartView.setDescription("");
        //Customizing ends
    }

    //Fetches the quotes of the selected ksecode and loads them into the row's chart
    private void fetchData(StockViewHolder holder) {
        // The row's name at request time. Each callback compares it with the holder's current name
        // and ignores the response if the holder has since been rebound to another stock.
        final String name = holder.nameText.getText().toString();
        RequestParams params = new RequestParams();
        // The code comes from the shared AppUtils.kseCode, which the expand click sets just before
        // calling this method; without that step the request would use whichever stock was set
        // last.
        params.put("ksecode", AppUtils.kseCode);
        params.put("brcode", "");
        com.loopj.android.http.AsyncHttpClient client;
        client = new com.loopj.android.http.AsyncHttpClient();
        // A request that runs past 30 seconds ends in one of the failure callbacks below.
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.stockQuotes, params, new JsonHttpResponseHandler() {

                                      @Override
                                      public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                                          super.onSuccess(statusCode, headers, responseString);
                                          Log.i("ResponseString: ", "" + responseString);
                                      }

                                      @Override
                                      public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                                          super.onFailure(statusCode, headers, responseString, throwable);
                                          Log.i("Response: ", "" + responseString);
                                          if (!holder.nameText.getText().toString().equals(name)) {
                                              return;
                                          }
                                          holder.chartView.setVisibility(View.GONE);
                                          holder.loadingText.setText(context.getResources().
                                                  getString(R.string.error_text));
                                      }

                                      @Override
                                      public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                          super.onFailure(statusCode, headers, throwable, errorResponse);
                                          Log.i("Response: ", "" + errorResponse);
                                          if (!holder.nameText.getText().toString().equals(name)) {
                                              return;
                                          }
                                          holder.chartView.setVisibility(View.GONE);
                                          holder.loadingText.setText(context.getResources().
                                                  getString(R.string.error_text));
                                      }

                                      @Override
                                      public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response) {
                                          super.onFailure(statusCode, headers, throwable, response);
                                          Log.i("Response: ", "" + response);
                                          if (!holder.nameText.getText().toString().equals(name)) {
                                              return;
                                          }
                                          holder.chartView.setVisibility(View.GONE);
                                          holder.loadingText.setText(context.getResources().
                                                  getString(R.string.error_text));
                                      }

                                      @Override
                                      public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                                          super.onSuccess(statusCode, headers, response);
                                          Log.i("ResponseJObj: ", "" + response);
                                          if (!holder.nameText.getText().toString().equals(name)) {
                                              return;
                                          }

                                          try {
                                              String status = response.getString("status");//Extracting String from JSONObject
                                              // Only status OK is handled. Any other status, like
                                              // a JSONException while reading, leaves the row
                                              // showing the loading text.
                                              if (status.equals("OK")) {
                                                  JSONArray arrayStockResponse = response.getJSONArray("data");
                                                  // An empty data array is shown as an error, which
                                                  // also keeps collectValues from taking the max and
                                                  // min of an empty list.
                                                  if (arrayStockResponse.length() == 0) {
                                                      holder.chartView.setVisibility(View.GONE);
                                                      holder.loadingText.setText(context.getResources().
                                                              getString(R.string.error_text));
                                                  } else {
                                                      List<StockQuote> stockList = new ArrayList<>();
                                                      for (int jcount = 0; jcount < arrayStockResponse.length(); jcount++) {
                                                          JSONObject data = arrayStockResponse.getJSONObject(jcount);
                                                          // Each array element becomes one StockQuote.
                                                          // optString yields an empty string for a missing
                                                          // key, so a quote without a last trade price later
                                                          // fails to parse in collectValues and the whole
                                                          // chart shows the error text.
                                                          StockQuote stockQuote = new StockQuote(data.optString("last_day_close_price"),
                                                                  data.optString("day_open_price"),
                                                                  data.optString("total_traded_volume"),
                                                                  data.optString("last_trade_volume"),
                                                                  data.optString("total_trades"),
                                                                  data.optString("last_trade_time"),
                                                                  data.optString("high_price"),
                                                                  data.optString("average_price"),
                                                                  data.optString("bid_price"),
                                                                  data.optString("symbol_direction"),
                                                                  data.optString("ask_price"),
                                                                  data.optString("net_change"),
                                                                  data.optString("symbol_flag"),
                                                                  data.optString("low_price"),
                                                                  data.optString("last_trade_price"),
                                                                  data.optString("bid_volume"),
                                                                  data.optString("ask_volume"),
                                                                  data.optString("ksecode"),
                                                                  data.optString("rowid"),
                                                                  data.optString("brcode"),
                                                                  data.optString("market_code"),
                                                                  data.optString("symbol_state")
                                                          );
                                                          stockList.add(stockQuote);//Adding to each model
                                                      }
                                                      // Building the chart data happens off the main
                                                      // thread in loadChart, which repeats the name check
                                                      // before drawing.
                                                      loadChart(holder, stockList, name);
                                                  }
                                              }
                                          } catch (JSONException j) {
                                              j.printStackTrace();
                                          }
                                      }
                                  }
        );
    }

    //This will load the chart(Line Chart)
    private void loadChart(final StockViewHolder holder, final List<StockQuote> stockList, final String name) {
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so only the latter touches views.
        new AsyncTask<Void, Void, LineData>() {
            // Private copies of the range, so a later chart task that overwrites the adapter
            // fields cannot change what this row draws.
            Float max, min;

            @Override
            protected LineData doInBackground(Void... params) {
                try {
                    LineData data = buildChartData(stockList);
                    //The chart tasks run one at a time, so the range collectValues kept is this one's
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
                // The holder may have been rebound to a different stock while the task ran; the
                // result is then dropped.
                if (!holder.nameText.getText().toString().equals(name)) {
                    return;
                }
                if (result != null) {
                    applyChart(result, max, min, holder);
                } else {
                    holder.chartView.setVisibility(View.GONE);
                    holder.loadingText.setText(context.getResources().
                            getString(R.string.error_text));
                }
            }
        }.execute();
    }


    //Builds the line data from the collected quotes
    private LineData buildChartData(List<StockQuote> stockList) {
        // Labels and entries share one order, so quote j is drawn at x index j and labelled with
        // its trade time.
        ArrayList<String> xValues = collectLabels(stockList);
        ArrayList<Entry> entries = collectValues(stockList);
        LineDataSet set1;
        //Create a DataSet with the given entries,
        set1 = new LineDataSet(entries, null);
        set1.setColor(Color.BLUE);
        set1.setCircleColor(Color.BLUE);
        set1.setLineWidth(1f);
        set1.setCircleRadius(1f);
        set1.setDrawCircleHole(false);

        set1.setValueTextSize(9f);
        set1.setDrawFilled(false);
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        // Uses the LineData form that takes x labels, so the times from collectLabels appear along
        // the bottom axis.
        return new LineData(xValues, dataSets);
    }

    //X axis labels: one trade time per quote
    private ArrayList<String> collectLabels(List<StockQuote> stockList) {
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < stockList.size(); i++) {
            xVals.add(stockList.get(i).getLastTradeTime());//Add time on x axis
        }
        return xVals;
    }

    /**
     * Parses each last trade price into an Entry at its list index and records the extremes in
     * maxValue and minValue as a side effect. For prices 10.5, 9.8 and 11.2 it returns entries
     * (10.5, 0), (9.8, 1) and (11.2, 2), and sets maxValue to 11.2 and minValue to 9.8. An empty
     * list makes Collections.max throw, and an unparsable price throws NumberFormatException.
     */
    private ArrayList<Entry> collectValues(List<StockQuote> stockList) {
        ArrayList<Entry> yVals;//Points to draw
        yVals = new ArrayList<>();
        List<Float> yValue = new ArrayList<Float>();

        for (int j = 0; j < stockList.size(); j++) {
            // Adding at index j appends, since the list already holds exactly j items.
            yValue.add(j, Float.parseFloat(stockList.get(j).getLastTradePrice()));
            Entry c = new Entry(Float.parseFloat(stockList.get(j).getLastTradePrice()),//Adding all price points
                    j);//Adding to x index
            yVals.add(c);
        }
        //Highest price
        maxValue = Collections.max(yValue);
        //Lowest price
        minValue = Collections.min(yValue);
        return yVals;
    }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public StockViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // The parent supplies only layout parameters; RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stocks, parent, false);
            return new StockViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((StockViewHolder) holder, position);
        }

        /**
         * Fills one row and installs its two click listeners. Because holders are reused, the text
         * color, icons and collapsed state are set on every call, and the listeners capture this
         * position and holder.
         */
        public void bindRow(final StockViewHolder holder, final int position) {
            String name = items.get(position).getName();
            holder.nameText.setText(name);
            // A change starting with a minus sign selects the falling style. Change -0.75 with
            // percent 1.10 shows -0.75[1.10] in the fixed highlight color with the decrease icon;
            // any other value gets the name's own colors and the increase icon.
            if (items.get(position).getChange().startsWith("-")) {
                String percent = items.get(position).getChange() + "[" + items.get(position).getChangePercent() + "]";
                holder.percentText.setText(percent);
                holder.percentText.setTextColor(Color.parseColor("#ff0303"));
                holder.trendIcon.setImageDrawable(context.getResources().
                        getDrawable(R.drawable.stock_decrease));
            } else {
                String percent = items.get(position).getChange() + "[" + items.get(position).getChangePercent() + "]";
                holder.percentText.setText(percent);
                holder.percentText.setTextColor(holder.nameText.getTextColors());
                holder.trendIcon.setImageDrawable(context.getResources().
                        getDrawable(R.drawable.stock_increase));
            }
            String highRate = items.get(position).getHighRate();
            holder.highText.setText(highRate);
            String lowRate = items.get(position).getLowRate();
            holder.lowText.setText(lowRate);
            String openRate = items.get(position).getOpenRate();
            holder.openText.setText(openRate);
            String volumeRate = items.get(position).getVolumeRate();
            holder.volumeText.setText(volumeRate);
            String currentRate = items.get(position).getCurrentRate();
            holder.currentText.setText(currentRate);
            // Every bind starts collapsed, so a holder reused from an expanded row does not open
            // the new stock's section.
            holder.expandButton.setImageResource(R.drawable.icon_expand);
            holder.expandLayout.collapse();

            holder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each expand starts a fresh request, with the loading text shown and the old
                    // chart cleared. The chart stays hidden until applyChart makes it visible.
                    if (!holder.expandLayout.isExpanded()) {
                        //Expand and load chart
                        //Initialize fresh chart
                        holder.loadingText.setVisibility(View.VISIBLE);
                        holder.loadingText.setText(context.getResources().
                                getString(R.string.txt_loading_graph));
                        // Clearing removes the previous data, so nothing stale is drawn if this
                        // holder last showed another stock.
                        holder.chartView.clear();

                        // Must come before fetchData, which reads the code from this shared field
                        // rather than from the row.
                        AppUtils.kseCode = items.get(position).getKseCode();
                        fetchData(holder);
                        //Load graph and show it
                        holder.expandButton.setImageResource(R.drawable.icon_collapse);
                        holder.expandLayout.expand();
                    } else {
                        //Collapse clear graph
                        holder.chartView.clear();
                        holder.expandButton.setImageResource(R.drawable.icon_expand);
                        holder.expandLayout.collapse();
                        // Both are hidden so the next expand starts from the same state, whether
                        // or not the last fetch succeeded.
                        holder.chartView.setVisibility(View.GONE);
                        holder.loadingText.setVisibility(View.GONE);
                    }
                }
            });

            holder.profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries no extras, so the stock is passed only through the shared
                    // code set here.
                    AppUtils.kseCode = items.get(position).getKseCode();
                    context.startActivity(new Intent(context, CompanyProfileActivity.class));
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * Looks up each child view of the row once. The chart starts hidden and is shown by
         * applyChart only after data arrives.
         */
        public class StockViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            TextView nameText, rateText, percentText, openText, highText, lowText, currentText,
                    volumeText;
            ImageView expandButton, trendIcon;
            ExpandableLayout expandLayout;
            LinearLayout profileLayout;
            LineChart chartView;
            TextView loadingText;

            public StockViewHolder(View view) {
                super(view);
                container = (RelativeLayout) view.findViewById(R.id.generalSettings);
                nameText = (TextView) view.findViewById(R.id.stockName);
                rateText = (TextView) view.findViewById(R.id.stockRate);
                // The rate field is hidden for every stock row and is never filled.
                rateText.setVisibility(View.GONE);
                percentText = (TextView) view.findViewById(R.id.stockRatePercent);
                openText = (TextView) view.findViewById(R.id.stocksOpenRate);
                highText = (TextView) view.findViewById(R.id.stocksHighRate);
                lowText = (TextView) view.findViewById(R.id.stocksLowRate);
                currentText = (TextView) view.findViewById(R.id.stocksCurrentRate);
                volumeText = (TextView) view.findViewById(R.id.stocksVolumeRate);
                expandButton = (ImageView) view.findViewById(R.id.expandCollapse);
                trendIcon = (ImageView) view.findViewById(R.id.increaseDecrease);
                expandLayout = (ExpandableLayout) view.findViewById(R.id.expandable_layout);
                profileLayout = (LinearLayout) view.findViewById(R.id.companyProfile);

                chartView = (LineChart) view.findViewById(R.id.linechart);
                chartView.setVisibility(View.GONE);
                loadingText = (TextView) view.findViewById(R.id.tv_loading);
            }
        }

    }
