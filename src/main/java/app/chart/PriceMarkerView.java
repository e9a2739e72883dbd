package app.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.f_2;
import com.github.mikephil.charting.data.g_2;
import com.github.mikephil.charting.data.i;

import currency.currencyconverter.currencyexchangeapp.R;

import f.c.b.a.i.d_2;

@SuppressLint("ViewConstructor")
public class PriceMarkerView extends f_2 {

    private final TextView contentText;

    public PriceMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        contentText = findViewById(R.id.tvContent);
    }

    @Override
    public void a(i e, f.c.b.a.d.c highlight) {

        // Entries of type g_2 show n(); every other entry shows c().
        if (e instanceof g_2) {

            g_2 ce = (g_2) e;

            // "%.4f" uses the default locale, so the decimal separator can vary by device.
            contentText.setText(String.format("%.4f", ce.n()));
        } else {

            contentText.setText(String.format("%.4f", e.c()));
        }

        super.a(e, highlight);
    }

    @Override
    public d_2 getOffset() {

        // Offsets the marker left by half its width and up by its full height. A 100x40 view gives
        // (-50, -40). Integer division truncates, so width 101 also gives -50.
        return new d_2(-(getWidth() / 2), -getHeight());
    }
}
