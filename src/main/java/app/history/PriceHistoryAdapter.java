/*
 * Shows price history entries in a RecyclerView, one row per entry, and fills each row's date and
 * rate fields from the matching item. RecyclerView calls onCreateViewHolder, which passes to
 * inflateRow to build a holder that looks up all the row's views once. It then calls
 * onBindViewHolder, which passes to bindRow to copy an item's strings into those views. Each row
 * has an expandable section toggled by its icon, and every bind resets that section to collapsed.
 */
package app.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PriceHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Backing list. The two-argument constructor replaces it with the caller's own list rather
     * than a copy, so changes to that list appear once the adapter is notified.
     */
    ArrayList<PriceHistoryItem> items = new ArrayList<>();
    Context context;
    FontLoader fontLoader;

    /**
     * Keeps the empty list, so the adapter reports zero rows; context and fontLoader stay null.
     */
    public PriceHistoryAdapter() {
    }

    public PriceHistoryAdapter(Context context, ArrayList<PriceHistoryItem> dataSet) {
        this.context = context;
        fontLoader = new FontLoader(context);
        items = dataSet;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the view itself. viewType is
     * ignored, so every row uses the same layout.
     */
    public PriceHistoryAdapter.PriceHistoryHolder inflateRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_price_history, parent, false);
        return new PriceHistoryAdapter.PriceHistoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((PriceHistoryHolder) holder, position);
    }

    /**
     * Called for every bind of a holder. It sets a fresh click listener each time, which replaces
     * the listener from the holder's previous binding.
     */
    public void bindRow(final PriceHistoryAdapter.PriceHistoryHolder holder, int position) {

        holder.date.setText(items.get(position).getDate());
        holder.ldcp.setText(items.get(position).getLdcp());
        holder.openRate.setText(items.get(position).getOpen());
        holder.highRate.setText(items.get(position).getHigh());
        holder.lowRate.setText(items.get(position).getLow());
        holder.closeRate.setText(items.get(position).getClose());
        holder.avgRate.setText(items.get(position).getAverage());
        holder.turnOverRate.setText(items.get(position).getTurnOver());
        // Resets the icon and the section to collapsed on each bind. Without this, a recycled
        // holder would show the expanded state left by the row it displayed last.
        holder.expandIcon.setImageResource(R.drawable.icon_expand);
        holder.expandLayout.collapse();

        holder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon follows the state: the collapse icon while expanded, the expand icon
                // while collapsed.
                if (!holder.expandLayout.isExpanded()) {
                    holder.expandIcon.setImageResource(R.drawable.icon_collapse);
                    holder.expandLayout.expand();
                } else {
                    holder.expandIcon.setImageResource(R.drawable.icon_expand);
                    holder.expandLayout.collapse();
                }

            }
        });
    }

    public class PriceHistoryHolder extends RecyclerView.ViewHolder {

        RelativeLayout row;
        TextView date, ldcp, openRate, closeRate, avgRate, turnOverRate, highRate, lowRate;
        ImageView expandIcon;
        ExpandableLayout expandLayout;

        /**
         * Looks up each child view once here, so binding does not search the view tree on every
         * scroll.
         */
        public PriceHistoryHolder(View itemView) {
            super(itemView);

            row = (RelativeLayout) itemView.findViewById(R.id.generalSettings);

            date = (TextView) itemView.findViewById(R.id.priceDate);
            ldcp = (TextView) itemView.findViewById(R.id.ldcp);
            openRate = (TextView) itemView.findViewById(R.id.priceOpenRate);
            highRate = (TextView) itemView.findViewById(R.id.priceHighRate);
            lowRate = (TextView) itemView.findViewById(R.id.priceLowRate);
            closeRate = (TextView) itemView.findViewById(R.id.priceCloseRate);
            avgRate = (TextView) itemView.findViewById(R.id.priceAVGRate);
            turnOverRate = (TextView) itemView.findViewById(R.id.priceTurnOverRate);

            expandIcon = (ImageView) itemView.findViewById(R.id.expandCollapse);
            expandLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);

        }
    }
}
