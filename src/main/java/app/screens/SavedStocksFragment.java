/*
 * Shows the stocks kept in local storage as a list, or a no-data message when storage holds none.
 * onCreateView binds the views and checks the stored count. It then either calls showSavedStocks,
 * which reads the stocks again and attaches a StocksAdapter, or reveals the empty text and a
 * message. It also places a smart-banner AdFragment into the BannerSmart container when the
 * inflated layout has one.
 */
package app.screens;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.br.talrolor.R;
import stocks.SavedStock;
import stocks.StocksAdapter;
import utils.AppUtils;
import utils.RecorderDatabaseHelper;
import utils.SessionManager;

import java.util.ArrayList;

public class SavedStocksFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    TextView noDataText;
    ProgressBar progressBar;
    ArrayList<SavedStock> stocks = new ArrayList<>();
    RecorderDatabaseHelper storage;
    SessionManager prefs;
    StocksAdapter adapter;
    RelativeLayout bottomBar;

    /**
     * Re-reads the list from storage rather than reusing the earlier count check, and hides both
     * placeholders before attaching the adapter.
     */
    private void showSavedStocks() {

        stocks = storage.getStocks();
        noDataText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        adapter = new StocksAdapter(getActivity(), stocks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_two, container, false);

        storage = new RecorderDatabaseHelper(getActivity());
        prefs = new SessionManager(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.homeRecyclerView);

        noDataText = (TextView) rootView.findViewById(R.id.noData);
        noDataText.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.bottomBar);
        // INVISIBLE hides the bar but keeps its space in the layout, unlike GONE.
        bottomBar.setVisibility(View.INVISIBLE);

        // A non-empty store goes to showSavedStocks. For an empty one the progress bar is hidden
        // here because no load follows.
        if (storage.getStocks().size() != 0) {
            showSavedStocks();
        } else {
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            AppUtils.showMessage(getActivity(), "No Stocks Saved");
        }

        // Adds Smart Ad fragment to view
        try {
            // The check skips the ad when the inflated layout has no BannerSmart container; the
            // try keeps a failed transaction from breaking view creation.
            if (rootView.findViewById(R.id.BannerSmart) != null) {
                AdFragment adFragment = AdFragment.newInstance(getString(R.string.ad_smart));
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.BannerSmart, adFragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }

}
