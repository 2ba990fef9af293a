/*
 * Holds one row in one of two shapes. The 18-ratio constructor fills year and the ratio fields,
 * and the dividend constructor fills year and the three dividend fields. The fields of the other
 * shape stay null, so a reader must know which shape a row was built with before calling its
 * getters. Every value is kept as the string the server sent, unparsed.
 */
package models;

/** One year of a company's financial analysis: its ratios, or its dividends. */
public class StatementRow {

    /**
     * These are filled only by the ratio constructor and are null in a dividend row.
     */
    public String year, firstRatio, secondRatio, thirdRatio, fourthRatio, fifthRatio, sixthRatio, seventhRatio,
            eighthRatio, ninthRatio, tenthRatio, eleventhRatio, twelfthRatio, thirteenthRatio, fourteenthRatio,
            fifteenthRatio, sixteenthRatio, seventeenthRatio, eighteenthRatio;
    /**
     * These are filled only by the dividend constructor and are null in a ratio row.
     */
    public String firstDividend, secondDividend, thirdDividend;

    /** Year, then the 18 ratios in the order of the server's keys (Acid Test .. Average Collection Period). */
    public StatementRow(String year, String firstRatio, String secondRatio, String thirdRatio, String fourthRatio,
            String fifthRatio, String sixthRatio, String seventhRatio, String eighthRatio, String ninthRatio,
            String tenthRatio, String eleventhRatio, String twelfthRatio, String thirteenthRatio,
            String fourteenthRatio, String fifteenthRatio, String sixteenthRatio, String seventeenthRatio,
            String eighteenthRatio) {
        // Each parameter lands in the field of the same ordinal. All are strings, so swapping two
        // arguments at a call site silently swaps two ratios.
        this.year = year;
        this.firstRatio = firstRatio;
        this.secondRatio = secondRatio;
        this.thirdRatio = thirdRatio;
        this.fourthRatio = fourthRatio;
        this.fifthRatio = fifthRatio;
        this.sixthRatio = sixthRatio;
        this.seventhRatio = seventhRatio;
        this.eighthRatio = eighthRatio;
        this.ninthRatio = ninthRatio;
        this.tenthRatio = tenthRatio;
        this.eleventhRatio = eleventhRatio;
        this.twelfthRatio = twelfthRatio;
        this.thirteenthRatio = thirteenthRatio;
        this.fourteenthRatio = fourteenthRatio;
        this.fifteenthRatio = fifteenthRatio;
        this.sixteenthRatio = sixteenthRatio;
        this.seventeenthRatio = seventeenthRatio;
        this.eighteenthRatio = eighteenthRatio;
    }

    /** Year, then the 3 dividend figures (Cash Dividend, Annual Dividend per Share, Perferred Dividend). */
    public StatementRow(String year, String firstDividend, String secondDividend, String thirdDividend) {
        // year is the one field both shapes share.
        this.year = year;
        this.firstDividend = firstDividend;
        this.secondDividend = secondDividend;
        this.thirdDividend = thirdDividend;
    }

    /**
     * The getters return the stored strings as they are; eighteenthRatio has no getter and is read
     * as a public field.
     */
    public String getYear() { return year; }
    public String getFirstRatio() { return firstRatio; }
    public String getSecondRatio() { return secondRatio; }
    public String getThirdRatio() { return thirdRatio; }
    public String getFourthRatio() { return fourthRatio; }
    public String getFifthRatio() { return fifthRatio; }
    public String getSixthRatio() { return sixthRatio; }
    public String getSeventhRatio() { return seventhRatio; }
    public String getEighthRatio() { return eighthRatio; }
    public String getNinthRatio() { return ninthRatio; }
    public String getTenthRatio() { return tenthRatio; }
    public String getEleventhRatio() { return eleventhRatio; }
    public String getTwelfthRatio() { return twelfthRatio; }
    public String getThirteenthRatio() { return thirteenthRatio; }
    public String getFourteenthRatio() { return fourteenthRatio; }
    public String getFifteenthRatio() { return fifteenthRatio; }
    public String getSixteenthRatio() { return sixteenthRatio; }
    public String getSeventeenthRatio() { return seventeenthRatio; }
    /**
     * These return null on a row built with the ratio constructor.
     */
    public String getFirstDividend() { return firstDividend; }
    public String getSecondDividend() { return secondDividend; }
    public String getThirdDividend() { return thirdDividend; }
}
