/*
 * Lists saved stocks by name in a RecyclerView and, on a tap, offers a dialog to view the company
 * profile or delete the entry. A tap records the item's code in AppUtils.kseCode and opens the
 * dialog. View checks for a network connection, sets AppUtils.origin and cacheStatus, and starts
 * CompanyProfileActivity. Delete removes the stock from the RecorderDatabaseHelper store and from
 * the list, then refreshes every row. The holder hides the rate text, the icons and the expandable
 * section, so each row shows only the name.
 */
package stocks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.br.talrolor.CompanyProfileActivity;
import com.br.talrolor.FontLoader;
import com.br.talrolor.R;
import com.wordplat.ikvstockchart.InteractiveKLineView;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import utils.AppUtils;
import utils.RecorderDatabaseHelper;

public class StocksAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller rather than copied, and Delete removes entries from it directly.
     */
    ArrayList<SavedStock> items = new ArrayList<>();
    Context context;
    FontLoader fontLoader;
    RecorderDatabaseHelper bookmarks;

    public StocksAdapter() {
    }

    public StocksAdapter(Context context, ArrayList<SavedStock> dataSet) {
        this.context = context;
        fontLoader = new FontLoader(context);
        items = dataSet;
        bookmarks = new RecorderDatabaseHelper(context);
    }

    /**
     * code identifies the stock in the bookmark store, and position is its index in items as
     * captured when the row was bound.
     */
    private void showOptionsDialog(final String code, final int position) {

        final String[] options = {"View", "Delete"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Please Select: ");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choices are told apart by their label text, so any label other than "View"
                // runs the delete branch. Renaming an entry in options changes which branch it
                // takes.
                if (options[which].equals("View")) {
                    if (AppUtils.isNetworkAvailable(context)) {
                        // Sets the shared AppUtils values before starting the activity. The Intent
                        // itself carries no extras.
                        AppUtils.origin = "bookmark";
                        AppUtils.cacheStatus = "cache";
                        context.startActivity(new Intent(context, CompanyProfileActivity.class));
                    } else {
                        AppUtils.showMessage(context, "No Internet Available");
                    }
                } else {
                    // The order is store, then list, then notifyDataSetChanged. The full refresh
                    // rebinds rows so their listeners capture the new positions. For example,
                    // removing index 1 of 3 moves the old index 2 to index 1. Without the refresh,
                    // that row would still pass 2 and read past the end of items.
                    bookmarks.deleteStock(code);
                    items.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        // With setCancelable(false), Back and touches outside the dialog do not close it. CANCEL
        // or one of the options is the only way out.
        builder.setCancelable(false).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent, viewType);
    }

    public StocksAdapter.StocksHolder inflateRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stocks, parent, false);
        return new StocksAdapter.StocksHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((StocksAdapter.StocksHolder) holder, position);
    }

    /**
     * position is final because the anonymous listener reads it.
     */
    public void bindRow(final StocksAdapter.StocksHolder holder, final int position) {

        final String name = items.get(position).getName();
        holder.stockName.setText(name);

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // kseCode is updated before the dialog appears, so it keeps the new value even if
                // the user then cancels.
                AppUtils.kseCode = items.get(position).getKseCode();
                showOptionsDialog(items.get(position).getKseCode(), position);
            }
        });

    }

    public class StocksHolder extends RecyclerView.ViewHolder {

        RelativeLayout row;
        ExpandableLayout expandLayout;
        TextView stockName, stockRate, stockRatePercent, currentText;
        TextView openRate, highRate, lowRate, currentRate, volumeRate;
        ImageView expandIcon, increaseIcon;
        InteractiveKLineView graph;
        LinearLayout companyProfile;

        public StocksHolder(View itemView) {
            super(itemView);

            row = (RelativeLayout) itemView.findViewById(R.id.generalSettings);

            expandIcon = (ImageView) itemView.findViewById(R.id.expandCollapse);
            // INVISIBLE hides these views but keeps their space in the layout. stockRate uses GONE
            // below and gives up its space.
            expandIcon.setVisibility(View.INVISIBLE);
            companyProfile = (LinearLayout) itemView.findViewById(R.id.companyProfile);
            expandLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
            expandLayout.setVisibility(View.INVISIBLE);

            currentText = (TextView) itemView.findViewById(R.id.currentText);
            currentText.setVisibility(View.INVISIBLE);
            stockName = (TextView) itemView.findViewById(R.id.stockName);
            stockRate = (TextView) itemView.findViewById(R.id.stockRate);
            stockRate.setVisibility(View.GONE);
            stockRatePercent = (TextView) itemView.findViewById(R.id.stockRatePercent);
            stockRatePercent.setVisibility(View.INVISIBLE);

            openRate = (TextView) itemView.findViewById(R.id.stocksOpenRate);
            highRate = (TextView) itemView.findViewById(R.id.stocksHighRate);
            lowRate = (TextView) itemView.findViewById(R.id.stocksLowRate);
            currentRate = (TextView) itemView.findViewById(R.id.stocksCurrentRate);
            volumeRate = (TextView) itemView.findViewById(R.id.stocksVolumeRate);

            increaseIcon = (ImageView) itemView.findViewById(R.id.increaseDecrease);
            increaseIcon.setVisibility(View.INVISIBLE);

            graph = (InteractiveKLineView) itemView.findViewById(R.id.graph);
        }
    }
}
