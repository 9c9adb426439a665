/*
 * Supplies place predictions to an autocomplete text field. Typing runs the Filter built in
 * getFilter: performFiltering calls getAutocomplete, which blocks on the Places query and copies
 * the predictions into a plain list. publishResults then swaps that list into mResultList, which
 * getCount, getItem and getView all read. The Google API client must be connected before filtering
 * starts, otherwise each query ends in an empty list.
 */
package rocks.keyless.app.android.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rocks.keyless.app.android.Utility.LogCat;

/**
 * Address suggestions for an AutoCompleteTextView. Each typed text is sent to the Places
 * autocomplete API (limited by the bounds and filter when they are given) and the predictions
 * become the rows: primary text on the first line, secondary text on the second.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";
    /**
     * Starts empty, so getCount is 0 before the first filter pass; publishResults replaces it with
     * a new list each time rather than editing it in place.
     */
    private List<AutocompletePrediction> mResultList = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        // The built-in two-line layout holds both text1 and text2; text1 is passed as the field id
        // so that super.getView has a TextView to fill before getView overwrites it.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        // The count comes from mResultList, not from ArrayAdapter's own storage, so the list
        // always shows the last published result.
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and puts the item's string form into text1; the
        // two setText calls below then replace that text.
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getItem(position);
        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        // A null style returns the text with no span marking the matched characters.
        textView1.setText(item.getPrimaryText(null));
        textView2.setText(item.getSecondaryText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the query may block.
                FilterResults results = new FilterResults();
                List<AutocompletePrediction> predictions = null;
                // A null constraint, such as a cleared field, skips the query entirely.
                if (constraint != null) {
                    predictions = getAutocomplete(constraint);
                }
                // A null from getAutocomplete, caused by a disconnected client or a failed status,
                // becomes an empty list with count 0, so publishResults takes its reset branch.
                if (predictions == null) {
                    predictions = new ArrayList<>();
                }
                results.values = predictions;
                results.count = predictions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty or missing result resets mResultList and calls notifyDataSetInvalidated
                // instead of notifyDataSetChanged.
                if (results != null && results.count > 0) {
                    mResultList = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    mResultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The chosen row writes its primary text (the street line) into the field.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getPrimaryText(null);
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Returns null while the client is not connected or when the query fails.
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // A missing client and an unconnected client are handled the same way: no request is sent.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            LogCat.e(TAG, "Google API client is not connected for autocomplete query.");
            return null;
        }
        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
        // await blocks the filter thread for up to 60 seconds; if that time runs out, the buffer's
        // status is not a success, so the check below releases it and returns null.
        AutocompletePredictionBuffer buffer = results.await(60, TimeUnit.SECONDS);
        if (!buffer.getStatus().isSuccess()) {
            LogCat.e(TAG, "Error getting autocomplete prediction API call: " + buffer.getStatus().toString());
            buffer.release();
            return null;
        }
        // The predictions are copied out before the buffer is released.
        List<AutocompletePrediction> list = new ArrayList<>();
        for (AutocompletePrediction prediction : buffer) {
            // freeze makes a copy that stays usable after buffer.release.
            list.add(prediction.freeze());
        }
        buffer.release();
        return list;
    }
}
