package models;

/** A company's payout, built from the JSON keys XB (ex-bonus), XD (ex-dividend, cash), XR (ex-rights). */
public class DividendRecord {

    public String bonusShares, cashDividend, rightShares;

    public DividendRecord(String bonusShares, String cashDividend, String rightShares) {
        this.bonusShares = bonusShares;
        this.cashDividend = cashDividend;
        this.rightShares = rightShares;
    }

    public String getCashDividend() { return cashDividend; }
    public String getBonusShares() { return bonusShares; }
    public String getRightShares() { return rightShares; }
}
