/*
 * Holds one currency's rates as the strings the server sent, with no parsing. The getters return
 * the code and the three rates, while currID and currCountry are read only as public fields.
 */
package app.evdeto;

public class CurrencyRate {

    public String currID, currCountry, currCode, sellingTTod, buyingTTclear, buyingOdTChq;

    public CurrencyRate(String currID, String currCountry, String currCode, String sellingTTod, String buyingTTclear,
            String buyingOdTChq) {
        this.currID = currID;
        this.currCountry = currCountry;
        this.currCode = currCode;
        this.sellingTTod = sellingTTod;
        this.buyingTTclear = buyingTTclear;
        this.buyingOdTChq = buyingOdTChq;
    }

    public String getCurrency() { return currCode; }
    public String getSellingTT() { return sellingTTod; }
    public String getBuyingTT() { return buyingTTclear; }
    public String getBuyingOD() { return buyingOdTChq; }
}
