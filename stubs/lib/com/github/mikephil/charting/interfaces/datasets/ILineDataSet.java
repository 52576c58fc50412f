// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

/** A data set of a line chart; LineDataSet is the one implementation. */
public interface ILineDataSet {
}
