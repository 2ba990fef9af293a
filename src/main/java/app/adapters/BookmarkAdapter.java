/*
 * Lists saved bookmarks in a RecyclerView and lets the user open or delete each one. Binding fills
 * a row from a NewsItem and attaches a click that shows a two-choice dialog. Choosing to view
 * writes the selection into static AppUtils fields and swaps in a detail fragment. Choosing to
 * delete removes the item from the local database, then from the adapter's list, then from the
 * server. The constructor keeps a reference to the caller's list, so a removal here also changes
 * the caller's list.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.br.talrolor.FontLoader;
import com.br.talrolor.R;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

import app.screens.NewsDetailFragment;

import utils.AppUtils;
import utils.RecorderDatabaseHelper;
import utils.SessionManager;

public class BookmarkAdapter
        extends RecyclerView.Adapter {

    /**
     * Backing rows. The constructor argument replaces this list, so the empty list remains only
     * when the no-argument constructor is used.
     */
    ArrayList<NewsItem> bookmarks = new ArrayList<>();
    Context context;
    FontLoader fontLoader;
    /**
     * Local bookmark store. deleteBookmark runs on it before the server request, so a row
     * disappears locally even if the network call later fails.
     */
    RecorderDatabaseHelper store;

    /**
     * Leaves context, fontLoader and store null. Binding and the item menu use context and store,
     * so they need an instance built with the two-argument constructor.
     */
    public BookmarkAdapter() {
    }


    /**
     * The context is also used for Glide, toasts, dialogs and openDetail's cast to Activity, so it
     * should be the hosting Activity.
     */
    public BookmarkAdapter(Context c, ArrayList<NewsItem> bookmarks) {
        this.context = c;
        fontLoader = new FontLoader(context);
        this.bookmarks = bookmarks;
        store = new RecorderDatabaseHelper(context);
    }

    // Removes the bookmark on the server as well
    private void removeBookmark(String id) {
        // The access token comes from the session's user details map under the "token" key and is
        // sent with the post id as form parameters.
        SessionManager session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        RequestParams params = new RequestParams();
        params.put("post_id", id);
        params.put("accessToken", user.get("token"));
        AsyncHttpClient client = new AsyncHttpClient();
        // The request runs asynchronously. The library picks one of the overloads below by whether
        // the reply parsed as a JSON object, a JSON array or plain text, and each overload only
        // logs or shows a toast.
        client.post(AppUtils.removeBookmarkUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                super.onSuccess(statusCode, headers, res);
                Log.i("ResponseString: ", "" + res);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("ResponseArr: ", "" + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("Response: ", "" + responseString);
                // Only the text-failure path shows the server's reply; the two JSON failure paths
                // below show the exception's text instead.
                Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                Toast.makeText(context, throwable.toString(), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("Response: ", "" + errorResponse);
                Toast.makeText(context, throwable.toString(), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject results) {
                super.onSuccess(statusCode, headers, results);
                Log.i("ResponseJObj: ", "" + results);
                try {
                    // An object with no keys counts as no data. Otherwise the reply must hold an
                    // object under "data": getJSONObject throws JSONException when that key is
                    // missing or not an object, which skips the success toast and only prints the
                    // stack trace.
                    if (results.length() != 0) {
                        results.getJSONObject("data");
                        Toast.makeText(context, "Bookmark Removed", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "No Data", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Builds a list dialog for one row. id is the bookmark's id and pos is the adapter position
     * captured when the row was bound.
     */
    private void showItemMenu(final String id, final int pos) {

        final String[] items;
        items = new String[]{"View", "Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Please Select: ");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Index 0 is "View"; anything else is "Delete", the only other entry.
                if (items[which].equals("View")) {
                    // The detail fragment is created without arguments, so what it shows is left
                    // in these AppUtils fields, which are set here before openDetail runs.
                    AppUtils.pageType = "bookmark";
                    AppUtils.selectedId=id;
                    openDetail();
                } else {
                    // Deletes locally first, then drops the row and redraws the whole list, then
                    // tells the server. pos must still match the bookmark's index: with three
                    // rows, deleting pos 1 moves the former row 2 to index 1.
                    store.deleteBookmark(id);
                    bookmarks.remove(pos);
                    notifyDataSetChanged();
                    removeBookmark(id);
                }
            }
        });


        // The dialog cannot be dismissed by Back or an outside tap, so CANCEL is the only way out
        // besides picking an item.
        builder.setCancelable(false).setNegativeButton(
                "CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    /**
     * Inflates row_bookmark without attaching it, so the RecyclerView adds the row itself.
     * viewType is ignored because every row uses the same layout.
     */
    public BookmarkViewHolder createRow(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_bookmark, viewGroup, false);
        return new BookmarkViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookmarkViewHolder holder = (BookmarkViewHolder) viewHolder;
        bindRow(holder, position);
    }

    public void bindRow(BookmarkViewHolder holder, final int position) {

        final String id = bookmarks.get(position).getId();

        String title = bookmarks.get(position).getTitle();
        String image = bookmarks.get(position).getImageUrl();

        // getImageUrl must not be null here. An empty URL clears any image Glide loaded into this
        // reused view earlier, so a recycled row doesn't keep an old picture.
        if (!image.equals("")) {
            Glide.with(context)
                    .load(image)
                    .into(holder.image);
        } else {
            Glide.clear(holder.image);
        }

        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        holder.titleView.setText("" + title);

        String d = bookmarks.get(position).getDate();
        holder.timeView.setText("" + d);


        // A new listener is set on each bind and replaces the one from the row's previous item, so
        // the menu gets this row's id and position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItemMenu(id, position);
            }
        });


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createRow(viewGroup, viewType);
    }

    public void openDetail() {
        // The cast needs the context to be an Activity whose layout has R.id.container. The
        // back-stack entry lets Back return to the bookmark list.
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, new NewsDetailFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Redraws every row after the caller has changed the shared list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated row, so bindRow doesn't repeat findViewById
     * calls.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView image;
        TextView titleView, timeView;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.normalNewsLayout);
            image = (ImageView) itemView.findViewById(R.id.rowImage);
            titleView = (TextView) itemView.findViewById(R.id.normalNewsText);
            timeView = (TextView) itemView.findViewById(R.id.normalNewsTime);
        }
    }
}
