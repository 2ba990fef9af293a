/* Stand-in for ikvStockChart's PerformenceAnalyser (obfuscated a.b_2; not served by any registry here): a
   timing logger. a() is getInstance, b() addWatcher, which this stand-in makes a no-op. */
package com.wordplat.ikvstockchart.a;

public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    /* getInstance */
    public static b_2 a() {
        return INSTANCE;
    }

    /* addWatcher: no timing is logged */
    public void b() {
    }
}
