/*
 * Lists market entries by name in a RecyclerView and opens a detail screen when a row is tapped. A
 * tap copies that entry's code and name into the public static fields selectedCode and
 * selectedStock. It then replaces the activity's container with a new CommodityDetailsFragment,
 * which is created with no arguments. Each row's rate area is hidden, so only the name shows.
 */
package app.model;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;

import app.screens.CommodityDetailsFragment;

import java.util.ArrayList;

public class WatchlistAdapter extends RecyclerView.Adapter {

    /**
     * These are shared by all instances and overwritten on each tap. Both hold empty strings until
     * the first row is clicked.
     */
    public static String selectedStock = "";
    public static String selectedCode = "";
    ArrayList<Market> items = new ArrayList<>();
    Context context;
    FontLoader fontLoader;

    public WatchlistAdapter() {
    }

    public WatchlistAdapter(Context context, ArrayList<Market> markets) {
        this.context = context;
        fontLoader = new FontLoader(context);
        items = markets;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent, viewType);
    }

    public WatchlistAdapter.WatchlistHolder inflateRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lahore, parent, false);
        return new WatchlistAdapter.WatchlistHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((WatchlistAdapter.WatchlistHolder) holder, position);
    }

    /**
     * The listener captures position, so on click it reads whatever item sits at that index in
     * items at that moment.
     */
    public void bindRow(WatchlistAdapter.WatchlistHolder holder, int position) {
        holder.stockName.setText(items.get(position).getName());
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCode = items.get(position).getCode();
                selectedStock = items.get(position).getName();

                openQuoteFragment();
            }
        });
    }

    public class WatchlistHolder extends RecyclerView.ViewHolder {

        TextView stockName, lowRate;
        LinearLayout rateLayout;
        RelativeLayout row;

        public WatchlistHolder(View itemView) {
            super(itemView);

            row = (RelativeLayout) itemView.findViewById(R.id.generalSettings);
            stockName = (TextView) itemView.findViewById(R.id.stockName);
            lowRate = (TextView) itemView.findViewById(R.id.lowRate);
            rateLayout = (LinearLayout) itemView.findViewById(R.id.rateLayout);
            // INVISIBLE rather than GONE keeps the rate area's space, so the row keeps the height
            // and spacing its layout defines.
            rateLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * context must be an Activity, because it is cast to reach the fragment manager. Adding the
     * transaction to the back stack lets Back return to this list.
     */
    public void openQuoteFragment() {

        // Begin the transaction
        FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();

        // Replace the container with the new fragment
        ft.replace(R.id.container, new CommodityDetailsFragment());
        ft.addToBackStack(null);

        // Complete the changes added above
        ft.commit();

    }
}
