/*
 * Shows one company's financial statement figures as label and value pairs, chosen first by
 * statement type and then by year. Picking a type, and the first load when the view is built,
 * clears the screen and posts a request. A JSON reply with status OK is turned into matching lists
 * of value rows and label headers; the year spinner is then filled from those rows and the first
 * row is shown. Picking a year copies that year's values into the value views and leaves the
 * labels as the first-row display set them. The rows, headers and years fields hold the current
 * statement and are replaced on each successful reply.
 */
package app.screens;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.br.talrolor.BrApplication;
import com.br.talrolor.CompanyProfileActivity;
import com.br.talrolor.R;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import models.StatementHeader;
import models.StatementRow;
import utils.AppUtils;
import utils.SessionManager;

/**
 * Keeps the views and the current statement in fields, so the HTTP callback, both spinner
 * listeners and the display methods all read and write the same state.
 */
public class FinancialAnalysisFragment extends Fragment {

    View rootView;
    Activity activity;
    SessionManager sessionManager;
    RecyclerView typeRecycler,yearRecycler;
    LinearLayout typeLayout,yearLayout;
    MaterialSpinner yearSpinner,ratioSpinner;
    /**
     * Order matters: the type spinner lists these in this order, its picked position indexes
     * straight into this array, and the year listener maps the spinner's selected index back to a
     * type. Only "Ratio" has its own field layout; the other four types are all read through the
     * three dividend fields.
     */
    String[] statementTypes=new String[]{"BalanceSheet","IncomeStatement","CashFlow","Equity","Ratio"};
    /**
     * Years of the current rows in reply order, so years[i] is the year of rows.get(i).
     * clearEntries empties it before every request, and the year spinner listener reads it by
     * position.
     */
    String[] years;
    TextView cashDividendAmount,annualDividendAmount,preferredDividendAmount;
    TextView title,subTitle;
    /**
     * One entry per object in the reply's first data array, in reply order. It is replaced, not
     * appended to, on each successful reply.
     */
    ArrayList<StatementRow> rows;
    /**
     * Built alongside rows with one entry per row, and every entry holds the same label texts, so
     * only the first entry is ever read.
     */
    ArrayList<StatementHeader> headers;

    ProgressBar progressBar;
    TextView noData;
    /**
     * Seventeen label and value pairs. A Ratio statement fills all seventeen, while every other
     * type fills only the first three and leaves the rest empty from clearEntries.
     */
    TextView oneLabel,twoLabel,threeLabel,fourLabel,fiveLabel,sixLabel,sevenLabel,eightLabel,nineLabel;
    TextView tenLabel,elevenLabel,twelveLabel,thirteenLabel,fourteenLabel,fifteenLabel,sixteenLabel,seventeenLabel;
    TextView oneValue,twoValue,threeValue,fourValue,fiveValue,sixValue,sevenValue,eightValue,nineValue;
    TextView tenValue,elevenValue,twelveValue,thirteenValue,fourteenValue,fifteenValue,sixteenValue,seventeenValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment's container; attaching here as well would
        // add the view twice.
        rootView = inflater.inflate(R.layout.fragment_financial_analysis,container,false);
        activity = getActivity();
        sessionManager = new SessionManager(getActivity());

        typeRecycler = (RecyclerView) rootView.findViewById(R.id.typeRecycler);
        yearRecycler = (RecyclerView) rootView.findViewById(R.id.yearRecycler);

        typeLayout = (LinearLayout) rootView.findViewById(R.id.typeLayout);
        yearLayout = (LinearLayout) rootView.findViewById(R.id.yearLayout);

        yearSpinner = (MaterialSpinner) rootView.findViewById(R.id.yearSpinner);
        ratioSpinner = (MaterialSpinner) rootView.findViewById(R.id.ratioSpinner);

