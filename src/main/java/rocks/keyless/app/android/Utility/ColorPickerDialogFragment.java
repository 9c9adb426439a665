package rocks.keyless.app.android.Utility;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import rocks.keyless.app.android.R;

/**
 * Grid of colour swatches. A tap passes the colour to the listener and closes the dialog. The
 * initial colour's swatch is outlined.
 */

public class ColorPickerDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Grid positions index straight into this array.
     */
    private static final int[] COLORS = {
            Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, 0xFF8000FF, Color.MAGENTA, Color.WHITE
    };

    private static final String ARG_DIALOG_ID = "dialogId";
    private static final String ARG_INITIAL_COLOR = "initialColor";

    GridView gridViewColor;
    TextView textViewCancel;
    private int dialogId;
    private int initialColor;
    private ColorPickerDialogListener listener;

    /**
     * @param dialogId     handed back to the listener so it can tell its dialogs apart
     * @param initialColor colour whose swatch is outlined when the dialog opens
     */
    public static ColorPickerDialogFragment newInstance(int dialogId, int initialColor, ColorPickerDialogListener listener) {
        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, dialogId);
        args.putInt(ARG_INITIAL_COLOR, initialColor);
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.setArguments(args);
        fragment.dialogId = dialogId;
        fragment.initialColor = initialColor;
        // The listener lives only in a field, not in the arguments.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            dialogId = args.getInt(ARG_DIALOG_ID, dialogId);
            initialColor = args.getInt(ARG_INITIAL_COLOR, initialColor);
        }
        if (listener == null) {
            listener = Utility.findDialogListener(this, ColorPickerDialogListener.class);
        }
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_color_picker_dialog, container, false);
        gridViewColor = (GridView) rootView.findViewById(R.id.gridViewColor);
        textViewCancel = (TextView) rootView.findViewById(R.id.btn_cancel);

        gridViewColor.setAdapter(new ColorAdapter());
        gridViewColor.setOnItemClickListener(this);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onColorSelected(dialogId, COLORS[position]);
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reported on every close: after a pick, on Cancel and on Back.
        if (listener != null) {
            listener.onDialogDismissed(dialogId);
        }
    }

    /**
     * Callbacks for the colour chosen and for the dialog closing.
     */
    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    private class ColorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return COLORS.length;
        }

        @Override
        public Object getItem(int position) {
            return COLORS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View swatch = convertView;
            if (swatch == null) {
                int size = (int) (48 * getResources().getDisplayMetrics().density);
                swatch = new View(getActivity());
                swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(COLORS[position]);
            // Every swatch gets a thin grey edge so white shows; the initial colour a thick black one.
            if (COLORS[position] == initialColor)
                drawable.setStroke(6, Color.BLACK);
            else
                drawable.setStroke(2, Color.GRAY);
            swatch.setBackground(drawable);
            return swatch;
        }
    }

}
