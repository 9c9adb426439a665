/*
 * Feeds a GridView one image cell per resource id in the array given at construction, and the
 * array is held by reference, so changes to its entries show on the next redraw. getView reuses a
 * recycled ImageView when the grid passes one and otherwise builds a fixed-size square cell.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import rocks.keyless.app.android.Utility.Utility;

/**
 * Grid of drawable resources, one ImageView a cell. Position i shows imageResIds[i], so the caller
 * can index its own array with the clicked position.
 */
public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private Integer[] mThumbIds;

    public ImageAdapter(Context context, Integer[] imageResIds) {
        this.mContext = context;
        this.mThumbIds = imageResIds;
    }

    @Override
    public int getCount() {
        // A null array gives an empty grid instead of a crash; getItem and getView index the array
        // directly and are only asked for positions below this count.
        return mThumbIds != null ? mThumbIds.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return mThumbIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // instanceof is also false for null, so any missing or foreign recycled view leads to a
        // freshly built cell.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            // Both sizes are converted from dp on each new cell, so cells are 64dp squares with
            // 8dp padding at any screen density.
            int size = Utility.convertDpToPixel(64, mContext);
            int padding = Utility.convertDpToPixel(8, mContext);
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new GridView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }
}
