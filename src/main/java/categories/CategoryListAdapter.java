/*
 * Shows categories in a RecyclerView, one row per Category showing its name, and opens the
 * sub-category details screen when a row is tapped. onCreateViewHolder inflates row_sub_cat
 * through inflateRow, and onBindViewHolder casts the holder and passes it to bindRow. A tap writes
 * the tapped category's id into the static AppUtils.selectedCategoryId and then calls
 * openFragment, so the id is always set before the fragment is shown.
 */
package categories;

import android.app.Activity;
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

import app.screens.SubCategoryDetailsFragment;
import utils.AppUtils;

public class CategoryListAdapter extends RecyclerView.Adapter {
    ArrayList<Category> categories = new ArrayList<>();
    Context context;
    FontLoader fontLoader;

    /**
     * The list is kept by reference, so getItemCount and bindRow see whatever the caller's list
     * holds. The context must be an Activity, because openFragment casts it to one.
     */
    public CategoryListAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        fontLoader = new FontLoader(context);
        this.categories = categories;
    }

    public CategoryListAdapter() {
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public CategoryViewHolder inflateRow(ViewGroup parent, int viewType) {
        View itemRow = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sub_cat, parent, false);
        return new CategoryViewHolder(itemRow);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((CategoryViewHolder) holder, position);
    }

    public void bindRow(final CategoryViewHolder holder, final int position) {
        String title = categories.get(position).getName();
        holder.categoryName.setText(title);

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound, and the id is read from
                // the list at that index when the tap happens.
                AppUtils.selectedCategoryId = categories.get(position).getId();
                openFragment();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent, viewType);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rowLayout;
        TextView categoryName;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.generalSettings);
            categoryName = (TextView) itemView.findViewById(R.id.catName);
        }
    }

    public void openFragment() {

        FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new SubCategoryDetailsFragment());
        // The replaced fragment goes on the back stack with no name, so Back pops this transaction
        // and the category list returns.
        transaction.addToBackStack(null);
        transaction.commit();

    }
}
