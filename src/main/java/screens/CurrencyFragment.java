/*
 * Converts an amount between two currencies chosen from a fixed list by posting them to a
 * conversion service and showing the answer. The two picker rows share one dialog. pickingSide is
 * set by the tapped row just before the dialog opens and decides whether the pick lands in
 * fromCode or toCode and its label. The convert button checks the amount, both codes and the
 * network before requestConversion posts them. A reply with status OK is written into rateText,
 * while every other outcome shows a toast. The swap icon exchanges the two codes and labels
 * without sending a new request.
 */
package screens;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.SessionManager;

public class CurrencyFragment extends Fragment {
    View rootView;
    SessionManager sessionManager;

    /**
     * Picker items in display order; the dialog's item index maps straight into this array.
     */
    String[] currencies = {"PKR", "USD", "GBP", "EUR","CAD","CHF","AUD","SEK","JPY","NOK","SGD","DKK","SAR","HKD","CNY","KWD","MYR","NZD","QAR","UAE"};
    RelativeLayout toCountryRow, fromCountryRow;
    TextView fromCurrencyText, toCurrencyText, rateText, resultText;
    ImageView swapButton;
    EditText amountInput;
    Button convertButton;

    /**
     * 0 means the next pick sets the source currency, 1 the target.
     */
    int pickingSide = 0;
    /**
     * Both stay empty until picked; the convert and swap handlers refuse to go on while either is
     * empty.
     */
    String fromCode = "", toCode="";

    private void showCurrencyPicker() {
        // Build Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Choose Currency: ");

        // pickingSide is read when an item is tapped, so the side is whichever row opened this
        // dialog.
        builder.setItems(currencies, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (pickingSide == 0) {
                    fromCode = currencies[which];
                    fromCurrencyText.setText(currencies[which]);
                } else {
                    toCode = currencies[which];
                    toCurrencyText.setText(currencies[which]);
                }
            }
        });
        // Back and outside touches do not close the dialog, so it ends only through an item or
        // CANCEL; CANCEL leaves both codes as they were.
        builder.setCancelable(false).setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // Create the Object of Dialog
        builder.create().show();
    }

    boolean isResultShown = false;

    /**
     * Builds "amount FROM = converted TO", reading the amount field when the reply arrives rather
     * than when it was sent. For example, 100 from USD to PKR with result "250" reads "100 USD =
     * 250 PKR".
     */
    private void showResult(String rate, String convertedValue) {



        rateText.setText(amountInput.getText().toString() + " " + fromCode + " = " + convertedValue + " " + toCode);

    }

    String tempFrom, tempTo;

    private void requestConversion() {
        // the previous result goes until this conversion's answer shows its own
        rateText.setVisibility(View.GONE);
        // Parameters
        RequestParams params = new RequestParams();
        // c1 is the source code, c2 the target, and value the trimmed amount text.
        params.put("c1", fromCode);
        params.put("c2", toCode);
        params.put("value", "" + amountInput.getText().toString().trim());

        AsyncHttpClient client = new AsyncHttpClient();
        // Thirty-second timeout.
        client.setTimeout(30000);
        client.post(AppUtils.CURRENCY_CONVERT_URL,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("ResponseJObj: ", "" + response);
                        // The reply may come after the fragment has detached. Each handler that
                        // touches the UI returns early in that case.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                // Only a status of OK reveals the rate line and keeps the result
                                // view hidden.
                                rateText.setVisibility(View.VISIBLE);
                                resultText.setVisibility(View.GONE);
                                String result = response.getString("result");
                                String rate = response.getString("rate");
                                showResult(rate, result);
                            } else {
                                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ex) {
                            // Also reached when result or rate is missing from an OK reply, so the
                            // user still sees an error.
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.i("Response: ", "" + errorResponse);
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, JSONArray response) {
                        // An array body only logs; the user sees nothing change.
                        super.onSuccess(statusCode, headers, response);
                        Log.i("ResponseArr: ", "" + response);
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, Throwable throwable,
                                          JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.i("Response: ", "" + errorResponse);
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Log.i("Response: ", "" + responseString);
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // A body that did not parse as JSON counts as a server error.
                        super.onSuccess(statusCode, headers, responseString);
                        Log.i("ResponseString: ", "" + responseString);
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_currency,
                container, false);

        sessionManager = new SessionManager(getActivity());

        swapButton = (ImageView) rootView.findViewById(R.id.convert);
        convertButton = (Button) rootView.findViewById(R.id.convertButton);
        toCountryRow = (RelativeLayout) rootView.findViewById(R.id.toCountry);
        fromCountryRow = (RelativeLayout) rootView.findViewById(R.id.fromCountry);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        toCurrencyText = (TextView) rootView.findViewById(R.id.toText);
        fromCurrencyText = (TextView) rootView.findViewById(R.id.fromText);
        rateText = (TextView) rootView.findViewById(R.id.rate);
        rateText.setVisibility(View.GONE);
        resultText = (TextView) rootView.findViewById(R.id.result);
        resultText.setVisibility(View.GONE);


        toCountryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The side must be set before the dialog opens, because the item handler reads it.
                pickingSide = 1;
                showCurrencyPicker();
            }
        });

        fromCountryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickingSide = 0;
                showCurrencyPicker();
            }
        });

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: non-blank amount, source code, target code, network. The
                // first that fails shows its own message and nothing is sent. The amount is not
                // checked for being numeric here.
                if (!amountInput.getText().toString().trim().equals("")) {
                    if (!fromCode.equals("")) {
                        if (!toCode.equals("")) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                requestConversion();
                            } else {
                                AppUtils.showMessage(getActivity(), "No Internet Available");
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please Select A Currency", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Select A Currency", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Enter Amount", Toast.LENGTH_SHORT).show();
                }
            }
        });

        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels are captured before anything changes. After a pick each label equals its
                // code, so USD to PKR ends with toText "USD", fromCode "PKR", fromText "PKR" and
                // toCode "USD". Each setText reads a code before the next line reassigns it, which
                // is why this order matters.
                tempFrom = fromCurrencyText.getText().toString();
                tempTo = toCurrencyText.getText().toString();
                if( fromCode.equals("") || toCode.equals("")){
                    Toast.makeText(getActivity(), "Please Select Currencies", Toast.LENGTH_SHORT).show();
                }else{
                    toCurrencyText.setText(fromCode);
                    fromCode = tempTo;

                    fromCurrencyText.setText(toCode);
                    toCode = tempFrom;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Catching here keeps an exception from screen tracking from interrupting resume.
            BrApplication.getInstance().trackScreen("Currency-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
