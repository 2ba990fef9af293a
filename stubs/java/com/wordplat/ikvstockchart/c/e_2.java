/* Stand-in for ikvStockChart's K-line data parser (obfuscated c.e_2; not served by any registry here).
   a(String) parses records separated by "," each "open|high|low|close|volume|label" into an entry set;
   blank records are skipped, a malformed one throws (NumberFormatException, ArrayIndexOutOfBoundsException). */
package com.wordplat.ikvstockchart.c;

public final class e_2 {
    private e_2() {
    }

    public static b_2 a(String data) {
        b_2 entrySet = new b_2();
        for (String record : data.split(",")) {
            if (record.trim().isEmpty()) {
                continue;
            }
            String[] field = record.split("\\|", -1);
            entrySet.add(new b_2.Entry(Float.parseFloat(field[0]), Float.parseFloat(field[1]),
                    Float.parseFloat(field[2]), Float.parseFloat(field[3]),
                    Integer.parseInt(field[4].trim()), field[5]));
        }
        return entrySet;
    }
}
