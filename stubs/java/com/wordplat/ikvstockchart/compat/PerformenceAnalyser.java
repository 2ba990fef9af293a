/* Stand-in for ikvStockChart's PerformenceAnalyser (not served by any registry here): a timing logger,
   whose addWatcher this stand-in makes a no-op. */
package com.wordplat.ikvstockchart.compat;

public final class PerformenceAnalyser {
    private static final PerformenceAnalyser INSTANCE = new PerformenceAnalyser();

    private PerformenceAnalyser() {
    }

    public static PerformenceAnalyser getInstance() {
        return INSTANCE;
    }

    /* No timing is logged. */
    public void addWatcher() {
    }
}
