/*
 * Shows the rates of one commodity. On view creation it shows a progress bar and posts the code
 * held in WatchlistAdapter.selectedCode to the rates endpoint. It then either fills the list
 * through CommodityRateAdapter or shows the no-data text. The title comes from
 * WatchlistAdapter.selectedStock, so both static fields must hold the chosen item before the view
 * is created. The response callbacks touch only views found in onCreateView, which is why those
 * lookups come before fetchRates.
 */
package app.screens;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.CommodityRate;
import app.model.CommodityRateAdapter;
import app.model.WatchlistAdapter;
import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.AppUtils;

public class CommodityDetailsFragment extends Fragment {

    View rootView;
    ListView listView;
    ProgressBar progressBar;
    TextView titleView;
    TextView noDataView;
    ArrayList<CommodityRate> rates;

    private void showRates()
    {
        progressBar.setVisibility(View.GONE);
        listView.setAdapter(new CommodityRateAdapter(getActivity(), rates));
    }

    private void showNoData()
    {
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    private void fetchRates()
    {
        RequestParams params = new RequestParams();
        params.put("code", WatchlistAdapter.selectedCode);
        // Hides any no-data text left from an earlier attempt before the request goes out.
        noDataView.setVisibility(View.GONE);

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so a request waits up to 30 seconds before the failure
        // path runs.
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.pmexRatesUrl, params, new JsonHttpResponseHandler() {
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
                    // getString throws when status is missing, and getJSONArray throws when data
                    // is missing or not an array; both throws land in the catch. The && reads data
                    // only after status is OK. For example, {"status":"OK","data":[]} shows no
                    // data, and so does any status other than OK.
                    if (jsonObject.getString("status").equals("OK") && jsonObject.getJSONArray("data").length() != 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        rates = new ArrayList<CommodityRate>();
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            JSONObject rate = jsonArray.getJSONObject(i1);
                            // optString turns a missing key into an empty string instead of
                            // throwing, so a partial row is still listed.
                            rates.add(new CommodityRate(rate.optString("date"), rate.optString("quotation"), rate.optString("open"), rate.optString("close")));
                        }
                        showRates();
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
        rootView = inflater.inflate(R.layout.fragment_commodity_details, container, false);

        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(WatchlistAdapter.selectedStock);
        listView = (ListView) rootView.findViewById(R.id.commodityRatesList);
        noDataView = (TextView) rootView.findViewById(R.id.noData);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        progressBar.setVisibility(View.VISIBLE);
        fetchRates();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            BrApplication.getInstance().trackScreen("PMEX-Detail-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
