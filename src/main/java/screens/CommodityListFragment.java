/*
 * Lists the markets from AppUtils.pmexUrl. onCreateView hides the list and subtitle, sets the
 * title, shows a progress bar and posts an empty request with the API key header. On an OK
 * response with data, each entry becomes a Market and the list is shown through a
 * WatchlistAdapter. Any failure, empty list or malformed body shows the no-data text instead. The
 * callbacks use the views found in onCreateView, so those lookups must come before fetchMarkets.
 */
package screens;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.Market;
import app.model.WatchlistAdapter;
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

public class CommodityListFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    TextView titleView;
    TextView subtitleView;
    TextView noDataView;
    ProgressBar progressBar;
    /**
     * The list is rebuilt on each successful response and passed whole to the adapter.
     */
    ArrayList<Market> markets;

    private void showMarkets()
    {
        progressBar.setVisibility(View.GONE);
        // The list starts hidden in onCreateView and is made visible only here, so no empty list
        // shows while loading or after a failure.
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setHasFixedSize tells RecyclerView that item changes don't alter its own size, which
        // lets it skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new WatchlistAdapter(getActivity(), markets));
    }

    private void showNoData()
    {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    private void fetchMarkets()
    {
        noDataView.setVisibility(View.GONE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        // Passing null params posts with no form fields.
        client.post(AppUtils.pmexUrl, null, new JsonHttpResponseHandler() {
            // Both failure overloads end in the no-data view, whatever form the error body takes.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showNoData();
            }
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                showNoData();
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject)
            {
                try {
                    // A missing status key, or a data key that is missing or not an array, throws
                    // and is caught below. The && reads data only once status is OK, so
                    // {"status":"OK","data":[]} shows no data.
                    if (jsonObject.getString("status").equals("OK") && jsonObject.getJSONArray("data").length() != 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        markets = new ArrayList<Market>();
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            JSONObject market = jsonArray.getJSONObject(i1);
                            // optString gives an empty string for a missing code or name, so such
                            // an entry is still listed.
                            markets.add(new Market(market.optString("code"), market.optString("name")));
                        }
                        showMarkets();
                    } else {
                        showNoData();
                    }
                } catch (JSONException e) {
                    showNoData();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_market, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.marketsRecyclerView);
        recyclerView.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("PMEX");
        subtitleView = (TextView) rootView.findViewById(R.id.subTitle);
        subtitleView.setVisibility(View.GONE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);

        noDataView = (TextView) rootView.findViewById(R.id.noData);

        fetchMarkets();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            BrApplication.getInstance().trackScreen("PMEX-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
