package app.screens;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.BookmarkAdapter;
import app.adapters.NewsItem;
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
import utils.RecorderDatabaseHelper;
import utils.SessionManager;

/**
 * This screen shows the signed-in user's bookmarks from the server, falling back to the local
 * store when offline. Its bottom bar opens the category picker or deletes every bookmark.
 */
public class BookmarkFragment extends android.app.Fragment {


    RecyclerView recyclerView;
    View rootView;
    ArrayList<NewsItem> bookmarks = new ArrayList<>();
    BookmarkAdapter adapter;
    SessionManager session;
    RecorderDatabaseHelper bookmarkStore;
    TextView emptyView, categoryButton, deleteButton;
    ProgressBar progressBar;
    RelativeLayout bottomBar;


    /**
     * This shows what the local store holds, replacing the current list. It is reached only when
     * offline and the store is not empty.
     */
    private void showLocalBookmarks() {
        bookmarks = bookmarkStore.getBookmarks();
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        adapter = new BookmarkAdapter(getActivity(), bookmarks);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    /**
     * This posts one removal for a single post id. The blocking progress dialog is dismissed in
     * every success and failure callback.
     */
    private void removeBookmark(String id) {
        RequestParams params = new RequestParams();

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        params.put("post_id", id);
        params.put("accessToken", session.getUserDetails().get("token"));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(AppUtils.removeBookmarkUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode,
                              Header[] headers, String res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseString: ", "" + res);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, String res,
                                  Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("Response: ", "" + res);
                // Concatenating with "" turns a null body into the text "null" rather than
                // throwing.
                Toast.makeText(getActivity(), "" + res, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                Toast.makeText(getActivity(), "" + throwable.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                Toast.makeText(getActivity(), "" + throwable.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                   JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseArr: ", "" + res);
                progressDialog.dismiss();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseJObj: ", "" + res);
                progressDialog.dismiss();
                // The list is cleared as soon as any JSON-object reply arrives, before the body is
                // read, so it empties even when "data" is missing or the reply reports a failure.
                clearBookmarks();

                try {
                    if (res.length() != 0) {
                        // This value is used only as a presence check. A missing or non-object
                        // "data" throws JSONException, which skips the "Bookmark Removed" toast.
                        res.getJSONObject("data");
                        Toast.makeText(getActivity(), "Bookmark Removed", Toast.LENGTH_SHORT).show();


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        });
    }

    /**
     * This loads the user's bookmarks from the server. Every callback hides the progress bar, and
     * failures or an empty "data" array show the empty view.
     */
    private void fetchBookmarks() {

        RequestParams params = new RequestParams();

        params.put("accessToken", session.getUserDetails().get("token"));
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 30000 ms, i.e. 30 seconds, before the request counts as failed.
        client.setTimeout(30000);
        client.post(AppUtils.bookmarksUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                              Header[] headers, String res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseString: ", "" + res);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, String res,
                                  Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("Response: ", "" + res);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                   JSONArray res) {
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
                    // getJSONArray throws if "data" is missing or not an array. The catch below
                    // then shows the empty view.
                    JSONArray data = res.getJSONArray("data");
                    if (data.length() != 0) {

                        // A fresh list replaces the field. An adapter built earlier keeps pointing
                        // at the old list until showBookmarks creates a new one.
                        bookmarks = new ArrayList<NewsItem>();
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject json = data.getJSONObject(i);
                            // getString throws if any key is absent, which ends the whole loop.
                            // Items parsed before that point are not shown, because showBookmarks
                            // is never reached.
                            String id = json.getString("postID");
                            String title = json.getString("postTitle");
                            String author = json.getString("postAuthor");
                            String description = json.getString("postDescription");
                            String date = json.getString("postDate");
                            String image = json.getString("image");
                            String url = json.getString("guid");

                            NewsItem newsItem = new NewsItem(id, title, description, author, date, image, url);
                            // The local store is saved after every add with the list so far. For 3
                            // items it receives 1, then 2, then 3 entries.
                            bookmarks.add(newsItem);

                            // keep a local copy for offline viewing
                            bookmarkStore.saveNewsDetails(bookmarks);

                        }
                        if (bookmarks.size() != 0) {

                            showBookmarks();
                        }

                    }
                    else {

                        // An empty array from the server means there are no bookmarks to display.
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }


            }


        });
    }


    /**
     * This builds a new adapter and layout manager on every call, so the view always shows the
     * current bookmarks field.
     */
    private void showBookmarks() {
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        adapter = new BookmarkAdapter(getActivity(), bookmarks);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    /**
     * This empties the shared list in place and redraws. It needs an adapter, which exists only
     * after showBookmarks or showLocalBookmarks has run.
     */
    public void clearBookmarks() {
        bookmarks.clear();
        adapter.refresh();
    }

    /**
     * This opens the category picker in R.id.container under the given tag. The back stack entry
     * lets Back return to this list.
     */
    public void openCategory(String fragmentTag) {
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new CategoryBookmarkFragment();
        ft.replace(R.id.container, fragment, "" + fragmentTag);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_two, container, false);
        // The store and session must exist before the load branch below and the delete handler use
        // them.
        bookmarkStore = new RecorderDatabaseHelper(getActivity());
        session = new SessionManager(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.homeRecyclerView);

        emptyView = (TextView) rootView.findViewById(R.id.noData);
        emptyView.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.bottomBar);
        bottomBar.setVisibility(View.VISIBLE);

        // This reuses the R.id.selectAll view from the layout and relabels it as the category
        // button.
        categoryButton = (TextView) rootView.findViewById(R.id.selectAll);
        categoryButton.setText("Bookmark Category");

        deleteButton = (TextView) rootView.findViewById(R.id.delete);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategory("cat_bookmark");
            }
        });
        // Deleting everything hides the bar and shows the empty view at once, before any server
        // reply. Each bookmark gets its own server request and is removed from the local store
        // straight away, whatever the server's answer.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // With nothing to delete, the bar stays hidden and the empty view shown, and only
                // a toast explains why.
                if (bookmarks.size() != 0) {
                    for (int i = 0; i < bookmarks.size(); i++) {
                        removeBookmark(bookmarks.get(i).getId());
                        bookmarkStore.deleteBookmark(bookmarks.get(i).getId());
                    }
                } else {
                    Toast.makeText(getActivity(), "No Bookmark found!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // When online, the server list is always fetched, even if a local copy exists. When
        // offline with an empty store, only the alert appears; the empty view stays hidden.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            fetchBookmarks();
        } else {
            if (bookmarkStore.getBookmarks().size() != 0) {
                showLocalBookmarks();
            } else {

                progressBar.setVisibility(View.GONE);
                AppUtils.showAlert(getActivity(), "No Internet Connection");
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking errors are swallowed so analytics can never break resuming the screen.
        try {
            BrApplication.getInstance().trackScreen("BookMark-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
