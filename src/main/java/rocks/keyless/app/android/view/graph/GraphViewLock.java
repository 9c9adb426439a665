/*
 * Plots a day of lock status changes as coloured segments along one band. addLock merges new
 * changes into the list and keeps it sorted, and clear empties it; both trigger a redraw. onDraw
 * fills the band grey, paints each change from its time to the next change's time, then draws the
 * time axis with a tick and label every six hours.
 */
package rocks.keyless.app.android.view.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One day of a lock as a band over the time axis (minutes since midnight, 0 to 1440). Each
 * status change starts a segment that lasts until the next change or the end of the day: green
 * while locked, red while unlocked, grey for any other status and before the first change.
 */
public class GraphViewLock extends View {

    private static final int MINUTES_PER_DAY = 24 * 60;
    private static final int LOCKED_COLOR = Color.parseColor("#388E3C");
    private static final int UNLOCKED_COLOR = Color.parseColor("#D32F2F");
    private static final int UNKNOWN_COLOR = Color.parseColor("#E0E0E0");
    private static final int AXIS_COLOR = Color.parseColor("#9E9E9E");

    /**
     * Kept sorted by time after each addLock; onDraw relies on that order to find where each
     * segment ends.
     */
    private final List<LockData> lockDataList = new ArrayList<>();

    private Paint bandPaint;
    private Paint axisPaint;
    private Paint textPaint;
    private float density;

    public GraphViewLock(Context context) {
        super(context);
        init();
    }

    public GraphViewLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        bandPaint = new Paint();
        bandPaint.setStyle(Paint.Style.FILL);
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(AXIS_COLOR);
        axisPaint.setStrokeWidth(density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(AXIS_COLOR);
        textPaint.setTextSize(10 * density);
    }

    public void clear() {
        lockDataList.clear();
        invalidate();
    }

    /**
     * Adds status changes; a null list adds nothing. They are drawn in time order.
     */
    public void addLock(List<LockData> list) {
        if (list != null) {
            lockDataList.addAll(list);
            Collections.sort(lockDataList, new Comparator<LockData>() {
                @Override
                public int compare(LockData a, LockData b) {
                    // Ascending by minute; Collections.sort is stable, so changes with equal times
                    // keep the order they were added in.
                    return a.time - b.time;
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An 8dp margin on the sides and top, and 16dp at the bottom for the axis labels.
        float left = 8 * density;
        float right = getWidth() - 8 * density;
        float top = 8 * density;
        float bottom = getHeight() - 16 * density;
        // A view too small for the margins draws nothing.
        if (right <= left || bottom <= top) {
            return;
        }

        bandPaint.setColor(UNKNOWN_COLOR);
        canvas.drawRect(left, top, right, bottom, bandPaint);
        for (int i = 0; i < lockDataList.size(); i++) {
            LockData data = lockDataList.get(i);
            // A segment ends at the next change or at 1440; for example, locked at 360 and
            // unlocked at 1080 draw green from 360 to 1080 and red from 1080 to 1440.
            int end = i + 1 < lockDataList.size() ? lockDataList.get(i + 1).time : MINUTES_PER_DAY;
            bandPaint.setColor(colorFor(data.mode));
            canvas.drawRect(xFor(data.time, left, right), top, xFor(end, left, right), bottom, bandPaint);
        }

        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        for (int hour = 0; hour <= 24; hour += 6) {
            float x = xFor(hour * 60, left, right);
            canvas.drawLine(x, bottom, x, bottom + 3 * density, axisPaint);
            String label = String.format("%02d:00", hour % 24);
            // Each label is centred on its tick but clamped inside the view. The hour-24 tick
            // reads "00:00" through hour % 24 and is pushed left to fit.
            float labelX = Math.min(Math.max(x - textPaint.measureText(label) / 2, 0), getWidth() - textPaint.measureText(label));
            canvas.drawText(label, labelX, bottom + 14 * density, textPaint);
        }
    }

    private int colorFor(String mode) {
        // Matching ignores case and accepts both spellings; a null or unrecognised mode falls
        // through to grey.
        if ("locked".equalsIgnoreCase(mode) || "lock".equalsIgnoreCase(mode)) {
            return LOCKED_COLOR;
        } else if ("unlocked".equalsIgnoreCase(mode) || "unlock".equalsIgnoreCase(mode)) {
            return UNLOCKED_COLOR;
        }
        return UNKNOWN_COLOR;
    }

    private float xFor(int minutes, float left, float right) {
        // Linear map of minutes to x; for example, 360 minutes with left 0 and right 1000 gives
        // 250.
        return left + (right - left) * minutes / MINUTES_PER_DAY;
    }
}
