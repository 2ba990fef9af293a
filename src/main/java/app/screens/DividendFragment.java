/*
 * Fetches dividend history for the company whose code is held in
 * CompanyProfileActivity.currentBrCode, then shows it as one of three bar charts picked by three
 * tabs. onCreateView wires the views and tab listeners first and then calls loadDividends, so the
 * charts and layouts exist by the time the network callback uses them. A successful JSON object
 * response fills the shared dates and records lists in parallel, and showChart reads them back by
 * index. Chart types 0, 1 and 2 pair with tab numbers 1, 2 and 3, and each tab listener calls both
 * showChart and showTab.
 */
package app.screens;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.br.talrolor.BrApplication;
import com.br.talrolor.CompanyProfileActivity;
import com.br.talrolor.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import models.DividendRecord;
import utils.AppUtils;
import utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DividendFragment extends Fragment {

    View rootView;
    SessionManager sessionManager;
    Activity activity;
    TextView companyNameView;

    /**
     * Only one of the three charts is visible at a time; showChart sets the other two to GONE.
     */
    BarChart cashChart, rightSharesChart, bonusChart;
    /**
     * Both lists are null until the first successful response, and are replaced on each one;
     * showChart loops over dates and reads records at the same index, so records needs at least as
     * many entries as dates.
     */
    List<String> dates;
    List<DividendRecord> records;

    /**
     * Indicator views under each tab; showTab makes exactly one visible and keeps the other two
     * INVISIBLE so the tab row keeps its layout.
     */
    View cashDividendView, bonusSharesView, rightSharesView;
    RelativeLayout cashDividendLayout, bonusSharesLayout, rightSharesLayout;

    /**
     * Posts the company code with an API key header and fills dates and records from the response;
     * only the JSONObject success callback changes any state, and all other callbacks just log.
     */
    private void loadDividends(){
        RequestParams params = new RequestParams();
        // The static company code is read when the request is built, so it must be set before this
        // fragment's view is created.
        params.put("brcode", CompanyProfileActivity.currentBrCode);
        AsyncHttpClient client=new AsyncHttpClient();
        // A 30 second timeout, given in milliseconds.
        client.setTimeout(30 * 1000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        // The request is asynchronous, so the handlers below run after onCreateView has already
        // returned the view.
        client.post(AppUtils.dividendsUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ", ""+responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", ""+responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", ""+errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", ""+errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", ""+response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", ""+response);

                try {
                    // getString throws JSONException when "status" is missing, and the catch below
                    // ends the handler with nothing drawn; any status other than "OK" also leaves
                    // the screen empty.
                    if (response.getString("status").equals("OK")){
                        JSONObject object = response.getJSONObject("data");
                        // An empty "data" object skips parsing, so dates and records keep their
                        // earlier values, which are null on the first load.
                        if (object.length() != 0){
                            JSONArray dateArray = object.getJSONArray("dates");
                            dates = new ArrayList<>();
                            JSONArray dataArray = object.getJSONArray("values");
                            records = new ArrayList<>();
                            for (int i=0; i<dateArray.length(); i++){
                                // optString returns an empty string for a missing or null entry,
                                // so every index still adds a label.
                                dates.add(dateArray.optString(i));
                            }

                            for (int i=0; i<dataArray.length(); i++){
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                // Each record gets the three fields "XB", "XD" and "XR" as
                                // strings; a missing key becomes an empty string, which
                                // Float.parseFloat later rejects, leaving that chart undrawn.
                                records.add(new DividendRecord(dataObj.optString("XB"), dataObj.optString("XD"), dataObj.optString("XR")));
                            }
                            showChart(0);
                            // performClick runs the cash tab listener at once, which draws chart 0
                            // again and moves the indicator to tab 1, so the first response also
                            // selects the first tab.
                            cashDividendLayout.performClick();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a bar data set from one numeric field of records (0 cash, 1 bonus, 2 right shares),
     * labels each bar with the matching date, and shows only that chart; any other type changes
     * nothing.
     */
    private void showChart(int type){
        // Any exception (lists still null, a field that is not a number, or records shorter than
        // dates) is caught below, so a tap before data arrives does nothing instead of crashing.
        try{
            if (type == 0){
                ArrayList<BarEntry> entries = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();
                for (int i=0; i<dates.size(); i++) {
                    // The x value is the index, not the date: with dates ["A","B"] and cash values
                    // "1.5" and "3", bars of height 1.5 at x 0 and 3 at x 1 are labelled A and B.
                    entries.add(new BarEntry(Float.parseFloat(records.get(i).getCashDividend()), i));
                    labels.add(dates.get(i));
                }

                BarDataSet barDataSet = new BarDataSet(entries, "Years");
                BarData data = new BarData(labels, barDataSet);
                cashChart.setData(data);
                cashChart.setVisibility(View.VISIBLE);
                bonusChart.setVisibility(View.GONE);
                rightSharesChart.setVisibility(View.GONE);
            }else if (type == 1){
                ArrayList<BarEntry> entries = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();
                for (int i=0; i<dates.size(); i++) {
                    entries.add(new BarEntry(Float.parseFloat(records.get(i).getBonusShares()), i));
                    labels.add(dates.get(i));
                }

                BarDataSet barDataSet = new BarDataSet(entries, "Years");
                BarData data = new BarData(labels, barDataSet);
                bonusChart.setData(data);
                cashChart.setVisibility(View.GONE);
                bonusChart.setVisibility(View.VISIBLE);
                rightSharesChart.setVisibility(View.GONE);
            }else if (type == 2){
                ArrayList<BarEntry> entries = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();
                for (int i=0; i<dates.size(); i++) {
                    entries.add(new BarEntry(Float.parseFloat(records.get(i).getRightShares()), i));
                    labels.add(dates.get(i));
                }

                BarDataSet barDataSet = new BarDataSet(entries, "Years");
                BarData data = new BarData(labels, barDataSet);
                rightSharesChart.setData(data);
                cashChart.setVisibility(View.GONE);
                bonusChart.setVisibility(View.GONE);
                rightSharesChart.setVisibility(View.VISIBLE);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Tabs are numbered 1 to 3, one more than the chart type passed to showChart by the same
     * listener.
     */
    private void showTab(int tab){
        if (tab == 1){
            cashDividendView.setVisibility(View.VISIBLE);
            bonusSharesView.setVisibility(View.INVISIBLE);
            rightSharesView.setVisibility(View.INVISIBLE);
        }else if (tab == 2){
            cashDividendView.setVisibility(View.INVISIBLE);
            bonusSharesView.setVisibility(View.VISIBLE);
            rightSharesView.setVisibility(View.INVISIBLE);
        }else if (tab == 3){
            cashDividendView.setVisibility(View.INVISIBLE);
            bonusSharesView.setVisibility(View.INVISIBLE);
            rightSharesView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView  = inflater.inflate(R.layout.fragment_dividend, container, false);
        activity = getActivity();
        sessionManager = new SessionManager(getActivity());

        companyNameView = (TextView) rootView.findViewById(R.id.companyName);
        // Concatenating with "" turns a null company name into the text "null" instead of
        // throwing.
        companyNameView.setText(""+CompanyProfileActivity.currentCompanyName);

        // The view ids map graph2 to bonus, graph3 to right shares and graph to cash.
        bonusChart = (BarChart) rootView.findViewById(R.id.graph2);
        rightSharesChart = (BarChart) rootView.findViewById(R.id.graph3);
        cashChart = (BarChart) rootView.findViewById(R.id.graph);

        cashDividendView = rootView.findViewById(R.id.cashDividendView);
        cashDividendLayout = (RelativeLayout) rootView.findViewById(R.id.cashDividend);
        cashDividendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart(0);
                showTab(1);
            }
        });

        bonusSharesView = rootView.findViewById(R.id.bonusSharesView);
        bonusSharesLayout = (RelativeLayout) rootView.findViewById(R.id.bonusShares);
        bonusSharesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart(1);
                showTab(2);
            }
        });

        rightSharesView = rootView.findViewById(R.id.rightSharesView);
        rightSharesLayout = (RelativeLayout) rootView.findViewById(R.id.rightShares);
        rightSharesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart(2);
                showTab(3);
            }
        });

        // Called last so the charts and tab layouts that the response handler uses are already
        // assigned.
        loadDividends();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen tracking is wrapped so that an analytics failure cannot stop the fragment from
        // resuming.
        try{
            BrApplication.getInstance().trackScreen("Dividend-Screen");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
