package rocks.keyless.app.android.view.Adapter;

import android.widget.BaseAdapter;

/**
 * Base for the adapters of one day's schedule entries. Every notifyDataSetChanged first sorts the
 * entries, then redraws the rows and tells the listener that the data changed.
 */
public abstract class BaseScheduleAdapter extends BaseAdapter {
    private DataChangeListener listener;

    public BaseScheduleAdapter(DataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the entries in display order. Called before each redraw.
     */
    public abstract void sortItems();

    @Override
    public void notifyDataSetChanged() {
        sortItems();
        super.notifyDataSetChanged();
        // The listener learns of the change after the rows are redrawn, so getCount() already
        // reflects it.
        if (listener != null) {
            listener.onDatasetChanged();
        }
    }
}
