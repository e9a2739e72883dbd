// Stand-in for MPAndroidChart (not served): an axis, its range, lines and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

public abstract class AxisBase extends ComponentBase {

    protected float axisMinimum;
    protected float axisMaximum;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private ValueFormatter valueFormatter;

    /** Plain numbers with as many decimals as the label step needs, e.g. step 0.003 gives 3. */
    private final ValueFormatter defaultFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            double step = Math.abs((double) axisMaximum - axisMinimum) / 5;
            int digits = step > 0 ? (int) Math.max(0, Math.min(8, Math.ceil(-Math.log10(step)))) : 1;
            return String.format(Locale.getDefault(), "%." + digits + "f", value);
        }
    };

    /** Sets the axis range from the data range. */
    public void calculate(float dataMin, float dataMax) {
        // Equal bounds are widened by 0.5 each way here, whereas MPAndroidChart's AxisBase widens
        // them by 1 and also applies custom limits and axis space, which this stub lacks.
        if (dataMin == dataMax) {
            dataMin -= 0.5f;
            dataMax += 0.5f;
        }
        axisMinimum = dataMin;
        axisMaximum = dataMax;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter == null ? defaultFormatter : valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
