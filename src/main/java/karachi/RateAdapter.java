/*
 * Feeds a list widget one row per KarachiRate, each showing its date and rate on alternating
 * backgrounds.
 */
package karachi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.talrolor.R;

import java.util.List;

public class RateAdapter extends BaseAdapter {

    private List<KarachiRate> rates;
    private Context context;

    public RateAdapter(Context context, List<KarachiRate> list){
        this.context = context;
        this.rates = list;
    }

    @Override
    public int getCount() {
        return rates.size();
    }

    @Override
    public Object getItem(int i) {
        return rates.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so an id follows the position, not the rate.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Reuses the recycled row when one is passed in and inflates a new one only otherwise.
        if(view == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_karachi_rate, viewGroup, false);
        }
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView rate = (TextView) view.findViewById(R.id.rate);
        LinearLayout rowLayout = (LinearLayout) view.findViewById(R.id.layout);
        // Both branches set a color because a reused row keeps its old one: position 0 is white, 1
        // transparent, 2 white.
        if(position % 2 == 0){
            rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else{
            rowLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        date.setText(rates.get(position).getDate());
        rate.setText(rates.get(position).getRate());
        return view;
    }
}
