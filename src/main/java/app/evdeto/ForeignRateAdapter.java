/*
 * Shows a list of CurrencyRate entries in a RecyclerView, with one row_foreign row per entry
 * holding its currency and three rate strings. RecyclerView calls onCreateViewHolder, which hands
 * off to createRowHolder to inflate a row and cache its four TextViews. It then calls
 * onBindViewHolder, which passes the holder to bindRow to copy the entry at that position into
 * those views.
 */
package app.evdeto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;

import java.util.ArrayList;

public class ForeignRateAdapter extends RecyclerView.Adapter {
    Context context;
    FontLoader fontLoader;

    /**
     * The two-argument constructor replaces this with the caller's own list object rather than a
     * copy. getItemCount reads its size, so the row count follows that list.
     */
    ArrayList<CurrencyRate> rates = new ArrayList<>();

    /**
     * Leaves context and fontLoader null and rates empty, so an adapter built this way shows no
     * rows.
     */
    public ForeignRateAdapter() {

    }

    public ForeignRateAdapter(Context context, ArrayList<CurrencyRate> rates) {
        this.context = context;
        this.fontLoader = new FontLoader(context);
        this.rates = rates;
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }

    public class ForeignRateHolder extends RecyclerView.ViewHolder {
        TextView buyingTT;
        TextView sellingTT;
        TextView buyingOD;
        TextView currency;

        public ForeignRateHolder(View view) {
            super(view);

            buyingOD = (TextView) view.findViewById(R.id.buyingOD);
            buyingTT = (TextView) view.findViewById(R.id.buyingTT);
            sellingTT = (TextView) view.findViewById(R.id.sellingTT);
            currency = (TextView) view.findViewById(R.id.currency);
        }
    }

    public ForeignRateHolder createRowHolder(ViewGroup parent, int viewtype) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_foreign, parent, false);
        return new ForeignRateHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRowHolder is the only place holders are created here, and
        // it always builds a ForeignRateHolder.
        bindRow((ForeignRateHolder) holder, position);
    }

    /**
     * Each of the four getters is read from the same CurrencyRate at this position, so every text
     * in a row comes from one entry.
     */
    public void bindRow(final ForeignRateHolder holder, final int position) {
        String currencyRate = rates.get(position).getCurrency();
        String sellingTTRate = rates.get(position).getSellingTT();
        String buyingTTRate = rates.get(position).getBuyingTT();
        String buyingODRate = rates.get(position).getBuyingOD();

        holder.currency.setText(currencyRate);
        holder.sellingTT.setText(sellingTTRate);
        holder.buyingTT.setText(buyingTTRate);
        holder.buyingOD.setText(buyingODRate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }
}
