package com.br.talrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapters.NewsItem;
import stocks.SavedStock;
import utils.RecorderDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class RecorderDatabaseHelperTest {

    @Test
    public void savedStocksAreReadBackAndDeletedByCode() {
        RecorderDatabaseHelper db = new RecorderDatabaseHelper(RuntimeEnvironment.getApplication());
        db.saveStocks(Arrays.asList(new SavedStock("OGDC", "Oil & Gas Dev"), new SavedStock("HBL", "Habib Bank")));

        ArrayList<SavedStock> stocks = db.getStocks();
        assertEquals(2, stocks.size());
        assertEquals("OGDC", stocks.get(0).getKseCode());
        assertEquals("Oil & Gas Dev", stocks.get(0).getName());

        db.deleteStock("OGDC");
        stocks = db.getStocks();
        assertEquals(1, stocks.size());
        assertEquals("HBL", stocks.get(0).getKseCode());
    }

    @Test
    public void bookmarksAreReadBackAndDeletedById() {
        RecorderDatabaseHelper db = new RecorderDatabaseHelper(RuntimeEnvironment.getApplication());
        db.saveBookmarks(Arrays.asList(
                new NewsItem("7", "Rupee gains", "<p>body</p>", "Staff", "2026-12-01 10:00:00", "", "http://x/7"),
                new NewsItem("9", "KSE-100 up", "<p>more</p>", "Desk", "2026-12-02 11:00:00", "", "http://x/9")));

        assertEquals(2, db.getBookmarks().size());
        NewsItem one = db.getBookmark("9").get(0);
        assertEquals("KSE-100 up", one.getTitle());
        assertEquals("<p>more</p>", one.getSource());
        assertEquals("Desk", one.getSummary());

        db.deleteBookmark("9");
        assertEquals(1, db.getBookmarks().size());
        assertEquals("7", db.getBookmarks().get(0).getId());
        assertTrue(db.getBookmark("9").isEmpty());
    }
}
