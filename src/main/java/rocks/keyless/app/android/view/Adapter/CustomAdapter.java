/*
 * Spinner adapter over strings that keeps its own copy, itemList, in step with the ArrayAdapter's
 * backing list. resetItem replaces both lists together and redraws, getDropDownView draws each
 * drop-down row from itemList, and getItemIndex finds a value's position ignoring case.
 */
package rocks.keyless.app.android.view.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import rocks.keyless.app.android.R;

public class CustomAdapter extends ArrayAdapter<String> {
    ArrayList<String> itemList;
    private Activity context;


    public CustomAdapter(Activity spinnerContext, int textViewResourceId, String[] values) {
        // The superclass gets a fresh ArrayList because clear() and add() in resetItem need a
        // resizable list, and the fixed-size list from Arrays.asList would throw
        // UnsupportedOperationException.
        super(spinnerContext, textViewResourceId, new ArrayList<String>(Arrays.asList(values)));

        this.context = spinnerContext;
        // itemList must exist before resetItem runs, since resetItem clears and refills it.
        itemList = new ArrayList<>();
        resetItem(values);
    }

    // This function is called to show each spinner item
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused; spinner_item is inflated only when there is none.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.spinner_item, parent, false);

        }
        TextView name = (TextView) row.findViewById(R.id.spinnerText);

        name.setText(itemList.get(position));

        return row;
    }


    /**
     * Returns the first position whose text matches value ignoring case, or -1 when nothing
     * matches or value is null; for {"Home","Away"}, "away" gives 1.
     */
    public int getItemIndex(String value) {
        int index = -1;
        if (itemList != null && value != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (value.equalsIgnoreCase(itemList.get(i))) {
                    index = i;
                    break;
                }

            }
        }

        return index;
    }


    public void resetItem(String values[]) {
        // A null array leaves both lists and the spinner unchanged.
        if (values != null) {
            itemList.clear();
            clear();
            for (String value : values) {
                itemList.add(value);
                add(value);
            }
            notifyDataSetChanged();
        }

    }

}
