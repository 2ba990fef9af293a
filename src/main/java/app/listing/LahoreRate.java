/*
 * One commodity's high and low rate on a date, kept as strings; the name has no getter and is read
 * as a public field.
 */
package app.listing;

public class LahoreRate {

    public String comName, high, low, date;

    public LahoreRate(String comName, String high, String low, String date) {
        this.comName = comName;
        this.high = high;
        this.low = low;
        this.date = date;
    }

    public String getDate() { return date; }
    public String getHigh() { return high; }
    public String getLow() { return low; }
}
