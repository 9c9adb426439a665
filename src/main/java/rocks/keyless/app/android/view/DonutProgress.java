/*
 * Draws a progress ring with its value as text in the middle. Each setter stores its value and
 * calls invalidate, and onDraw rebuilds the ring from the current size and padding on every pass.
 * The progress value also feeds the content description, so accessibility services read the same
 * text that is drawn.
 */
package rocks.keyless.app.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring dial. The finished arc covers progress/100 of the circle, drawn clockwise from the starting
 * degree (0 = three o'clock) in the finished stroke colour over a grey ring; the progress value
 * (a temperature for its callers) is written in the middle.
 */
public class DonutProgress extends View {
    private static final int MAX = 100;

    private int progress = 0;
    private int startingDegree = 0;
    private int finishedStrokeColor = Color.rgb(1, 179, 255);
    private int unfinishedStrokeColor = Color.rgb(224, 224, 224);

    private Paint finishedPaint;
    private Paint unfinishedPaint;
    private Paint textPaint;
    private RectF ringBounds = new RectF();

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishedPaint.setStyle(Paint.Style.STROKE);
        // Both rings use the same width; onDraw takes the finished paint's width to inset the
        // shared bounds, so the two arcs line up exactly.
        finishedPaint.setStrokeWidth(8 * density);

        unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(8 * density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
        textPaint.setColor(Color.DKGRAY);

        // Set at construction so the view already has a description ("0°") before the first
        // setProgress.
        updateContentDescription();
    }

    /**
     * Values above 100 fill the ring; the text still shows the value itself.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        updateContentDescription();
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    public void setStartingDegree(int degree) {
        this.startingDegree = degree;
        invalidate();
    }

    private String getText() {
        return progress + "\u00B0";
    }

    private void updateContentDescription() {
        setContentDescription(getText());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = finishedPaint.getStrokeWidth();
        // The smaller content dimension keeps the ring circular; for example, a 200 by 120 content
        // area with no padding gives 120.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // With a square no larger than the stroke, the inset bounds below would be empty or
        // inverted, so nothing is drawn.
        if (size <= stroke) {
            return;
        }
        // Centres the square in the content area: with the 200 by 120 example, left = (200 - 120)
        // / 2 = 40 and top = 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the square.
        ringBounds.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);

        // Negative values give an empty arc and values above 100 a full one; for example, progress
        // 75 gives a sweep of 270 degrees.
        int clamped = Math.max(0, Math.min(progress, MAX));
        float sweep = clamped * 360f / MAX;

        unfinishedPaint.setColor(unfinishedStrokeColor);
        // The grey arc starts where the finished one ends and covers the rest, so the two never
        // overlap; at 100 its sweep is 0.
        canvas.drawArc(ringBounds, startingDegree + sweep, 360f - sweep, false, unfinishedPaint);
        finishedPaint.setColor(finishedStrokeColor);
        canvas.drawArc(ringBounds, startingDegree, sweep, false, finishedPaint);

        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline until the glyphs' visual middle sits on the ring centre.
        float textY = ringBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(getText(), ringBounds.centerX(), textY, textPaint);
    }
}
