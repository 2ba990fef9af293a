/*
 * Shows a price history two ways, as a line chart of closing values and as a K-line view, and
 * reloads both for a date range the user picks. On creation it reads the optional arguments,
 * builds the views and posts a chart request. A JSON-object reply is split into parallel string
 * arrays (open, high, low, close, volume, formatted time) held in fields. The raw time and close
 * arrays go to a background task that builds the line data. When that task finishes, it renders
 * the line chart and then packs the stored arrays into a delimited string, which a second
 * background task parses for the K-line view. Picking dates overwrites the from and to fields and
 * repeats the request.
 */
package screens;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.talrolor.BrApplication;
import com.br.talrolor.CompanyProfileActivity;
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
import com.wordplat.ikvstockchart.InteractiveKLineLayout;
import com.wordplat.ikvstockchart.InteractiveKLineView;
import com.wordplat.ikvstockchart.compat.PerformenceAnalyser;
import com.wordplat.ikvstockchart.entry.EntrySet;
import com.wordplat.ikvstockchart.entry.StockDataTest;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppUtils;
import utils.ChartMarkerView;
import utils.DatePickerFragment;
import utils.SessionManager;

public class ChartAnalysisFragment extends Fragment implements
        DatePickerFragment.OnDateSetListener {

    /**
     * Parsed K-line entries: written by the background half of loadKLineData and read in its
     * onPostExecute; each load replaces them.
     */
    private EntrySet entrySet;
    View rootView;
    SessionManager sessionManager;
    Activity activity;

    private LineChart lineChart;
    Bundle arguments;
    InteractiveKLineView klineView;
    InteractiveKLineLayout kLineLayout;
    TextView loadingText, companyNameText;
    LineData lineData;
    ImageView filterOneIcon, filterDateIcon;
    /**
     * Parallel arrays filled by fetchChartData. buildDataSeries reads index i of each for every i
     * below timeStamps.length, so the other five must be at least that long. timeStamps holds
     * dates already passed through AppUtils.formatDate, not raw numbers.
     */
    public String[] closeData, openData, highData, lowData, volData, timeStamps;
    /**
     * rowId, sourceType, type and index are set in onCreate from the arguments, and fetchChartData
     * uses them to choose request keys. With no arguments they keep their defaults of null or 0.
     */
    private String rowId;
    private int sourceType;
    private String type;
    private String index;

    /**
     * Each element is read as a string, parsed as a long and turned into a label by
     * AppUtils.formatDate. A non-numeric element throws NumberFormatException, which reaches the
     * catch in loadLineDataAsync.
     */
    private ArrayList<String> convertTimestamps(JSONArray timeStamps) {
        ArrayList<String> listOfDates = new ArrayList<>();
        int len = timeStamps.length();
        for (int i = 0; i < len; i++) {
            listOfDates.add(AppUtils.formatDate(Long.parseLong(timeStamps.optString(i))));
        }
        return listOfDates;
    }

    /**
     * The string last handed to the K-line parser; buildDataSeries rebuilds it from scratch on
     * every call.
     */
    String csvData = "";

    /**
     * Packs the stored arrays into one string, where each point is open|high|low|close|volume|time
     * and points are joined by commas, then starts the K-line load. Called after the line chart
     * renders and when the toggle switches to the K-line view.
     */
    private void buildDataSeries() {
        csvData = "";
        try {
            for (int i = 0; i < timeStamps.length; i++) {
                // Every record gets a leading comma, so two points give
                // ",o0|h0|l0|c0|v0|t0,o1|h1|l1|c1|v1|t1"; the first comma is stripped below.
                csvData = csvData + "," + openData[i] + "|" + highData[i] + "|" + lowData[i] + "|" + closeData[i] + "|" + volData[i] + "|" + timeStamps[i];
            }

            Log.e("Data", "" + csvData);
            if (csvData.startsWith(",")) {
                csvData = csvData.substring(1);
            }
            loadKLineData(csvData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the given data and styling to the line chart, makes it visible and animates it. It
     * then feeds the same reply into the K-line view through buildDataSeries. data can be null, or
     * an earlier reply's data, when building failed in loadLineDataAsync.
     */
    private void renderChart(LineData data) {
        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        ChartMarkerView markerView = new ChartMarkerView(getActivity(),
                R.layout.marker_view);

        // set the marker to the chart
        lineChart.setMarkerView(markerView);

        // Editing chart
        lineChart.setData(data);
        lineChart.getLegend().setForm(Legend.LegendForm.LINE);
        lineChart.setVisibility(View.VISIBLE);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Lets the left axis range follow the data instead of being forced down to zero, so small
        // price moves still fill the chart.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        // Values are labelled only on the left axis.
        lineChart.getAxisRight().setEnabled(false);
        // The X-axis draw-in lasts 2500 ms, that is 2.5 seconds, with ease-in-out.
        lineChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        lineChart.setDescription("");
        buildDataSeries();

    }

    /**
     * Parses the delimited string and computes the stock indices off the main thread. The result
     * is then handed to the K-line view and redrawn in onPostExecute, which AsyncTask runs on the
     * main thread, where view calls must happen.
     */
    private void loadKLineData(final String csvData) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                PerformenceAnalyser.getInstance().addWatcher();
                String content = "";
                try {
                    content = csvData;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                PerformenceAnalyser.getInstance().addWatcher();
                // StockDataTest.parseKLineData reads the open|high|low|close|volume|time format
                // built by buildDataSeries.
                entrySet = StockDataTest.parseKLineData(content);
                PerformenceAnalyser.getInstance().addWatcher();
                entrySet.computeStockIndex();
                PerformenceAnalyser.getInstance().addWatcher();
                return null;
            }

            protected void onPostExecute(Void result) {
                // Each call installs the entry set just parsed in place of the view's old one,
                // then asks the view to redraw.
                kLineLayout.getKLineView().setEntrySet(entrySet);
                PerformenceAnalyser.getInstance().addWatcher();
                kLineLayout.getKLineView().notifyDataSetChanged();
                PerformenceAnalyser.getInstance().addWatcher();
            }

        }.execute();

    }

    /**
     * Builds the LineData in the background from the raw time and close arrays, then on the main
     * thread hides the loading text and renders. If building throws, lineData keeps its earlier
     * value, null on the first load, and renderChart still runs with it.
     */
    private void loadLineDataAsync(final JSONArray xData, final JSONArray yData) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    lineData = buildLineData(xData, yData);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("Exc Setting Data", "" + ex);
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // The reply can arrive after the fragment has left its activity. Returning here
                // skips the view work and also the K-line load that renderChart would start.
                if (getActivity() == null) {
                    return;
                }
                loadingText.setVisibility(View.GONE);
                renderChart(lineData);
            }

        }.execute();

    }

    /**
     * True when dateFrom is before or equal to dateTo, both parsed with pattern yyyy-MM-dd; any
     * parse failure is caught and gives false. Unpadded values such as "Y-3-5" from onDateSet
     * still parse, since the hyphens separate the numeric fields.
     */
    public static boolean isValidDateRange(String dateFrom, String dateTo) {
        boolean isValid = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            if (dateFormat.parse(dateFrom).before(dateFormat.parse(dateTo)) || dateFormat.parse(dateFrom).equals(dateFormat.parse(dateTo))) {
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Pairs the time labels with the close entries by position; the two lists come from separate
     * arrays, so their lengths follow the reply. The single set is drawn as a thin blue line with
     * transparent circles and no value labels.
     */
    private LineData buildLineData(JSONArray xData, JSONArray yData) {

        ArrayList<String> xVals = convertTimestamps(xData);

        ArrayList<Entry> entries = buildEntries(yData);

        LineDataSet set = new LineDataSet(entries, null);

        set.setColor(Color.BLUE);
        set.setCircleColor(Color.TRANSPARENT);
        set.setLineWidth(0.5f);
        set.setCircleRadius(1.0f);
        set.setDrawCircleHole(false);
        set.setValueTextSize(9.0f);
        set.setDrawFilled(false);
        set.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set);

        // This LineData constructor takes the x labels as strings alongside the data sets.
        return new LineData(xVals, dataSets);
    }

    // Build closing data of a stock

    private ArrayList<Entry> buildEntries(JSONArray yData) {
        // Each close value becomes an Entry whose x index is its position, so ["10.5","11"] gives
        // (10.5, 0) and (11.0, 1). A non-numeric string throws NumberFormatException.
        ArrayList<Entry> dataset = new ArrayList<Entry>();
        int len = yData.length();
        for (int i = 0; i < len; i++) {
            dataset.add(new Entry(Float.parseFloat(yData.optString(i)), i));
        }
        return dataset;
    }


    // Fetch Chart Data
    private void fetchChartData() {
        RequestParams params = new RequestParams();
        // With no arguments, the stored company code is sent. Arguments from the indices screen
        // select keys by type, "index" or "sector" with case ignored. Any other source or type
        // sends only the two dates.
        if (arguments != null) {
            if (sourceType == AppUtils.fromIndices) {
                if (type.equalsIgnoreCase("index")) {
                    params.put("ksecode", index);
                    params.put("type", type);
                } else if (type.equalsIgnoreCase("sector")) {
                    params.put("ksecode", type);
                    params.put("sector", rowId);
                    params.put("type", type);
                }
            }
        } else {
            params.put("ksecode", AppUtils.kseCode);
        }
        // Both dates start as empty strings, so the first request, made from onCreateView, sends
        // empty range values until onDateSet fills them.
        params.put("FromDate_input", "" + fromDate);
        params.put("ToDate_input", "" + toDate);
        AsyncHttpClient client = new AsyncHttpClient();
        // Thirty-second timeout; the header carries the API key.
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);

        // The JSON handler calls the JSONObject, JSONArray or String overload depending on how the
        // body parses. Only the JSONObject success path updates the charts; the others just log.
        client.post(AppUtils.CHART_DATA_URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", "" + response);
                try {
                    // A missing key makes getString, getJSONObject or getJSONArray throw
                    // JSONException. The catch then skips the rest: arrays filled before the
                    // failing key keep their new values, and the line chart is not reloaded.
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.length() != 0) {
                            JSONArray cData = data.getJSONArray("closeData");

                            // An empty array leaves the field holding the previous reply's values,
                            // so the arrays can end up mixing lengths across replies.
                            if (cData.length() != 0) {
                                closeData = new String[cData.length()];
                                for (int i = 0; i < cData.length(); i++) {
                                    closeData[i] = cData.optString(i);
                                }
                            }

                            JSONArray oData = data.getJSONArray("openData");

                            if (oData.length() != 0) {
                                openData = new String[oData.length()];
                                for (int i = 0; i < oData.length(); i++) {
                                    openData[i] = oData.optString(i);
                                }
                            }

                            JSONArray hData = data.getJSONArray("highData");

                            if (hData.length() != 0) {
                                highData = new String[hData.length()];
                                for (int i = 0; i < hData.length(); i++) {
                                    highData[i] = hData.optString(i);
                                }
                            }

                            JSONArray lData = data.getJSONArray("lowData");

                            if (lData.length() != 0) {
                                lowData = new String[lData.length()];
                                for (int i = 0; i < lData.length(); i++) {
                                    lowData[i] = lData.optString(i);
                                }
                            }

                            JSONArray vData = data.getJSONArray("volData");

                            if (vData.length() != 0) {
                                volData = new String[vData.length()];
                                for (int i = 0; i < vData.length(); i++) {
                                    volData[i] = vData.optString(i);
                                }
                            }

                            JSONArray tData = data.getJSONArray("timeStamps");

                            if (tData.length() != 0) {
                                timeStamps = new String[tData.length()];
                                for (int i = 0; i < tData.length(); i++) {
                                    // Times are stored here already formatted. The raw tData
                                    // passed on below is formatted again in convertTimestamps for
                                    // the line chart labels.
                                    timeStamps[i] = AppUtils.formatDate(Long.parseLong(tData.optString(i)));
                                }
                            }

                            // Chart building starts only when status is OK and data has at least
                            // one key.
                            loadLineDataAsync(tData, cData);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", "" + responseString);
            }
        });
    }

    String fromDate = "", toDate = "";

    @Override
    public void onDateSet(int fromDay, int fromMonth, int fromYear, int toDay, int toMonth, int toYear) {

        // The picker month is zero-based, hence the +1, and nothing is zero-padded: day 5, month
        // index 2 of year Y gives "Y-3-5".
        fromDate = fromYear + "-" + ((fromMonth + 1)) + "-" + fromDay;
        toDate = toYear + "-" + ((toMonth + 1)) + "-" + toDay;
        // Both fields are already overwritten even when the range is rejected. The toast then
        // appears and the current charts stay as they are.
        if (isValidDateRange(fromDate, toDate)) {
            fetchChartData();
        } else {
            Toast.makeText(getActivity(), "Please select correct Range", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            // Keys come from string resources. A missing int reads as 0 and missing strings as
            // null.
            sourceType = arguments.getInt(getActivity().getResources().getString(R.string.key_from));
            type = arguments.getString(getActivity().getResources().getString(R.string.key_type));
            rowId = arguments.getString(getActivity().getResources().getString(R.string.key_row_id));
            index = arguments.getString(getActivity().getResources().getString(R.string.key_index));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chart_analysis,
                container, false);

        activity = getActivity();
        sessionManager = new SessionManager(getActivity());

        lineChart = (LineChart) rootView.findViewById(R.id.valueLineChart);
        klineView = (InteractiveKLineView) rootView.findViewById(R.id.graph);
        // Of the two K-line views only kLineLayout is shown, and loadKLineData draws into the view
        // it wraps.
        klineView.setVisibility(View.GONE);
        kLineLayout = (InteractiveKLineLayout) rootView.findViewById(R.id.kLineLayout);
        kLineLayout.setVisibility(View.VISIBLE);

        loadingText = (TextView) rootView.findViewById(R.id.loadingGraphText);
        loadingText.setVisibility(View.GONE);


        filterDateIcon = (ImageView) rootView.findViewById(R.id.filterDate);
        filterOneIcon = (ImageView) rootView.findViewById(R.id.filterOne);
        filterOneIcon.setVisibility(View.INVISIBLE);

        companyNameText = (TextView) rootView.findViewById(R.id.companyName);

        // Without arguments the title comes from the static
        // CompanyProfileActivity.currentCompanyName; otherwise the index argument is shown.
        if (arguments == null) {
            companyNameText.setText("" + CompanyProfileActivity.currentCompanyName);
        } else {
            companyNameText.setText("" + index);
        }

        filterOneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the line chart is showing, the K-line layout is shown, refilled from the
                // stored arrays, and the line chart is hidden. Otherwise the line chart and
                // loading text are shown and the K-line layout is hidden.
                if (lineChart.getVisibility() == View.VISIBLE) {
                    kLineLayout.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    buildDataSeries();
                    lineChart.setVisibility(View.GONE);
                } else {
                    lineChart.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                    kLineLayout.setVisibility(View.GONE);
                }
            }
        });

        filterDateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker reports the chosen range back through this fragment's onDateSet.
                DatePickerFragment.newInstance(ChartAnalysisFragment.this,
                        false).show(getActivity().getFragmentManager(), "datePicker");
            }
        });


        // The first load starts as soon as the views exist, using whatever range fields hold.
        fetchChartData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Catching here keeps an exception from screen tracking from interrupting resume.
            BrApplication.getInstance().trackScreen("Chart-Analysis-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
