/*
 * Plots a day of thermostat data. Room temperatures are joined by a line in time order, and each
 * setpoint is a horizontal bar over its time span, coloured by whether it is a cool or heat
 * setpoint. onDraw first finds the y range across both series and widens it, then draws the axes,
 * their labels, the setpoint bars and finally the temperature line on top. The add methods append
 * data and clear removes all of it, and each of them triggers a redraw.
 */
package rocks.keyless.app.android.view.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One day of a thermostat: the room temperature as a line and the heat / cool setpoints as bars
 * over their time span. The x axis is minutes since midnight (0 to 1440); the y axis spans the
 * temperatures shown, a little widened.
 */
public class GraphViewThermostat extends View {

    private static final int MINUTES_PER_DAY = 24 * 60;
    private static final int HEAT_COLOR = Color.parseColor("#D32F2F");
    private static final int COOL_COLOR = Color.parseColor("#1E88E5");
    private static final int TEMP_COLOR = Color.parseColor("#388E3C");
    private static final int AXIS_COLOR = Color.parseColor("#9E9E9E");

    /**
     * Kept sorted by x after every add, so the path below runs left to right.
     */
    private final List<GraphData> roomTemperatureList = new ArrayList<>();
    /**
     * Order does not matter here, because each setpoint bar is drawn on its own.
     */
    private final List<GraphData> setpointList = new ArrayList<>();

    private Paint axisPaint;
    private Paint textPaint;
    private Paint linePaint;
    private Paint setpointPaint;
    private float density;

    public GraphViewThermostat(Context context) {
        super(context);
        init();
    }

    public GraphViewThermostat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(AXIS_COLOR);
        axisPaint.setStrokeWidth(density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(AXIS_COLOR);
        textPaint.setTextSize(10 * density);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(TEMP_COLOR);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        setpointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setpointPaint.setStrokeWidth(4 * density);
    }

    /**
     * Removes both series.
     */
    public void clear() {
        roomTemperatureList.clear();
        setpointList.clear();
        invalidate();
    }

    /**
     * Adds room temperature points; a null list adds nothing. Points are drawn in time order.
     */
    public void addRoomTemperature(List<GraphData> list) {
        if (list != null) {
            roomTemperatureList.addAll(list);
            Collections.sort(roomTemperatureList, new Comparator<GraphData>() {
                @Override
                public int compare(GraphData a, GraphData b) {
                    // Ascending by minute; the sort is stable, so points at the same minute keep
                    // the order they were added in.
                    return a.getX() - b.getX();
                }
            });
        }
        invalidate();
    }

    /**
     * Adds setpoint spans (getMinX to getMaxX at getY); a null list adds nothing.
     */
    public void addSetpoint(List<GraphData> list) {
        if (list != null) {
            setpointList.addAll(list);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The left margin is wider than the others to leave room for the y range labels at x =
        // 2dp.
        float left = 28 * density;
        float top = 8 * density;
        float right = getWidth() - 8 * density;
        float bottom = getHeight() - 16 * density;
        if (right <= left || bottom <= top) {
            return;
        }

        // The y range spans both series, so the temperature line and the setpoint bars share one
        // scale.
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (GraphData data : roomTemperatureList) {
            minY = Math.min(minY, data.getY());
            maxY = Math.max(maxY, data.getY());
        }
        for (GraphData data : setpointList) {
            minY = Math.min(minY, data.getY());
            maxY = Math.max(maxY, data.getY());
        }
        // With no data the axes still show a 0 to 100 range.
        if (minY > maxY) {
            minY = 0;
            maxY = 100;
        }
        // The 5-degree padding keeps extreme values off the plot edges. It also makes the span
        // nonzero when every value is equal, so yFor never divides by zero; for example, all
        // values at 70 give a range of 65 to 75.
        minY -= 5;
        maxY += 5;

        // Axes, hour lines every 6 hours and the y range labels.
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawLine(left, top, left, bottom, axisPaint);
        for (int hour = 0; hour <= 24; hour += 6) {
            // Ticks and labels every six hours, clamped inside the view, the same way as the lock
            // graph.
            float x = xFor(hour * 60, left, right);
            canvas.drawLine(x, bottom, x, bottom + 3 * density, axisPaint);
            String label = String.format("%02d:00", hour % 24);
            float labelX = Math.min(Math.max(x - textPaint.measureText(label) / 2, 0), getWidth() - textPaint.measureText(label));
            canvas.drawText(label, labelX, bottom + 14 * density, textPaint);
        }
        // Only the widened top and bottom values are labelled; there are no intermediate y ticks.
        canvas.drawText(String.valueOf(maxY), 2 * density, top + 10 * density, textPaint);
        canvas.drawText(String.valueOf(minY), 2 * density, bottom, textPaint);

        for (GraphData data : setpointList) {
            // Any type other than COOL is drawn in the heat colour.
            setpointPaint.setColor(data.getType() == GraphData.SetPoint.COOL ? COOL_COLOR : HEAT_COLOR);
            float y = yFor(data.getY(), minY, maxY, top, bottom);
            // Each bar runs from getMinX to getMaxX at its own temperature.
            canvas.drawLine(xFor(data.getMinX(), left, right), y, xFor(data.getMaxX(), left, right), y, setpointPaint);
        }

        if (!roomTemperatureList.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < roomTemperatureList.size(); i++) {
                GraphData data = roomTemperatureList.get(i);
                float x = xFor(data.getX(), left, right);
                float y = yFor(data.getY(), minY, maxY, top, bottom);
                // The first point starts the path and each later one adds a segment, so a single
                // point draws nothing visible.
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
        }
    }

    private float xFor(int minutes, float left, float right) {
        return left + (right - left) * minutes / MINUTES_PER_DAY;
    }

    private float yFor(int value, int minY, int maxY, float top, float bottom) {
        // Screen y grows downward, so the value is inverted; for example, a range of 60 to 80 with
        // top 0 and bottom 200 puts 70 at y = 100.
        return bottom - (bottom - top) * (value - minY) / (float) (maxY - minY);
    }
}