        // The listener maps the picked position straight to a type name and refetches, so no data
        // is reused between types.
        ratioSpinner.setItems(statementTypes);
        ratioSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int position, long id, Object item) {
                fetchStatement(statementTypes[position]);
            }
        });
        cashDividendAmount = (TextView) rootView.findViewById(R.id.cashDividendAmount);
        annualDividendAmount = (TextView) rootView.findViewById(R.id.annualDividendAmount);
        preferredDividendAmount = (TextView) rootView.findViewById(R.id.preferredDividendAmount);

        title = (TextView) rootView.findViewById(R.id.title);
        title.setText("FINANCIAL ANALYSIS");

        subTitle = (TextView) rootView.findViewById(R.id.subTitle);
        // Concatenating with an empty string turns a null company name into the literal text null.
        subTitle.setText(""+ CompanyProfileActivity.currentCompanyName);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        // Both the progress bar and the no-data notice start hidden; the request callbacks hide
        // the bar and show the notice when nothing can be displayed.
        progressBar.setVisibility(View.GONE);
        noData = (TextView) rootView.findViewById(R.id.noData);
        noData.setVisibility(View.GONE);

        oneLabel = (TextView) rootView.findViewById(R.id.one);
        twoLabel = (TextView) rootView.findViewById(R.id.two);
        threeLabel = (TextView) rootView.findViewById(R.id.three);
        fourLabel = (TextView) rootView.findViewById(R.id.four);
        fiveLabel = (TextView) rootView.findViewById(R.id.five);
        sixLabel = (TextView) rootView.findViewById(R.id.six);
        sevenLabel = (TextView) rootView.findViewById(R.id.seven);
        eightLabel = (TextView) rootView.findViewById(R.id.eight);
        nineLabel = (TextView) rootView.findViewById(R.id.nine);
        tenLabel = (TextView) rootView.findViewById(R.id.ten);
        elevenLabel = (TextView) rootView.findViewById(R.id.eleven);
        twelveLabel = (TextView) rootView.findViewById(R.id.twelve);
        thirteenLabel = (TextView) rootView.findViewById(R.id.thirteen);
        fourteenLabel = (TextView) rootView.findViewById(R.id.fourteen);
        fifteenLabel = (TextView) rootView.findViewById(R.id.fifteen);
        sixteenLabel = (TextView) rootView.findViewById(R.id.sixteen);
        seventeenLabel = (TextView) rootView.findViewById(R.id.seventeen);

        oneValue = (TextView) rootView.findViewById(R.id.oneValue);
        twoValue = (TextView) rootView.findViewById(R.id.twoValue);
        threeValue = (TextView) rootView.findViewById(R.id.threeValue);
        fourValue = (TextView) rootView.findViewById(R.id.fourValue);
        fiveValue = (TextView) rootView.findViewById(R.id.fiveValue);
        sixValue = (TextView) rootView.findViewById(R.id.sixValue);
        sevenValue = (TextView) rootView.findViewById(R.id.sevenValue);
        eightValue = (TextView) rootView.findViewById(R.id.eightValue);
        nineValue = (TextView) rootView.findViewById(R.id.nineValue);
        tenValue = (TextView) rootView.findViewById(R.id.tenValue);
        elevenValue = (TextView) rootView.findViewById(R.id.elevenValue);
        twelveValue = (TextView) rootView.findViewById(R.id.twelveValue);
        thirteenValue = (TextView) rootView.findViewById(R.id.thirteenValue);
        fourteenValue = (TextView) rootView.findViewById(R.id.fourteenValue);
        fifteenValue = (TextView) rootView.findViewById(R.id.fifteenValue);
        sixteenValue = (TextView) rootView.findViewById(R.id.sixteenValue);
        seventeenValue = (TextView) rootView.findViewById(R.id.seventeenValue);

        // Loads BalanceSheet, the first type, as soon as the views exist. The reply arrives later
        // through the callback, so the year listener set below is in place before any year can be
        // picked.
        fetchStatement(statementTypes[0]);

        // The type is read from the type spinner's current index instead of being stored, so a
        // picked year is read in the layout of the type now selected.
        yearSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int position, long id, Object item) {
                // years[position] throws if the spinner and years ever differ in length; the catch
                // keeps that from escaping the listener.
                try {
                    showEntryForYear(years[position],statementTypes[ratioSpinner.getSelectedIndex()]);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }
    /**
     * Fills the labels from the first header and the values from the first row, the same entry
     * that sits at position 0 of the year spinner. It assumes both lists are non-empty.
     * fetchStatement calls it only after checking that the data array holds at least one object,
     * and each object adds exactly one row and one header.
     */
    private void showFirstEntry(String type){
        // Ratio statements use the seventeen ratio getters for both labels and values.
        if(type.equals("Ratio")){
            oneLabel.setText(headers.get(0).getFirstRatio());
            twoLabel.setText(headers.get(0).getSecondRatio());
            threeLabel.setText(headers.get(0).getThirdRatio());
            fourLabel.setText(headers.get(0).getFourthRatio());
            fiveLabel.setText(headers.get(0).getFifthRatio());
            sixLabel.setText(headers.get(0).getSixthRatio());
            sevenLabel.setText(headers.get(0).getSeventhRatio());
            eightLabel.setText(headers.get(0).getEighthRatio());
            nineLabel.setText(headers.get(0).getNinthRatio());
            tenLabel.setText(headers.get(0).getTenthRatio());
            elevenLabel.setText(headers.get(0).getEleventhRatio());
            twelveLabel.setText(headers.get(0).getTwelfthRatio());
            thirteenLabel.setText(headers.get(0).getThirteenthRatio());
            fourteenLabel.setText(headers.get(0).getFourteenthRatio());
            fifteenLabel.setText(headers.get(0).getFifteenthRatio());
            sixteenLabel.setText(headers.get(0).getSixteenthRatio());
            seventeenLabel.setText(headers.get(0).getSeventeenthRatio());

            oneValue.setText(rows.get(0).getFirstRatio());
            twoValue.setText(rows.get(0).getSecondRatio());
            threeValue.setText(rows.get(0).getThirdRatio());
            fourValue.setText(rows.get(0).getFourthRatio());
            fiveValue.setText(rows.get(0).getFifthRatio());
            sixValue.setText(rows.get(0).getSixthRatio());
            sevenValue.setText(rows.get(0).getSeventhRatio());
            eightValue.setText(rows.get(0).getEighthRatio());
            nineValue.setText(rows.get(0).getNinthRatio());
            tenValue.setText(rows.get(0).getTenthRatio());
            elevenValue.setText(rows.get(0).getEleventhRatio());
            twelveValue.setText(rows.get(0).getTwelfthRatio());
            thirteenValue.setText(rows.get(0).getThirteenthRatio());
            fourteenValue.setText(rows.get(0).getFourteenthRatio());
            fifteenValue.setText(rows.get(0).getFifteenthRatio());
            sixteenValue.setText(rows.get(0).getSixteenthRatio());
            seventeenValue.setText(rows.get(0).getSeventeenthRatio());

        }else {
            // All non-Ratio types take this path, so BalanceSheet, IncomeStatement, CashFlow and
            // Equity show the same three dividend pairs.
            oneLabel.setText(headers.get(0).getFirstDividend());
            twoLabel.setText(headers.get(0).getSecondDividend());
            threeLabel.setText(headers.get(0).getThirdDividend());

            oneValue.setText(rows.get(0).getFirstDividend());
            twoValue.setText(rows.get(0).getSecondDividend());
            threeValue.setText(rows.get(0).getThirdDividend());
        }
    }
    /**
     * Copies the values of the row whose year equals the given year into the value views. Labels
     * are not touched, so they stay as showFirstEntry set them for the same type. The branches
     * differ only in which years index they compare against. Each loop scans every row without
     * stopping, so when two rows share a year, the last one wins. Example: with years
     * {"2017","2016","2015"} and year "2016", the first comparison fails, the second matches, and
     * the row whose year is 2016 is shown.
     */
    private void showEntryForYear(String year,String type){
        try{
            if(type.equals("Ratio")){
                // Only indexes 0 to 4 are compared, so a year at index five or later matches no
                // branch and the values stay as they were. If years is shorter than a branch
                // reaches, the lookup throws and the outer catch absorbs it. That cannot happen
                // for a year taken from years itself, because an earlier branch matches first.
                if(year.equals(years[0])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[0])){

                            oneValue.setText(rows.get(i).getFirstRatio());
                            twoValue.setText(rows.get(i).getSecondRatio());
                            threeValue.setText(rows.get(i).getThirdRatio());
                            fourValue.setText(rows.get(i).getFourthRatio());
                            fiveValue.setText(rows.get(i).getFifthRatio());
                            sixValue.setText(rows.get(i).getSixthRatio());
                            sevenValue.setText(rows.get(i).getSeventhRatio());
                            eightValue.setText(rows.get(i).getEighthRatio());
                            nineValue.setText(rows.get(i).getNinthRatio());
                            tenValue.setText(rows.get(i).getTenthRatio());
                            elevenValue.setText(rows.get(i).getEleventhRatio());
                            twelveValue.setText(rows.get(i).getTwelfthRatio());
                            thirteenValue.setText(rows.get(i).getThirteenthRatio());
                            fourteenValue.setText(rows.get(i).getFourteenthRatio());
                            fifteenValue.setText(rows.get(i).getFifteenthRatio());
                            sixteenValue.setText(rows.get(i).getSixteenthRatio());
                            seventeenValue.setText(rows.get(i).getSeventeenthRatio());
                        }
                    }
                }else if(year.equals(years[1])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[1])){

                            oneValue.setText(rows.get(i).getFirstRatio());
                            twoValue.setText(rows.get(i).getSecondRatio());
                            threeValue.setText(rows.get(i).getThirdRatio());
                            fourValue.setText(rows.get(i).getFourthRatio());
                            fiveValue.setText(rows.get(i).getFifthRatio());
                            sixValue.setText(rows.get(i).getSixthRatio());
                            sevenValue.setText(rows.get(i).getSeventhRatio());
                            eightValue.setText(rows.get(i).getEighthRatio());
                            nineValue.setText(rows.get(i).getNinthRatio());
                            tenValue.setText(rows.get(i).getTenthRatio());
                            elevenValue.setText(rows.get(i).getEleventhRatio());
                            twelveValue.setText(rows.get(i).getTwelfthRatio());
                            thirteenValue.setText(rows.get(i).getThirteenthRatio());
                            fourteenValue.setText(rows.get(i).getFourteenthRatio());
                            fifteenValue.setText(rows.get(i).getFifteenthRatio());
                            sixteenValue.setText(rows.get(i).getSixteenthRatio());
                            seventeenValue.setText(rows.get(i).getSeventeenthRatio());

                        }
                    }
                }else if(year.equals(years[2])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[2])){

                            oneValue.setText(rows.get(i).getFirstRatio());
                            twoValue.setText(rows.get(i).getSecondRatio());
                            threeValue.setText(rows.get(i).getThirdRatio());
                            fourValue.setText(rows.get(i).getFourthRatio());
                            fiveValue.setText(rows.get(i).getFifthRatio());
                            sixValue.setText(rows.get(i).getSixthRatio());
                            sevenValue.setText(rows.get(i).getSeventhRatio());
                            eightValue.setText(rows.get(i).getEighthRatio());
                            nineValue.setText(rows.get(i).getNinthRatio());
                            tenValue.setText(rows.get(i).getTenthRatio());
                            elevenValue.setText(rows.get(i).getEleventhRatio());
                            twelveValue.setText(rows.get(i).getTwelfthRatio());
                            thirteenValue.setText(rows.get(i).getThirteenthRatio());
                            fourteenValue.setText(rows.get(i).getFourteenthRatio());
                            fifteenValue.setText(rows.get(i).getFifteenthRatio());
                            sixteenValue.setText(rows.get(i).getSixteenthRatio());
                            seventeenValue.setText(rows.get(i).getSeventeenthRatio());

                        }
                    }
                }else if(year.equals(years[3])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[3])){

                            oneValue.setText(rows.get(i).getFirstRatio());
                            twoValue.setText(rows.get(i).getSecondRatio());
                            threeValue.setText(rows.get(i).getThirdRatio());
                            fourValue.setText(rows.get(i).getFourthRatio());
                            fiveValue.setText(rows.get(i).getFifthRatio());
                            sixValue.setText(rows.get(i).getSixthRatio());
                            sevenValue.setText(rows.get(i).getSeventhRatio());
                            eightValue.setText(rows.get(i).getEighthRatio());
                            nineValue.setText(rows.get(i).getNinthRatio());
                            tenValue.setText(rows.get(i).getTenthRatio());
                            elevenValue.setText(rows.get(i).getEleventhRatio());
                            twelveValue.setText(rows.get(i).getTwelfthRatio());
                            thirteenValue.setText(rows.get(i).getThirteenthRatio());
                            fourteenValue.setText(rows.get(i).getFourteenthRatio());
                            fifteenValue.setText(rows.get(i).getFifteenthRatio());
                            sixteenValue.setText(rows.get(i).getSixteenthRatio());
                            seventeenValue.setText(rows.get(i).getSeventeenthRatio());

                        }
                    }
                }else if(year.equals(years[4])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[4])){

                            oneValue.setText(rows.get(i).getFirstRatio());
                            twoValue.setText(rows.get(i).getSecondRatio());
                            threeValue.setText(rows.get(i).getThirdRatio());
                            fourValue.setText(rows.get(i).getFourthRatio());
                            fiveValue.setText(rows.get(i).getFifthRatio());
                            sixValue.setText(rows.get(i).getSixthRatio());
                            sevenValue.setText(rows.get(i).getSeventhRatio());
                            eightValue.setText(rows.get(i).getEighthRatio());
                            nineValue.setText(rows.get(i).getNinthRatio());
                            tenValue.setText(rows.get(i).getTenthRatio());
                            elevenValue.setText(rows.get(i).getEleventhRatio());
                            twelveValue.setText(rows.get(i).getTwelfthRatio());
                            thirteenValue.setText(rows.get(i).getThirteenthRatio());
                            fourteenValue.setText(rows.get(i).getFourteenthRatio());
                            fifteenValue.setText(rows.get(i).getFifteenthRatio());
                            sixteenValue.setText(rows.get(i).getSixteenthRatio());
                            seventeenValue.setText(rows.get(i).getSeventeenthRatio());

                        }
                    }
                }
            }else {
                // Non-Ratio types copy the same three dividend fields that showFirstEntry used,
                // under the same five-index limit.
                if(year.equals(years[0])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[0])){

                            oneValue.setText(rows.get(i).getFirstDividend());
                            twoValue.setText(rows.get(i).getSecondDividend());
                            threeValue.setText(rows.get(i).getThirdDividend());

                        }
                    }
                }else if(year.equals(years[1])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[1])){

                            oneValue.setText(rows.get(i).getFirstDividend());
                            twoValue.setText(rows.get(i).getSecondDividend());
                            threeValue.setText(rows.get(i).getThirdDividend());

                        }
                    }
                }else if(year.equals(years[2])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[2])){

                            oneValue.setText(rows.get(i).getFirstDividend());
                            twoValue.setText(rows.get(i).getSecondDividend());
                            threeValue.setText(rows.get(i).getThirdDividend());

                        }
                    }
                }else if(year.equals(years[3])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[3])){

                            oneValue.setText(rows.get(i).getFirstDividend());
                            twoValue.setText(rows.get(i).getSecondDividend());
                            threeValue.setText(rows.get(i).getThirdDividend());

                        }
                    }
                }else if(year.equals(years[4])){
                    for(int i=0;i<rows.size();i++){
                        if(rows.get(i).getYear().equals(years[4])){

                            oneValue.setText(rows.get(i).getFirstDividend());
                            twoValue.setText(rows.get(i).getSecondDividend());
                            threeValue.setText(rows.get(i).getThirdDividend());

                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception is only printed, and the values already on screen stay.
            e.printStackTrace();
        }

    }
    /**
     * Rebuilds years from rows in order and hands it to the year spinner, so spinner position i
     * refers to rows.get(i). All five branches do the same work. A type outside statementTypes
     * leaves years as clearEntries left it, an empty array. Example: rows with years 2017, 2016
     * and 2015 give years {"2017","2016","2015"}.
     */
    private void populateYears(String type){
        try {
            if(type.equals(statementTypes[0])){
                // A fresh array sized to rows, so no years from an earlier statement remain.
                years = new String[rows.size()];

                for(int i=0;i<rows.size();i++){
                    years[i] = rows.get(i).getYear();
                }
                yearSpinner.setItems(years);
            }else if(type.equals(statementTypes[1])){
                years = new String[rows.size()];

                for(int i=0;i<rows.size();i++){
                    years[i] = rows.get(i).getYear();
                }
                yearSpinner.setItems(years);
            }  else if(type.equals(statementTypes[2])){
                years = new String[rows.size()];

                for(int i=0;i<rows.size();i++){
                    years[i] = rows.get(i).getYear();
                }
                yearSpinner.setItems(years);
            }else if(type.equals(statementTypes[3])){
                years = new String[rows.size()];

                for(int i=0;i<rows.size();i++){
                    years[i] = rows.get(i).getYear();
                }
                yearSpinner.setItems(years);
            }else if(type.equals(statementTypes[4])){
                years = new String[rows.size()];

                for(int i=0;i<rows.size();i++){
                    years[i] = rows.get(i).getYear();
                }
                yearSpinner.setItems(years);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // Empties the years, labels and values of the statement shown before
    private void clearEntries(){
        // Hides the notice from an earlier failed load, so it reappears only if this load also
        // fails.
        noData.setVisibility(View.GONE);
        // An empty array rather than null keeps years and the year spinner in step while the reply
        // is pending.
        years = new String[0];
        yearSpinner.setItems(years);
        // Clears all seventeen pairs, because a Ratio statement fills them all while other types
        // fill only three. Without this, ratio figures would remain beside dividend figures.
        for (TextView entry : new TextView[]{oneLabel,twoLabel,threeLabel,fourLabel,fiveLabel,sixLabel,sevenLabel,eightLabel,nineLabel,
                tenLabel,elevenLabel,twelveLabel,thirteenLabel,fourteenLabel,fifteenLabel,sixteenLabel,seventeenLabel,
                oneValue,twoValue,threeValue,fourValue,fiveValue,sixValue,sevenValue,eightValue,nineValue,
                tenValue,elevenValue,twelveValue,thirteenValue,fourteenValue,fifteenValue,sixteenValue,seventeenValue}) {
            entry.setText("");
        }
    }
    // Loads the statement of the given type and shows its first entry
    private void fetchStatement(final String type){
        // Clearing first means no figures from the previous type stay on screen while the request
        // runs, or after it fails.
        clearEntries();
        RequestParams params = new RequestParams();
        // The company is sent as AppUtils.kseCode, and the statement type name is sent exactly as
        // listed in statementTypes.
        params.put("ksecode", AppUtils.kseCode);
        params.put("type",type);

        AsyncHttpClient client = new AsyncHttpClient();
        // 30000 milliseconds, after which the request ends through one of the onFailure callbacks.
        client.setTimeout(30000);
        // The key header goes with the request made by this client; its value comes from AppUtils.
        client.addHeader("BR-API-KEY", AppUtils.apiKey);
        // JsonHttpResponseHandler parses the body and calls the onSuccess or onFailure overload
        // that matches its shape: a JSON object, a JSON array, or plain text when the body is not
        // JSON.
        client.post(AppUtils.financialAnalysisUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A successful reply that is not JSON carries nothing to parse into rows, so it
                // ends with the no-data notice.
                super.onSuccess(statusCode, headers, responseString);
                Log.i("ResponseString: ",""+responseString);

                progressBar.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The three onFailure overloads behave alike; they differ only in whether the
                // error body arrived as text, as an array or as an object.
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ",""+responseString);

                progressBar.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ",""+errorResponse);

                progressBar.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ",""+errorResponse);

                progressBar.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A top-level array is only logged. Nothing is filled, so the entries stay empty
                // from clearEntries and the no-data notice stays hidden.
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ",""+response);

            }

            @Override
            public void onSuccess(int statusCode, Header[] responseHeaders, JSONObject response) {
                // Expects an object with status "OK" and a data array whose first element is
                // itself an array of row objects. The parameter is named responseHeaders so that
                // headers inside this method refers to the fragment's list; naming it headers
                // would shadow the field.
                super.onSuccess(statusCode,responseHeaders,response);

                Log.i("ResponseJObj: ",""+response);
                try{
                    // getString throws JSONException when status is missing, which lands in the
                    // catch below and shows the notice.
                    if (response.getString("status").equals("OK")) {
                        JSONArray responseData = response.getJSONArray("data");

                        // Both checks are needed before indexing, because data may be empty and
                        // its first element may be an empty array. getJSONArray(0) also throws
                        // when that element is not an array, which is handled by the catch.
                        if(responseData.length() != 0 && responseData.getJSONArray(0).length() != 0) {
                            JSONArray dataArray = responseData.getJSONArray(0);
                            if(dataArray.length() != 0) {

                                // New lists instead of clearing the old ones, so the rows and
                                // headers of the previous type are dropped together.
                                rows = new ArrayList<StatementRow>();
                                headers = new ArrayList<StatementHeader>();

                                for (int j = 0; j < dataArray.length(); j++) {
                                    JSONObject dataObject = dataArray.getJSONObject(j);

                                    // type is the parameter captured by this callback, not the
                                    // spinner's current selection. Rows are therefore parsed in
                                    // the layout that was requested, even if another type was
                                    // picked in the meantime.
                                    if(type.equals("Ratio")){
                                        // optString returns an empty value for a missing key
                                        // instead of throwing, so a missing field shows as blank.
                                        // The keys are matched character for character, so they
                                        // must stay exactly as the server sends them.
                                        rows.add(new StatementRow(dataObject.optString("Year"),dataObject.optString("Acid Test"),dataObject.optString("Return on Capital Employed"),dataObject.optString("Return on Assets"),dataObject.optString("Current Ratio"),dataObject.optString("Net Working Capital to Total Asseets"),dataObject.optString("Total Assets Turnover"),dataObject.optString("Times Interest Earned"),dataObject.optString("Return on Equity"),dataObject.optString("Net Profit Margin"),dataObject.optString("Debt To Equity"),dataObject.optString("Book Value per Share"),dataObject.optString("Payout"),dataObject.optString("Earning Per Share"),dataObject.optString("Total Debt Ratio"),dataObject.optString("Gross Profit Margin"),dataObject.optString("Plow Back"),dataObject.optString("Days sales Inventory"),dataObject.optString("Average Collection Period")));

                                        // The header repeats the key texts above as display
                                        // labels, and one copy is added per row.
                                        headers.add(new StatementHeader("Year","Acid Test","Return on Capital Employed","Return on Assets","Current Ratio","Net Working Capital to Total Asseets","Total Assets Turnover","Times Interest Earned","Return on Equity","Net Profit Margin","Debt To Equity","Book Value per Share","Payout","Earning Per Share","Total Debt Ratio","Gross Profit Margin","Plow Back","Days sales Inventory","Average Collection Period"));

                                    }else{
                                        // Every non-Ratio type is read through the year and the
                                        // same three dividend keys.
                                        rows.add(new StatementRow(dataObject.optString("Year"),dataObject.optString("Cash Dividend"),dataObject.optString("Annual Dividend per Share"),dataObject.optString("Perferred Dividend")));
                                        headers.add(new StatementHeader("Year","Cash Dividend","Annual Dividend per Share","Perferred Dividend"));

                                    }

                                }

                            }
                            // populateYears must run first so that years matches the new rows
                            // before any year can be picked. showFirstEntry then sets the labels,
                            // which showEntryForYear later leaves alone.
                            populateYears(type);
                            showFirstEntry(type);

                        }else {
                            progressBar.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }

                    }else {

                        progressBar.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);

                    }
                }catch (JSONException e) {
                    // Any malformed part of the reply ends up here. Rows may already be partly
                    // filled, but years is still empty from clearEntries, so no year can be
                    // picked.
                    e.printStackTrace();

                    progressBar.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    @Override
    public void onResume() {
        // Fragment requires the superclass call in onResume.
        super.onResume();

        try {
            // Reports this screen to the application's tracking. The catch keeps a tracking
            // failure from breaking onResume.
            BrApplication.getInstance().trackScreen("Finanicial-Analysis-Screen");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
