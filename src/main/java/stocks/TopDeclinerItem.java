package stocks;

/**
 * A row of the top-decliner list (StocksFragment).
 * The server sends no open price for it: the open getter returns last_day_close_price.
 */
public class TopDeclinerItem extends TopActiveItem {

    public TopDeclinerItem(String averagePrice, String lastDayClosePrice, String perChange, String smallName,
            String totalTradedVolume, String lastTradeVolume, String netChange, String lowPrice, String lastTradePrice,
            String totalTrades, String kseCode, String highPrice) {
        super(averagePrice, lastDayClosePrice, perChange, smallName, totalTradedVolume, lastTradeVolume, netChange,
                lowPrice, lastTradePrice, totalTrades, kseCode, highPrice);
    }
}
