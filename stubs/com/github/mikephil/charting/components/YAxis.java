// Stand-in for MPAndroidChart (not served): a vertical axis, ranged with 10% space above and below the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean drawZeroLine;

    @Override
    public void calculate(float dataMin, float dataMax) {
        float space = dataMax == dataMin ? Math.max(Math.abs(dataMax) * 0.05f, 1e-6f) : (dataMax - dataMin) * 0.1f;
        axisMinimum = dataMin - space;
        axisMaximum = dataMax + space;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
