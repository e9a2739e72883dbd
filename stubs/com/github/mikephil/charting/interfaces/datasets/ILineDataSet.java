// Stand-in for MPAndroidChart (not served): what the chart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

/**
 * Unlike MPAndroidChart's ILineDataSet, this stub extends no parent data-set interfaces, so it
 * declares every getter itself.
 */
public interface ILineDataSet {

    int getEntryCount();
    Entry getEntryForIndex(int index);
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    int getColor();
    float getLineWidth();
    LineDataSet.Mode getMode();
    float getCubicIntensity();
    boolean isDrawCirclesEnabled();
    boolean isDrawCircleHoleEnabled();
    boolean isDrawValuesEnabled();
    float getValueTextSize();
    boolean isDrawFilledEnabled();
    IFillFormatter getFillFormatter();
    Drawable getFillDrawable();
    int getFillColor();
    DashPathEffect getDashPathEffectHighlight();
}
