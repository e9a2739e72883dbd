package app.chart;

import android.util.Log;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;

public class DateAxisFormatter extends ValueFormatter {

    /** Chart x values are milliseconds from this moment, small enough for a float to keep apart. */
    public static final long ORIGIN = System.currentTimeMillis();

    private SimpleDateFormat format;

    public DateAxisFormatter(int timeframe) {
        // Only timeframes 0 to 9 set format. Any other value leaves it null, so both formatters then
        // throw NullPointerException.
        switch (timeframe) {
            case 0:
            case 1:
            case 2:
                format = new SimpleDateFormat("HH:mm");
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                format = new SimpleDateFormat("dd/MM");
                break;
            case 8:
            case 9:
                format = new SimpleDateFormat("dd/MM/yy");
                break;
        }
        Log.d("ketqua", "" + timeframe);
    }

    @Override
    public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {

        // DateFormat.format(Object) accepts a Number and reads it as epoch milliseconds. It uses
        // the default time zone and locale.
        return format.format(ORIGIN + (long) value);
    }


    @Override
    public String getFormattedValue(float value) {
        return format.format(ORIGIN + (long) value);
    }
}
