/*
 * Robolectric tests for RecorderDatabaseHelper, each building its own helper on the test
 * application. Two tests save rows, read them back and delete one: stocks by their code and
 * bookmarks by their id. The third test turns on StrictMode's leaked-SQLite-object detection,
 * calls every reader once, forces finalization and expects no leak to be reported.
 */
package com.br.talrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.StrictMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters.NewsItem;
import stocks.SavedStock;
import utils.RecorderDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class RecorderDatabaseHelperTest {

    @Test
    public void savedStocksAreReadBackAndDeletedByCode() {
        // The counts asserted below assume this helper starts with no saved stocks in this test.
        RecorderDatabaseHelper db = new RecorderDatabaseHelper(RuntimeEnvironment.getApplication());
        db.saveStocks(Arrays.asList(new SavedStock("OGDC", "Oil & Gas Dev"), new SavedStock("HBL", "Habib Bank")));

        ArrayList<SavedStock> stocks = db.getStocks();
        assertEquals(2, stocks.size());
        // This expects getStocks to return the rows in the order saveStocks was given them, so
        // OGDC is at index 0 and HBL at index 1.
        assertEquals("OGDC", stocks.get(0).getKseCode());
        assertEquals("Oil & Gas Dev", stocks.get(0).getName());

        // The row is matched on the code, so after deleting OGDC, HBL is the single row left and
        // moves to index 0.
        db.deleteStock("OGDC");
        stocks = db.getStocks();
        assertEquals(1, stocks.size());
        assertEquals("HBL", stocks.get(0).getKseCode());
    }

    @Test
    public void bookmarksAreReadBackAndDeletedById() {
        RecorderDatabaseHelper db = new RecorderDatabaseHelper(RuntimeEnvironment.getApplication());
        // The first four arguments are read back below through getId, getTitle, getDescription and
        // getAuthor.
        db.saveBookmarks(Arrays.asList(
                new NewsItem("7", "Rupee gains", "<p>body</p>", "Staff", "2026-12-01 10:00:00", "", "http://x/7"),
                new NewsItem("9", "KSE-100 up", "<p>more</p>", "Desk", "2026-12-02 11:00:00", "", "http://x/9")));

        assertEquals(2, db.getBookmarks().size());
        // getBookmark returns a list, here holding the one row saved with id "9". The HTML
        // description is expected back unchanged.
        NewsItem one = db.getBookmark("9").get(0);
        assertEquals("KSE-100 up", one.getTitle());
        assertEquals("<p>more</p>", one.getDescription());
        assertEquals("Desk", one.getAuthor());

        db.deleteBookmark("9");
        assertEquals(1, db.getBookmarks().size());
        assertEquals("7", db.getBookmarks().get(0).getId());
        // Looking up a deleted id gives an empty list, not null.
        assertTrue(db.getBookmark("9").isEmpty());
    }

    @Test
    public void everyReaderClosesItsCursor() throws Exception {
        // This collects the violation messages. The listener can run on whichever thread reports
        // the violation, such as the finalizer thread, so the list is only touched under its own
        // lock.
        List<String> leaked = new ArrayList<>();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> {
                    synchronized (leaked) {
                        leaked.add(violation.getMessage());
                    }
                }).build());
        try {
            RecorderDatabaseHelper db = new RecorderDatabaseHelper(RuntimeEnvironment.getApplication());
            // One stock is saved so that getStocks has a row to read; the other readers run with
            // nothing saved for them by this test.
            db.saveStocks(Arrays.asList(new SavedStock("OGDC", "Oil & Gas Dev")));
            db.getTopNews();
            db.getBookmarks();
            db.getBookmark("7");
            db.getNewsDetails("7");
            db.getPakistanPosts();
            db.getWorldPosts();
            db.getBusinessPosts();
            db.getScitechPosts();
            db.getMarketsPosts();
            db.getStocks();
            db.getSportsPosts();
            db.getEntertainmentPosts();
            db.getFeaturedPhotos();
            // Several rounds are needed because one collection may not finalize every unreachable
            // cursor.
            for (int i = 0; i < 5; i++) {
                // an open cursor is reported when it is finalized
                System.gc();
                System.runFinalization();
            }
            synchronized (leaked) {
                // The comparison is with an empty list, so a failure prints every leak message.
                assertEquals(new ArrayList<String>(), leaked);
            }
        } finally {
            // This restores the lax policy so that leak detection and the listener do not carry
            // into later tests in the same VM.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }
}
