/*
 * Runs a search screen made of a query field, an expandable panel of radio buttons that picks the
 * search type, and a container that gets a results fragment at startup under the name
 * "searchRecycler". Pressing Enter or the search button checks that the query is not blank,
 * collapses the panel, hides the keyboard, saves the checked type and the query in static fields,
 * and passes the query to SearchResultsFragment.search. The static fields outlive any one instance
 * and can be reached from other classes. A back press scans the fragment back stack and re-runs
 * the saved search when the results entry sits below the top, then pops one entry.
 */
package com.br.talrolor;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.cachapa.expandablelayout.ExpandableLayout;

import app.screens.NewsDetailFragment;
import app.screens.SearchResultsFragment;

public class SearchActivity extends FragmentActivity {

    private RadioButton selectedRadio;
    /**
     * Starts as "news" and is later set to the checked radio button's label, lowercased and
     * trimmed.
     */
    public static String searchType = "news";
    /**
     * Holds the last submitted query, untrimmed, so onBackPressed can run the same search again.
     */
    public static String searchQuery = "";

    /**
     * These static views point at the views of the most recently created instance.
     */
    public static EditText searchField;
    public static ImageView logoView;

    RadioGroup radioGroup;
    Button searchButton;
    ExpandableLayout expandableLayout;
    TextView cancelView;
    ImageView searchIcon;
    FrameLayout searchContainer;

    Context context;

    /**
     * Gets the window token from whichever view has focus at the moment; if no view has focus, the
     * keyboard is left alone.
     */
    private void hideKeyboard(View view){

        View v = getCurrentFocus();
        if(v != null){
            InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(v.getWindowToken(),0);
        }
    }

    private void initViews(){
        context = this;
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        searchContainer = (FrameLayout) findViewById(R.id.searchContainer);
        searchButton = (Button) findViewById(R.id.search);
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);
        searchField = (EditText) findViewById(R.id.searchEt);
        // The focus listener is only attached later in onCreate, so clearing focus here does not
        // trigger the panel.
        searchField.clearFocus();
        cancelView = (TextView) findViewById(R.id.cancel);
        searchIcon = (ImageView) findViewById(R.id.sView);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new SearchActivity and finishes this one, which rebuilds the views and
                // the fragment back stack; the static fields keep their values.
                startActivity(new Intent(SearchActivity.this, SearchActivity.class));
                finish();
            }
        });

        logoView = (ImageView) findViewById(R.id.searchActivityLogo);
    }

    /**
     * Puts a new SearchResultsFragment into the container, tagged with searchTag, and records the
     * transaction on the back stack under the same name, which onBackPressed compares against.
     */
    public void loadFragment(String searchTag){
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.searchContainer, new SearchResultsFragment(), "" + searchTag);

        fragmentTransaction.addToBackStack(searchTag);
        fragmentTransaction.commit();
    }



    @Override
    public void onBackPressed() {
        // The top entry is left out of the count. With only the initial "searchRecycler" entry,
        // the count is 1 and backs is 0, so the activity finishes. With 3 entries, backs is 2 and
        // the loop checks entries 0 and 1.
        int backs = getFragmentManager().getBackStackEntryCount() - 1;
        Log.i("Count: ", "" + backs);
        if (backs == 0){
            finish();
        } else {
            for (int i = 0; i < backs; i++) {
                String name = "" +  getFragmentManager().getBackStackEntryAt(i).getName();
                // When the results entry lies below the top, the field comes back, the logo is
                // hidden, and the saved query is searched again before the top is popped.
                if (name.equals("searchRecycler")){
                    searchField.setVisibility(View.VISIBLE);
                    logoView.setVisibility(View.INVISIBLE);
                    SearchResultsFragment.search(this, searchQuery);
                }
            }
        }
        // Runs on every path, including right after finish(), and removes exactly one entry.
        getFragmentManager().popBackStackImmediate();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_view);
        initViews();

        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down half of Enter counts. A blank or whitespace-only query shows a
                // toast and falls through to the default handling below.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!searchField.getText().toString().trim().equals("")) {
                        searchField.clearFocus();
                        expandableLayout.collapse();
                        hideKeyboard(v);
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        selectedRadio = (RadioButton) findViewById(selectedId);
                        // The checked button's label sets the type, for example a label " News "
                        // becomes "news".
                        searchType = selectedRadio.getText().toString().toLowerCase().trim();
                        searchQuery = searchField.getText().toString();
                        SearchResultsFragment.search(SearchActivity.this, searchField.getText().toString());
                        return true;
                    } else {
                        Toast.makeText(SearchActivity.this, "Please input something", Toast.LENGTH_SHORT).show();
                    }
                }
                // Every other key event, and Enter on a blank field, goes to the activity's
                // onKeyUp, and its result is returned.
                return SearchActivity.super.onKeyUp(keyCode, event);
            }
        });

        // Takes the same steps as the Enter-key path, for a click on the button.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchField.getText().toString().trim().equals("")) {
                    searchField.clearFocus();
                    expandableLayout.collapse();
                    hideKeyboard(v);
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    selectedRadio = (RadioButton) findViewById(selectedId);
                    searchType = selectedRadio.getText().toString().toLowerCase().trim();
                    searchQuery = searchField.getText().toString();

                    SearchResultsFragment.search(SearchActivity.this, searchField.getText().toString());
                } else {
                    Toast.makeText(SearchActivity.this, "Please input something", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Focus controls the panel, so the clearFocus calls in the submit and cancel paths also
        // collapse it.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    expandableLayout.expand();
                } else {
                    expandableLayout.collapse();
                }
            }
        });

        // A click toggles the panel whether or not focus changes.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandableLayout.isExpanded()) {
                    expandableLayout.collapse();
                } else {
                    expandableLayout.expand();
                }
            }
        });

        // When NewsDetailFragment has raised its searchTriggered flag, its query is copied into
        // the field. No search runs, and any exception is printed and ignored.
        try {
            if (NewsDetailFragment.searchTriggered){
                searchField.setText(NewsDetailFragment.searchQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap collapses an open panel; a tap with the panel closed leaves the
                // screen.
                if (expandableLayout.isExpanded()) {
                    searchField.clearFocus();
                    expandableLayout.collapse();
                } else {
                    finish();
                }
            }
        });

        // Creates the first back stack entry, named "searchRecycler", which onBackPressed depends
        // on.
        loadFragment("searchRecycler");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If screen tracking fails, the exception is only printed and the resume continues.
            BrApplication.getInstance().trackScreen("Search-Screen");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
