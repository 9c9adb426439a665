/*
 * Shows a titled list of strings as a frameless dialog and reports which row was tapped. The
 * static factories copy the items, optional icon ids and a highlighted position into the
 * fragment's own lists. They also save them in the arguments bundle, so onCreate can reload them
 * when the framework rebuilds the fragment. MyListAdapter reads the fragment's fields directly to
 * draw each row. A row tap passes its position to the listener and then closes the dialog. The
 * cancel button only closes it. Because the listener cannot go into the bundle, onCreate looks it
 * up again through Utility.findDialogListener when the field is null.
 */
package rocks.keyless.app.android.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rocks.keyless.app.android.R;

/**
 * single list dialog fragment.
 */

public class ListDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Bound in onCreateView from the list_dialog_fragment layout, so they are null before the view
     * exists.
     */
    TextView textViewCancel, textViewTitle;
    ListView listViewItem;
    private String title;
    private ListDialogFragment.MyListAdapter adapter;
    /**
     * Both lists start empty so the adapter has something to read when the fragment is built
     * without arguments; onCreate replaces them with the bundle's lists when present.
     */
    private ArrayList<String> itemList = new ArrayList<>();
    private ArrayList<Integer> imageList = new ArrayList<>();
    private ListDialogFragment.OnClickListener listener;
    /**
     * -1 means no row is highlighted; any other value bolds and shades the row at that index.
     */
    private int selectedItemPos;
    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_IMAGES = "images";
    private static final String ARG_SELECTED_POS = "selected_pos";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onItemClick(position);
        }
        dismiss();
    }

    public static ListDialogFragment newInstance(String title, List<String> itemList, OnClickListener listener) {
        // Null images give an empty icon list, so icons are hidden whenever there is at least one
        // item, and -1 highlights nothing.
        return newInstance(title, itemList, null, -1, listener);
    }

    public static ListDialogFragment newInstance(String title, List<String> itemList, List<Integer> imageList, int selectedPos, OnClickListener listener) {
        Bundle args = new Bundle();
        ListDialogFragment fragment = new ListDialogFragment();
        // The lists are filled before they go into the bundle, so a null list is saved as an empty
        // list and not as null; for example, null images are restored as an empty list of size 0.
        fragment.addImage(imageList);
        fragment.addItem(itemList);
        fragment.setOnClickListener(listener);
        fragment.setTitle(title);
        // Title, items, icons and position go into the arguments so that a rebuilt fragment, which
        // only gets the no-argument constructor, can restore them in onCreate.
        args.putString(ARG_TITLE, title);
        args.putStringArrayList(ARG_ITEMS, fragment.itemList);
        args.putIntegerArrayList(ARG_IMAGES, fragment.imageList);
        args.putInt(ARG_SELECTED_POS, selectedPos);
        fragment.setArguments(args);
        fragment.setSelectedPos(selectedPos);
        return fragment;
    }

    public static ListDialogFragment newInstance(String title, String[] itemList, Integer[] imageList, int selectedPos, OnClickListener listener) {
        // Unlike the List overload, both arrays must be non-null, because Arrays.asList on a null
        // array throws NullPointerException before the fragment is created.
        return newInstance(title, new ArrayList<>(Arrays.asList(itemList)), new ArrayList<>(Arrays.asList(imageList)), selectedPos, listener);
    }

    public void setSelectedPos(int pos) {
        selectedItemPos = pos;
    }

    /**
     * constructor
     */
    public ListDialogFragment() {
        // An empty default title, so textViewTitle never gets null when the fragment is made
        // without the factory.
        setTitle("");
    }

    /**
     * set the click listener to instance
     *
     * @param listener
     */
    private void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    private void addImage(List<Integer> imageList) {
        if (imageList != null)
            this.imageList.addAll(imageList);
    }

    private void addItem(List<String> itemList) {
        if (itemList != null)
            this.itemList.addAll(itemList);
    }

    private void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app's DialogTheme without the platform frame.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        // Back presses and touches outside the dialog do not close it; only the cancel button or a
        // row tap does.
        setCancelable(false);
        Bundle args = getArguments();
        // The ARG_ITEMS check skips the restore for a fragment built with the bare constructor,
        // which then keeps its empty lists and empty title.
        if (args != null && args.containsKey(ARG_ITEMS)) {
            title = args.getString(ARG_TITLE);
            itemList = args.getStringArrayList(ARG_ITEMS);
            imageList = args.getIntegerArrayList(ARG_IMAGES);
            selectedItemPos = args.getInt(ARG_SELECTED_POS, -1);
        }
        // After the fragment is rebuilt, the listener field is null because it was never saved in
        // the bundle, so it is looked up again here.
        if (listener == null) {
            listener = Utility.findDialogListener(this, OnClickListener.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.list_dialog_fragment, container, false);
        textViewCancel = rootView.findViewById(R.id.btn_cancel);
        listViewItem = rootView.findViewById(R.id.listViewItem);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);

        // The adapter keeps no copy of the data; it reads itemList, imageList and selectedItemPos
        // from the fragment each time it draws a row.
        adapter = new ListDialogFragment.MyListAdapter();
        listViewItem.setAdapter(adapter);
        listViewItem.setOnItemClickListener(this);

        textViewTitle.setText(title);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through cancel never calls the listener, so callers see no position at
                // all.
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * Callback for a click on a list item.
     */
    public interface OnClickListener {
        /**
         * position is the index into the item list as it was passed to the factory.
         */
        void onItemClick(int position);
    }

    private class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getActivity() must be non-null here, so rows can only be drawn while the fragment is
            // attached.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ListDialogFragment.MyListAdapter.ViewHolder viewHolder;
            // A fresh row stores its views in a ViewHolder tag, and recycled rows reuse them to
            // avoid repeated lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_dialog_fragment, parent, false);

                viewHolder = new ListDialogFragment.MyListAdapter.ViewHolder();
                viewHolder.textViewItem = convertView.findViewById(R.id.textViewName);
                viewHolder.imageViewItem = convertView.findViewById(R.id.imageViewIcon);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ListDialogFragment.MyListAdapter.ViewHolder) convertView.getTag();
            }

            String name = itemList.get(position);
            viewHolder.textViewItem.setText(name);

            // Icons are shown only when there is exactly one image per item; for example, 3 items
            // with 2 images hide the icon on every row.
            if (imageList.size() == itemList.size()) {
                viewHolder.imageViewItem.setImageResource(imageList.get(position));
                viewHolder.imageViewItem.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewItem.setVisibility(View.GONE);
            }
            // Each branch sets both the typeface and the background, because a recycled row may
            // still carry the bold, shaded look of the row it last showed.
            if (selectedItemPos == -1) {
                viewHolder.textViewItem.setTypeface(Typeface.DEFAULT);
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            } else if (selectedItemPos == position) {
                viewHolder.textViewItem.setTypeface(Typeface.DEFAULT_BOLD);
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.non_focusable));
            } else {
                viewHolder.textViewItem.setTypeface(Typeface.DEFAULT);
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView textViewItem;
            public ImageView imageViewItem;

        }
    }

}
