// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** A series of entries; every set in the stand-in is a {@link com.github.mikephil.charting.data.DataSet}. */
public interface IDataSet<T extends Entry> {
}
