/*
 * Shows the rate history of the metal picked in BullionMenuFragment as a list and a line chart,
 * optionally limited to a date range. onCreateView sets up the views and calls fetchRates with an
 * empty range, and onDateSet fills fromDate and toDate and fetches again. A successful JSON object
 * reply becomes the items list, which is sorted newest first for showList and then replaced by a
 * reversed copy that loadChart turns into chart data on a background task. showChart draws that
 * data when the task ends, but only if the fragment is still attached to an activity.
 */
package app.screens;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.br.talrolor.BrApplication;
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
import java.util.Comparator;
import java.util.List;

import karachi.KarachiRate;
import karachi.RateAdapter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.AppUtils;
import utils.ChartMarkerView;
import utils.DatePickerFragment;
import utils.SessionManager;

public class BullionDetailFragment extends Fragment implements DatePickerFragment.OnDateSetListener {

    View rootView;
    SessionManager sessionManager;
    Activity activity;
    ListView listView;
    ProgressBar progressBar;
    private LineChart chart;
    /**
     * Written by the background task in loadChart and read in its onPostExecute, so it carries the
     * built data from the worker thread back to the UI thread.
     */
    LineData chartData;
    TextView titleView;
    /**
     * Rates of the last fetch: newest first while the list is bound, then swapped for an
     * oldest-first copy that collectLabels and collectEntries read.
     */
    List<KarachiRate> items;
    ImageView dateFilterIcon;
    /**
     * Range bounds in the unpadded year-month-day form built by onDateSet; both stay empty until a
     * range is picked and are sent to the server as they are.
     */
    String fromDate = "";
    String toDate = "";

    public BullionDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Binds a fresh RateAdapter over the current items, then fixes the list height to fit every
     * row. fetchRates calls it once with an empty list to clear old rows and again with the sorted
     * rates.
     */
    private void showList()
    {
        RateAdapter adapter = new RateAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        setListViewHeight(listView);
    }

    /**
     * Sets the list height to the sum of its measured rows plus the dividers between them, so
     * every row takes space at once instead of scrolling inside the list. For example, three rows
     * measuring 40, 50 and 40 pixels with a 2 pixel divider give 130 + 2 × 2 = 134.
     */
    public static void setListViewHeight(ListView listView){
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // If the adapter is null, can't setup List View
            return;
        }

        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;

        View view = null;
        int count = listAdapter.getCount();

