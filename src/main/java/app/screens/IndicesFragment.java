/*
 * Shows market indices and, beneath them, bullion prices, each fetched from its own endpoint.
 * onCreateView puts the shared layout into a loading state and calls loadIndices. Only when that
 * request returns status "OK" with a non-empty data array does it fill marketsRecycler and then
 * start loadBullions. The bullion result fills the second list, indicesRecycler, together with its
 * heading. Both requests use the same API key header and the same 30-second timeout, and they
 * share one progress bar and one no-data message. The bullion request is therefore never made when
 * the index request fails or returns nothing.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.market.indices.BullionItem;
import app.market.indices.IndexAdapter;
import app.market.indices.IndexItem;
import app.market.indices.StockAdapter;
import utils.AppUtils;
import utils.SessionManager;

public class IndicesFragment extends Fragment {

    View rootView;
    SessionManager sessionManager;
    ProgressBar progressBar;
    TextView noDataView;
    ArrayList<IndexItem> indices;
    ArrayList<BullionItem> bullions;
    RecyclerView marketsRecycler;
    RecyclerView indicesRecycler;
    TextView titleView;
    TextView subTitleView;
    TextView psxTextView;

    /**
     * Called only after indices has been filled. It hides the spinner and shows the first list,
     * giving it a new IndexAdapter and layout manager on every call.
     */
    private void showIndices() {
        progressBar.setVisibility(View.GONE);
        marketsRecycler.setVisibility(View.VISIBLE);
        IndexAdapter adapter = new IndexAdapter(getActivity(), indices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        marketsRecycler.setLayoutManager(linearLayoutManager);
        marketsRecycler.setHasFixedSize(true);
        marketsRecycler.setAdapter(adapter);
    }

    /**
     * Reveals the heading above the second list along with the list itself, using a StockAdapter
     * built over bullions. Until this runs, both views stay hidden from onCreateView, so a failed
     * bullion load never shows an empty heading.
     */
    private void showBullions() {
        psxTextView.setVisibility(View.VISIBLE);
        indicesRecycler.setVisibility(View.VISIBLE);
        StockAdapter adapter = new StockAdapter(getActivity(), bullions);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        indicesRecycler.setLayoutManager(linearLayoutManager);
        indicesRecycler.setHasFixedSize(true);
        indicesRecycler.setAdapter(adapter);
    }

    /**
     * Sends a POST with no form parameters. The chosen callback depends on whether the body parsed
     * as a string, a JSON array or a JSON object. Only the JSON-object success path can lead to
     * loadBullions.
     */
    private void loadIndices() {
        noDataView.setVisibility(View.GONE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.indicesUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseString: ", "" + res);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("Response: ", "" + res);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseArr: ", "" + res);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseJObj: ", "" + res);
                progressBar.setVisibility(View.GONE);
                try {
                    String status = res.getString("status");
                    if (status.equals("OK")) {
                        JSONArray jsonArray = res.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            indices = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Each data element becomes one IndexItem, in server order. Absent
                                // keys become empty strings through optString. A non-object
                                // element throws and aborts the entire list.
                                indices.add(new IndexItem(
                                        item.optString("open"),
                                        item.optString("index"),
                                        item.optString("change"),
                                        item.optString("volume"),
                                        item.optString("current"),
                                        item.optString("high"),
                                        item.optString("low"),
                                        item.optString("type"),
                                        item.optString("rowid")
                                ));
                            }
                            showIndices();
                            // The chained call starts only after the index list is already on
                            // screen. The two requests therefore run one after the other and never
                            // overlap.
                            loadBullions();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same request setup and the same response handling as loadIndices, but against the
     * bullion endpoint, and on success it calls showBullions. Because it shares the no-data
     * message, any bullion failure shows that message even though the index list from the first
     * request stays visible.
     */
    private void loadBullions() {
        // Clears the no-data message again before the second request. Its own callbacks decide
        // whether the message reappears.
        noDataView.setVisibility(View.GONE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.bullionsUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseString: ", "" + res);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("Response: ", "" + res);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, t, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseArr: ", "" + res);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseJObj: ", "" + res);
                progressBar.setVisibility(View.GONE);
                try {
                    String status = res.getString("status");
                    if (status.equals("OK")) {
                        JSONArray jsonArray = res.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            bullions = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Built from the same nine keys as an IndexItem. Missing values
                                // become empty strings.
                                bullions.add(new BullionItem(
                                        item.optString("open"),
                                        item.optString("index"),
                                        item.optString("change"),
                                        item.optString("volume"),
                                        item.optString("current"),
                                        item.optString("high"),
                                        item.optString("low"),
                                        item.optString("type"),
                                        item.optString("rowid")
                                ));
                            }
                            // The second list is the final step of the load chain. Nothing else is
                            // requested after it.
                            showBullions();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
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

        rootView = inflater.inflate(R.layout.fragment_indices, container, false);

        sessionManager = new SessionManager(getActivity());

        marketsRecycler = (RecyclerView) rootView.findViewById(R.id.marketsRecyclerView);
        // Both lists start hidden and are revealed one at a time as their data arrives. Turning
        // off nested scrolling lets them scroll with the enclosing layout.
        marketsRecycler.setVisibility(View.GONE);
        marketsRecycler.setNestedScrollingEnabled(false);

        indicesRecycler = (RecyclerView) rootView.findViewById(R.id.psxIndicesRecycelerView);
        indicesRecycler.setVisibility(View.GONE);
        indicesRecycler.setNestedScrollingEnabled(false);

        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("INDICES");

        subTitleView = (TextView) rootView.findViewById(R.id.subTitle);
        subTitleView.setText("BRINDICES");

        psxTextView = (TextView) rootView.findViewById(R.id.psxText);
        psxTextView.setVisibility(View.GONE);

        // The spinner is visible from the start. Every callback of either request hides it,
        // including the error paths.
        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);
        noDataView = (TextView) rootView.findViewById(R.id.noData);

        ImageView chartButton = (ImageView) rootView.findViewById(R.id.btn_chart_analysis);
        // This screen never offers chart analysis, so the button from the shared layout is always
        // hidden.
        chartButton.setVisibility(View.GONE);

        // The chain starts only after every view used by the callbacks has been looked up.
        loadIndices();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Exceptions from tracking are caught so that resuming the screen cannot fail because
            // of them.
            BrApplication.getInstance().trackScreen("Indices-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
