/*
 * Shows the scene icons in a grid. Tapping one passes that icon's drawable resource id to the
 * listener and closes the dialog. The listener is given only through newInstance, and the
 * arguments bundle is left empty.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.mqtt.iot.Scene;
import rocks.keyless.app.android.view.Adapter.ImageAdapter;

public class SceneIconDialogFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    GridView gridViewIcon;
    ImageAdapter adapter;
    OnIconChangeListener listener;
    /**
     * The adapter is given this same array, so a grid position indexes it directly. For example,
     * tapping the third cell sends mThumbIds[2].
     */
    public Integer[] mThumbIds = Scene.getBlueIconList();

    public static SceneIconDialogFragment newInstance(OnIconChangeListener listener) {
        Bundle args = new Bundle();
        SceneIconDialogFragment fragment = new SceneIconDialogFragment();
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(OnIconChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_scene_icon_dialog, container, false);
        initView(rootView);
        adapter = new ImageAdapter(getActivity(), mThumbIds);
        gridViewIcon.setAdapter(adapter);
        return rootView;
    }

    private void initView(View rootView) {
        gridViewIcon = (GridView) rootView.findViewById(R.id.gridViewIcon);
        gridViewIcon.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // With no listener, a tap neither reports the icon nor closes the dialog.
        if (listener != null) {
            listener.onIconChanged(mThumbIds[position]);
            dismiss();
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewOk) {

        } else if (v.getId() == R.id.textViewCancel) {

        }
    }


    /**
     * icon is a drawable resource id; SceneDetailsActivity shows it and stores it on its working
     * scene copy.
     */
    interface OnIconChangeListener {
        void onIconChanged(int icon);
    }
}
