/* Stand-in for ikvStockChart's K-line data parser StockDataTest (not served by any registry here).
   parseKLineData parses records separated by "," each "open|high|low|close|volume|label" into an entry set;
   blank records are skipped, a malformed one throws (NumberFormatException, ArrayIndexOutOfBoundsException). */
package com.wordplat.ikvstockchart.entry;

public final class StockDataTest {
    private StockDataTest() {
    }

    public static EntrySet parseKLineData(String data) {
        EntrySet entrySet = new EntrySet();
        for (String record : data.split(",")) {
            if (record.trim().isEmpty()) {
                continue;
            }
            String[] field = record.split("\\|", -1);
            entrySet.add(new EntrySet.Entry(Float.parseFloat(field[0]), Float.parseFloat(field[1]),
                    Float.parseFloat(field[2]), Float.parseFloat(field[3]),
                    Integer.parseInt(field[4].trim()), field[5]));
        }
        return entrySet;
    }
}
