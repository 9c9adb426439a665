/*
 * Confirmation dialog asking whether to delete a named scene, showing the scene's icon.
 * newInstance stores the name, icon and listener, onCreateView builds the message from them, and
 * onResume widens the window to full width. A tap on Yes or No reports true or false to the
 * listener, and the dialog then closes.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import rocks.keyless.app.android.R;

public class DeleteSceneDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    ImageView imageViewIcon;
    TextView textViewMessage, textViewYes, textViewNo;
    OnSceneClickListener listener;
    String sceneName;
    int sceneIcon;

    public DeleteSceneDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The values are kept in fields through the setters, while the arguments bundle stays empty.
     */
    public static DeleteSceneDialogFragment newInstance(String param1, int icon, OnSceneClickListener listener) {
        Bundle args = new Bundle();

        DeleteSceneDialogFragment fragment = new DeleteSceneDialogFragment();
        fragment.setArguments(args);
        fragment.setListener(listener);
        fragment.setSceneName(param1);
        fragment.setSceneIcon(icon);
        return fragment;
    }

    private void setSceneIcon(int icon) {
        this.sceneIcon = icon;
    }

    private void setSceneName(String param1) {
        this.sceneName = param1;
    }

    private void setListener(OnSceneClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        setCancelable(true);
    }

    @Override
    public void onResume() {

        // Done in onResume, when the dialog window is available: full width, with height fitted to
        // the content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_delete_scene_dialog, container, false);

        // Must run before the two lines below, because it assigns the views they use.
        initView(view);

        // For example, sceneName "Movie" gives " Do you want to delete\nMovie scene?" on two
        // lines.
        textViewMessage.setText( " Do you want to delete\n" + sceneName + " scene?");
        imageViewIcon.setImageResource(sceneIcon);
        return view;
    }

    private void initView(View view) {
        imageViewIcon    = (ImageView) view.findViewById(R.id.imageViewIcon);
        textViewMessage  = (TextView) view.findViewById(R.id.textViewMessage);
        textViewYes      = (TextView) view.findViewById(R.id.textViewYes);
        textViewNo       = (TextView) view.findViewById(R.id.textViewNo);

        textViewYes.setOnClickListener(this);
        textViewNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Yes reports true and No reports false. With a null listener the choice is not reported,
        // but the dialog still closes.
        if(v.getId() == R.id.textViewYes) {
            if (listener != null)
                listener.onDeleteScene(true);
        }else if(v.getId() == R.id.textViewNo) {
            if (listener != null)
                listener.onDeleteScene(false);
        }
        // Runs for every click handled here, whichever view was tapped.
        dismiss();
    }

    public interface OnSceneClickListener{
        /**
         * status is true when the user confirmed deletion and false when they declined.
         */
        void onDeleteScene(boolean status);
    }
}
