/*
 * One day of a company's price history, filled by PriceHistoryFragment from the keys date, ldcp,
 * open, high, low, close, average and turnover, in that order. All values stay the strings that
 * were sent.
 */
package app.history;

public class PriceHistoryItem {

    public String date, ldcp, open, high, low, close, average, turnOver;

    /**
     * The argument order must match the fragment's call, since all eight parameters are strings
     * and a swap would still compile.
     */
    public PriceHistoryItem(String date, String ldcp, String open, String high, String low, String close,
            String average, String turnOver) {
        this.date = date;
        this.ldcp = ldcp;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.average = average;
        this.turnOver = turnOver;
    }

    public String getDate() { return date; }
    public String getLdcp() { return ldcp; }
    public String getOpen() { return open; }
    public String getHigh() { return high; }
    public String getLow() { return low; }
    public String getClose() { return close; }
    public String getAverage() { return average; }
    public String getTurnOver() { return turnOver; }
}
