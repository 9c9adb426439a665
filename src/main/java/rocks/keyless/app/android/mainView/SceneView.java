/*
 * Builds a horizontally scrolling strip with one LinearLayout that holds every scene item. addItem
 * makes an item for each scene and wires its click and long click to the single listener field.
 * clear empties the strip. The listener is read when a tap happens, so one set after items were
 * added still gets their taps. A long press also passes that item's own progress bar, so the
 * listener can show it while it works on the scene.
 */
package rocks.keyless.app.android.mainView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Scene;

/**
 * Horizontal strip of scenes on the dashboard. Each item shows the scene's white icon, its name
 * and its own progress bar (hidden until a long press hands it to the listener).
 */
public class SceneView extends HorizontalScrollView {

    /**
     * The only direct child of the scroll view: it is added once in the constructor, and every
     * item goes into it rather than into the scroll view.
     */
    private LinearLayout container;
    /**
     * Null until setOnSceneItemClickListener is called; while it is null, taps do nothing and a
     * long press is not consumed.
     */
    private OnSceneItemClickListener listener;

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow wider than the screen, which is what makes it
        // scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSceneItemClickListener(OnSceneItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Items are added in call order, after the existing ones.
     */
    public void addItem(Scene scene) {
        // A null scene adds no item and leaves the row as it was.
        if (scene == null) {
            return;
        }
        Context context = getContext();
        // Padding and icon size are given in dp and turned into pixels for this context before any
        // view is sized.
        int padding = Utility.convertDpToPixel(8, context);
        int iconSize = Utility.convertDpToPixel(40, context);

        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(padding, padding, padding, padding);
        item.setClickable(true);
        item.setLongClickable(true);

        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        try {
            icon.setImageResource(scene.getWhiteDrawable());
        } catch (Exception e) {
            // An icon name outside the icon map leaves the item without an icon.
            Utility.printStackTrace(e);
        }
        // The icon and the progress bar get the same size and centre gravity in one frame, so a
        // bar made visible covers the icon.
        iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        final ProgressBar progressBar = new ProgressBar(context);
        // Kept GONE here; only the long-press listener, which receives this bar, can make it
        // visible.
        progressBar.setVisibility(View.GONE);
        iconFrame.addView(progressBar, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        item.addView(iconFrame, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView name = new TextView(context);
        name.setText(scene.getName());
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        name.setMaxLines(1);
        item.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The id is read once, so both listeners send this value even if the Scene object changes
        // later.
        final String sceneId = scene.getId();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(sceneId);
                }
            }
        });
        item.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClicked(sceneId, progressBar);
                    // Returning true consumes the long press, so no click follows it; with no
                    // listener, false lets the touch go on as an ordinary click.
                    return true;
                }
                return false;
            }
        });

        container.addView(item);
    }

    public void clear() {
        // Removes every item; the listener field stays, and any items added later use it.
        container.removeAllViews();
    }

    public interface OnSceneItemClickListener {
        void onItemClicked(String sceneId);

        /**
         * The bar passed here belongs to the pressed item and starts out GONE.
         */
        void onItemLongClicked(String sceneId, ProgressBar progressBar);
    }
}
