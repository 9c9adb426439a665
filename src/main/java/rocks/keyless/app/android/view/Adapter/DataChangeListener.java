/*
 * Callback with a single method for signalling that a data set has changed.
 */
package rocks.keyless.app.android.view.Adapter;

public interface DataChangeListener {
    void onDatasetChanged();
}
