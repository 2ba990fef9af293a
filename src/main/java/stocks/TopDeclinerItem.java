package stocks;

/**
 * A row of the top-decliner list (StocksFragment).
 * The server sends no open price for it: the open getter returns last_day_close_price.
 */
public class TopDeclinerItem {

    public String averagePrice, lastDayClosePrice, perChange, smallName, totalTradedVolume, lastTradeVolume, netChange,
            lowPrice, lastTradePrice, totalTrades, kseCode, highPrice;

    public TopDeclinerItem(String averagePrice, String lastDayClosePrice, String perChange, String smallName,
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

    public String getCompanyName() { return smallName; }
    public String getNetChange() { return netChange; }
    public String getHighPrice() { return highPrice; }
    public String getLowPrice() { return lowPrice; }
    public String getOpenPrice() { return lastDayClosePrice; }
    public String getVolume() { return totalTradedVolume; }
    public String getCurrentPrice() { return lastTradePrice; }
    public String getKseCode() { return kseCode; }
}
