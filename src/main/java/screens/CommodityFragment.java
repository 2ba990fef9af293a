/*
 * Lists three commodity rate sources. When a row is tapped, the matching screen is swapped into
 * the container with a back-stack entry. Each row's click handler passes a fixed key to
 * openRatesScreen, which maps the key to a fragment.
 */
package screens;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;

import utils.SessionManager;
import app.screens.BullionMenuFragment;
import app.screens.LahoreMandiFragment;

public class CommodityFragment extends Fragment {
    View rootView;
    SessionManager sessionManager;
    Activity activity;

    RelativeLayout karachiBullionRow, lahoreRow, pmexRow;

    /**
     * Only "karachiBullion", "lahore" and "pmex" map to a screen; any other key leaves fragment
     * null when it reaches replace.
     */
    public void openRatesScreen(String ratesTo) {

        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();

        Fragment fragment = null;
        if (ratesTo.equals("karachiBullion")) {
            fragment = new BullionMenuFragment();
        } else if (ratesTo.equals("lahore")) {
            fragment = new LahoreMandiFragment();
        } else if (ratesTo.equals("pmex")) {
            fragment = new CommodityListFragment();
        }

        // replace removes whatever R.id.container holds, and addToBackStack lets Back bring this
        // list back. All three screens get the same tag.
        fragmentTransaction.replace(R.id.container, fragment, "GeneralSettings");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_commodity, container, false);
        activity = getActivity();
        sessionManager = new SessionManager(getActivity());

        karachiBullionRow = (RelativeLayout) rootView.findViewById(R.id.karachiBullionRates);
        karachiBullionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRatesScreen("karachiBullion");
            }
        });

        lahoreRow = (RelativeLayout) rootView.findViewById(R.id.lahoreAkbariMandi);
        lahoreRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRatesScreen("lahore");
            }
        });

        pmexRow = (RelativeLayout) rootView.findViewById(R.id.pmexCommodities);
        pmexRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRatesScreen("pmex");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Catching here keeps an exception from screen tracking from interrupting resume.
            BrApplication.getInstance().trackScreen("Commodity-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
