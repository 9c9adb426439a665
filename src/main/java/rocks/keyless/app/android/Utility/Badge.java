/*
 * Draws a copy of a drawable into a new bitmap, paints a filled rectangle with centred text in its
 * top right corner and returns the result as a new BitmapDrawable. The setters only change fields,
 * and applyTo reads their current values each time it runs, so they must be called before it to
 * take effect. The badge's size follows the measured text plus padding, capped at the size of the
 * base.
 */
package rocks.keyless.app.android.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Paints a small badge with a short text onto a copy of a drawable, e.g. the drawer icon.
 */

public class Badge {

    /**
     * Corner of the base drawable the badge is drawn in.
     */
    public enum Position {
        TOP_RIGHT
    }

    public enum BadgeShape {
        RECTANGLE
    }

    private Context context;
    private String text = "";
    private int textColor = Color.WHITE;
    private int badgeColor = Color.RED;
    private Position badgePosition = Position.TOP_RIGHT;
    private BadgeShape badgeShape = BadgeShape.RECTANGLE;
    private float textSize = 12.0f;
    private Typeface textTypeface = Typeface.DEFAULT;
    private boolean border = false;

    public Badge(Context context) {
        this.context = context;
    }

    public void setText(String text) {
        // A null text is stored as "", so getTextBounds and drawText in applyTo never receive
        // null.
        this.text = text == null ? "" : text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
    }

    public void setBadgePosition(Position badgePosition) {
        this.badgePosition = badgePosition;
    }

    public void setBadgeShape(BadgeShape badgeShape) {
        this.badgeShape = badgeShape;
    }

    /**
     * Text size in pixels.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextTypeface(Typeface textTypeface) {
        this.textTypeface = textTypeface;
    }

    /**
     * Draws a thin border in the text colour around the badge.
     */
    public void enableBorder() {
        this.border = true;
    }

    /**
     * Returns a new drawable: the base drawn at its intrinsic size with the badge on top.
     * The base itself is left unchanged.
     */
    public Drawable applyTo(Drawable base) {
        float density = context.getResources().getDisplayMetrics().density;
        // A drawable without an intrinsic size, such as a plain colour, is drawn at 24 dp; at
        // density 2 that is 48 px on each side.
        int width = base.getIntrinsicWidth() > 0 ? base.getIntrinsicWidth() : Math.round(24 * density);
        int height = base.getIntrinsicHeight() > 0 ? base.getIntrinsicHeight() : Math.round(24 * density);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing a mutated copy from the constant state keeps setBounds off the caller's
        // drawable; without a constant state the base is drawn directly and takes the bitmap's
        // bounds.
        Drawable copy = base.getConstantState() != null ? base.getConstantState().newDrawable().mutate() : base;
        copy.setBounds(0, 0, width, height);
        copy.draw(canvas);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(textTypeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        float padding = 2 * density;
        // The width is at least the text height, so one short character gives a square badge.
        // Example at density 2 (padding 4): text bounds 10x14 give width max(10, 14) + 8 = 22 and
        // height 14 + 8 = 22.
        float badgeWidth = Math.min(width, Math.max(textBounds.width(), textBounds.height()) + 2 * padding);
        float badgeHeight = Math.min(height, textBounds.height() + 2 * padding);

        RectF badgeRect;
        switch (badgePosition) {
            case TOP_RIGHT:
            default:
                // The badge reaches leftward from the right edge and downward from the top edge.
                badgeRect = new RectF(width - badgeWidth, 0, width, badgeHeight);
                break;
        }

        Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(badgeColor);
        badgePaint.setStyle(Paint.Style.FILL);
        switch (badgeShape) {
            case RECTANGLE:
            default:
                canvas.drawRect(badgeRect, badgePaint);
                break;
        }

        if (border) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(textColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            // One dp wide, drawn over the filled rectangle.
            borderPaint.setStrokeWidth(density);
            canvas.drawRect(badgeRect, borderPaint);
        }

        // The text is centred vertically on the badge using its measured bounds.
        float x = badgeRect.centerX();
        // exactCenterY is negative because the glyphs sit above the baseline; subtracting it moves
        // the baseline down. Example: bounds top -14, bottom 0 give -7, so on a badge centred at
        // 11 the baseline is at 18.
        float y = badgeRect.centerY() - textBounds.exactCenterY();
        canvas.drawText(text, x, y, textPaint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
