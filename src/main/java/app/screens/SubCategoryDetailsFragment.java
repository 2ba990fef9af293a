/*
 * Shows the posts of the currently selected category as a vertical list. onCreateView binds the
 * views and, when a network is reachable, calls fetchDetails with the id held in the static
 * AppUtils.selectedCategoryId, which SubCategoryFragment sets before opening this screen with no
 * arguments. fetchDetails sends an asynchronous GET, and only the JSON-object success callback can
 * fill items and call setupRecyclerView. Every other callback hides the spinner, and all of them
 * except the bare-array success also reveal the no-data text.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.HomeAdapter;
import app.adapters.NewsItem;
import cz.msebera.android.httpclient.Header;
import utils.AppUtils;

public class SubCategoryDetailsFragment extends Fragment {

    View rootView;

    ProgressBar progressBar;
    TextView noDataText;
    RecyclerView recyclerView;
    HomeAdapter adapter;
    /**
     * Replaced by a fresh list on each successful parse; setupRecyclerView hands this list to the
     * adapter, so it must be filled before that call.
     */
    ArrayList<NewsItem> items;

    /**
     * Called only once items holds at least one post; it hides the spinner and attaches a new
     * HomeAdapter with a linear layout, so each call replaces the previous adapter.
     */
    private void setupRecyclerView() {
        progressBar.setVisibility(View.GONE);
        adapter = new HomeAdapter(getActivity(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void fetchDetails(String id) {
        RequestParams params = new RequestParams();
        Log.i("ID:", id);
        // The id travels as the cid query parameter of the GET.
        params.put("cid", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // JsonHttpResponseHandler parses the body and calls the onSuccess or onFailure overload
        // matching what it parsed (a JSONObject, a JSONArray or a plain String), so each overload
        // below settles the spinner on its own; a request stalled past 30000 ms ends in one of the
        // onFailure overloads.
        client.get(AppUtils.CATEGORY_DETAILS_URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseString: ", "" + response);
                progressBar.setVisibility(View.GONE);
                // A body that is not JSON arrives here as text, and the screen treats it as having
                // no data.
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
                // A top-level array is not the expected shape, so only the spinner is hidden and
                // the no-data text stays hidden.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
                super.onSuccess(statusCode, headers, jsonResponse);
                Log.i("ResponseJObj: ", "" + jsonResponse);
                progressBar.setVisibility(View.GONE);
                try {
                    // getJSONArray throws JSONException when data is absent or is not an array,
                    // which lands in the catch block and shows the no-data text.
                    JSONArray dataArray = jsonResponse.getJSONArray("data");

                    if (dataArray.length() != 0) {

                        items = new ArrayList<>();

                        for(int i = 0; i < dataArray.length(); i++) {
                            JSONObject postObject = dataArray.getJSONObject(i);
                            // Each getString throws if its key is missing, so one incomplete post
                            // abandons the whole list and the catch shows the no-data text instead
                            // of a partial list.
                            String id = postObject.getString("postID");
                            String title = postObject.getString("postTitle");
                            String author = postObject.getString("postAuthor");
                            String content = postObject.getString("postDescription");
                            String date = postObject.getString("postDate");
                            String image = postObject.getString("image");
                            String guid = postObject.getString("guid");

                            // Content is passed before author, the reverse of the read order
                            // above. Because i grows by one from 0, inserting at index i appends,
                            // keeping the server's order.
                            items.add(i, new NewsItem(id, title, content, author, date, image, guid));
                        }

                        if(items.size() != 0) {
                            setupRecyclerView();
                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    noDataText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_two, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        noDataText = (TextView) rootView.findViewById(R.id.noData);
        // Starts hidden; only a callback that ends without a list makes it visible.
        noDataText.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.homeRecyclerView);

        // Without a network no request is made and only a message is shown.
        if(AppUtils.isNetworkAvailable(getActivity())) {
            fetchDetails(AppUtils.selectedCategoryId);
        } else {
            AppUtils.showMessage(getActivity(),"No Internet Available");
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from analytics is caught and printed, so a tracking failure does not
            // interrupt resuming the screen.
            BrApplication.getInstance().trackScreen("Sub-Categories-Details-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
