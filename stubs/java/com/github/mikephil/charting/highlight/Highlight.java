/* Stand-in for MPAndroidChart's Highlight (not served by any registry here): only the type MarkerView's
   refreshContent takes; the chart stand-ins never highlight a value. */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
