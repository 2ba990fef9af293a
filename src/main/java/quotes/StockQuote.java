/*
 * Holds all twenty-two fields of one trade record as the strings the server sent. Only the time,
 * price and volume of the last trade have getters, and the rest are public fields. Nothing is
 * parsed, so a caller that needs numbers must convert the values itself.
 */
package quotes;

/** One trade of a company's intraday quotes (chart point: time, price). */
public class StockQuote {

    public String lastDayClosePrice, dayOpenPrice, totalTradedVolume, lastTradeVolume, totalTrades, lastTradeTime,
            highPrice, averagePrice, bidPrice, symbolDirection, askPrice, netChange, symbolFlag, lowPrice,
            lastTradePrice, bidVolume, askVolume, kseCode, rowId, brCode, marketCode, symbolState;

    /**
     * All twenty-two parameters are strings, so the call site must keep this exact order; a swap
     * compiles and stores a value under the wrong name.
     */
    public StockQuote(String lastDayClosePrice, String dayOpenPrice, String totalTradedVolume, String lastTradeVolume,
            String totalTrades, String lastTradeTime, String highPrice, String averagePrice, String bidPrice,
            String symbolDirection, String askPrice, String netChange, String symbolFlag, String lowPrice,
            String lastTradePrice, String bidVolume, String askVolume, String kseCode, String rowId, String brCode,
            String marketCode, String symbolState) {
        this.lastDayClosePrice = lastDayClosePrice;
        this.dayOpenPrice = dayOpenPrice;
        this.totalTradedVolume = totalTradedVolume;
        this.lastTradeVolume = lastTradeVolume;
        this.totalTrades = totalTrades;
        this.lastTradeTime = lastTradeTime;
        this.highPrice = highPrice;
        this.averagePrice = averagePrice;
        this.bidPrice = bidPrice;
        this.symbolDirection = symbolDirection;
        this.askPrice = askPrice;
        this.netChange = netChange;
        this.symbolFlag = symbolFlag;
        this.lowPrice = lowPrice;
        this.lastTradePrice = lastTradePrice;
        this.bidVolume = bidVolume;
        this.askVolume = askVolume;
        this.kseCode = kseCode;
        this.rowId = rowId;
        this.brCode = brCode;
        this.marketCode = marketCode;
        this.symbolState = symbolState;
    }

    /**
     * Each getter returns the stored string unchanged, or null if the caller passed null.
     */
    public String getLastTradeTime() { return lastTradeTime; }
    public String getLastTradePrice() { return lastTradePrice; }
    public String getLastTradeVolume() { return lastTradeVolume; }
}
