/*
 * Shows a two-choice menu, one tappable area for gold and one for silver, and opens a bullion
 * detail screen for the chosen metal. Each click handler first writes the choice into the public
 * static fields and only then calls openDetail. That order matters because the detail fragment
 * receives no arguments, so the static fields are the only record of the choice. Screen views are
 * reported to the application's tracker on every resume.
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

import utils.SessionManager;

public class BullionMenuFragment extends Fragment {

    View rootView;
    SessionManager sessionManager;
    Activity activity;
    RelativeLayout goldButton;
    RelativeLayout silverButton;
    /**
     * Process-wide selection that outlives this fragment: "gold" pairs with id "1" and "silver"
     * with id "2". Both stay empty strings until a button is tapped.
     */
    public static String selectedMetal = "";
    public static String selectedMetalId = "";

    /**
     * Both recognised types build the same BullionDetailFragment with no arguments, so the detail
     * screen differs only by the static selection fields. The fragment replaces the container's
     * content and is added to the back stack, so Back returns to this menu.
     */
    public void openDetail(String type) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = null;
        if(type.equals("gold")){
            fragment = new BullionDetailFragment();
        }else if(type.equals("silver")){
            fragment = new BullionDetailFragment();
        }

        ft.replace(R.id.container, fragment, "GeneralSettings");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_karachi, container, false);
        activity = getActivity();
        sessionManager = new SessionManager(getActivity());

        goldButton = (RelativeLayout) rootView.findViewById(R.id.goldTezabi);
        goldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMetal = "gold";
                selectedMetalId = "1";
                openDetail("gold");
            }
        });
        silverButton = (RelativeLayout) rootView.findViewById(R.id.silverTezabi);
        silverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMetal = "silver";
                selectedMetalId = "2";
                openDetail("silver");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking errors are caught and printed so that a tracker failure cannot abort onResume.
        try {
            BrApplication.getInstance().trackScreen("Karachi-bullion-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
