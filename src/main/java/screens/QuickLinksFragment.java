/*
 * Shows two tappable rows that each swap the container's content for another screen: one opens the
 * bookmark list, the other the saved stocks. Both rows go through openSection, which picks the
 * screen from a string and records the swap on the back stack.
 */
package screens;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.br.talrolor.BrApplication;
import com.br.talrolor.R;

import app.screens.BookmarkFragment;
import app.screens.SavedStocksFragment;

public class QuickLinksFragment extends Fragment {

    View rootView;
    RelativeLayout bookmarksButton, savedStocksButton;

    /**
     * Any type other than "bookmarks" opens the saved stocks screen. The type doubles as the
     * fragment tag, so findFragmentByTag("bookmarks") or ("savedStocks") finds the one shown;
     * addToBackStack lets Back undo the replace and bring this screen back.
     */
    public void openSection(String type) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment;
        if (type.equals("bookmarks")) {
            fragment = new BookmarkFragment();
        } else {
            fragment = new SavedStocksFragment();
        }
        transaction.replace(R.id.container, fragment, type);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_links, container, false);

        bookmarksButton = (RelativeLayout) rootView.findViewById(R.id.bookmarks);
        bookmarksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSection("bookmarks");
            }
        });
        savedStocksButton = (RelativeLayout) rootView.findViewById(R.id.savedStocks);
        savedStocksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSection("savedStocks");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A tracking failure is printed and does not stop onResume.
            BrApplication.getInstance().trackScreen("Quick-Links-Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
