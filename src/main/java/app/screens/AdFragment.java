/*
 * Hosts one publisher ad view whose unit id arrives through the fragment arguments. newInstance
 * stores the id and onCreate reads it back. onCreateView then picks a layout by comparing the id
 * with the R.string.ad_mrect string, assigns the id to the found view and starts an ad request.
 * The pause, resume and destroy callbacks forward to the same adView field, each inside a try
 * block, so a view that was never found only prints a stack trace.
 */
package app.screens;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.talrolor.R;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdFragment extends Fragment {
    /**
     * Stays null until onCreateView finds the view; the lifecycle methods below rely on their try
     * blocks when it is null.
     */
    PublisherAdView adView = null;
    // the fragment initialization parameter
    private String adUnitId;

    public static AdFragment newInstance(String adUnitId) {
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        args.putString("AD_ID", adUnitId);
        fragment.setArguments(args);

        return fragment;
    }


    public AdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the id stays null, so the equals check in onCreateView fails and
            // the smart layout is used.
            adUnitId = getArguments().getString("AD_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        // Calling equals on the resource string rather than on adUnitId keeps a null id from
        // throwing here.
        if (getString(R.string.ad_mrect).equals(adUnitId)) {

            rootView = inflater.inflate(R.layout.fragment_ad_rect, container, false);
        } else {

            rootView = inflater.inflate(R.layout.fragment_ad_smart, container, false);
        }

        try {
            // Find the ad view and set its unit id
            adView = (PublisherAdView) rootView.findViewById(R.id.publisherAdView);
            adView.setAdUnitId(adUnitId);
        } catch (Exception e) {
            // The finally block still runs before this return, so a view that was found but failed
            // in setAdUnitId still gets an ad request.
            Log.d("Dfp", "Error:" + e.getMessage());
            return rootView;

        } finally {
            //Start loading the ad in the background
            if (adView != null) {
                //Load the ad

                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                // Requests from the two devices registered here are served test ads rather than
                // live ones.
                builder.addTestDevice("114883BAEB8686F0B76E33415CC53AC1");
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                PublisherAdRequest adRequest = builder.build();
                adView.loadAd(adRequest);
            }
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        try {
            // adView is null if the view was never found; the resulting exception is caught so
            // super.onDestroy still runs.
            adView.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPause() {
        try {
            adView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            adView.resume();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
