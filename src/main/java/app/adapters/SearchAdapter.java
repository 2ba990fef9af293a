/*
 * Renders search results in one row layout that holds both a news block and a stock block, and
 * shows one of them according to the mode string given at construction. In "news" mode a row shows
 * image, title and reformatted time. Tapping it records the news id in AppUtils, adjusts views
 * held statically by SearchActivity and opens a news detail fragment. In any other mode a row
 * shows only a name. Tapping it in mode "commodity" writes StockAdapter's static selection and
 * opens a commodity detail fragment; in other modes it records the id in AppUtils and starts
 * CompanyProfileActivity.
 */
package app.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.talrolor.CompanyProfileActivity;
import com.br.talrolor.FontLoader;
import com.br.talrolor.R;
import com.br.talrolor.SearchActivity;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.listing.StockAdapter;
import app.screens.LahoreDetailFragment;
import app.screens.NewsDetailFragment;

import search.SearchResult;
import utils.AppUtils;

public class
SearchAdapter
        extends RecyclerView.Adapter {

    // Kind of results shown, e.g. "news" or "commodity"
    String mode="";
    /**
     * Held by reference from the constructor and read by position inside the click listeners, so
     * the item at a bound position must still be there when it is tapped.
     */
    ArrayList<SearchResult> items = new ArrayList<>();
    Context context;
    FontLoader fontLoader;

    public SearchAdapter() {

    }


    /**
     * mode must be non-null because bindRow and the click handler call equals on it. The context
     * must be an Activity for the fragment transactions.
     */
    public SearchAdapter(Context c, ArrayList<SearchResult> items, String mode) {
        this.context = c;
        fontLoader = new FontLoader(context);
        this.items = items;
        this.mode=mode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SearchViewHolder createRow(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_search, viewGroup, false);
        return new SearchViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SearchViewHolder holder = (SearchViewHolder) viewHolder;
        bindRow(holder, position);
    }

    public void bindRow(SearchViewHolder holder, final int position) {


        holder.setIsRecyclable(true);
        // Any mode other than "news", including the empty default, takes the stock branch below.
        if(mode.equals("news")){
            holder.newsLayout.setVisibility(View.VISIBLE);
            holder.stocksLayout.setVisibility(View.GONE);
            String id = this.items.get(position).getNewsId();
            String title = this.items.get(position).getTitle();
            String date = this.items.get(position).getDate();
            String image = this.items.get(position).getImageUrl();

            // getImageUrl must be non-null. An empty URL clears whatever a recycled row loaded
            // before.
            if (!image.equals("")) {
                Glide.with(context)
                        .load(image)
                        .into(holder.image);
            } else {
                Glide.clear(holder.image);
            }
            holder.normalNewsText.setText("" + title);

            try {
                // Input is parsed with the US locale and the fixed server pattern. Output shows
                // day, short month, two-digit year and 12-hour time in the default locale, and an
                // unparseable string is shown as is.
                Date dateOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.US).parse(date);

                //change format of date
                SimpleDateFormat dateFormatNeeded =
                        new SimpleDateFormat("dd-MMM-yy h:mm a");

                //printing result
                System.out.println(dateFormatNeeded.format(dateOriginal));
                String changedDate=dateFormatNeeded.format(dateOriginal);
                holder.normalNewsTime.setText(changedDate);


            } catch (ParseException e) {
                e.printStackTrace();
                holder.normalNewsTime.setText(date);
            }

        }
        else{
            holder.newsLayout.setVisibility(View.GONE);
            holder.stocksLayout.setVisibility(View.VISIBLE);

            // Stock results show only the name; the id is read later, on tap.
            String name = this.items.get(position).getName();
            holder.stockNameView.setText(name);
        }

        // Both listeners are attached in every mode, but only the visible layout can be tapped,
        // since a GONE view receives no touches.
        holder.stocksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mode.equals("commodity")){
                    // Both values are read from the list at tap time through the outer instance,
                    // so the commodity fragment finds the tapped item's name and id in
                    // StockAdapter's static fields.
                    StockAdapter.selectedName=SearchAdapter.this.items.get(position).getName();
                    StockAdapter.selectedId=SearchAdapter.this.items.get(position).getId();
                    openCommodity();
                }
                else{
                    // Non-commodity stock results pass their id through this static field to the
                    // activity, which is started without extras.
                    AppUtils.kseCode=items.get(position).getId();
                    context.startActivity(new Intent(context,CompanyProfileActivity.class));
                }
            }
        });

        holder.newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.pageType="home";
                AppUtils.selectedId=SearchAdapter.this.items.get(position).getNewsId();
                // Hides the search field and shows the logo on SearchActivity's static views
                // before the detail fragment covers the results.
                SearchActivity.searchField.setVisibility(View.INVISIBLE);
                SearchActivity.logoView.setVisibility(View.VISIBLE);
                openNews();
            }
        });


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createRow(viewGroup, viewType);
    }

    public void openNews() {
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The "SearchNews" tag and back-stack name let other code find this fragment or pop back
        // to the results by name.
        ft.replace(R.id.searchContainer, new NewsDetailFragment(),"SearchNews");
        ft.addToBackStack("SearchNews");
        ft.commit();
    }

    public void openCommodity() {
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replaces the results inside R.id.searchContainer rather than the main container. The
        // unnamed back-stack entry returns to the results on Back.
        ft.replace(R.id.searchContainer, new LahoreDetailFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Holds views for both result styles. stocksLayout starts hidden, which matches news mode
     * until bindRow sets the visibility.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rateLayout,newsLayout,stocksLayout;
        TextView stockNameView, newsText,newsTimeView, normalNewsText, normalNewsTime;
        ImageView image;

        public SearchViewHolder(View itemView) {
            super(itemView);
            rateLayout = (LinearLayout) itemView.findViewById(R.id.rateLayout);
            newsLayout = (LinearLayout) itemView.findViewById(R.id.newsLayout);

            stocksLayout=(LinearLayout)itemView.findViewById(R.id.stocksLayout);
            stocksLayout.setVisibility(View.GONE);

            image = (ImageView) itemView.findViewById(R.id.rowImage);
            newsText = (TextView) itemView.findViewById(R.id.newsText);
            newsTimeView = (TextView) itemView.findViewById(R.id.newsTime);
            stockNameView = (TextView) itemView.findViewById(R.id.stockName);

            normalNewsText = (TextView) itemView.findViewById(R.id.normalNewsText);
            normalNewsTime = (TextView) itemView.findViewById(R.id.normalNewsTime);
        }
    }
}
