/*
 * Lets the user toggle news categories as bookmarks and post the chosen set to the server. Each
 * tile tap flips a 0/1 flag, adds or removes that category's id string in categoryIds, and
 * switches the tile icon between its selected and unselected drawables. The save button joins
 * categoryIds with commas and sends them, with the session's access token, in an asynchronous
 * POST. The reply handlers only log, and they show a toast on failure or when a JSON reply's
 * status is not "true". onCreateView also places an ad fragment when the layout has a banner slot,
 * and onResume reports the screen to the tracker.
 */
package app.screens;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import utils.SessionManager;

public class CategoryBookmarkFragment extends Fragment implements View.OnClickListener {

    /**
     * Tappable tiles; each routes its clicks to onClick, which toggles the matching id.
     */
    RelativeLayout pakistanLayout, worldLayout, businessLayout, marketsLayout,
            stocksLayout, sportsLayout, entertainmentLayout, scienceLayout,
            brresearchLayout;
    /**
     * Icons that mirror each tile's selection state, switched only in onClick.
     */
    ImageView pakistanIcon, worldIcon, businessIcon, marketsIcon,
            stocksIcon, sportsIcon, entertainmentIcon, scienceIcon,
            brresearchIcon;
    /**
     * Per-tile flags, 0 for off and 1 for on; each decides whether the next tap adds or removes
     * that tile's id, so it must stay in step with categoryIds and the icon. All start at 0, so a
     * fresh screen shows nothing selected.
     */
    int pakistanSelected = 0, worldSelected = 0, businessSelected = 0,
            marketsSelected = 0, stocksSelected = 0, sportsSelected = 0,
            entertainmentSelected = 0, scienceSelected = 0, brresearchSelected = 0;
    /**
     * Rebuilt from categoryIds on every submit; ids turned on in the order 7, 5, 187 give
     * "7,5,187".
     */
    String selectedIds = "";
    /**
     * Ids kept in the order their tiles were turned on; remove with a String argument deletes the
     * first equal entry by value rather than by index.
     */
    ArrayList<String> categoryIds = new ArrayList<>();
    View rootView;
    Button saveButton;

    /**
     * Binds the save button and every tile to this fragment's onClick and looks up the icons that
     * onClick later swaps.
     */
    private void bindViews() {


        saveButton = (Button) rootView.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        pakistanLayout = (RelativeLayout) rootView.findViewById(R.id.pakistan);
        pakistanLayout.setOnClickListener(this);
        worldLayout = (RelativeLayout) rootView.findViewById(R.id.world);
        worldLayout.setOnClickListener(this);
        marketsLayout = (RelativeLayout) rootView.findViewById(R.id.markets);
        marketsLayout.setOnClickListener(this);
        businessLayout = (RelativeLayout) rootView.findViewById(R.id.business);
        businessLayout.setOnClickListener(this);
        stocksLayout = (RelativeLayout) rootView.findViewById(R.id.stocks);
        stocksLayout.setOnClickListener(this);
        sportsLayout = (RelativeLayout) rootView.findViewById(R.id.sports);
        sportsLayout.setOnClickListener(this);
        entertainmentLayout = (RelativeLayout) rootView.findViewById(R.id.entertainment);
        entertainmentLayout.setOnClickListener(this);
        scienceLayout = (RelativeLayout) rootView.findViewById(R.id.science);
        scienceLayout.setOnClickListener(this);
        brresearchLayout = (RelativeLayout) rootView.findViewById(R.id.brresearch);
        brresearchLayout.setOnClickListener(this);

        pakistanIcon = (ImageView) rootView.findViewById(R.id.pakistanBookmark);
        worldIcon = (ImageView) rootView.findViewById(R.id.worldBookmark);
        businessIcon = (ImageView) rootView.findViewById(R.id.businessBookmark);
        marketsIcon = (ImageView) rootView.findViewById(R.id.marketsBookmark);
        stocksIcon = (ImageView) rootView.findViewById(R.id.stocksBookmark);
        sportsIcon = (ImageView) rootView.findViewById(R.id.sportsBookmark);
        entertainmentIcon = (ImageView) rootView.findViewById(R.id.entertainmentBookmark);
        scienceIcon = (ImageView) rootView.findViewById(R.id.scienceBookmark);
        brresearchIcon = (ImageView) rootView.findViewById(R.id.brresearchBookmark);

    }

    /**
     * Called only from the save case, which has already checked that categoryIds is not empty, so
     * cats is never blank. The token is read from the stored session details under "token". The
     * POST runs asynchronously with a 30000 ms (30 s) timeout, and the method returns before any
     * reply arrives.
     */
    private void submitCategories() {
        selectedIds = TextUtils.join(",", categoryIds);
        SessionManager session = new SessionManager(getActivity());
        RequestParams params = new RequestParams();
        params.put("accessToken", session.getUserDetails().get("token"));
        params.put("cats", selectedIds);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // Success and failure are each overridden in several variants, because the library calls
        // the one that matches how the body parsed: plain string, JSON array or JSON object.
        client.post(AppUtils.bookmarkCategoriesUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                              Header[] headers, String res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseString: ", "" + res);
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, String res,
                                  Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Log.i("Response: ", "" + res);
                // The reply can arrive after the fragment has left its activity, so a null
                // activity skips the toast, which needs a context.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();

            }


            // An array reply is only logged; no status check is made for it.
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                   JSONArray res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseArr: ", "" + res);


            }

