/*
 * Menu of market sections: each button except commodities records its key in the static
 * selectedMarket, then calls openSection. openSection swaps the matching fragment into
 * R.id.container and adds the swap to the back stack, so Back returns to this menu.
 */
package app.screens;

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
import screens.CommodityFragment;
import utils.SessionManager;

public class MarketsFragment extends Fragment {
    public MarketsFragment() {
        // Required empty public constructor
    }

    View rootView;
    RelativeLayout stocksButton;
    RelativeLayout indicesButton;
    RelativeLayout topFutureContractsButton;
    RelativeLayout topOddLotButton;
    RelativeLayout commoditiesButton;
    SessionManager sessionManager;
    Activity activity;

    /**
     * Static so other screens can read the last section picked; empty until the first pick, and
     * set to the same key that is then passed to openSection.
     */
    public static String selectedMarket = "";

    /**
     * Maps a key to a new fragment and replaces the container's content with it, tagged by that
     * key. For example, "indices" yields an IndicesFragment tagged "indices".
     */
    public void openSection(String type)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Fragment fragment = null;
        if(type.equals("stocks")) {
            fragment = new StocksFragment();
        }
        else if(type.equals("indices")) {
            fragment = new IndicesFragment();
        }
        else if(type.equals("topFutureContracts")) {
            fragment = new TopFutureContractsFragment();
        }
        else if(type.equals("topOddLot")) {
            fragment = new TopOddLotFragment();
        }
        else if(type.equals("commodity")) {
            fragment = new CommodityFragment();
        }

        transaction.replace(R.id.container, fragment, type);
        // The back stack entry gets no name; pressing Back undoes the replace.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_markets, container, false);
        activity = getActivity();

        sessionManager = new SessionManager(getActivity());

        stocksButton = (RelativeLayout) rootView.findViewById(R.id.stocks);
        stocksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is stored before the section opens, so it is already set while the new
                // fragment is created.
                selectedMarket = "stocks";
                openSection("stocks");
            }
        });
        indicesButton = (RelativeLayout) rootView.findViewById(R.id.indices);
        indicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMarket = "indices";
                openSection("indices");
            }
        });
        topFutureContractsButton = (RelativeLayout) rootView.findViewById(R.id.topFutureContracts);
        topFutureContractsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMarket = "topFutureContracts";
                openSection("topFutureContracts");
            }
        });
        topOddLotButton = (RelativeLayout) rootView.findViewById(R.id.topOddLot);
        topOddLotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMarket = "topOddLot";
                openSection("topOddLot");
            }
        });
        commoditiesButton = (RelativeLayout) rootView.findViewById(R.id.commodities);
        commoditiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button leaves selectedMarket as it was.
                openSection("commodity");
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        // Exceptions from screen tracking are printed and swallowed, so they cannot stop the
        // fragment from resuming.
        super.onResume();
        try {
            // Report the screen view
            BrApplication.getInstance().trackScreen("Markets-Screen");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
