/*
 * Lists dated high and low values from LahoreRate objects as striped rows in a RecyclerView. Each
 * bind writes the three text values for its position and gives even positions a white background.
 */
package app.listing;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;

import java.util.ArrayList;
import java.util.List;

public class RateAdapter
        extends RecyclerView.Adapter {
    public static String defaultText="";
    /**
     * Held by reference from the constructor. The row count and values come straight from it at
     * bind time.
     */
    List<LahoreRate> rates = new ArrayList<>();
    Context context;
    FontLoader fontLoader;

    public RateAdapter() {
    }


    /**
     * The context only builds the FontLoader; inflation takes its context from the parent view.
     */
    public RateAdapter(Context c, List<LahoreRate> rates) {
        this.context = c;
        fontLoader=new FontLoader(context);
        this.rates=rates;
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }

    public RateViewHolder createRow(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_lahore_commodity_rate, viewGroup, false);
        return new RateViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRow((RateViewHolder) viewHolder, position);
    }

    public void bindRow(RateViewHolder holder, final int position) {
        // Marks this holder as not recyclable, so its view, with any white background set below,
        // is not handed to another position through the recycle pool.
        holder.setIsRecyclable(false);

        // Even rows get a white background
        if(position%2==0){
            // Positions 0, 2, 4 and so on match. Odd positions keep whatever background the row
            // layout defines.
            holder.row.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Date, high and low are shown exactly as the getters return them, with no formatting.
        holder.dateView.setText(rates.get(position).getDate());

        holder.highView.setText(rates.get(position).getHigh());

        holder.lowView.setText(rates.get(position).getLow());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createRow(viewGroup, viewType);
    }


    public class RateViewHolder extends RecyclerView.ViewHolder {
        TextView dateView, lowView, highView;
        LinearLayout row;
        public RateViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date);
            lowView = (TextView) itemView.findViewById(R.id.low);
            highView = (TextView) itemView.findViewById(R.id.high);
            row = (LinearLayout) itemView.findViewById(R.id.layout);
        }
    }
}
