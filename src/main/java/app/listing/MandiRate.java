/*
 * One item's id, name, and high and low rate on a date, as strings; getHighRate and getLowRate
 * return high and low, and the date has no getter.
 */
package app.listing;

public class MandiRate {

    public String id, name, high, low, date;

    public MandiRate(String id, String name, String high, String low, String date) {
        this.id = id;
        this.name = name;
        this.high = high;
        this.low = low;
        this.date = date;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getHighRate() { return high; }
    public String getLowRate() { return low; }
}