        for (int i = 0; i < count; i++) {
            // The previous row view goes back in as the convert view, so the adapter may reuse one
            // view for every measurement.
            view = listAdapter.getView(i, view, listView);

            // Only the first row is given layout params; if the adapter reuses that view, the
            // later rows keep them.
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Height is measured unconstrained so each row reports its full natural height.
            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // count rows are separated by count - 1 dividers.
        params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Attaches the data and styling to the chart, reveals it and hides the progress bar; loadChart
     * runs it on the UI thread from onPostExecute.
     */
    private void showChart(LineData data)
    {

        //Set custom Marker View
        ChartMarkerView markerView = new ChartMarkerView(getActivity(), R.layout.marker_view);
        // The marker view is drawn over a point when the user highlights it.
        chart.setMarkerView(markerView);

        chart.setData(data);
        chart.getLegend().setForm(Legend.LegendForm.LINE);

        // make the chart visible
        chart.setVisibility(View.VISIBLE);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Lets the left axis start near the lowest rate instead of at zero, so small price moves
        // stay visible.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis carries labels.
        rightAxis.setEnabled(false);

        // Draws the line from left to right over 2500 ms.
        chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        chart.setDescription("");
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Posts the selected metal id and the range bounds to the bullion URL with the API key header
     * and a 30 second timeout. Every callback hides the progress bar, but only the JSON object
     * success path touches the list or the chart.
     */
    private void fetchRates()
    {
        RequestParams params = new RequestParams();
        params.put("id",BullionMenuFragment.selectedMetalId);
        params.put("from",""+this.fromDate);
        params.put("to",""+this.toDate);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.KARACHI_BULLION_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                super.onSuccess(i, headers, s);
                Log.i("ResponseString: ", "" + s);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                Log.i("Response: ", "" + s);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                super.onFailure(i, headers, throwable, jsonArray);
                Log.i("Response: ", "" + jsonArray);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                super.onFailure(i, headers, throwable, jsonObject);
                Log.i("Response: ", "" + jsonObject);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray)
            {
                super.onSuccess(i, headers, jsonArray);
                Log.i("ResponseArr: ", "" + jsonArray);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject)
            {
                super.onSuccess(i, headers, jsonObject);
                Log.i("ResponseJObj: ", "" + jsonObject);
                // The fragment may be detached by the time the reply arrives; its views are then
                // left alone.
                if (getActivity() == null)
                    return;
                progressBar.setVisibility(View.GONE);
                // the rates of an earlier fetch go, so a range without rates shows none
                items = new ArrayList<KarachiRate>();
                showList();
                // The chart stays hidden unless new data reaches showChart through loadChart.
                chart.setVisibility(View.GONE);
                try {
                    // getString and getJSONArray throw JSONException when "status" or "data" is
                    // missing, which lands in the catch and leaves the cleared list and hidden
                    // chart in place.
                    if (jsonObject.getString("status").equals("OK")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() != 0) {

                            items = new ArrayList<KarachiRate>();

                            for(int i1 = 0;i1 < jsonArray.length();i1++)
                            {
                                JSONObject item = jsonArray.getJSONObject(i1);
                                // Commas are stripped from the rate so collectEntries can parse it
                                // as a float: "1,234.50" becomes "1234.50". Fields missing from an
                                // item come through optString as empty strings.
                                items.add(new KarachiRate(item.optString("rate").replace(",",""),item.optString("dtt"),item.optString("instrument"), item.optString("date")));
                            }
                                // Orders by getDate() descending, newest first.
                                Collections.sort(items, new Comparator() {
                                    public int compareRates(KarachiRate a, KarachiRate b) {
                                        return b.getDate().compareTo(a.getDate());
                                    }

                                    @Override
                                    public int compare(Object a, Object b) {
                                        return compareRates((KarachiRate) a, (KarachiRate) b);
                                    }
                                });

                            // newest first for the list, oldest first for the chart
                            showList();
                            // Reversing a copy leaves the list object just handed to the adapter
                            // in its newest-first order.
                            items = new ArrayList<KarachiRate>(items);
                            Collections.reverse(items);
                            loadChart();
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the chart data off the UI thread and draws it back on it. An exception from
     * buildChartData, such as a rate Float.parseFloat rejects, is logged and leaves chartData
     * unchanged.
     */
    private void loadChart()
    {
        AsyncTask<Void, Void, Void> execution = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    chartData = buildChartData();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exc Setting Data", "" + e);
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                if (getActivity() == null)
                    return;
                showChart(chartData);
            }
        };
        execution.execute();
    }
    /**
     * Pairs the labels from collectLabels with the entries from collectEntries, both indexed by
     * position in items, into one line set styled as a thin blue line with transparent dots and no
     * value labels.
     */
    private LineData buildChartData() {
        ArrayList<String> xVals = collectLabels();

        ArrayList<Entry> yVals = collectEntries();

        LineDataSet set1;
        // The set has no label of its own.
        set1 = new LineDataSet(yVals, null);
        set1.setColor(Color.BLUE);
        set1.setCircleColor(Color.TRANSPARENT);
        set1.setLineWidth(0.5f);
        set1.setCircleRadius(1.0f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(false);
        set1.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        return new LineData(xVals, dataSets);
    }

    /**
     * One x label per rate, in items order, which is oldest first when loadChart runs.
     */
    private ArrayList<String> collectLabels()
    {
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++)
        {
            xVals.add(items.get(i).getLabel());
        }
        return xVals;
    }

    /**
     * Each entry's x index is its position in items, so it lines up with the label at the same
     * index in collectLabels. The value is the rate parsed as a float; text Float.parseFloat
     * rejects throws NumberFormatException.
     */
    private ArrayList<Entry> collectEntries() {
        ArrayList<Entry> yVals = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            yVals.add(new Entry(Float.parseFloat(items.get(i).getRate()), i));
        }
        return yVals;
    }

    /**
     * The picker gives zero-based months, so one is added and no padding is applied: day 5 of
     * month index 2 in year Y becomes "Y-3-5". The new range is fetched at once.
     */
    @Override
    public void onDateSet(int day, int month, int year, int maxday, int maxmonth, int maxyear) {
        fromDate = year + "-" + (month+1) + "-" + day;
        toDate = maxyear + "-" + (maxmonth+1) + "-" + maxday;
        fetchRates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_karachi_details, container, false);
        activity = getActivity();

        chart = (LineChart) rootView.findViewById(R.id.linechart);
        listView = (ListView) rootView.findViewById(R.id.KarachiBullionRecyclerView);
        sessionManager = new SessionManager(getActivity());


        dateFilterIcon = (ImageView) rootView.findViewById(R.id.dateFilter);
        titleView = (TextView) rootView.findViewById(R.id.karachiBullionName);
        // selectedMetal must be non-null here because equals is called on it; any value other than
        // "gold" gets the silver title.
        if(BullionMenuFragment.selectedMetal.equals("gold"))
            titleView.setText("Gold Tezabi 24 CT");
        else
            titleView.setText("Silver Tezabi");
        dateFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports the chosen range back to this fragment through onDateSet.
                DialogFragment newFragment = DatePickerFragment.newInstance(BullionDetailFragment.this, false);
                newFragment.show(getActivity().getFragmentManager(), "datePicker");
            }
        });


        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        // The spinner shows until a callback of the first fetch hides it.
        progressBar.setVisibility(View.VISIBLE);
        // The first fetch goes out with both range bounds empty.
        fetchRates();

        return rootView;
    }

    /**
     * Exceptions from screen tracking are printed and swallowed, so they cannot stop the fragment
     * from resuming.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Report the screen view
            BrApplication.getInstance().trackScreen("Karachi-Detail-Screen");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
