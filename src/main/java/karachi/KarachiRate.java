/*
 * A rate with its date and a label, all strings; getLabel returns dtt, and instrument has no
 * getter.
 */
package karachi;

public class KarachiRate {

    public String rate, dtt, instrument, date;

    public KarachiRate(String rate, String dtt, String instrument, String date) {
        this.rate = rate;
        this.dtt = dtt;
        this.instrument = instrument;
        this.date = date;
    }

    public String getRate() { return rate; }
    public String getDate() { return date; }
    public String getLabel() { return dtt; }
}
