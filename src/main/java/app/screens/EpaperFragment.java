/*
 * Shows the e-paper pages for one date as a three-column grid and lets the user pick another date,
 * up to today. On API 23 and above, onCreateView does not load at once: it sets pendingPermission
 * and asks for storage permission, and onActivityResult loads selectedDate once the result intent
 * reports the permission as granted. Below API 23 it loads straight away when a network is
 * available. Picking a date updates the shared calendar and reloads through updateDate and
 * loadEpaper. A response holding "pages" is turned into an EpaperPagesModel by Gson and handed to
 * a new adapter; any other response clears the grid and shows the no-data text.
 */
package app.screens;

import adapterEpaperPages.EpaperPagesAdapter;
import adapterEpaperPages.EpaperPagesModel;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import utils.AppUtils;
import utils.RuntimePermissionActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class EpaperFragment extends Fragment {

    View rootView;
    RelativeLayout dateLayout;
    TextView dateView, noDataView;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    private  GridLayoutManager layoutManager;
    /**
     * Starts at the creation time and only changes through the date picker; it seeds the picker's
     * initial date and feeds updateDate.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Today's date, set in onCreateView; the permission path loads this value, while picker
     * choices are read from calendar instead.
     */
    String selectedDate;
    ArrayList<Object>items=new ArrayList<Object>();
    ArrayList<EpaperPagesModel> pages = new ArrayList<>();

    /**
     * 1 means a load is waiting on the permission result; onActivityResult ignores results while
     * it is 0.
     */
    int pendingPermission = 0;
    /**
     * Each call makes a new adapter and a new three-column GridLayoutManager, so the grid shows
     * only the latest model's pages.
     */
    private void showPages(EpaperPagesModel model){
        EpaperPagesAdapter adapter=new EpaperPagesAdapter(getActivity(),model.getPages(),model.getDate(),model.getEdition());
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void updateDate() {
        // Locale.US keeps the digits ASCII, because the formatted date becomes part of the request
        // URL.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sdf.format(calendar.getTime());
        dateView.setText(sdf.format(calendar.getTime()));
        progressBar.setVisibility(View.VISIBLE);
        loadEpaper(date);
    }

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it can be stored without adjustment.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
        }

    };

    public void requestStoragePermission(){
        // Request code 3 must match the code that onActivityResult checks before loading.
        RuntimePermissionActivity.requestPermission(this, 3,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Shows the spinner and hides the no-data text, then requests the pages for a "yyyy-MM-dd"
     * date appended directly to epaperUrl.
     */
    public void loadEpaper(String date){
        progressBar.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        AsyncHttpClient client=new AsyncHttpClient();
        client.get(AppUtils.epaperUrl + date, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try{
                    Toast.makeText(getActivity(),""+errorResponse, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    Log.e("onFail",""+e);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseJObj: ", ""+response);
                // The response can arrive after the fragment has left its activity; returning
                // early avoids using a null context for the toasts and adapter.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                try {
                    // Only the presence of "pages" is checked here; a body missing it means no
                    // edition for that date.
                    if (response.has("pages")){
                        // Gson maps the whole JSON object onto the model, so the field names in
                        // EpaperPagesModel have to match the response keys.
                        EpaperPagesModel model = new Gson().fromJson(response.toString(), EpaperPagesModel.class);
                        showPages(model);
                    }else{
                        Toast.makeText(getActivity(), "No data for current date", Toast.LENGTH_SHORT).show();
                        // Removing the adapter clears any pages left over from an earlier date.
                        recyclerView.setAdapter(null);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }catch (Exception ex){
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Loads the e-paper once the storage permission request has returned
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both the pending flag and a non-null intent are required; a result with a null intent
        // leaves the flag set and nothing loads.
        if(pendingPermission==1 && intent!=null){
            if(3== requestCode && intent!=null){
                // getBooleanExtra falls back to false when the extra is missing, which is treated
                // as a denial.
                Boolean permission=intent.getBooleanExtra("requested_permission",false);
                if(permission){
                    // The flag is cleared only on a grant, so after a denial a later result with
                    // code 3 can still trigger the load.
                    pendingPermission=0;
                    if(AppUtils.isNetworkAvailable(getActivity())){
                        loadEpaper(selectedDate);
                    }else {
                        AppUtils.showMessage(getActivity(),"No Internet Available");
                    }
                }else {
                    Toast.makeText(getActivity(),"Please allow for permission",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView  = inflater.inflate(R.layout.fragment_epaper, container, false);

        dateLayout = (RelativeLayout) rootView.findViewById(R.id.generalSettings);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);

        noDataView = (TextView) rootView.findViewById(R.id.noData);
        noDataView.setVisibility(View.GONE);

        dateView = (TextView) rootView.findViewById(R.id.date);
        recyclerView=(RecyclerView) rootView.findViewById(R.id.epaperRecycler);

        Calendar localCalendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        selectedDate = simpleDateFormat.format(localCalendar.getTime());
        dateView.setText(""+selectedDate);

        // Runtime permissions exist from API 23 (M); older versions grant storage at install time,
        // so loading can start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingPermission=1;
            requestStoragePermission();
        }else {
            if(AppUtils.isNetworkAvailable(getActivity())){
                loadEpaper(selectedDate);
            }else {
                progressBar.setVisibility(View.GONE);
                AppUtils.showMessage(getActivity(),"No Internet Available");
            }
        }

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Limits the picker to the current moment, so future dates cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Screen tracking is wrapped so that an analytics failure cannot stop the fragment
            // from resuming.
            BrApplication.getInstance().trackScreen("E-Paper-Screen");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
