/*
 * Sends a search query to the server and lists the parsed matches; SearchActivity.searchType
 * decides which fields each match reads. The list, progress bar, empty text and results are static
 * fields that onCreateView fills. The static search and showResults methods therefore work only
 * after a view has been created, and they act on the most recent one. search first clears the list
 * and then posts the query. The response handlers parse a status/data JSON object into
 * SearchResult items and pass them to showResults. Every other response shape, and every failure,
 * ends with the progress bar hidden and the empty text shown.
 */
package app.screens;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.br.talrolor.R;
import com.br.talrolor.SearchActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import app.adapters.SearchAdapter;
import cz.msebera.android.httpclient.Header;
import search.SearchResult;
import utils.AppUtils;
import utils.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsFragment extends Fragment {

    /**
     * Static so the static search method can reach it; each onCreateView replaces it.
     */
    static RecyclerView recyclerView;
    View rootView;
    static ArrayList<SearchResult> results;
    static TextView noDataText;
    static ProgressBar progressBar;
    SessionManager prefs;


    public static void search(final Context context, String query) {

        // The empty list and fresh adapter clear earlier results from the screen while the request
        // is pending.
        results = new ArrayList<>();
        SearchAdapter adapter = new SearchAdapter(context, results, SearchActivity.searchType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        // The server receives the query as "q" and the current search type as "type", both as form
        // parameters of the POST.
        RequestParams params = new RequestParams();
        params.put("q", query);
        params.put("type", SearchActivity.searchType);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        // 30000 ms gives the request 30 seconds before it fails.
        client.setTimeout(30000);
        client.post(AppUtils.SEARCH_URL,
                params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers,
                                response);

                        // Progress is hidden before parsing, so every branch below starts with it
                        // gone; the search field is cleared at the same point.
                        progressBar.setVisibility(View.GONE);
                        SearchActivity.searchField.setText("");

                        Log.i("Response: ", response.toString());

                        try {
                            String apiStatus = response.getString("status");

                            // Any status other than "OK" toasts the server's "message" value. If
                            // that key or the status key is missing, getString throws and the
                            // outer catch shows the no-data text without a toast.
                            if (apiStatus.equals("OK")) {   //if status was OK
                                try {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    // An empty data array goes straight to the no-data text
                                    // without touching the list.
                                    if (jsonArray.length() != 0) {
                                        // A new list is built instead of filling the one the
                                        // current adapter holds, so showResults must attach a new
                                        // adapter to display it.
                                        results = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Get current json object
                                            JSONObject obj = jsonArray.getJSONObject(i);

                                            // Each type reads different keys: "news" takes id,
                                            // story, title, od, created and image; "stocks" takes
                                            // code, symbole and fullname; "commodity" takes id,
                                            // quotation and name. For example, with type "stocks"
                                            // and data
                                            // [{"code":"A1","symbole":"X","fullname":"Y"}], the
                                            // loop adds one SearchResult(A1, X, Y). optString does
                                            // not throw on a missing key.
                                            if (SearchActivity.searchType.equals("news")) {
                                                results.add(new SearchResult(obj.optString("id"), obj.optString("story")
                                                        , obj.optString("title"), obj.optString("od"), obj.optString("created"), obj.optString("image")));
                                            } else if (SearchActivity.searchType.equals("stocks")) {

                                                results.add(new SearchResult(obj.optString("code"), obj.optString("symbole"), obj.optString("fullname")));
                                            } else if (SearchActivity.searchType.equals("commodity")) {
                                                results.add(new SearchResult(obj.optString("id"), obj.optString("quotation"), obj.optString("name")));
                                            }
                                        }
                                        // With a search type outside the three handled, no item is
                                        // added. The list then stays empty, and neither results
                                        // nor the no-data text appear.
                                        if (results.size() != 0) {
                                            showResults(results, context);
                                        }
                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        noDataText.setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException e1) {
                                    progressBar.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                    e1.printStackTrace();
                                }

                            } else {
                                //if status code was not OK.
                                Toast.makeText(context, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONArray response) {
                        // A top-level JSON array is not the expected shape, so it is treated as no
                        // data.
                        super.onSuccess(statusCode, headers, response);

                        Log.i("Response: ", response.toString());
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        Log.i("Response: ", responseString);
                        // A failure with a plain-text body gets the same generic toast and no-data
                        // state as the JSON failure handlers below.
                        Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        Log.i("Response: ", errorResponse + "");
                        Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          Throwable throwable,
                                          JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        Log.i("Response: ", errorResponse + "");
                        Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);

                        Log.i("Response: ", responseString.toString());
                        // A success whose body is not JSON is also reported as a server error.
                        Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }


        );
    }

    /**
     * Builds a new adapter around the given list and passes the current SearchActivity.searchType
     * along with it; the layout manager is set again on each call.
     */
    public static void showResults(ArrayList<SearchResult> results, Context context) {
        SearchAdapter adapter = new SearchAdapter(context, results, SearchActivity.searchType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_two, container, false);
        prefs = new SessionManager(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.homeRecyclerView);

        // Both placeholders start hidden until a search runs.
        noDataText = (TextView) rootView.findViewById(R.id.noData);
        noDataText.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        progressBar.setVisibility(View.GONE);


        return rootView;
    }

}
