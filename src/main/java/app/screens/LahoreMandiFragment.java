/*
 * Lists the markets returned by the mandi endpoint in a RecyclerView through StockAdapter, whose
 * static selectedId and selectedName LahoreDetailFragment reads. onCreateView hides the list,
 * shows the progress bar and calls fetchMarkets once. When data arrives, showMarkets swaps the
 * progress bar for the list; every other outcome (a failed request, a reply that is not a JSON
 * object, a status other than OK, empty data or malformed JSON) hides the progress bar and shows
 * the no-data text instead.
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

import app.listing.MandiRate;
import app.listing.StockAdapter;
import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.AppUtils;
import utils.SessionManager;

public class LahoreMandiFragment extends Fragment {

    View rootView;
    SessionManager sessionManager;
    RecyclerView recyclerView;
    TextView titleView;
    TextView subtitleView;
    TextView noDataView;
    ProgressBar progressBar;
    /**
     * Built fresh from each non-empty reply and handed to the adapter in showMarkets.
     */
    ArrayList<MandiRate> markets;

    public LahoreMandiFragment() {
        // Required empty public constructor
    }

    /**
     * Hides the spinner, reveals the list and binds a new StockAdapter over markets.
     */
    private void showMarkets()
    {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        StockAdapter adapter = new StockAdapter(getActivity(), markets);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends the request with only the API key header and a 30 second timeout. The no-data text is
     * hidden first, so only the reply decides whether it shows.
     */
    private void fetchMarkets()
    {
        noDataView.setVisibility(View.GONE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        // The null params mean the post carries no form fields.
        client.post(AppUtils.LAHORE_MANDI_URL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                super.onSuccess(i, headers, s);
                Log.i("ResponseString: ", "" + s);
                progressBar.setVisibility(View.GONE);
                // A plain-string reply counts as no data.
                noDataView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                Log.i("Response: ", "" + s);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                super.onFailure(i, headers, throwable, jsonArray);
                Log.i("Response: ", "" + jsonArray);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                super.onFailure(i, headers, throwable, jsonObject);
                Log.i("Response: ", "" + jsonObject);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray)
            {
                super.onSuccess(i, headers, jsonArray);
                Log.i("ResponseArr: ", "" + jsonArray);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject)
            {
                super.onSuccess(i, headers, jsonObject);
                Log.i("ResponseJObj: ", "" + jsonObject);
                // The spinner is hidden before parsing, so every branch below starts without it.
                progressBar.setVisibility(View.GONE);
                try {
                    if (jsonObject.getString("status").equals("OK")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() != 0) {

                            markets = new ArrayList<MandiRate>();

                            for(int i1 = 0;i1 < jsonArray.length();i1++)
                            {
                                JSONObject market = jsonArray.getJSONObject(i1);

                                // Each market takes the id, name, high, low and date fields;
                                // missing ones arrive from optString as empty strings.
                                markets.add(new MandiRate(market.optString("id"), market.optString("name"), market.optString("high"),market.optString("low"),market.optString("date")));
                            }
                            showMarkets();

                        }
                        else
                        {
                            // Status is OK but the data array is empty.
                            progressBar.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // Any status other than OK.
                        progressBar.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e)
                {
                    // A missing "status" or "data" field ends up here.
                    progressBar.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_sub_market, container, false);
        sessionManager = new SessionManager(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.marketsRecyclerView);
        // The list stays hidden until showMarkets reveals it.
        recyclerView.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("LAHORE AKBARI MANDI");
        subtitleView = (TextView) rootView.findViewById(R.id.subTitle);
        // This screen uses no subtitle.
        subtitleView.setVisibility(View.GONE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);

        // Its visibility is set only by the fetchMarkets callbacks.
        noDataView = (TextView) rootView.findViewById(R.id.noData);

        fetchMarkets();

        return rootView;
    }


    @Override
    public void onResume() {
        // Exceptions from screen tracking are printed and swallowed, so they cannot stop the
        // fragment from resuming.
        super.onResume();
        try {
            // Report the screen view
            BrApplication.getInstance().trackScreen("Lahore-Mandi-Screen");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
