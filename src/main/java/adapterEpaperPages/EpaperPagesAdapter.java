/*
 * Shows one day's e-paper pages in a RecyclerView. Each row holds a page title and an image that
 * Glide loads from the page's image value. A tap on a row opens ActivityWebView with the edition,
 * the page id, the date and the title as intent extras. The adapter keeps the date and edition it
 * was built with and hands the same pair to every page.
 */
package adapterEpaperPages;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.talrolor.ActivityWebView;
import com.br.talrolor.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class EpaperPagesAdapter extends RecyclerView.Adapter<EpaperPagesAdapter.PageViewHolder> {
    Context context;
    List<EpaperPagesModel.Page> pages;
    String date, edition;

    public EpaperPagesAdapter(Context context, List<EpaperPagesModel.Page> pages, String date, String edition) {
        this.context = context;
        this.pages = pages;
        this.date = date;
        this.edition = edition;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing the parent
        // still gives the row its layout params.
        View itemRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_epaper_page, parent, false);
        return new PageViewHolder(itemRow);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        final EpaperPagesModel.Page page = pages.get(position);
        holder.pageTitle.setText(page.getTitle());
        Glide.with(context).load(page.getImage()).into(holder.pageImage);
        // A new listener is set on each bind and replaces the one left from the row's previous
        // page, so a recycled row opens the page it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityWebView.class);
                intent.putExtra("EID", edition);
                intent.putExtra("PID", page.getId());
                intent.putExtra("date", date);
                intent.putExtra("title", page.getTitle());
                context.startActivity(intent);
            }
        });
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        ImageView pageImage;
        TextView pageTitle;

        public PageViewHolder(View itemView) {
            super(itemView);
            pageImage = (ImageView) itemView.findViewById(R.id.pageImage);
            pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
        }
    }
}
