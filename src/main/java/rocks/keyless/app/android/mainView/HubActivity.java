/*
 * Hosts a ThingActivityFragment and lets the user switch which thing it shows through a menu
 * action. generateThingList builds thingList from the hub held by Controller: the hub first, then
 * its devices of each type except contact and motion sensors. getAllThings turns that list into
 * display names in the same order, so a position picked in the list dialog indexes straight into
 * thingList.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.ListDialogFragment;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Thing;

public class HubActivity extends ContainerActivity {
    private ArrayList<Thing> thingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Controller.getInstance().getHub() != null) {
            generateThingList();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadFragment(ThingActivityFragment.newInstance());
    }

    /**
     * Starts from a fresh list on each call. With no hub, the list stays empty.
     */
    public void generateThingList() {
        if (thingList != null) {
            thingList.clear();
            thingList = null;
        }

        thingList = new ArrayList<>();
        Hub hub = Controller.getInstance().getHub();
        if (hub != null) {
            thingList.add(hub);

            for (DeviceType deviceType : Device.getAllDeviceTypes()) {
                if (deviceType != DeviceType.CONTACT_SENSOR && deviceType != DeviceType.MOTION_SENSOR) {
                    thingList.addAll(hub.getAllDevices(deviceType));
                }
            }
        }
    }

    /**
     * Returns an empty list when thingList was never built, as when onCreate found no hub.
     */
    public ArrayList<String> getAllThings() {
        ArrayList<String> list = new ArrayList<>();

        if (thingList != null) {
            for (Thing device : thingList) {
                list.add(Utility.getThingName(this, device));
            }
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hub, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_keyboard_down) {
            ArrayList<String> deviceList = getAllThings();

            ListDialogFragment listDialogFragment = ListDialogFragment.newInstance("Select Device", deviceList, new ListDialogFragment.OnClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Casts the container's current fragment to the ThingActivityFragment loaded
                    // in onCreate.
                    ThingActivityFragment fragment = (ThingActivityFragment) getCurrentFragment();
                    fragment.setCurrentThing(thingList.get(position));
                }
            });
            listDialogFragment.show(getSupportFragmentManager(), "DeviceListDialog");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