            // Only a JSON object reply is inspected: when its "status" value read as a string is
            // anything but "true", the server's "message" is shown. A missing key throws
            // JSONException, which is printed, and nothing is shown.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseJObj: ", "" + res);
                if (getActivity() == null) return;

                try {
                    if (!res.getString("status").equals("true")) {
                        Toast.makeText(getActivity(), "" + res.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        });
    }

    /**
     * Every tile case is a toggle. The first tap on World adds "7", shows bookmark_selected and
     * sets worldSelected to 1. A second tap removes "7", restores add_bookmark_icon and resets the
     * flag. Nothing reaches the server until save is tapped.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.pakistan:
                if (pakistanSelected == 0) {
                    categoryIds.add("8");
                    pakistanIcon.setImageResource(R.drawable.bookmark_selected);
                    pakistanSelected = 1;
                } else {
                    categoryIds.remove("8");
                    pakistanIcon.setImageResource(R.drawable.add_bookmark_icon);
                    pakistanSelected = 0;
                }
                break;

            case R.id.world:
                if (worldSelected == 0) {
                    categoryIds.add("7");
                    worldIcon.setImageResource(R.drawable.bookmark_selected);
                    worldSelected = 1;
                } else {
                    categoryIds.remove("7");
                    worldIcon.setImageResource(R.drawable.add_bookmark_icon);
                    worldSelected = 0;
                }
                break;

            case R.id.markets:
                if (marketsSelected == 0) {
                    categoryIds.add("10");
                    marketsIcon.setImageResource(R.drawable.bookmark_selected);
                    marketsSelected = 1;
                } else {
                    categoryIds.remove("10");
                    marketsIcon.setImageResource(R.drawable.add_bookmark_icon);
                    marketsSelected = 0;
                }
                break;

            case R.id.business:
                if (businessSelected == 0) {
                    categoryIds.add("6");
                    businessIcon.setImageResource(R.drawable.bookmark_selected);
                    businessSelected = 1;
                } else {
                    categoryIds.remove("6");
                    businessIcon.setImageResource(R.drawable.add_bookmark_icon);
                    businessSelected = 0;
                }
                break;

            case R.id.stocks:
                if (stocksSelected == 0) {
                    categoryIds.add("8");
                    stocksIcon.setImageResource(R.drawable.bookmark_selected);
                    stocksSelected = 1;
                } else {
                    categoryIds.remove("8");
                    stocksIcon.setImageResource(R.drawable.add_bookmark_icon);
                    stocksSelected = 0;
                }
                break;

            case R.id.sports:
                if (sportsSelected == 0) {
                    categoryIds.add("5");
                    sportsIcon.setImageResource(R.drawable.bookmark_selected);
                    sportsSelected = 1;
                } else {
                    categoryIds.remove("5");
                    sportsIcon.setImageResource(R.drawable.add_bookmark_icon);
                    sportsSelected = 0;
                }
                break;
            case R.id.entertainment:
                if (entertainmentSelected == 0) {
                    categoryIds.add("9");
                    entertainmentIcon.setImageResource(R.drawable.bookmark_selected);
                    entertainmentSelected = 1;
                } else {
                    categoryIds.remove("9");
                    entertainmentIcon.setImageResource(R.drawable.add_bookmark_icon);
                    entertainmentSelected = 0;
                }
                break;

            case R.id.science:
                if (scienceSelected == 0) {
                    categoryIds.add("187");
                    scienceIcon.setImageResource(R.drawable.bookmark_selected);
                    scienceSelected = 1;
                } else {
                    categoryIds.remove("187");
                    scienceIcon.setImageResource(R.drawable.add_bookmark_icon);
                    scienceSelected = 0;
                }
                break;

            case R.id.brresearch:
                if (brresearchSelected == 0) {
                    categoryIds.add("188");
                    brresearchIcon.setImageResource(R.drawable.bookmark_selected);
                    brresearchSelected = 1;
                } else {
                    categoryIds.remove("188");
                    brresearchIcon.setImageResource(R.drawable.add_bookmark_icon);
                    brresearchSelected = 0;
                }
                break;

            // An empty selection gets a toast instead of a request, which keeps submitCategories
            // from posting an empty cats value.
            case R.id.save:
                if (categoryIds.size() != 0) {

                    submitCategories();
                } else {
                    Toast.makeText(getActivity(), "Please select at least one category", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cat_bookmar, container, false);

        // Has to run after inflation, because every view is resolved from rootView.
        bindViews();

        try {

            // The ad is added only when the inflated layout contains R.id.BannerSmart. Any
            // exception while creating it is printed, and the screen is still returned.
            if (rootView.findViewById(R.id.BannerSmart) != null) {

                // smart banner
                AdFragment adFragment = AdFragment.newInstance(getString(R.string.ad_smart));
                // The child fragment manager ties the ad's lifecycle to this fragment rather than
                // to the activity.
                getChildFragmentManager().beginTransaction().replace(R.id.BannerSmart, adFragment).commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tracker exception is caught and printed, so it cannot interrupt the resume.
        try {

            BrApplication.getInstance().trackScreen("Categories-Book-Mark-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
