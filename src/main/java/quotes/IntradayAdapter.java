/*
 * Shows intraday trades as plain rows in a RecyclerView, one per StockQuote. onCreateViewHolder
 * inflates the row, and an IntradayViewHolder finds its three text views once. onBindViewHolder
 * casts the holder back, and bindView writes that quote's last trade volume, price and time into
 * those views.
 */
package quotes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;

import java.util.ArrayList;
import java.util.List;

public class IntradayAdapter extends RecyclerView.Adapter {
        Context context;
        List<StockQuote> items = new ArrayList<>();
        FontLoader fontLoader;

        /**
         * Leaves the list empty, so the adapter reports no rows.
         */
        public IntradayAdapter() {

        }

        /**
         * Keeps the caller's list itself rather than a copy, so the row count and the row values
         * come from that list.
         */
        public IntradayAdapter(Context context, List<StockQuote> items) {
            this.context = context;
            fontLoader = new FontLoader(context);
            this.items = items;

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public IntradayViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_intraday, parent, false);
            return new IntradayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindView((IntradayViewHolder) holder, position);
        }

        /**
         * Each call overwrites all three fields, so a reused holder never keeps text from the
         * quote it showed before. Values appear exactly as the strings stored in the quote.
         */
        public void bindView(final IntradayViewHolder holder, final int i) {
            String volume = items.get(i).getLastTradeVolume();
            String price = items.get(i).getLastTradePrice();
            String time = items.get(i).getLastTradeTime();

            holder.volumeText.setText(volume);
            holder.priceText.setText(price);
            holder.timeText.setText(time);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public class IntradayViewHolder extends RecyclerView.ViewHolder {
            TextView priceText, timeText, volumeText;

            /**
             * Each view is looked up once here and reused for every quote this holder later shows.
             */
            public IntradayViewHolder(View view) {
                super(view);

                timeText = (TextView) view.findViewById(R.id.time);
                priceText = (TextView) view.findViewById(R.id.lastTradePrice);
                volumeText = (TextView) view.findViewById(R.id.lastTradeVolume);

            }
        }
    }
