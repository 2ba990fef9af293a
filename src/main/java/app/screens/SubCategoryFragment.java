/*
 * Lists the child categories of the current category and offers a button that opens
 * SubCategoryDetailsFragment for the same category. onCreateView settles which category id to use,
 * shared with other screens through the static AppUtils.selectedCategoryId, then calls
 * fetchCategories, which POSTs that id as parent_id. Only a JSON-object reply with status OK
 * builds the Category list and passes it to setupRecyclerView; a reply with another status shows
 * its data string as a toast. The static AppUtils.selectedCategory and
 * CategoriesFragment.currentCategory fields are read to choose the heading.
 */
package app.screens;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import categories.Category;
import categories.CategoryListAdapter;
import cz.msebera.android.httpclient.Header;
import utils.AppUtils;

public class SubCategoryFragment extends Fragment {

    View rootView;

    ProgressBar progressBar;
    RecyclerView recyclerView;
    ArrayList<Category> categories;
    TextView catNameText;
    RelativeLayout allNewsButton;
    /**
     * Remembers the id this instance was first built for, so a later onCreateView on the same
     * instance can write it back to the shared static field.
     */
    String categoryId;

    private void fetchCategories(String id) {
        RequestParams params = new RequestParams();
        Log.i("ID:", id);
        params.put("parent_id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // Unlike the details screen this request is a POST. Every callback hides the spinner, but
        // this fragment binds no no-data view, so a failure simply leaves the list blank.
        client.post(AppUtils.CATEGORIES_URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseString: ", "" + response);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("Response: ", "" + res);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
                super.onSuccess(statusCode, headers, jsonResponse);
                Log.i("ResponseJObj: ", "" + jsonResponse);
                // If the fragment is no longer attached when the reply arrives, getActivity() is
                // null, so the reply is ignored rather than used to build an adapter or toast with
                // a null context.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                try {
                    // The comparison is exact and case-sensitive; a missing status key throws
                    // JSONException and goes to the catch.
                    if(jsonResponse.getString("status").equals("OK")) {
                        categories = new ArrayList<>();
                        JSONArray dataArray = jsonResponse.getJSONArray("data");

                        for(int i = 0; i < dataArray.length(); i++) {
                            JSONObject catObject = dataArray.getJSONObject(i);
                            // Only the &amp; entity is unescaped, so "Oil &amp; Gas" shows as "Oil
                            // & Gas" while any other entity stays as sent.
                            String name = catObject.getString("catName").replace("&amp;","&");
                            String id = catObject.getString("catId");

                            categories.add(new Category(id,name));
                        }

                        // With an empty data array no adapter is set and the list stays blank.
                        if(categories.size() != 0) {
                            setupRecyclerView();
                        }

                    } else {
                        // When status is not OK, the data field is read as a message string and
                        // shown as a short toast.
                        String message = jsonResponse.getString("data");
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupRecyclerView() {
        CategoryListAdapter adapter = new CategoryListAdapter(getActivity(), categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the activity's container with a new details fragment that reads its category from
     * AppUtils.selectedCategoryId. Adding the transaction to the back stack lets Back return here,
     * which rebuilds this same instance's view through onCreateView.
     */
    public void openSubCategoryDetails() {
        FragmentManager manager = getActivity().getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SubCategoryDetailsFragment fragment = new SubCategoryDetailsFragment();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_category, container, false);
        // On first creation the shared id is captured. On a later view rebuild, such as returning
        // via Back, the captured id is written back, so a change made by another screen does not
        // make this one load the wrong children. Either way selectedCategoryId equals categoryId
        // afterwards, which is what fetchCategories and the details screen read.
        if (categoryId == null) categoryId = AppUtils.selectedCategoryId; else AppUtils.selectedCategoryId = categoryId;

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.subCatRecycler);

        catNameText = (TextView) rootView.findViewById(R.id.catName);

        allNewsButton = (RelativeLayout) rootView.findViewById(R.id.generalSettings);
        allNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSubCategoryDetails();
            }
        });

        if(AppUtils.isNetworkAvailable(getActivity())) {
            // The "markets" marker is consumed once and then cleared; its title stays for Back
            if(AppUtils.selectedCategory.equals("markets")) {
                catNameText.setText("MARKETS");
                fetchCategories(AppUtils.selectedCategoryId);
                AppUtils.selectedCategory = "";
                CategoriesFragment.currentCategory = "MARKETS";
            } else {
                // On other visits the heading comes from CategoriesFragment.currentCategory, which
                // the markets branch above sets to MARKETS.
                catNameText.setText(CategoriesFragment.currentCategory);
                fetchCategories(AppUtils.selectedCategoryId);
            }
        } else {
            // Without a network the spinner is hidden at once and no request is made.
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessage(getActivity(), "No Internet Available");
        }


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A tracking failure is printed and ignored so that it does not interrupt onResume.
            BrApplication.getInstance().trackScreen("Sub-Categories-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
