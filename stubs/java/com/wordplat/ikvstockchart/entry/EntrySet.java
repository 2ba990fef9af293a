/* Stand-in for ikvStockChart's EntrySet (not served by any registry here): the candles of a K-line chart.
   computeStockIndex computes the 5, 10 and 20 candle moving averages of the close. */
package com.wordplat.ikvstockchart.entry;

import java.util.ArrayList;
import java.util.List;

public class EntrySet {
    private final List<Entry> entries = new ArrayList<>();

    public List<Entry> getEntryList() {
        return entries;
    }

    void add(Entry entry) {
        entries.add(entry);
    }

    /* Near the start a moving average covers the candles there are. */
    public void computeStockIndex() {
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            entry.ma5 = closeAverage(i, 5);
            entry.ma10 = closeAverage(i, 10);
            entry.ma20 = closeAverage(i, 20);
        }
    }

    private float closeAverage(int last, int period) {
        int first = Math.max(0, last - period + 1);
        float sum = 0;
        for (int i = first; i <= last; i++) {
            sum += entries.get(i).close;
        }
        return sum / (last - first + 1);
    }

    public static class Entry {
        public final float open;
        public final float high;
        public final float low;
        public final float close;
        public final int volume;
        public final String label;
        public float ma5;
        public float ma10;
        public float ma20;

        public Entry(float open, float high, float low, float close, int volume, String label) {
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
            this.label = label;
        }
    }
}
