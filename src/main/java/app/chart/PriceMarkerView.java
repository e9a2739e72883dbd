/*
 * Shows a chart marker with the touched entry's price to four decimals, placed centred above the
 * touched point.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

import currency.currencyconverter.currencyexchangeapp.R;

import com.github.mikephil.charting.utils.MPPointF;

@SuppressLint("ViewConstructor")
public class PriceMarkerView extends MarkerView {

    private final TextView contentText;

    public PriceMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        contentText = findViewById(R.id.tvContent);
    }

    /**
     * Formats with the default locale, so 1.23456 shows as 1.2346, or as 1,2346 where a comma is
     * the decimal mark.
     */
    @Override
    public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {

        // A CandleEntry shows getHigh(); every other entry shows getY().
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            contentText.setText(String.format("%.4f", ce.getHigh()));
        } else {

            contentText.setText(String.format("%.4f", e.getY()));
        }

        // Comes after setText so MarkerView measures and lays out again to fit the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {

        // Width 121 and height 40 give (-60, -40): the width is halved with integer division, then
        // the marker is shifted up by its full height.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
