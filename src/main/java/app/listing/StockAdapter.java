/*
 * Lists MandiRate entries by name with high and low rates, and opens a commodity detail fragment
 * on tap. The choice is passed through the static selectedName and selectedId fields.
 * SearchAdapter also writes these fields before opening the same fragment, so the most recent tap
 * in either list decides what the detail screen is given.
 */
package app.listing;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;

import java.util.ArrayList;

import app.screens.LahoreDetailFragment;

public class StockAdapter
        extends RecyclerView.Adapter {

    // Name and id of the commodity opened in the detail screen
    public static String selectedName="";
    public static String selectedId="";
    /**
     * Held by reference from the constructor. Rows read it by position, including inside the click
     * listeners at tap time.
     */
    ArrayList<MandiRate> stocks = new ArrayList<>();
    Context context;
    FontLoader fontLoader;

    public StockAdapter() {
    }


    public StockAdapter(Context c, ArrayList<MandiRate> stocks) {
        this.context = c;
        fontLoader=new FontLoader(context);
        this.stocks=stocks;
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    public StockViewHolder createRow(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_lahore, viewGroup, false);
        return new StockViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRow((StockViewHolder) viewHolder, position);
    }

    /**
     * Rates are shown exactly as the getters return them, with no formatting.
     */
    public void bindRow(StockViewHolder holder, final int position) {
        String name=stocks.get(position).getName();
        holder.nameView.setText(name);
        selectedName=name;

        holder.highView.setText(stocks.get(position).getHighRate());

        holder.lowView.setText(stocks.get(position).getLowRate());

        // Id and name are read from the list when the row is tapped and written to the static
        // fields before openDetail. The new fragment gets no arguments, so it can find the choice
        // only there.
        holder.layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                selectedId=stocks.get(position).getId();
                selectedName=stocks.get(position).getName();
                openDetail();
            }
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createRow(viewGroup, viewType);
    }

    public void openDetail() {
        // Requires the context to be an Activity with R.id.container. The back-stack entry lets
        // Back return to the list.
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, new LahoreDetailFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Looks up the tappable row container and its three text views once per inflated row.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView nameView, highView, lowView;

        public StockViewHolder(View itemView) {
            super(itemView);
            layout=(RelativeLayout)itemView.findViewById(R.id.generalSettings);
            nameView = (TextView) itemView.findViewById(R.id.stockName);
            lowView = (TextView) itemView.findViewById(R.id.lowRate);
            highView = (TextView) itemView.findViewById(R.id.highRate);

        }
    }
}
