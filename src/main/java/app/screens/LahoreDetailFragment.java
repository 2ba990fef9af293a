/*
 * Shows the high and low rate history of the commodity picked through StockAdapter's static
 * selectedId and selectedName, newest first in a RecyclerView. onCreateView fetches with an empty
 * range, and onDateSet builds a range, checks it with isValidRange, then fetches again or shows a
 * toast. Only a successful JSON object reply changes the screen: it clears the list and, when the
 * status is OK and the data is non-empty, rebuilds rates and passes them to showRates.
 */
package app.screens;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.listing.LahoreRate;
import app.listing.RateAdapter;
import app.listing.StockAdapter;
import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.AppUtils;
import utils.DatePickerFragment;
import utils.SessionManager;

public class LahoreDetailFragment extends Fragment implements DatePickerFragment.OnDateSetListener{

    View rootView;
    SessionManager sessionManager;
    Activity activity;
    RecyclerView recyclerView;
    TextView commodityNameView;
    ImageView dateFilterIcon;
    /**
     * Replaced by each non-empty fetch and sorted in place by showRates.
     */
    List<LahoreRate> rates;
    String fromDate = "";
    String toDate = "";

    public LahoreDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Sorts rates by getDate() descending, then binds a new adapter and a linear layout manager on
     * every call.
     */
    private void showRates()
    {
        Collections.sort(rates, new Comparator() {
            public int compareRates(LahoreRate a, LahoreRate b) {
                return b.getDate().compareTo(a.getDate());
            }

            @Override
            public int compare(Object a, Object b) {
                return compareRates((LahoreRate) a, (LahoreRate) b);
            }
        });
        RateAdapter adapter = new RateAdapter(getActivity(), rates);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Accepts a range whose start is before or equal to its end, both parsed with the "yyyy-MM-dd"
     * pattern, which also reads unpadded input such as "Y-3-5". With "Y-3-5" as start, an end of
     * "Y-3-5" is valid and "Y-3-4" is not. Any parse failure returns false.
     */
    public static boolean isValidRange(String dateFrom, String dateTo)
    {
        boolean isValidRange = true;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // The equals test lets a single-day range through, which before alone would reject.
            if (formatter.parse(dateFrom).before(formatter.parse(dateTo)) || formatter.parse(dateFrom).equals(formatter.parse(dateTo))) {
                isValidRange = true;
            } else {
                isValidRange = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isValidRange = false;
        }

        return isValidRange;
    }

    /**
     * Posts the selected commodity id and the range bounds to the commodity URL with the API key
     * header and a 30 second timeout. Failures and replies that are not a JSON object are only
     * logged, leaving the list as it was.
     */
    private void fetchRates()
    {
        RequestParams params = new RequestParams();
        params.put("id",StockAdapter.selectedId);
        params.put("from",fromDate);
        params.put("to",toDate);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        client.post(AppUtils.LAHORE_COMMODITY_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                super.onSuccess(i, headers, s);
                Log.i("ResponseString: ", "" + s);
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                Log.i("Response: ", "" + s);
            }
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                super.onFailure(i, headers, throwable, jsonArray);
                Log.i("Response: ", "" + jsonArray);
            }
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                super.onFailure(i, headers, throwable, jsonObject);
                Log.i("Response: ", "" + jsonObject);
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray)
            {
                super.onSuccess(i, headers, jsonArray);
                Log.i("ResponseArr: ", "" + jsonArray);
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject)
            {
                super.onSuccess(i, headers, jsonObject);
                Log.i("ResponseJObj: ", "" + jsonObject);
                // the rates of an earlier fetch go, so a range without rates shows none
                recyclerView.setAdapter(null);
                try {
                    if (jsonObject.getString("status").equals("OK")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() != 0) {

                            // A new list on each reply, so rates from an earlier range do not
                            // carry over.
                            rates = new ArrayList<LahoreRate>();

                            for(int i1 = 0;i1 < jsonArray.length();i1++)
                            {
                                JSONObject rate = jsonArray.getJSONObject(i1);

                                // Each rate takes the name, high, low and date fields; missing
                                // ones arrive from optString as empty strings.
                                rates.add(new LahoreRate(rate.optString("com_name"), rate.optString("high"),rate.optString("low"), rate.optString("date")));
                            }
                            showRates();

                        }
                    }
                }
                catch (JSONException e)
                {
                    // A malformed reply leaves the list empty after the earlier clear.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDateSet(int day, int month, int year, int maxday, int maxmonth, int maxyear) {
        // Zero-based months get one added with no padding, giving the same unpadded form that
        // isValidRange parses.
        fromDate = year + "-" + (month+1) + "-" + day;
        toDate = maxyear + "-" + (maxmonth+1) + "-" + maxday;

        Log.i("DateFrom ",""+fromDate);
        Log.i("DateTo ",""+toDate);
        // A reversed range sends no request and keeps the current list.
        if(isValidRange(fromDate,toDate))
            fetchRates();
        else
            Toast.makeText(getActivity(), "Please select correct Range", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_lahore_details, container, false);
        activity = getActivity();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.commodityRatesRecyclerView);
        sessionManager = new SessionManager(getActivity());

        dateFilterIcon = (ImageView) rootView.findViewById(R.id.dateFilter);
        commodityNameView = (TextView) rootView.findViewById(R.id.lahoreCommodity);
        // The empty-string prefix turns a null name into the text "null".
        commodityNameView.setText(""+StockAdapter.selectedName);

        dateFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = DatePickerFragment.newInstance(LahoreDetailFragment.this, false);
                newFragment.show(getActivity().getFragmentManager(), "datePicker");
            }
        });
        // The first fetch goes out with both range bounds empty.
        fetchRates();

        return rootView;
    }


    @Override
    public void onResume() {
        // Exceptions from screen tracking are printed and swallowed, so they cannot stop the
        // fragment from resuming.
        super.onResume();
        try {
            // Report the screen view
            BrApplication.getInstance().trackScreen("Lahore-Detail-Screen");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
