/*
 * Displays news items in a list that is driven from outside the fragment. onCreateView binds the
 * progress bar, empty text and list. Callers then use showLoading to hide the keyboard and clear
 * the list while a search runs, and showResults to hand over the finished list. Both methods use
 * the bound views, so they need onCreateView to have run first.
 */
package app.screens;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import app.adapters.HomeAdapter;
import app.adapters.NewsItem;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    /**
     * Static, so each new instance's onCreateView replaces the shared reference, and other classes
     * can reach it without holding a fragment instance.
     */
    public static ProgressBar progressBar;
    public static TextView noDataText;

    View rootView;
    RecyclerView recyclerView;
    ArrayList<NewsItem> news;
    HomeAdapter adapter;

    public void showLoading() {

        // Hide the keyboard if a view has focus
        View currentFocusedView = getActivity().getCurrentFocus();
        // Only a focused view supplies a window token to hide the keyboard from; without focus the
        // step is skipped.
        if (currentFocusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

        }

        progressBar.setVisibility(View.VISIBLE);
        // A fresh empty list in a new adapter clears any earlier results from the screen while
        // loading.
        news = new ArrayList<>();
        adapter = new HomeAdapter(getActivity(), news);
        recyclerView.setAdapter(adapter);


    }

    public void showResults(ArrayList<NewsItem> news) {
        progressBar.setVisibility(View.GONE);
        adapter = new HomeAdapter(getActivity(), news);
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

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        progressBar.setVisibility(View.GONE);

        noDataText = (TextView) rootView.findViewById(R.id.noData);
        noDataText.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.homeRecyclerView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An exception from screen tracking is caught so onResume still completes.
        try {
            // Report the screen view
            BrApplication.getInstance().trackScreen("Search-Screen");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
