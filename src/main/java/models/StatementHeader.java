/*
 * Extends StatementRow with the same two constructors, so a header can be built in either the
 * 19-value ratio layout or the 4-value dividend layout. It is read through the same getters as a
 * row.
 */
package models;

/** The captions of a StatementRow's values (the server's key names). */
public class StatementHeader extends StatementRow {

    public StatementHeader(String year, String firstRatio, String secondRatio, String thirdRatio, String fourthRatio,
            String fifthRatio, String sixthRatio, String seventhRatio, String eighthRatio, String ninthRatio,
            String tenthRatio, String eleventhRatio, String twelfthRatio, String thirteenthRatio,
            String fourteenthRatio, String fifteenthRatio, String sixteenthRatio, String seventeenthRatio,
            String eighteenthRatio) {
        super(year, firstRatio, secondRatio, thirdRatio, fourthRatio, fifthRatio, sixthRatio, seventhRatio, eighthRatio,
                ninthRatio, tenthRatio, eleventhRatio, twelfthRatio, thirteenthRatio, fourteenthRatio, fifteenthRatio,
                sixteenthRatio, seventeenthRatio, eighteenthRatio);
    }

    /**
     * This constructor leaves the ratio fields null, as the matching StatementRow constructor
     * does.
     */
    public StatementHeader(String year, String firstDividend, String secondDividend, String thirdDividend) {
        super(year, firstDividend, secondDividend, thirdDividend);
    }
}
