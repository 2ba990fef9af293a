/*
 * Supplies commodity rate rows to a list view through BaseAdapter, showing the date, quotation,
 * open and close values for each entry. getView reuses the convertView when one is passed and
 * inflates only when it is null, then fills the text views from the item at that position.
 */
package app.model;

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

public class CommodityRateAdapter extends BaseAdapter {

	private Context context;

	private List<CommodityRate> rates;

	public CommodityRateAdapter(Context context, List<CommodityRate> rates) {
		this.context = context;
		this.rates = rates;
	}

	@Override
	public int getCount() {
		return rates.size();
	}

	@Override
	public Object getItem(int position) {
		return rates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.row_pmex_commodity_rate, parent, false);

		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView close = (TextView) convertView.findViewById(R.id.close);
		TextView open = (TextView) convertView.findViewById(R.id.open);
		TextView quotation = (TextView) convertView.findViewById(R.id.quotation);

		LinearLayout rowLayout = (LinearLayout) convertView.findViewById(R.id.layout);

		// Even positions get white and odd positions get transparent, which gives alternating
		// stripes. Both branches set a colour, so a reused view never keeps the background of the
		// row it showed before.
		if (position % 2 == 0)
			rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		else
			rowLayout.setBackgroundColor(Color.TRANSPARENT);

		date.setText(rates.get(position).getDate());
		quotation.setText(rates.get(position).getQuotation());
		open.setText(rates.get(position).getOpen());
		close.setText(rates.get(position).getClose());

		return convertView;
	}
}
