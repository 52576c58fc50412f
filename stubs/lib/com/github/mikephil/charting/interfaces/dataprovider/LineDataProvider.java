// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.interfaces.dataprovider;

/** The chart that draws a line data set, handed to its fill formatter. */
public interface LineDataProvider {
}
