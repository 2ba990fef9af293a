/* Stand-in for support-v7's RecyclerView (not served by any registry here): a vertical LinearLayout that
   creates and binds a holder for every item of its adapter, in a single line or in rows of a grid.
   No recycling and no scrolling of its own; like the real one it lays nothing out without a LayoutManager. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private boolean hasFixedSize;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.attached.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attached.add(this);
        }
        rebuild();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    /**
     * This stub only stores the flag; the real RecyclerView uses it to skip re-measuring itself
     * when adapter contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    /* Drops every item view and creates and binds a fresh holder for each position. */
    void rebuild() {
        removeAllViews();
        if (adapter != null && layoutManager != null) {
            addItems(adapter);
        }
    }

    private <VH extends ViewHolder> void addItems(Adapter<VH> adapter) {
        int spans = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).spanCount : 1;
        setOrientation(spans == 1 && layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).orientation : VERTICAL);
        LinearLayout row = null;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // A holder is made for every position, visible or not, whereas the real RecyclerView
            // makes holders only for what is on screen and reuses them.
            VH holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            if (spans == 1) {
                addView(holder.itemView);
                continue;
            }
            if (position % spans == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(spans);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            row.addView(holder.itemView, new LayoutParams(0, height, 1f));
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> attached = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Each call here rebuilds every attached view with fresh holders, unlike the real adapter,
         * which rebinds and reuses recycled ones.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(attached)) {
                view.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private boolean recyclable = true;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * The flag is never read in this stub; the real RecyclerView keeps a holder marked false
         * out of recycling.
         */
        public final void setIsRecyclable(boolean recyclable) {
            this.recyclable = recyclable;
        }
    }

    public abstract static class LayoutManager {
    }
}
