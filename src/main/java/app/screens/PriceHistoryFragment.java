/*
 * Loads and lists the price history of the company whose code is in AppUtils.kseCode. onCreateView
 * finds the views and starts the request at once. The response handler either builds
 * PriceHistoryItem rows and gives them to a PriceHistoryAdapter in a vertical list, or hides the
 * progress bar and shows the no-data text. The request reads the static code when it is built, so
 * that code must be set before the view is created.
 */
package app.screens;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import app.history.PriceHistoryAdapter;
import app.history.PriceHistoryItem;
import utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceHistoryFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView noData;
    ArrayList<PriceHistoryItem> items;

    private void showNoData() {
        progressBar.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
    }

    private void loadPriceHistory(){
        RequestParams params = new RequestParams();
        params.put("ksecode", AppUtils.kseCode);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 30000 ms, so up to 30 seconds pass before a stalled request fails.
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.priceHistoryUrl, params, new JsonHttpResponseHandler() {
            // Each failure overload logs the body it got, which may be null, and then shows no
            // data.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", ""+responseString);
                showNoData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", ""+errorResponse);
                showNoData();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", ""+response);
                try {
                    // Only an OK status with a non-empty data array reaches the list. Every other
                    // outcome, including a JSONException from a missing status or data key, falls
                    // through to showNoData at the end. For instance, {"status":"OK","data":[]}
                    // skips the loop and shows no data.
                    if (response.getString("status").equals("OK")){
                        JSONArray dataArray = response.getJSONArray("data");
                        if (dataArray.length() != 0){
                            items = new ArrayList<>();
                            for (int i=0; i<dataArray.length(); i++){
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                // The server key is turnover in lower case and is stored as
                                // turnOver; optString gives an empty string for any missing key.
                                items.add(new PriceHistoryItem(dataObj.optString("date"), dataObj.optString("ldcp"), dataObj.optString("open"),
                                        dataObj.optString("high"), dataObj.optString("low"), dataObj.optString("close"),
                                        dataObj.optString("average"), dataObj.optString("turnover")));
                            }
                            progressBar.setVisibility(View.GONE);
                            // The layout manager is set here, before the adapter, since a
                            // RecyclerView with no layout manager lays out nothing.
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerView.setAdapter(new PriceHistoryAdapter(getActivity(), items));
                            // Returning here means the showNoData call below runs only for the
                            // failure cases.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // A parse error only prints its trace, and the code after the try then shows
                    // no data.
                    e.printStackTrace();
                }
                showNoData();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_price_history, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.priceHistoryRecyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        noData = (TextView) rootView.findViewById(R.id.noData);
        loadPriceHistory();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            BrApplication.getInstance().trackScreen("Price-History-Screen");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
