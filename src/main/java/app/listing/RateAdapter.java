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
    List<LahoreRate> rates = new ArrayList<>();
    Context context;
    FontLoader helper;

    public RateAdapter() {
    }


    public RateAdapter(Context c, List<LahoreRate> rates) {
        this.context = c;
        helper=new FontLoader(context);
        this.rates=rates;
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }

    public RateViewHolder createRow(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_lahore_commodity_rate, viewGroup, false);
        RateViewHolder vh = new RateViewHolder(mView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RateViewHolder holder = (RateViewHolder) viewHolder;
        bindRow(holder, position);
    }

    public void bindRow(RateViewHolder holder, final int position) {
        holder.setIsRecyclable(false);

        // Even rows get a white background
        if(position%2==0){
            holder.row.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        String d= rates.get(position).getDate();
        holder.dateView.setText(d);

        String h=rates.get(position).getHigh();
        holder.highView.setText(h);

        String l=rates.get(position).getLow();
        holder.lowView.setText(l);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RateViewHolder szvh = createRow(viewGroup, viewType);
        return szvh;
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
