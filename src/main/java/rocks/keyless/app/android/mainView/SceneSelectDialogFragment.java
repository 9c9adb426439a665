/*
 * Asks whether to apply a scene. The Yes text calls onEditScene, the apply button calls
 * onApplyScene and No only closes; every click ends by dismissing the dialog. The scene and
 * listener come from newInstance. After the system rebuilds the dialog, the listener is looked up
 * again in onCreate and the scene is found again by id in onCreateView.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Scene;

public class SceneSelectDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    ImageView imageViewIcon;
    TextView textViewMessage;
    TextView textViewYes;
    TextView textViewNo;
    Button buttonApplyScene;

    Scene scene;
    OnSceneClickListener listener;
    /**
     * Key for the scene id in the arguments; it is the only value that survives a rebuild.
     */
    private static final String ARG_SCENE_ID = "scene_id";

    public static SceneSelectDialogFragment newInstance(Scene scene, OnSceneClickListener listener) {
        Bundle args = new Bundle();
        args.putString(ARG_SCENE_ID, scene.getId());
        SceneSelectDialogFragment fragment = new SceneSelectDialogFragment();
        fragment.setArguments(args);
        // scene and listener are kept in fields; only the scene's id is in args, for a dialog
        // that the system rebuilds (rotation, restore).
        fragment.setScene(scene, listener);
        return fragment;
    }

    private void setScene(Scene scene, OnSceneClickListener listener) {
        this.scene = scene;
        this.listener = listener;
    }

    @Override
    public void onResume() {
        // Widens the dialog window to the full screen width and sizes its height to the content
        // each time it resumes.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        setCancelable(true);
        // After a rebuild the listener field is empty, so Utility.findDialogListener is asked for
        // one. If none is found, Yes and apply only dismiss.
        if (listener == null) {
            listener = Utility.findDialogListener(this, OnSceneClickListener.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_scene_select_dialog, container, false);
        initView(rootView);
        // The message and icon come from the scene given to newInstance; a rebuilt dialog finds
        // it again by its id, and closes when the home no longer has it.
        Hub hub = Controller.getInstance().getHub();
        if (scene == null && hub != null) {
            scene = hub.getScene(getArguments().getString(ARG_SCENE_ID));
        }
        if (scene == null) {
            dismiss();
            return rootView;
        }
        // Text and icon are set only when a scene is available, so the early return above shows no
        // message.
        textViewMessage.setText("Do you want to apply " + scene.getName() + " scene?");
        imageViewIcon.setImageResource(scene.getBlueDrawable());
        return rootView;
    }

    private void initView(View rootView) {
        imageViewIcon = (ImageView) rootView.findViewById(R.id.imageViewIcon);
        textViewMessage = (TextView) rootView.findViewById(R.id.textViewMessage);
        textViewYes = (TextView) rootView.findViewById(R.id.textViewYes);
        textViewNo = (TextView) rootView.findViewById(R.id.textViewNo);
        buttonApplyScene = (Button) rootView.findViewById(R.id.buttonApplyScene);
        textViewYes.setOnClickListener(this);
        textViewNo.setOnClickListener(this);
        buttonApplyScene.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewYes) {
            if (listener != null)
                listener.onEditScene(scene);
        } else if (v.getId() == R.id.textViewNo) {

        } else if (v.getId() == R.id.buttonApplyScene) {
            if (listener != null)
                listener.onApplyScene(scene);
        }
        // Reached for every click, including No and any view that matches no branch.
        dismiss();
    }

    /**
     * Both callbacks get the same scene the dialog shows; they are called only if a listener was
     * given or found.
     */
    public interface OnSceneClickListener {
        void onEditScene(Scene scene);

        void onApplyScene(Scene scene);
    }


}
