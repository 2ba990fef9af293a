package app.market.company;

/**
 * A company of an index (CompaniesFragment).
 * The server sends no open price for it: the open getter returns last_day_close_price.
 */
public class Company {

    public String averagePrice, lastDayClosePrice, perChange, smallName, totalTradedVolume, lastTradeVolume, netChange,
            lowPrice, lastTradePrice, totalTrades, kseCode, highPrice;

    public Company(String averagePrice, String lastDayClosePrice, String perChange, String smallName,
            String totalTradedVolume, String lastTradeVolume, String netChange, String lowPrice, String lastTradePrice,
            String totalTrades, String kseCode, String highPrice) {
        this.averagePrice = averagePrice;
        this.lastDayClosePrice = lastDayClosePrice;
        this.perChange = perChange;
        this.smallName = smallName;
        this.totalTradedVolume = totalTradedVolume;
        this.lastTradeVolume = lastTradeVolume;
        this.netChange = netChange;
        this.lowPrice = lowPrice;
        this.lastTradePrice = lastTradePrice;
        this.totalTrades = totalTrades;
        this.kseCode = kseCode;
        this.highPrice = highPrice;
    }

    public String getName() { return smallName; }
    public String getChange() { return netChange; }
    public String getHighRate() { return highPrice; }
    public String getLowRate() { return lowPrice; }
    public String getOpenRate() { return lastDayClosePrice; }
    public String getVolume() { return totalTradedVolume; }
    public String getCurrentRate() { return lastTradePrice; }
    public String getKseCode() { return kseCode; }
}
