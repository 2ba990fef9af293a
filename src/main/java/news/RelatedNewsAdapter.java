/*
 * Shows related news items in a RecyclerView, each as a row with a title, a date and an optional
 * image, and opens a news detail screen when a row is tapped. The holder hides both the breaking
 * layout and the normal layout when it is created. bindRow then shows only the normal one, so the
 * breaking layout stays hidden in this list. A tap stores the item's id in AppUtils.selectedId and
 * then replaces the activity's container with a new NewsDetailFragment.
 */
package news;

import android.app.Activity;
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

import app.adapters.NewsItem;
import app.screens.NewsDetailFragment;

import java.util.ArrayList;

import utils.AppUtils;
import utils.RecorderDatabaseHelper;

public class RelatedNewsAdapter extends RecyclerView.Adapter {

    ArrayList<NewsItem> items = new ArrayList<>();
    Context context;
    FontLoader fontLoader;
    RecorderDatabaseHelper newsStore;

    public RelatedNewsAdapter() {
    }

    /**
     * The context passed here must be an Activity, because openNewsFragment casts it to one.
     */
    public RelatedNewsAdapter(Context context, ArrayList<NewsItem> dataSet) {
        this.context = context;
        fontLoader = new FontLoader(context);
        items = dataSet;
        newsStore = new RecorderDatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent, viewType);
    }

    public RelatedNewsAdapter.NewsHolder inflateRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_related, parent, false);
        return new RelatedNewsAdapter.NewsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RelatedNewsAdapter.NewsHolder listHolder = (RelatedNewsAdapter.NewsHolder) holder;
        bindRow(listHolder, position);
    }

    /**
     * Reads the id, title and image URL once per bind. id is final so the click listener keeps the
     * value from this binding.
     */
    public void bindRow(RelatedNewsAdapter.NewsHolder holder, int position) {
        final String id = items.get(position).getId();
        final String title = items.get(position).getTitle();
        final String imageUrl = items.get(position).getImageUrl();

        holder.normalLayout.setVisibility(View.VISIBLE);

        // imageUrl must not be null, because equals is called on it. An empty URL clears the
        // image, so a recycled row does not keep the previous item's picture.
        if (!imageUrl.equals("")) {
            Glide.with(context).load(imageUrl).into(holder.rowImage);
        } else {
            Glide.clear(holder.rowImage);
        }

        // Joining with an empty string makes a null title show as the text "null" rather than
        // passing null to setText. The same applies to the date below.
        holder.normalNewsText.setText("" + title);

        String time = items.get(position).getDate();

        holder.normalNewsTime.setText("" + time);

        holder.normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.selectedId = id;
                openNewsFragment();

            }
        });
    }

    public class NewsHolder extends RecyclerView.ViewHolder {

        LinearLayout breakingLayout, normalLayout, markets;
        ImageView bannerImage, adImage, rowImage;
        TextView newsText, newsTime, normalNewsText, normalNewsTime;

        public NewsHolder(View itemView) {
            super(itemView);

            breakingLayout = (LinearLayout) itemView.findViewById(R.id.breakingNewsLayout);
            normalLayout = (LinearLayout) itemView.findViewById(R.id.normalNewsLayout);
            // Both layouts start hidden, and each bind makes only the normal layout visible.
            normalLayout.setVisibility(View.GONE);
            breakingLayout.setVisibility(View.GONE);

            markets = (LinearLayout) itemView.findViewById(R.id.markets);
            adImage = (ImageView) itemView.findViewById(R.id.ad);
            bannerImage = (ImageView) itemView.findViewById(R.id.bannerImage);
            rowImage = (ImageView) itemView.findViewById(R.id.rowImage);

            newsText = (TextView) itemView.findViewById(R.id.newsText);
            newsTime = (TextView) itemView.findViewById(R.id.newsTime);

            normalNewsText = (TextView) itemView.findViewById(R.id.normalNewsText);
            normalNewsTime = (TextView) itemView.findViewById(R.id.normalNewsTime);
        }
    }

    /**
     * Casts context to Activity to reach its fragment manager. Calling addToBackStack before
     * commit lets Back return to the list.
     */
    public void openNewsFragment() {

        // Begin the transaction
        FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();

        // Replace the container with the new fragment
        ft.replace(R.id.container, new NewsDetailFragment());

        // Complete the changes added above
        ft.addToBackStack(null);
        ft.commit();

    }
}
