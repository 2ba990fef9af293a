/*
 * One dated quotation with its open and close, built by CommodityDetailsFragment from the keys
 * date, quotation, open and close, where missing keys arrive as empty strings.
 */
package app.model;

public class CommodityRate {

    public String date, quotation, open, close;

    public CommodityRate(String date, String quotation, String open, String close) {
        this.date = date;
        this.quotation = quotation;
        this.open = open;
        this.close = close;
    }

    public String getDate() { return date; }
    public String getQuotation() { return quotation; }
    public String getOpen() { return open; }
    public String getClose() { return close; }
}
