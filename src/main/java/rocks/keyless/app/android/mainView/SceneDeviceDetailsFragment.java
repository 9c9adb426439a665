/*
 * Base for the device editor screens opened from a scene. onCreate reads the device fields that
 * SceneDetailsActivity.openActivity put in the arguments, and a non-null device id marks scene
 * mode. On back in scene mode, a device not in its default mode is added to the hub's dummy scene
 * and RESULT_OK is returned; otherwise RESULT_CANCELED is returned. Subclasses supply the device,
 * a fresh scene device and the hub.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.os.Bundle;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.Hub;

public abstract class SceneDeviceDetailsFragment extends BaseFragment implements OnBackPressedListner {
    protected String sceneDeviceId;
    protected String sceneDeviceName;
    protected String sceneDeviceOccupantSetting;
    protected String sceneDeviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default is null, not empty, because isSceneModeEnabled and onBackPressed test
            // the id against null.
            sceneDeviceId = bundle.getString("scene_device_id", null);
            sceneDeviceName = bundle.getString("scene_device_name", "");
            sceneDeviceOccupantSetting = bundle.getString("scene_device_occupant_setting", "");
            sceneDeviceType = bundle.getString("scene_device_type", "");
        }
    }

    @Override
    public boolean onBackPressed() {
        if (sceneDeviceId != null) {
            try {
                if (!getDevice().isInDefaultMode()) {
                    getHub().getDummyScene().addDevice(getDevice());
                    getActivity().setResult(Activity.RESULT_OK, null);
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED, null);
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }

        // Returns false whether or not a device was added.
        return false;
    }

    boolean isSceneModeEnabled() {
        return sceneDeviceId != null;
    }

    Device getSceneDevice() {
        Device device = null;
        try {
            device = getHub().getDummyScene().getDevice(sceneDeviceId);
            // A device not yet in the scene is made new through createSceneDevice and given the
            // occupant setting from the arguments. Any exception leaves the result null.
            if (device == null) {
                device = createSceneDevice();
                device.setOccupantSetting(sceneDeviceOccupantSetting);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return device;
    }

    abstract Device getDevice();

    abstract Device createSceneDevice();

    abstract Hub getHub();

}
