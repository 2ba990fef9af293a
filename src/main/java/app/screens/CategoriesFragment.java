/*
 * Shows a set of category tiles and, on a tap, records the picked category in static fields before
 * swapping in the screen for it. onCreateView inflates the layout and then calls bindViews, which
 * attaches this fragment as the click listener of every tile. onClick sets currentCategory and,
 * for news tiles, AppUtils.selectedCategoryId before calling openCategory. openCategory creates
 * the new fragment with no arguments, so those static fields are the only data this class hands
 * it. onResume reports the screen name to the application's tracker.
 */
package app.screens;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;

import screens.CurrencyFragment;
import utils.AppUtils;

public class CategoriesFragment extends Fragment implements View.OnClickListener {


    /**
     * Static, so the last tapped label outlives this fragment instance; news tiles store
     * upper-case titles, while the currency, markets-live and foreign tiles store lower-case keys.
     */
    public static String currentCategory;
    /**
     * Set in onCreateView; bindViews reads it, so it must not run before inflation.
     */
    View rootView;
    LinearLayout pakistanButton, worldButton, businessButton, marketsButton,
            stocksButton, sportsButton, entertainmentButton, scienceTechButton,
            brresearchButton, currencyButton, foreignButton, marketsLiveButton;


    /**
     * Looks up each tile by id in rootView and registers this fragment as its listener; a tile
     * missing from the layout would make findViewById return null and throw on setOnClickListener.
     */
    private void bindViews() {


        pakistanButton = (LinearLayout) rootView.findViewById(R.id.pakistan);
        pakistanButton.setOnClickListener(this);
        worldButton = (LinearLayout) rootView.findViewById(R.id.world);
        worldButton.setOnClickListener(this);
        marketsButton = (LinearLayout) rootView.findViewById(R.id.markets);
        marketsButton.setOnClickListener(this);
        businessButton = (LinearLayout) rootView.findViewById(R.id.business);
        businessButton.setOnClickListener(this);
        stocksButton = (LinearLayout) rootView.findViewById(R.id.stocks);
        stocksButton.setOnClickListener(this);
        sportsButton = (LinearLayout) rootView.findViewById(R.id.sports);
        sportsButton.setOnClickListener(this);
        entertainmentButton = (LinearLayout) rootView.findViewById(R.id.entertainment);
        entertainmentButton.setOnClickListener(this);
        scienceTechButton = (LinearLayout) rootView.findViewById(R.id.sci_tech);
        scienceTechButton.setOnClickListener(this);
        brresearchButton = (LinearLayout) rootView.findViewById(R.id.brresearch);
        brresearchButton.setOnClickListener(this);
        currencyButton = (LinearLayout) rootView.findViewById(R.id.currency);
        currencyButton.setOnClickListener(this);
        foreignButton = (LinearLayout) rootView.findViewById(R.id.foreign);
        foreignButton.setOnClickListener(this);
        marketsLiveButton = (LinearLayout) rootView.findViewById(R.id.marketsLive);
        marketsLiveButton.setOnClickListener(this);


    }

    /**
     * Chooses the screen class from the tag: "foreign", "currency" and "markets_live" get their
     * own fragments, and every other tag, including each news category, falls through to
     * SubCategoryFragment. For example openCategory("world") puts a SubCategoryFragment tagged
     * "world" in the container.
     */
    public void openCategory(String fragmentTag) {
        android.app.FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment;
        if (fragmentTag.equals("foreign")) {
            fragment = new ForeignExchangeFragment();
        } else if (fragmentTag.equals("currency")) {
            fragment = new CurrencyFragment();

        } else if (fragmentTag.equals("markets_live")) {
            fragment = new MarketsFragment();

        } else {

            fragment = new SubCategoryFragment();
        }

        // replace drops whatever fragment sits in R.id.container, and adding the transaction to
        // the back stack lets Back bring this tile screen back.
        ft.replace(R.id.container, fragment, "" + fragmentTag);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onClick(View v) {

        // Each case writes the shared fields first, because the next fragment is created inside
        // openCategory. Tapping Sports, for example, sets "SPORTS" and id "5", then opens a
        // SubCategoryFragment tagged "sports".
        switch (v.getId()) {
            case R.id.pakistan:
                currentCategory = "PAKISTAN";
                AppUtils.selectedCategoryId = "8";
                openCategory("pakistan");
                break;
            case R.id.world:
                currentCategory = "WORLD";
                AppUtils.selectedCategoryId = "7";
                openCategory("world");
                break;
            case R.id.markets:
                currentCategory = "MARKETS";
                AppUtils.selectedCategoryId = "10";
                openCategory("markets");
                break;
            case R.id.business:
                currentCategory = "BUSINESS";
                AppUtils.selectedCategoryId = "6";
                openCategory("business");
                break;
            case R.id.stocks:
                currentCategory = "STOCKS";
                AppUtils.selectedCategoryId = "8";
                openCategory("stocks");
                break;
            case R.id.sports:
                currentCategory = "SPORTS";
                AppUtils.selectedCategoryId = "5";
                openCategory("sports");
                break;
            case R.id.entertainment:
                currentCategory = "ENTERTAINMENT";
                AppUtils.selectedCategoryId = "9";
                openCategory("entertainment");
                break;

            case R.id.sci_tech:
                currentCategory = "SCI TECH";
                AppUtils.selectedCategoryId = "187";
                openCategory("sci_tech");
                break;

            case R.id.brresearch:
                // Only this case clears AppUtils.categoryFilter before opening its category.
                AppUtils.categoryFilter = "";
                currentCategory = "BR RESEARCH";
                AppUtils.selectedCategoryId = "188";
                openCategory("brresearch");
                break;
            // These last three cases leave AppUtils.selectedCategoryId at whatever the previous
            // news tile set, since their fragments are picked by tag alone.
            case R.id.currency:
                currentCategory = "currency";
                openCategory("currency");
                break;
            case R.id.marketsLive:
                currentCategory = "markets";
                openCategory("markets_live");
                break;
            case R.id.foreign:
                currentCategory = "foreign";
                openCategory("foreign");
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // Has to follow inflation, because the tiles are resolved from rootView.
        bindViews();


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tracker exception is caught and printed, so it cannot interrupt the resume.
        try {
            BrApplication.getInstance().trackScreen("Categories-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
