package stocks;

/**
 * A row of the top-gainer list (StocksFragment).
 * The server sends no open price for it: the open getter returns last_day_close_price.
 */
public class StockItem extends TopActiveItem {

    public StockItem(String averagePrice, String lastDayClosePrice, String perChange, String smallName,
            String totalTradedVolume, String lastTradeVolume, String netChange, String lowPrice, String lastTradePrice,
            String totalTrades, String kseCode, String highPrice) {
        super(averagePrice, lastDayClosePrice, perChange, smallName, totalTradedVolume, lastTradeVolume, netChange,
                lowPrice, lastTradePrice, totalTrades, kseCode, highPrice);
    }

    public String getName() { return smallName; }
    public String getChange() { return netChange; }
    public String getHigh() { return highPrice; }
    public String getLow() { return lowPrice; }
    public String getOpen() { return lastDayClosePrice; }
    public String getCurrent() { return lastTradePrice; }
    public String getCode() { return kseCode; }
}
