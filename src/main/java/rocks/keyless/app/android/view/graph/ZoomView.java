/*
 * Takes every touch from its children and feeds it to a pinch detector and a gesture detector.
 * Those callbacks update the zoom factor and content offset, and dispatchDraw applies both by
 * translating and scaling the canvas before children draw. keepInside clamps the offset after
 * every pinch or pan, so zoomed content always covers the view. The listener hears about zoom
 * start and progress, and about horizontal flings made at normal size.
 */
package rocks.keyless.app.android.view.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Wraps a graph: two fingers zoom it in (up to MAX_ZOOM) around the pinch point, one finger pans
 * it while zoomed, and a horizontal fling at normal size reports a swipe to the listener.
 */
public class ZoomView extends FrameLayout {

    public interface ZoomViewListener {
        /**
         * zoomx and zoomy are the pinch focus in view coordinates; zoom is the current factor.
         */
        void onZoomStarted(float zoom, float zoomx, float zoomy);

        void onZooming(float zoom, float zoomx, float zoomy);

        void onSwipeLeft();

        void onSwipeRight();
    }

    private static final float MAX_ZOOM = 4.0f;
    /**
     * GestureDetector reports velocities in pixels per second, so slower flings are ignored.
     */
    private static final int SWIPE_MIN_VELOCITY = 100;

    private ZoomViewListener listener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Normal size is 1. onScale keeps the factor between 1 and MAX_ZOOM.
     */
    private float zoom = 1.0f;
    private float zoomX;
    private float zoomY;
    // Top left corner of the zoomed content, in view coordinates (0 or less).
    private float offsetX;
    private float offsetY;

    public ZoomView(Context context) {
        super(context);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Records the focus and reports the zoom as it stands before this pinch changes
                // it.
                zoomX = detector.getFocusX();
                zoomY = detector.getFocusY();
                if (listener != null) {
                    listener.onZoomStarted(zoom, zoomX, zoomY);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The running factor is clamped; for example, zoom 3.5 and a scale factor of 1.5
                // give 5.25, which is cut to 4.
                float newZoom = Math.max(1.0f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                zoomX = detector.getFocusX();
                zoomY = detector.getFocusY();
                // The content point under the pinch stays under it.
                offsetX = zoomX - (zoomX - offsetX) * newZoom / zoom;
                offsetY = zoomY - (zoomY - offsetY) * newZoom / zoom;
                zoom = newZoom;
                keepInside();
                if (listener != null) {
                    listener.onZooming(zoom, zoomX, zoomY);
                }
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to deliver scroll and fling
                // events for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning during a pinch or at normal size, where there is nothing to pan.
                if (zoom > 1.0f && !scaleDetector.isInProgress()) {
                    // The distances are old minus new positions, so subtracting them moves the
                    // content with the finger.
                    offsetX -= distanceX;
                    offsetY -= distanceY;
                    keepInside();
                    invalidate();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Swipes count only at normal size; while zoomed a fling pans.
                if (zoom == 1.0f && listener != null
                        && Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                    if (velocityX < 0) {
                        listener.onSwipeLeft();
                    } else {
                        listener.onSwipeRight();
                    }
                    return true;
                }
                return false;
            }
        });
        setWillNotDraw(false);
    }

    public void setListener(ZoomViewListener listener) {
        this.listener = listener;
    }

    private void keepInside() {
        // The offset stays between size * (1 - zoom) and 0; for example, a width of 400 at zoom 2
        // allows -400 to 0, and zoom 1 forces 0.
        offsetX = Math.min(0, Math.max(getWidth() - getWidth() * zoom, offsetX));
        offsetY = Math.min(0, Math.max(getHeight() - getHeight() * zoom, offsetY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The graphs inside take no touches, so every gesture is handled here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first, so isInProgress is already current when
        // onScroll checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore limit the transform to the children's drawing.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        // Translating and then scaling draws a child point p at offset + zoom * p, which matches
        // the offset maths in onScale and keepInside.
        canvas.scale(zoom, zoom);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
