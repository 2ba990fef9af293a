/*
 * Keeps a local SQLite copy of news lists, bookmarks, article details and saved stocks. Each news
 * section has its own table with the same six columns under a section prefix; each save method
 * writes a list of NewsItem into one table, and each get method reads a whole table, or the rows
 * matching one id, back into new NewsItem objects. Rows are only appended, never replaced, so a
 * fresh copy of a section needs clearAllPosts or a delete before the save. Write methods close the
 * database when done; read methods leave it open.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.adapters.NewsItem;
import stocks.SavedStock;

import java.util.ArrayList;
import java.util.List;

public class RecorderDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Opens or creates the database file at schema version 5; SQLiteOpenHelper calls onCreate on
     * first open and onUpgrade when the device holds an older version, so raising this number is
     * how a schema change reaches installed copies.
     */
    public RecorderDatabaseHelper(Context context) {
        super(context, "brecorder.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds every table on first open. Each key column is INTEGER PRIMARY KEY, so SQLite
        // assigns it whenever an insert leaves it out, as every save method here does; no other
        // column is unique, so the same post id can be stored many times.
        String PostTable = "CREATE TABLE posts(post_key_id INTEGER PRIMARY KEY,postId TEXT,postTitle TEXT,"
                + "postDescription TEXT,postAuthor TEXT,"
                + "image TEXT,postDate TEXT)";

        // stocks_table names its key post_key_id; getStocks reads only stock_kse_code and
        // stock_name, so the key name is never looked up.
        String StocksTable = "CREATE TABLE stocks_table(post_key_id INTEGER PRIMARY KEY,stock_kse_code TEXT,"
                + "stock_name TEXT)";

        String BookmarksTable = "CREATE TABLE bookmarks_posts(bookmarks_key_id INTEGER PRIMARY KEY,bookmarks_postId TEXT,bookmarks_postTitle TEXT,"
                + "bookmarks_postDescription TEXT,bookmarks_postAuthor TEXT,"
                + "bookmarks_image TEXT,bookmarks_postDate TEXT)";

        String TopNewsTable = "CREATE TABLE top_news_posts(top_news_key_id INTEGER PRIMARY KEY,top_news_postId TEXT,top_news_postTitle TEXT,"
                + "top_news_postDescription TEXT,top_news_postAuthor TEXT,"
                + "top_news_image TEXT,top_news_postDate TEXT)";

        String PakistanTable = "CREATE TABLE pakistan_posts(pakistan_key_id INTEGER PRIMARY KEY,pakistan_postId TEXT,pakistan_postTitle TEXT,"
                + "pakistan_postDescription TEXT,pakistan_postAuthor TEXT,"
                + "pakistan_image TEXT,pakistan_postDate TEXT)";

        String WorldTable = "CREATE TABLE world_posts(world_key_id INTEGER PRIMARY KEY,world_postId TEXT,world_postTitle TEXT,"
                + "world_postDescription TEXT,world_postAuthor TEXT,"
                + "world_image TEXT,world_postDate TEXT)";

        String BusinessTable = "CREATE TABLE business_posts(business_key_id INTEGER PRIMARY KEY,business_postId TEXT,business_postTitle TEXT,"
                + "business_postDescription TEXT,business_postAuthor TEXT,"
                + "business_image TEXT,business_postDate TEXT)";

        String MarketsTable = "CREATE TABLE markets_posts(markets_key_id INTEGER PRIMARY KEY,markets_postId TEXT,markets_postTitle TEXT,"
                + "markets_postDescription TEXT,markets_postAuthor TEXT,"
                + "markets_image TEXT,markets_postDate TEXT)";

        String SportsTable = "CREATE TABLE sports_posts(sports_key_id INTEGER PRIMARY KEY,sports_postId TEXT,sports_postTitle TEXT,"
                + "sports_postDescription TEXT,sports_postAuthor TEXT,"
                + "sports_image TEXT,sports_postDate TEXT)";

        String EntertainmentTable = "CREATE TABLE entertainment_posts(entertainment_key_id INTEGER PRIMARY KEY,entertainment_postId TEXT,entertainment_postTitle TEXT,"
                + "entertainment_postDescription TEXT,entertainment_postAuthor TEXT,"
                + "entertainment_image TEXT,entertainment_postDate TEXT)";

        String ScitechTable = "CREATE TABLE scitech_posts(scitech_key_id INTEGER PRIMARY KEY,scitech_postId TEXT,scitech_postTitle TEXT,"
                + "scitech_postDescription TEXT,scitech_postAuthor TEXT,"
                + "scitech_image TEXT,scitech_postDate TEXT)";

        String FeaturedPhotoTable = "CREATE TABLE featuredphoto_posts(featuredphoto_key_id INTEGER PRIMARY KEY,featuredphoto_postId TEXT,featuredphoto_postTitle TEXT,"
                + "featuredphoto_postDescription TEXT,featuredphoto_postAuthor TEXT,"
                + "featuredphoto_image TEXT,featuredphoto_postDate TEXT)";

        // newsdetails_posts names its author column newsdetails_authorName rather than a
        // postAuthor form and adds newsdetails_guid; the save and read methods for this table use
        // exactly those names.
        String NewsDetailsTable = "CREATE TABLE newsdetails_posts(newsdetails_key_id INTEGER PRIMARY KEY,newsdetails_postId TEXT,newsdetails_postTitle TEXT,"
                + "newsdetails_postDescription TEXT,newsdetails_authorName TEXT,"
                + "newsdetails_image TEXT,featuredphoto_postDate TEXT,"
                + "newsdetails_postDate TEXT,"
                + "newsdetails_guid TEXT)";

        // SQLiteOpenHelper runs onCreate inside one transaction, so if any statement throws, none
        // of the tables are kept and the version is not recorded; the next open tries again.
        db.execSQL(PostTable);
        db.execSQL(StocksTable);
        db.execSQL(BookmarksTable);
        db.execSQL(TopNewsTable);
        db.execSQL(PakistanTable);
        db.execSQL(WorldTable);
        db.execSQL(BusinessTable);
        db.execSQL(MarketsTable);
        db.execSQL(SportsTable);
        db.execSQL(EntertainmentTable);
        db.execSQL(ScitechTable);
        db.execSQL(FeaturedPhotoTable);
        db.execSQL(NewsDetailsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every table, including the user's bookmarks and saved stocks, then
        // rebuilds them empty through onCreate. Each table must be dropped first because CREATE
        // TABLE without IF NOT EXISTS fails on a table that still exists, so a table added to
        // onCreate needs its DROP here too.
        db.execSQL("DROP TABLE IF EXISTS posts");
        db.execSQL("DROP TABLE IF EXISTS bookmarks_posts");
        db.execSQL("DROP TABLE IF EXISTS top_news_posts");
        db.execSQL("DROP TABLE IF EXISTS pakistan_posts");
        db.execSQL("DROP TABLE IF EXISTS business_posts");
        db.execSQL("DROP TABLE IF EXISTS entertainment_posts");
        db.execSQL("DROP TABLE IF EXISTS featuredphoto_posts");
        db.execSQL("DROP TABLE IF EXISTS markets_posts");
        db.execSQL("DROP TABLE IF EXISTS scitech_posts");
        db.execSQL("DROP TABLE IF EXISTS sports_posts");
        db.execSQL("DROP TABLE IF EXISTS world_posts");
        db.execSQL("DROP TABLE IF EXISTS newsdetails_posts");
        db.execSQL("DROP TABLE IF EXISTS stocks_table");
        onCreate(db);
    }

    /**
     * Appends one row per item to top_news_posts. One ContentValues is reused: each key is put
     * again for every item, so each insert sees only the current item's values, and a key put for
     * some items but not others would carry over. An empty list inserts nothing but still opens
     * and closes the database. Returns true once the loop ends; the row ids from db.insert, -1 for
     * a failed row, are not checked.
     */
    public boolean saveTopNews(ArrayList<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Items are inserted in list order, each as its own statement outside any explicit
        // transaction, so rows already inserted stay if a later one fails.
        for (int i = 0; i < posts.size(); i++) {
            values.put("top_news_postId", posts.get(i).getId());
            values.put("top_news_postTitle", posts.get(i).getTitle());
            values.put("top_news_postDescription", posts.get(i).getDescription());
            values.put("top_news_postAuthor", posts.get(i).getAuthor());
            values.put("top_news_postDate", posts.get(i).getDate());
            values.put("top_news_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("top_news_posts", null, values);
        }
        // getWritableDatabase returns the helper's cached database, so this close applies to that
        // shared object; the next call to any method here opens it again.
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Stores full articles, guid included, in newsdetails_posts, writing the author under the
     * authorName column that getNewsDetails reads. Rows are appended, so saving an article already
     * stored makes getNewsDetails return it twice for that id.
     */
    public boolean saveNewsDetails(List<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("newsdetails_postId", posts.get(i).getId());
            values.put("newsdetails_postTitle", posts.get(i).getTitle());
            values.put("newsdetails_postDescription", posts.get(i).getDescription());
            values.put("newsdetails_authorName", posts.get(i).getAuthor());
            values.put("newsdetails_postDate", posts.get(i).getDate());
            values.put("newsdetails_image", posts.get(i).getImageUrl());
            values.put("newsdetails_guid", posts.get(i).getGuid());
            // Inserting Row
            db.insert("newsdetails_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }



    /**
     * Appends to world_posts. Every key must carry the world_ prefix, since a column the table
     * lacks makes db.insert return -1 for that row; for example, putting top_news_postId here
     * would drop every world row while the method still returned true.
     */
    public boolean saveWorldPosts(ArrayList<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("world_postId", posts.get(i).getId());
            values.put("world_postTitle", posts.get(i).getTitle());
            values.put("world_postDescription", posts.get(i).getDescription());
            values.put("world_postAuthor", posts.get(i).getAuthor());
            values.put("world_postDate", posts.get(i).getDate());
            values.put("world_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("world_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Writes the same seven columns into newsdetails_posts as saveNewsDetails, from the same list
     * type, so either call stores the same rows.
     */
    public boolean saveNewsDetails2(List<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("newsdetails_postId", posts.get(i).getId());
            values.put("newsdetails_postTitle", posts.get(i).getTitle());
            values.put("newsdetails_postDescription", posts.get(i).getDescription());
            values.put("newsdetails_authorName", posts.get(i).getAuthor());
            values.put("newsdetails_postDate", posts.get(i).getDate());
            values.put("newsdetails_image", posts.get(i).getImageUrl());
            values.put("newsdetails_guid", posts.get(i).getGuid());
            // Inserting Row
            db.insert("newsdetails_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Appends to business_posts. Nothing is deleted first: two saves of a 10-item list leave 20
     * rows, and getBusinessPosts then returns all 20 unless clearAllPosts ran in between.
     */
    public boolean saveBusinessPosts(ArrayList<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("business_postId", posts.get(i).getId());
            values.put("business_postTitle", posts.get(i).getTitle());
            values.put("business_postDescription", posts.get(i).getDescription());
            values.put("business_postAuthor", posts.get(i).getAuthor());
            values.put("business_postDate", posts.get(i).getDate());
            values.put("business_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("business_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Appends to scitech_posts. A getter that returns null stores NULL in that column, since
     * ContentValues keeps the null and the insert writes it as is.
     */
    public boolean saveScitechPosts(ArrayList<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("scitech_postId", posts.get(i).getId());
            values.put("scitech_postTitle", posts.get(i).getTitle());
            values.put("scitech_postDescription", posts.get(i).getDescription());
            values.put("scitech_postAuthor", posts.get(i).getAuthor());
            values.put("scitech_postDate", posts.get(i).getDate());
            values.put("scitech_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("scitech_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Appends to pakistan_posts in list order; getPakistanPosts selects with no ORDER BY, so
     * SQLite does not promise the rows come back in that order.
     */
    public boolean savePakistanPosts(ArrayList<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("pakistan_postId", posts.get(i).getId());
            values.put("pakistan_postTitle", posts.get(i).getTitle());
            values.put("pakistan_postDescription", posts.get(i).getDescription());
            values.put("pakistan_postAuthor", posts.get(i).getAuthor());
            values.put("pakistan_postDate", posts.get(i).getDate());
            values.put("pakistan_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("pakistan_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Appends to markets_posts, the markets news section; this table is separate from
     * stocks_table, which holds the saved stocks.
     */
    public boolean saveMarketsPosts(ArrayList<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("markets_postId", posts.get(i).getId());
            values.put("markets_postTitle", posts.get(i).getTitle());
            values.put("markets_postDescription", posts.get(i).getDescription());
            values.put("markets_postAuthor", posts.get(i).getAuthor());
            values.put("markets_postDate", posts.get(i).getDate());
            values.put("markets_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("markets_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Appends each SavedStock's code and name to stocks_table with no check for an existing code.
     * Saving a code already present adds a second row, getStocks lists it twice, and one
     * deleteStock call for that code removes both.
     */
    public boolean saveStocks(List<SavedStock> stocks) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < stocks.size(); i++) {
            values.put("stock_kse_code", stocks.get(i).getKseCode());
            values.put("stock_name", stocks.get(i).getName());
            // Inserting Row
            db.insert("stocks_table", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Appends to featuredphoto_posts with the same six columns as the other sections; the image
     * column holds the string from getImageUrl, not image data.
     */
    public boolean saveFeaturedPhotos(ArrayList<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("featuredphoto_postId", posts.get(i).getId());
            values.put("featuredphoto_postTitle", posts.get(i).getTitle());
            values.put("featuredphoto_postDescription", posts.get(i).getDescription());
            values.put("featuredphoto_postAuthor", posts.get(i).getAuthor());
            values.put("featuredphoto_postDate", posts.get(i).getDate());
            values.put("featuredphoto_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("featuredphoto_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Appends to entertainment_posts. A null list throws NullPointerException before any row is
     * written; a null element throws at its index, and the rows before it stay saved.
     */
    public boolean saveEntertainmentPosts(ArrayList<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("entertainment_postId", posts.get(i).getId());
            values.put("entertainment_postTitle", posts.get(i).getTitle());
            values.put("entertainment_postDescription", posts.get(i).getDescription());
            values.put("entertainment_postAuthor", posts.get(i).getAuthor());
            values.put("entertainment_postDate", posts.get(i).getDate());
            values.put("entertainment_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("entertainment_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Appends to sports_posts; getSportsPosts reads them back and clearAllPosts empties the table
     * along with the other sections.
     */
    public boolean saveSportsPosts(ArrayList<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("sports_postId", posts.get(i).getId());
            values.put("sports_postTitle", posts.get(i).getTitle());
            values.put("sports_postDescription", posts.get(i).getDescription());
            values.put("sports_postAuthor", posts.get(i).getAuthor());
            values.put("sports_postDate", posts.get(i).getDate());
            values.put("sports_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("sports_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Appends each item to bookmarks_posts. clearAllPosts leaves this table alone, so rows leave
     * it only through deleteBookmark or an upgrade. Bookmarking a post already present adds a
     * duplicate, which getBookmark then returns as a second element.
     */
    public boolean saveBookmarks(List<NewsItem> posts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("bookmarks_postId", posts.get(i).getId());
            values.put("bookmarks_postTitle", posts.get(i).getTitle());
            values.put("bookmarks_postDescription", posts.get(i).getDescription());
            values.put("bookmarks_postAuthor", posts.get(i).getAuthor());
            values.put("bookmarks_postDate", posts.get(i).getDate());
            values.put("bookmarks_image", posts.get(i).getImageUrl());
            // Inserting Row
            db.insert("bookmarks_posts", null, values);
        }
        db.close(); // Closing database connection

        return true;
    }

    /**
     * Reads every top_news_posts row into a new NewsItem. An empty table gives an empty list,
     * never null, because moveToFirst returns false and the loop is skipped; the do-while form is
     * needed since moveToFirst already stands on the first row. Columns are found by name, so a
     * name changed in onCreate but not here gives index -1, which the cursor cannot read.
     */
    public ArrayList<NewsItem> getTopNews() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM top_news_posts";
        // The database is opened writable even for this read and stays open after the cursor
        // closes.
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("top_news_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("top_news_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("top_news_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("top_news_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("top_news_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("top_news_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Returns every bookmark as a fresh NewsItem, in no promised order; bookmarks store no guid,
     * so getGuid is never set on these items.
     */
    public ArrayList<NewsItem> getBookmarks() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM bookmarks_posts";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("bookmarks_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("bookmarks_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("bookmarks_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("bookmarks_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("bookmarks_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("bookmarks_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Returns a list because bookmarks_postId is not unique: empty means the post is not
     * bookmarked, and more than one element means it was saved more than once. The id is bound as
     * a query argument, so quotes in it need no escaping.
     */
    public ArrayList<NewsItem> getBookmark(String bookmarkId) {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM bookmarks_posts where bookmarks_postId = ?";
        SQLiteDatabase db = this.getWritableDatabase();

        // String.valueOf turns a null id into the text "null", which then matches only a row whose
        // stored id is that text.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookmarkId)});
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("bookmarks_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("bookmarks_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("bookmarks_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("bookmarks_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("bookmarks_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("bookmarks_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Returns the stored article rows for one post id, guid included; an empty list means that
     * article was never saved, and duplicates come back as separate elements.
     */
    public ArrayList<NewsItem> getNewsDetails(String newsId) {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM newsdetails_posts where newsdetails_postId = ?";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(newsId)});
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("newsdetails_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("newsdetails_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("newsdetails_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("newsdetails_authorName")));
                post.setDate(cursor.getString(cursor.getColumnIndex("newsdetails_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("newsdetails_image")));
                post.setGuid(cursor.getString(cursor.getColumnIndex("newsdetails_guid")));
                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Removes every bookmarks_posts row with this post id, so duplicates go together; an id with
     * no row deletes nothing and raises no error. A null id binds SQL NULL, and since NULL = NULL
     * is not true in SQL, nothing is deleted.
     */
    public void deleteBookmark(String bookmarkId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from bookmarks_posts where bookmarks_postId = ?", new Object[]{bookmarkId});
        db.close();
    }

    /**
     * Removes all stocks_table rows for this code in one statement; execSQL returns no count, so
     * the caller cannot tell whether anything was removed.
     */
    public void deleteStock(String kseCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from stocks_table where stock_kse_code = ?", new Object[]{kseCode});
        db.close();
    }

    /**
     * Each row becomes a new NewsItem, so changing a returned item leaves the stored row as it
     * was, and saving the item again appends a copy.
     */
    public ArrayList<NewsItem> getPakistanPosts() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM pakistan_posts";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("pakistan_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("pakistan_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("pakistan_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("pakistan_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("pakistan_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("pakistan_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Reads world_posts in full with no LIMIT, so every row that earlier saves appended is loaded
     * into memory at once.
     */
    public ArrayList<NewsItem> getWorldPosts() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM world_posts";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("world_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("world_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("world_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("world_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("world_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("world_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Reads business_posts; a column stored as NULL comes back as null from getString, so items
     * can carry null titles or images rather than empty strings.
     */
    public ArrayList<NewsItem> getBusinessPosts() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM business_posts";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("business_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("business_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("business_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("business_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("business_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("business_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Reads scitech_posts; the cursor is closed before returning, but the database stays open.
     */
    public ArrayList<NewsItem> getScitechPosts() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM scitech_posts";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("scitech_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("scitech_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("scitech_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("scitech_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("scitech_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("scitech_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Reads markets_posts with the same six fields per item as the other section readers.
     */
    public ArrayList<NewsItem> getMarketsPosts() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM markets_posts";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("markets_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("markets_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("markets_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("markets_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("markets_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("markets_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Returns every saved stock as a SavedStock built with the no-argument constructor and filled
     * through its setters.
     */
    public ArrayList<SavedStock> getStocks() {
        // select query
        ArrayList<SavedStock> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM stocks_table";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        // Writes every stored code and name to the log; moveToFirst below starts from the first
        // row whatever position this dump leaves.
        Log.i("StocksCursor: ", "" + DatabaseUtils.dumpCursorToString(cursor));
        Log.i("StocksCursorCount: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                SavedStock stock = new SavedStock();
                stock.setKseCode(cursor.getString(cursor.getColumnIndex("stock_kse_code")));
                stock.setName(cursor.getString(cursor.getColumnIndex("stock_name")));
                resultPostList.add(stock);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Reads sports_posts; right after clearAllPosts the table is empty and the list comes back
     * empty.
     */
    public ArrayList<NewsItem> getSportsPosts() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM sports_posts";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("sports_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("sports_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("sports_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("sports_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("sports_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("sports_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Reads entertainment_posts by column name into the same six NewsItem fields the matching save
     * method wrote.
     */
    public ArrayList<NewsItem> getEntertainmentPosts() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM entertainment_posts";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("entertainment_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("entertainment_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("entertainment_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("entertainment_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("entertainment_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("entertainment_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Reads featuredphoto_posts; the image field of each item is the stored URL string.
     */
    public ArrayList<NewsItem> getFeaturedPhotos() {
        // select query
        ArrayList<NewsItem> resultPostList = new ArrayList<>();
        String query = "SELECT  * FROM featuredphoto_posts";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        Log.i("Cursor: ", "" + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NewsItem post = new NewsItem();
                post.setId(cursor.getString(cursor.getColumnIndex("featuredphoto_postId")));
                post.setTitle(cursor.getString(cursor.getColumnIndex("featuredphoto_postTitle")));
                post.setDescription(cursor.getString(cursor.getColumnIndex("featuredphoto_postDescription")));
                post.setAuthor(cursor.getString(cursor.getColumnIndex("featuredphoto_postAuthor")));
                post.setDate(cursor.getString(cursor.getColumnIndex("featuredphoto_postDate")));
                post.setImageUrl(cursor.getString(cursor.getColumnIndex("featuredphoto_image")));

                resultPostList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultPostList;
    }

    /**
     * Empties the nine section tables that the section save methods fill, leaving bookmarks_posts,
     * stocks_table, newsdetails_posts and posts as they are. Each DELETE runs on its own with no
     * transaction, so a failure part way leaves the earlier tables empty and the later ones full.
     * The tables themselves remain, so saves can follow at once.
     */
    public void clearAllPosts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from top_news_posts");
        db.execSQL("delete from business_posts");
        db.execSQL("delete from entertainment_posts");
        db.execSQL("delete from featuredphoto_posts");
        db.execSQL("delete from markets_posts");
        db.execSQL("delete from pakistan_posts");
        db.execSQL("delete from scitech_posts");
        db.execSQL("delete from sports_posts");
        db.execSQL("delete from world_posts");
        db.close();
    }
}
