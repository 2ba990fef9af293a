/* Stand-in for ikvStockChart's EntrySet (obfuscated c.b_2; not served by any registry here): the candles of a
   K-line chart. j() is the obfuscated computeStockIndex: it computes the 5, 10 and 20 candle moving averages
   of the close. */
package com.wordplat.ikvstockchart.c;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final List<Entry> entries = new ArrayList<>();

    public List<Entry> getEntryList() {
        return entries;
    }

    void add(Entry entry) {
        entries.add(entry);
    }

    /* computeStockIndex; near the start a moving average covers the candles there are. */
    public void j() {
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
