package app.market.company;

/**
 * A company of an index (CompaniesFragment).
 * The server sends no open price for it: the open getter returns last_day_close_price.
 */
public class Company extends stocks.TopActiveItem {

    public Company(String averagePrice, String lastDayClosePrice, String perChange, String smallName,
            String totalTradedVolume, String lastTradeVolume, String netChange, String lowPrice, String lastTradePrice,
            String totalTrades, String kseCode, String highPrice) {
        super(averagePrice, lastDayClosePrice, perChange, smallName, totalTradedVolume, lastTradeVolume, netChange,
                lowPrice, lastTradePrice, totalTrades, kseCode, highPrice);
    }

    public String getName() { return smallName; }
    public String getChange() { return netChange; }
    public String getHighRate() { return highPrice; }
    public String getLowRate() { return lowPrice; }
    public String getOpenRate() { return lastDayClosePrice; }
    public String getCurrentRate() { return lastTradePrice; }
}
