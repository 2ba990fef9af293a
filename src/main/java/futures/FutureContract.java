/*
 * Adds nothing to Stock. Its constructor passes all thirteen values through in the same order, so
 * Stock's getters read them, and getOpenRate returns dayOpenPrice.
 */
package futures;

/** A row of the top future contracts (TopFutureContractsFragment). */
public class FutureContract extends quotes.Stock {

    public FutureContract(String lastDayClosePrice, String perChange, String dayOpenPrice, String lastTradeVolume,
            String totalTradedVolume, String mon, String highPrice, String averagePrice, String smallName,
            String netChange, String lowPrice, String lastTradePrice, String kseCode) {
        super(lastDayClosePrice, perChange, dayOpenPrice, lastTradeVolume, totalTradedVolume, mon, highPrice,
                averagePrice, smallName, netChange, lowPrice, lastTradePrice, kseCode);
    }
}
