// Stand-in for MPAndroidChart (not served): a LineChart view that fits its data to the view and draws it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * The whole data range is always shown: dragging and zooming are settings only, and a touch
 * highlights the nearest entry and shows the marker there.
 */
public class LineChart extends View implements LineDataProvider {

    private static final int LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Legend and description are only held for callers to configure: onDraw draws neither, while
     * the real chart draws both when they are enabled.
     */
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public LineData getData() { return data; }

    @Override public LineData getLineData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Recomputes the axis ranges from the data and drops the highlight. */
    public void notifyDataSetChanged() {
        highlighted = null;
        if (data != null && data.getEntryCount() > 0) {
            xAxis.calculate(data.getXMin(), data.getXMax());
            axisLeft.calculate(data.getYMin(), data.getYMax());
            // Both y axes get the range of all data sets, and py plots every set on the left
            // axis's scale; the real chart ranges each axis from the sets that depend on it.
            axisRight.calculate(data.getYMin(), data.getYMax());
        }
        invalidate();
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    /** Redraws at once; the stand-in does not animate. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** The whole x range is always in view, so this only redraws. */
    public void moveViewToX(float xValue) {
        invalidate();
    }

    private float dp(float value) {
        return value * density;
    }

    private float px(float x) {
        double range = (double) xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        return (float) (content.left + (x - (double) xAxis.getAxisMinimum()) / range * content.width());
    }

    private float py(float y) {
        double range = (double) axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum();
        return (float) (content.bottom - (y - (double) axisLeft.getAxisMinimum()) / range * content.height());
    }

    private String label(AxisBase axis, float value) {
        return axis.getValueFormatter().getAxisLabel(value, axis);
    }

    private float value(AxisBase axis, int i) {
        return axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * i / (LABEL_COUNT - 1);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0f;
        textPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (int i = 0; i < LABEL_COUNT; i++) width = Math.max(width, textPaint.measureText(label(axis, value(axis, i))));
        return width + dp(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float xLabelHeight = xAxis.isEnabled() ? textPaint.getFontSpacing() + dp(4) : 0f;
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        content.set(dp(8) + labelWidth(axisLeft), dp(8) + (xOnTop ? xLabelHeight : 0f),
                getWidth() - dp(8) - labelWidth(axisRight), getHeight() - dp(8) - (xOnTop ? 0f : xLabelHeight));
        if (content.width() <= 0 || content.height() <= 0) return;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT, content.left - dp(3));
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT, content.right + dp(3));
        drawXAxis(canvas, xOnTop);
        int count = canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) drawDataSet(canvas, set);
        }
        canvas.restoreToCount(count);
        drawHighlight(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align, float textX) {
        if (!axis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setPathEffect(null);
        paint.setColor(Color.GRAY);
        if (axis.isDrawAxisLineEnabled()) canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        float zero = py(0f);
        if (axis.isDrawZeroLineEnabled() && zero >= content.top && zero <= content.bottom) {
            canvas.drawLine(content.left, zero, content.right, zero, paint);
        }
        paint.setColor(Color.LTGRAY);
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setTextAlign(align);
        textPaint.setColor(axis.getTextColor());
        for (int i = 0; i < LABEL_COUNT; i++) {
            float v = value(axis, i);
            float y = content.bottom - content.height() * i / (LABEL_COUNT - 1);
            // Only the left axis draws grid lines here; the real chart draws them for the right
            // axis too when enabled.
            if (axis.isDrawGridLinesEnabled() && axis == axisLeft) canvas.drawLine(content.left, y, content.right, y, paint);
            canvas.drawText(label(axis, v), textX, y + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    private void drawXAxis(Canvas canvas, boolean onTop) {
        if (!xAxis.isEnabled()) return;
        float lineY = onTop ? content.top : content.bottom;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setPathEffect(null);
        paint.setColor(Color.GRAY);
        if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(content.left, lineY, content.right, lineY, paint);
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(xAxis.getTextColor());
        // As many labels as fit side by side, at most LABEL_COUNT.
        float widest = textPaint.measureText(label(xAxis, xAxis.getAxisMaximum())) + dp(12);
        int count = (int) Math.max(2, Math.min(LABEL_COUNT, content.width() / widest));
        float textY = onTop ? content.top - dp(4) : content.bottom + dp(4) + textPaint.getTextSize();
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < count; i++) {
            float v = xAxis.getAxisMinimum() + (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * i / (count - 1);
            float x = px(v);
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(x, content.top, x, content.bottom, paint);
            String text = label(xAxis, v);
            float half = textPaint.measureText(text) / 2f;
            canvas.drawText(text, Math.max(half, Math.min(getWidth() - half, x)), textY, textPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int n = set.getEntryCount();
        Entry first = set.getEntryForIndex(0);
        Entry last = set.getEntryForIndex(n - 1);
        Path line = new Path();
        line.moveTo(px(first.getX()), py(first.getY()));
        float k = set.getCubicIntensity();
        for (int j = 1; j < n; j++) {
            Entry prev = set.getEntryForIndex(j - 1);
            Entry cur = set.getEntryForIndex(j);
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                Entry before = set.getEntryForIndex(Math.max(j - 2, 0));
                Entry next = set.getEntryForIndex(Math.min(j + 1, n - 1));
                line.cubicTo(px(prev.getX() + (cur.getX() - before.getX()) * k), py(prev.getY() + (cur.getY() - before.getY()) * k),
                        px(cur.getX() - (next.getX() - prev.getX()) * k), py(cur.getY() - (next.getY() - prev.getY()) * k),
                        px(cur.getX()), py(cur.getY()));
            } else {
                // Every mode but cubic and stepped, horizontal bezier included, is drawn as
                // straight segments; the real renderer curves horizontal bezier lines.
                if (set.getMode() == LineDataSet.Mode.STEPPED) line.lineTo(px(cur.getX()), py(prev.getY()));
                line.lineTo(px(cur.getX()), py(cur.getY()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            float fillY = set.getFillFormatter() != null
                    ? set.getFillFormatter().getFillLinePosition(set, this) : axisLeft.getAxisMinimum();
            Path fill = new Path(line);
            fill.lineTo(px(last.getX()), py(fillY));
            fill.lineTo(px(first.getX()), py(fillY));
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int count = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(count);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                // Alpha is fixed at 85, the real default, instead of the set's own fill alpha.
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, paint);
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(set.getColor());
        paint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < n; j++) {
            Entry e = set.getEntryForIndex(j);
            float x = px(e.getX());
            float y = py(e.getY());
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getColor());
                // Fixed 4dp dots with a white 2dp hole in the line colour; the real renderer uses
                // the set's circle radius, hole radius, circle colours and hole colour.
                canvas.drawCircle(x, y, dp(4), paint);
                paint.setColor(Color.WHITE);
                if (set.isDrawCircleHoleEnabled()) canvas.drawCircle(x, y, dp(2), paint);
            }
            // The value is printed with String.valueOf in the line colour, ignoring the set's
            // value formatter and value text colour that the real renderer uses.
            if (set.isDrawValuesEnabled()) canvas.drawText(String.valueOf(e.getY()), x, y - dp(6), textPaint);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlighted == null) return;
        float x = px(highlighted.getX());
        float y = py(highlighted.getY());
        ILineDataSet set = data.getDataSetByIndex(0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        // Colour and 1dp width are fixed and the dash comes from the first data set; the real
        // chart takes all three from the highlighted entry's own set.
        paint.setColor(Color.rgb(255, 187, 115));
        paint.setPathEffect(set == null ? null : set.getDashPathEffectHighlight());
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        canvas.drawLine(content.left, y, content.right, y, paint);
        paint.setPathEffect(null);
        if (marker != null) marker.draw(canvas, x, y);
    }

    /** Highlights the entry nearest to the touch along x and hands it to the marker. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0 || content.width() <= 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        ViewParent parent = getParent();
        if (action == MotionEvent.ACTION_DOWN && dragEnabled && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            Entry nearest = null;
            float best = Float.MAX_VALUE;
            for (ILineDataSet set : data.getDataSets()) {
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    float distance = Math.abs(px(e.getX()) - event.getX());
                    if (distance <= best) { // of entries at one x, the last
                        best = distance;
                        nearest = e;
                    }
                }
            }
            if (nearest != null && nearest != highlighted) {
                highlighted = nearest;
                if (marker != null) marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY()));
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
