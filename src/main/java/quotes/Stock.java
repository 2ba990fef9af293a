/*
 * Holds one listed row's trading figures as strings and maps them to display getters: name,
 * change, percent change, high, low, open, volume and last trade price. kseCode is exposed twice,
 * through getStockId and getKseCode, which return the same value.
 */
package quotes;

/** A row of the top odd-lot list (TopOddLotFragment), shown by quotes.StockAdapter. */
public class Stock {

    /**
     * lastDayClosePrice, lastTradeVolume, mon and averagePrice have no getter and are reached only
     * as public fields.
     */
    public String lastDayClosePrice, perChange, dayOpenPrice, lastTradeVolume, totalTradedVolume, mon, highPrice,
            averagePrice, smallName, netChange, lowPrice, lastTradePrice, kseCode;

    /**
     * Thirteen string parameters come in a fixed order that FutureContract repeats; a swapped
     * argument still compiles and lands in the wrong field.
     */
    public Stock(String lastDayClosePrice, String perChange, String dayOpenPrice, String lastTradeVolume,
            String totalTradedVolume, String mon, String highPrice, String averagePrice, String smallName,
            String netChange, String lowPrice, String lastTradePrice, String kseCode) {
        this.lastDayClosePrice = lastDayClosePrice;
        this.perChange = perChange;
        this.dayOpenPrice = dayOpenPrice;
        this.lastTradeVolume = lastTradeVolume;
        this.totalTradedVolume = totalTradedVolume;
        this.mon = mon;
        this.highPrice = highPrice;
        this.averagePrice = averagePrice;
        this.smallName = smallName;
        this.netChange = netChange;
        this.lowPrice = lowPrice;
        this.lastTradePrice = lastTradePrice;
        this.kseCode = kseCode;
    }

    public String getName() { return smallName; }
    public String getChange() { return netChange; }
    public String getChangePercent() { return perChange; }
    public String getHighRate() { return highPrice; }
    public String getLowRate() { return lowPrice; }
    public String getOpenRate() { return dayOpenPrice; }
    public String getVolumeRate() { return totalTradedVolume; }
    public String getCurrentRate() { return lastTradePrice; }
    public String getStockId() { return kseCode; }
    public String getKseCode() { return kseCode; }
}
