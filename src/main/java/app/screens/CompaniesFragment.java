/*
 * Shows the companies of the currently selected market index in a list loaded from a remote
 * service. onCreate reads the launch arguments. onCreateView builds the screen in a loading state,
 * with the progress bar visible and both lists hidden, and then starts loadCompanies. The response
 * handler either fills the list through showCompanies or hides the progress bar and shows the
 * no-data message. Several inputs come from shared static state in AppUtils rather than from this
 * fragment's own fields: the requested index, the subtitle and the arguments passed to the chart
 * screen.
 */
package app.screens;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.market.company.Company;
import app.market.company.StocksAdapter;
import utils.AppUtils;
import utils.SessionManager;
import screens.ChartAnalysisFragment;

public class CompaniesFragment extends Fragment {

    View rootView;
    SessionManager sessionManager;
    ProgressBar progressBar;
    TextView noDataView;
    ArrayList<Company> companies;
    RecyclerView marketsRecycler;
    RecyclerView indicesRecycler;
    TextView titleView;
    TextView subTitleView;
    TextView psxTextView;
    /**
     * Launch origin taken from the arguments. When the arguments lack this key, Bundle.getInt
     * leaves it at 0, and only a value equal to AppUtils.fromIndices keeps the chart button
     * visible.
     */
    private int from;
    private String index;
    private String rowId;
    private String type;
    ImageView chartButton;

    /**
     * Must run only after companies has been filled. Each call builds a new adapter and layout
     * manager, which replaces the whole list. Fixed size is declared because the list's own bounds
     * do not depend on how many rows it holds.
     */
    private void showCompanies() {
        progressBar.setVisibility(View.GONE);
        marketsRecycler.setVisibility(View.VISIBLE);
        StocksAdapter adapter = new StocksAdapter(getActivity(), companies);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        marketsRecycler.setLayoutManager(linearLayoutManager);
        marketsRecycler.setHasFixedSize(true);
        marketsRecycler.setAdapter(adapter);
    }

    /**
     * Sends the index name from AppUtils.selectedIndex, not the index field read in onCreate, as a
     * POST form parameter. The request carries the API key header. The no-data message is hidden
     * first so that a reload starts clean. Which callback runs depends on how the library parsed
     * the body: a plain string, a JSON array or a JSON object.
     */
    private void loadCompanies() {
        RequestParams params = new RequestParams();
        params.put("index", AppUtils.selectedIndex);
        noDataView.setVisibility(View.GONE);
        AsyncHttpClient client = new AsyncHttpClient();
        // 30000 ms, so a request that has not completed after 30 seconds ends in one of the
        // failure callbacks.
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.indexCompaniesUrl, params, new JsonHttpResponseHandler() {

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

                            // A new list is built on every successful load. For example, a data
                            // array of three objects yields three Company entries in server order.
                            // Any field missing from an item becomes an empty string through
                            // optString.
                            companies = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                companies.add(new Company(
                                        item.optString("average_price"),
                                        item.optString("last_day_close_price"),
                                        item.optString("per_change"),
                                        item.optString("smallname"),
                                        item.optString("total_traded_volume"),
                                        item.optString("last_trade_volume"),
                                        item.optString("net_change"),
                                        item.optString("low_price"),
                                        item.optString("last_trade_price"),
                                        item.optString("total_trades"),
                                        item.optString("ksecode"),
                                        item.optString("high_price")
                                ));
                            }
                            showCompanies();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Covers malformed items as well: if any element of "data" is not an object,
                    // the whole load ends in the no-data state.
                    progressBar.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt(getActivity().getResources().getString(R.string.key_from));
            type = bundle.getString(getActivity().getResources().getString(R.string.key_type));
            rowId = bundle.getString(getActivity().getResources().getString(R.string.key_row_id));
            index = bundle.getString(getActivity().getResources().getString(R.string.key_index));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_indices, container, false);

        sessionManager = new SessionManager(getActivity());

        marketsRecycler = (RecyclerView) rootView.findViewById(R.id.marketsRecyclerView);
        // The list stays hidden until showCompanies reveals it. Nested scrolling is turned off so
        // that it scrolls together with the enclosing layout.
        marketsRecycler.setVisibility(View.GONE);
        marketsRecycler.setNestedScrollingEnabled(false);

        indicesRecycler = (RecyclerView) rootView.findViewById(R.id.psxIndicesRecycelerView);
        // The second list in this shared layout is not used on this screen and stays hidden.
        indicesRecycler.setVisibility(View.GONE);
        indicesRecycler.setNestedScrollingEnabled(false);

        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("INDEX COMPANIES");

        subTitleView = (TextView) rootView.findViewById(R.id.subTitle);
        // The subtitle shows the global selection at creation time. The empty-string concatenation
        // prints "null" instead of failing if no index was selected.
        subTitleView.setText("" + AppUtils.selectedIndex);

        psxTextView = (TextView) rootView.findViewById(R.id.psxText);
        psxTextView.setVisibility(View.GONE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);
        noDataView = (TextView) rootView.findViewById(R.id.noData);

        chartButton = (ImageView) rootView.findViewById(R.id.btn_chart_analysis);
        // The listener below is attached either way, but a hidden button cannot be tapped. As a
        // result, the chart screen is reachable only when this fragment was opened with from equal
        // to AppUtils.fromIndices.
        if(from != AppUtils.fromIndices){
            chartButton.setVisibility(View.GONE);
        }
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chart screen's arguments are filled from AppUtils' global selections, not
                // from this fragment's arguments, and the row id key carries
                // AppUtils.selectedSector. The back-stack entry is named "chartAnalysis", so Back
                // returns here.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment fragment = new ChartAnalysisFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(getActivity().getResources().getString(R.string.key_from), AppUtils.fromIndices);
                bundle.putString(getActivity().getResources().getString(R.string.key_type), AppUtils.selectedType);
                bundle.putString(getActivity().getResources().getString(R.string.key_index), AppUtils.selectedIndex);
                bundle.putString(getActivity().getResources().getString(R.string.key_row_id), AppUtils.selectedSector);
                fragment.setArguments(bundle);
                ft.replace(R.id.container, fragment, "chartAnalysis");
                ft.addToBackStack("chartAnalysis");
                ft.commit();
            }
        });

        // The network request starts only after every view it touches has been looked up.
        // Otherwise its callbacks could run against null views.
        loadCompanies();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catching exceptions keeps a tracking failure from breaking the resume.
        try {
            BrApplication.getInstance().trackScreen("Index-Company-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
