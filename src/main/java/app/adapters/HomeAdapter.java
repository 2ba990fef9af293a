/*
 * Shows a news feed in a RecyclerView. The item at position 0 uses a large breaking layout, and
 * every other position uses a compact thumbnail layout inside the same row view. Each row's
 * timestamp is reformatted from the server pattern into a shorter display pattern, and the raw
 * string is shown when it does not parse. Tapping either layout stores the item id and fixed page
 * values in static AppUtils fields, then replaces the container with a detail fragment.
 */
package app.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.screens.NewsDetailFragment;

import utils.AppUtils;
import utils.RecorderDatabaseHelper;

public class HomeAdapter
        extends RecyclerView.Adapter {

    /**
     * Held by reference from the constructor. getItemCount and bindRow read it directly, so
     * callers that change it must notify the adapter.
     */
    ArrayList<NewsItem> items = new ArrayList<>();
    Context context;
    FontLoader fontLoader;
    RecorderDatabaseHelper store;

    /**
     * Leaves context and the list wiring to the two-argument constructor; Glide and openDetail
     * need a non-null context.
     */
    public HomeAdapter() {
    }


    public HomeAdapter(Context c, ArrayList<NewsItem> items) {
        this.context = c;
        fontLoader = new FontLoader(context);
        store = new RecorderDatabaseHelper(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public HomeViewHolder createRow(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_home, viewGroup, false);
        return new HomeViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HomeViewHolder holder = (HomeViewHolder) viewHolder;
        bindRow(holder, position);
    }

    public void bindRow(HomeViewHolder holder, final int position) {

        // All four values are final so the click listeners below can capture them. date and image
        // must be non-null, because parse and equals are called on them.
        final String id= this.items.get(position).getId();
        final String title = this.items.get(position).getTitle();
        final  String date= this.items.get(position).getDate();
        final String image = this.items.get(position).getImageUrl();


        // The first row is shown as breaking news
        if(position==0) {
            // Both layouts exist in every row, so each bind sets both visibilities explicitly.
            // Otherwise a recycled row that was once position 0 would keep showing the banner.
            holder.breakingLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
            holder.headlineView.setText(title);

            try {
                // Input is parsed with the US locale and the fixed pattern "yyyy-MM-dd HH:mm:ss".
                // Output shows day, short month name, two-digit year and 12-hour time with an
                // AM/PM marker, built in the default locale, so month names follow the device
                // language.
                Date dateOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.US).parse(date);

                //change format of date
                SimpleDateFormat dateFormatNeeded =
                        new SimpleDateFormat("dd-MMM-yy h:mm a");

                //printing result
                System.out.println(dateFormatNeeded.format(dateOriginal));
                String changedDate=dateFormatNeeded.format(dateOriginal);
                holder.breakingTimeView.setText(changedDate);


            } catch (ParseException e) {
                e.printStackTrace();
                holder.breakingTimeView.setText(date);
            }


            // An empty URL clears the banner so a recycled row drops its earlier image.
            if (!image.equals("")) {
                Glide.with(context)
                        .load(image)
                        .into(holder.bannerImage);
            } else {
                Glide.clear(holder.bannerImage);
            }

            holder.breakingLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // section and pageType are fixed strings for every home row; only selectedId
                    // varies. All three are set before openDetail builds the fragment, which gets
                    // no arguments.
                    AppUtils.section="pakistan";
                    AppUtils.pageType="home";
                    AppUtils.selectedId=id;
                    openDetail();
                }
            });
        }
        else{
            // Mirrors the first branch for positions 1 and up, using the thumbnail and normal text
            // views instead.
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.breakingLayout.setVisibility(View.GONE);
            if (!image.equals("")) {
                Glide.with(context)
                        .load(image)
                        .into(holder.thumbnail);
            } else {
                Glide.clear(holder.thumbnail);
            }

            holder.normalText.setText(""+title);

            try {
                Date dateOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.US).parse(date);

                //change format of date
                SimpleDateFormat dateFormatNeeded =
                        new SimpleDateFormat("dd-MMM-yy h:mm a");

                //printing result
                System.out.println(dateFormatNeeded.format(dateOriginal));
                String changedDate=dateFormatNeeded.format(dateOriginal);
                holder.normalTimeView.setText(changedDate);


            } catch (ParseException e) {
                e.printStackTrace();
                holder.normalTimeView.setText(date);
            }

            holder.normalLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    AppUtils.section="pakistan";
                    AppUtils.pageType="home";
                    AppUtils.selectedId=id;
                    openDetail();


                }
            });

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createRow(viewGroup, viewType);
    }

    public void openDetail() {
        // Needs the context to be an Activity with R.id.container. The back-stack entry returns to
        // this feed on Back.
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, new NewsDetailFragment());
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Holds views for both row styles. The constructor hides both layouts, and bindRow reveals the
     * one that fits the position.
     */
    public class HomeViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage, thumbnail, adImage;
        LinearLayout breakingLayout, normalLayout, markets;
        TextView headlineView, breakingTimeView, normalText, normalTimeView;

        public HomeViewHolder(View itemView) {
            super(itemView);
            breakingLayout=(LinearLayout)itemView.findViewById(R.id.breakingNewsLayout);
            normalLayout=(LinearLayout)itemView.findViewById(R.id.normalNewsLayout);
            normalLayout.setVisibility(View.GONE);
            breakingLayout.setVisibility(View.GONE);


            markets=(LinearLayout)itemView.findViewById(R.id.markets);
            adImage=(ImageView)itemView.findViewById(R.id.ad);
            bannerImage=(ImageView)itemView.findViewById(R.id.bannerImage);
            thumbnail=(ImageView)itemView.findViewById(R.id.rowImage);

            headlineView=(TextView) itemView.findViewById(R.id.newsText);
            breakingTimeView=(TextView)itemView.findViewById(R.id.newsTime);

            normalText=(TextView) itemView.findViewById(R.id.normalNewsText);
            normalTimeView=(TextView)itemView.findViewById(R.id.normalNewsTime);

        }
    }
}
