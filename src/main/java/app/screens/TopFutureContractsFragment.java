/*
 * Shows the top future contracts by volume in a list that stays hidden until data arrives.
 * onCreateView binds the views, sets the fixed headings, shows the spinner and calls
 * fetchContracts straight away, without checking the network. fetchContracts sends a parameterless
 * POST carrying the BR-API-KEY header. The JSON-object success callback turns the data array into
 * FutureContract entries and calls setupRecyclerView, while the other callbacks hide the spinner
 * and, except for a bare JSONArray reply, show the no-data text. The callbacks and lifecycle
 * methods share the view fields and the contracts list.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import futures.FutureContract;
import futures.FutureContractAdapter;
import utils.SessionManager;
import utils.AppUtils;

public class TopFutureContractsFragment extends Fragment {

    View rootView;

    SessionManager sessionManager;

    ProgressBar progressBar;
    TextView noDataText;

    TextView titleText;
    TextView subTitleText;
    RecyclerView recyclerView;
    FutureContractAdapter adapter;
    /**
     * Rebuilt on every successful non-empty parse and kept in the server's order.
     */
    ArrayList<FutureContract> contracts;

    /**
     * Reveals the list that onCreateView hid and hides the spinner, then attaches a new
     * FutureContractAdapter over contracts, replacing any earlier adapter.
     */
    private void setupRecyclerView() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new FutureContractAdapter(getActivity(), contracts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void fetchContracts() {
        // Cleared first so that a no-data message from an earlier attempt does not show while this
        // request runs.
        noDataText.setVisibility(View.GONE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // The key is read from the static AppUtils.apiKey when the request is built.
        client.addHeader("BR-API-KEY",AppUtils.apiKey);
        // Null params mean the POST carries no form fields. The handler picks the callback
        // overload from how the body parsed, and a request stalled past 30000 ms ends in one of
        // the onFailure overloads.
        client.post(AppUtils.TOP_CONTRACTS_URL, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseString: ", "" + response);
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("Response: ", "" + res);
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
                // A top-level array is not the expected shape. Only the spinner is hidden, and
                // since the no-data text was cleared when the request started, the screen shows
                // neither a list nor a message.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
                super.onSuccess(statusCode, headers, jsonResponse);
                Log.i("ResponseJObj: ", "" + jsonResponse);
                progressBar.setVisibility(View.GONE);
                try {
                    // Anything other than the exact string OK shows the no-data text. A missing
                    // status key, or a missing data array under OK, throws and is handled the same
                    // way in the catch.
                    if(jsonResponse.getString("status").equals("OK")) {
                        JSONArray dataArray = jsonResponse.getJSONArray("data");
                        if (dataArray.length() != 0) {

                            contracts = new ArrayList<>();
                            for(int i = 0; i < dataArray.length(); i++) {

                                // getJSONObject throws if an entry is not an object, which
                                // abandons the whole list and shows the no-data text through the
                                // catch.
                                JSONObject itemObject = dataArray.getJSONObject(i);

                                // optString returns an empty string for a missing key, so a
                                // contract with absent fields is still listed with blanks instead
                                // of aborting the list.
                                String last_day_close_price = itemObject.optString("last_day_close_price");
                                String per_change = itemObject.optString("per_change");
                                String day_open_price = itemObject.optString("day_open_price");
                                String last_trade_volume = itemObject.optString("last_trade_volume");
                                String total_traded_volume = itemObject.optString("total_traded_volume");
                                String mon = itemObject.optString("mon");
                                String high_price = itemObject.optString("high_price");
                                String average_price = itemObject.optString("average_price");
                                String smallname = itemObject.optString("smallname");
                                String net_change = itemObject.optString("net_change");
                                String low_price = itemObject.optString("low_price");
                                String last_trade_price = itemObject.optString("last_trade_price");
                                String ksecode = itemObject.optString("ksecode");


                                // Arguments go to the constructor in the same order they were
                                // read.
                                contracts.add(new FutureContract(
                                                last_day_close_price,
                                                per_change,
                                                day_open_price,
                                                last_trade_volume,
                                                total_traded_volume,
                                                mon,
                                                high_price,
                                                average_price,
                                                smallname,
                                                net_change,
                                                low_price,
                                                last_trade_price,
                                                ksecode)
                                );
                            }

                            // Reached only with at least one contract, so the list is never
                            // revealed empty.
                            setupRecyclerView();

                        } else {
                            progressBar.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_market, container, false);

        sessionManager = new SessionManager(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.marketsRecyclerView);
        // Kept hidden until setupRecyclerView has a list, so an empty or failed reply shows only
        // the no-data text.
        recyclerView.setVisibility(View.GONE);

        titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setText("TOP FUTURE CONTRACTS");
        subTitleText = (TextView) rootView.findViewById(R.id.subTitle);
        subTitleText.setText("BY VOLUME");
        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);

        noDataText = (TextView) rootView.findViewById(R.id.noData);

        // Runs each time the view is rebuilt, so every new view requests the contracts again.
        fetchContracts();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A tracking exception is printed and swallowed so that it does not interrupt
            // onResume.
            BrApplication.getInstance().trackScreen("Top-Future-Contracts-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
