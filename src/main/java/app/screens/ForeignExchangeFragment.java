/*
 * Shows exchange rates for a chosen day as a list. onCreateView wires the views, sets selectedDate
 * to today and, if the network is up, calls fetchRates. Picking a day in the date dialog writes
 * into the shared calendar field, and refreshDate then calls fetchRates again. fetchRates sends
 * selectedDate to the rates URL. A JSON object whose status is OK with a non-empty data array
 * rebuilds currencies and the adapter. A JSON array reply only hides the progress bar. Every other
 * outcome hides the progress bar and shows the no-data text.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import app.evdeto.CurrencyRate;
import app.evdeto.ForeignRateAdapter;
import utils.AppUtils;
import utils.SessionManager;
import screens.CurrencyFragment;

public class ForeignExchangeFragment extends Fragment {

    View rootView;
    TextView noDataText,dateText;
    ProgressBar progressBar;
    ArrayList<CurrencyRate> currencies;
    RecyclerView recyclerView;
    SessionManager prefs;
    LinearLayout converterLayout,datePickerLayout;
    /**
     * Holds the day picked in the dialog. It starts at the current moment and seeds the dialog's
     * initial year, month and day, so reopening the dialog shows the last pick.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * The yyyy-MM-dd text of the day to request. fetchRates sends it as the date parameter, so it
     * must be set before each fetch.
     */
    String selectedDate;

    @Override
    public void onResume() {
        super.onResume();
        // Analytics failures are caught and printed so they cannot stop the screen from resuming.
        try {
            BrApplication.getInstance().trackScreen("Foreign-Exchange-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter over the current currencies list each time, so it must run after
     * currencies is replaced. Fixed size tells the RecyclerView that its own size does not change
     * with item updates.
     */
    private void setupRecyclerView() {
        ForeignRateAdapter adapter = new ForeignRateAdapter(getActivity(), currencies);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }
    private void refreshDate() {
        // Locale.US keeps the digits ASCII whatever the device locale, matching the format used
        // for the first load in onCreateView.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Calendar months are zero-based but MM prints them one-based, so month index 2 and day 5
        // from the dialog format as ...-03-05.
        selectedDate = sdf.format(calendar.getTime());

        dateText.setText(sdf.format(calendar.getTime()));
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar is shown here and hidden by whichever response callback fires.
        fetchRates();
    }

    private void fetchRates() {
        RequestParams params = new RequestParams();
        // date is the only query parameter; since the request is a GET, it is appended to the
        // rates URL.
        params.put("date", selectedDate);
        // Hidden up front so a no-data message from an earlier fetch does not linger over a new
        // result.
        noDataText.setVisibility(View.GONE);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so requests give up after 30 seconds and end in an
        // onFailure overload.
        client.setTimeout(30000);
        // JsonHttpResponseHandler picks the callback overload by what the body parses to: plain
        // text, a JSON array or a JSON object.
        client.get(AppUtils.ratesUrl,params, new JsonHttpResponseHandler() {
            // A body that does not parse as JSON is treated the same as no data.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                super.onSuccess(statusCode, headers, s);
                Log.i("ResponseString: ", "" + s);
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("Response: ",""+res);
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray response) {
                super.onFailure(statusCode, headers, t, response);
                Log.i("Response: ",""+response);
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                super.onFailure(statusCode, headers, t, response);
                Log.i("Response: ",""+response);
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

            // An array body only stops the progress bar; the list and the no-data text are left as
            // they were.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ",""+response);
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ",""+response);
                progressBar.setVisibility(View.GONE);
                // Detaching the adapter first clears the previous day's rows, so any branch below
                // that does not rebuild the list leaves it empty rather than showing stale rates.
                recyclerView.setAdapter(null);

                try{
                    // getString throws JSONException when status is missing, and the catch below
                    // turns that into the no-data state.
                    if (response.getString("status").equals("OK")){

                        JSONArray dataArray = response.getJSONArray("data");

                        if (dataArray.length() != 0) {
                            currencies = new ArrayList<>();
                            ArrayList<String> currencyCodes = new ArrayList<>();
                            for (int i = 0;i<dataArray.length();i++){
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                // All six keys must be present. A missing key throws and abandons
                                // the whole list, not just this row.
                                CurrencyRate currencyRate = new CurrencyRate(jsonObject.getString("currID"),jsonObject.getString("currCountry"),jsonObject.getString("currCode"),jsonObject.getString("sellingTTod"),jsonObject.getString("buyingTTclear"),jsonObject.getString("buyingOdTChq"));
                                currencies.add(currencyRate);
                                currencyCodes.add(jsonObject.getString("currCode"));
                            }
                            // The currency codes, in response order, are handed to
                            // prefs.setCities.
                            prefs.setCities(currencyCodes);
                            setupRecyclerView();
                        }
                        else {
                            progressBar.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException e){
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Swaps the converter screen into R.id.container under the tag GeneralSettings; addToBackStack
     * lets Back return to this rates list.
     */
    public void openConverter() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        ft.replace(R.id.container,new CurrencyFragment(), "GeneralSettings");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_foreign_exchange, container, false);
        prefs = new SessionManager(getActivity());
        recyclerView = (RecyclerView)rootView. findViewById(R.id.foreignRecyclerView);
        converterLayout = (LinearLayout) rootView.findViewById(R.id.converter);
        datePickerLayout = (LinearLayout) rootView.findViewById(R.id.datePicker);

        progressBar = (ProgressBar)rootView.findViewById(R.id.pBar);
        progressBar.setVisibility(View.GONE);
        noDataText = (TextView)rootView.findViewById(R.id.noData);
        dateText = (TextView)rootView.findViewById(R.id.date);

        converterLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openConverter();
                    }
                });
        datePickerLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog reports back through dateSetListener, a field initialised
                        // with the fragment, so it already exists before any click.
                        new DatePickerDialog(getActivity(), dateSetListener, calendar
                                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // The first fetch takes today from a fresh Calendar instead of the calendar field, which
        // keeps its own creation time until a date is picked.
        selectedDate = dateFormat.format(cal.getTime());
        dateText.setText(dateFormat.format(cal.getTime()));

        // Without a connection only a message is shown, and the list stays empty until a date is
        // picked.
        if (AppUtils.isNetworkAvailable(getActivity())){
            fetchRates();
        }
        else {
            AppUtils.showMessage(getActivity(),"No Internet Available");
        }
        return rootView;
    }

    // create an OnDateSetListener
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // The three fields are set on the shared calendar before refreshDate, which reads it
            // to build selectedDate.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            refreshDate();
        }
    };
}
