/*
 * Shows future contracts as expandable rows in a RecyclerView. onCreateViewHolder inflates a row
 * and builds a FutureContractViewHolder that finds each child view once; onBindViewHolder casts it
 * back, and bindView copies one contract's name, change, high, low, open, volume and current
 * values into it. Each bind also resets the row to collapsed and adds a listener that toggles the
 * section, so whether a row is expanded lives only in the view and is not kept per contract.
 */
package futures;

import android.content.Context;
import android.graphics.Color;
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

public class FutureContractAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<FutureContract> items = new ArrayList<>();
        FontLoader fontLoader;

        /**
         * Leaves context null and the list empty, so while the list stays empty no row is bound
         * and the null context is never touched.
         */
        public FutureContractAdapter() {

        }

        /**
         * Keeps the caller's list itself rather than a copy, so the row count and every bound
         * value come from that list.
         */
        public FutureContractAdapter(Context context, ArrayList<FutureContract> items) {
            this.context = context;
            fontLoader = new FontLoader(context);
            this.items = items;

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public FutureContractViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_top_future_contract, parent, false);
            return new FutureContractViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // RecyclerView passes back the holder that onCreateViewHolder built, so this cast
            // holds for every row.
            bindView((FutureContractViewHolder) holder, position);
        }

        /**
         * Called for each position as rows scroll in; the same holder is reused for different
         * contracts, so every field it touches is set on each call.
         */
        public void bindView(final FutureContractViewHolder holder, final int i) {
            String name = items.get(i).getName();
            holder.nameText.setText(name);
            // A change that begins with a minus sign counts as a fall. With change -1.25 and
            // percent 0.80, the text reads -1.25[0.80] in the fixed highlight color, with the
            // decrease icon. Any other value, including an empty change, takes the rising branch.
            if (items.get(i).getChange().startsWith("-")) {
                String percent = items.get(i).getChange() + "[" + items.get(i).getChangePercent() + "]";
                holder.percentText.setText(percent);
                holder.percentText.setTextColor(Color.parseColor("#ff0303"));
                holder.trendIcon.setImageDrawable(context.getResources().
                        getDrawable(R.drawable.stock_decrease));
            } else {
                String percent = items.get(i).getChange() + "[" + items.get(i).getChangePercent() + "]";
                holder.percentText.setText(percent);
                // Restores the name's own colors, because a recycled holder may still carry the
                // highlight color from a falling contract.
                holder.percentText.setTextColor(holder.nameText.getTextColors());
                holder.trendIcon.setImageDrawable(context.getResources().
                        getDrawable(R.drawable.stock_increase));
            }
            String highRate = items.get(i).getHighRate();
            holder.highText.setText(highRate);
            String lowRate = items.get(i).getLowRate();
            holder.lowText.setText(lowRate);
            String openRate = items.get(i).getOpenRate();
            holder.openText.setText(openRate);
            String volumeRate = items.get(i).getVolumeRate();
            holder.volumeText.setText(volumeRate);
            String currentRate = items.get(i).getCurrentRate();
            holder.currentText.setText(currentRate);
            // Reset to the collapsed look on every bind; otherwise a holder reused from an
            // expanded row would open the new contract's details with the wrong icon.
            holder.expandButton.setImageResource(R.drawable.icon_expand);
            holder.expandLayout.collapse();

            holder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Decides from the layout's current state, so the icon and the section stay in
                    // step however often the button is pressed.
                    if (!holder.expandLayout.isExpanded()) {
                        holder.expandButton.setImageResource(R.drawable.icon_collapse);
                        holder.expandLayout.expand();
                    } else {
                        holder.expandButton.setImageResource(R.drawable.icon_expand);
                        holder.expandLayout.collapse();
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public class FutureContractViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            TextView nameText, rateText, percentText, openText, highText, lowText, currentText,
                    volumeText;
            ImageView expandButton, trendIcon;
            ExpandableLayout expandLayout;

            public FutureContractViewHolder(View view) {
                super(view);
                container = (RelativeLayout) view.findViewById(R.id.generalSettings);
                nameText = (TextView) view.findViewById(R.id.stockName);
                rateText = (TextView) view.findViewById(R.id.stockRate);
                // The rate field in the row layout is hidden for every row, because bindView never
                // fills it.
                rateText.setVisibility(View.GONE);
                percentText = (TextView) view.findViewById(R.id.stockRatePercent);
                openText = (TextView) view.findViewById(R.id.stocksOpenRate);
                highText = (TextView) view.findViewById(R.id.stocksHighRate);
                lowText = (TextView) view.findViewById(R.id.stocksLowRate);
                currentText = (TextView) view.findViewById(R.id.stocksCurrentRate);
                volumeText = (TextView) view.findViewById(R.id.stocksVolumeRate);
                expandButton = (ImageView) view.findViewById(R.id.expandCollapse);
                trendIcon = (ImageView) view.findViewById(R.id.increaseDecrease);
                expandLayout = (ExpandableLayout) view.findViewById(R.id.expandable_layout);
            }
        }
    }
