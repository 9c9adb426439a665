/*
 * Supplies the rows of the device dashboard list, where each row is either a header (a dummy
 * device) or a real hub device, and each row's layout is chosen from the device's display index.
 * notifyDataSetChanged rebuilds the row list from the controller's hub, grouping devices by type,
 * inserting header rows and stamping every real device with its display index, and only then asks
 * the list to redraw. getView gets a fresh or recycled view from getProperItemView, reads the
 * holder from its tag, and hands the device to a display method picked by row type and device
 * type. Header rows forward lock, unlock, all-on/off and code-edit taps to the
 * DeviceModeChangeListener. Thermostat dials are updated by posting work to the main thread.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mainView.DeviceModeChangeListener;
import rocks.keyless.app.android.mainView.RoomTemperatureControl;
import rocks.keyless.app.android.mqtt.iot.ContactSensor;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.DimmableSwitch;
import rocks.keyless.app.android.mqtt.iot.DummyDevice;
import rocks.keyless.app.android.mqtt.iot.GarageDoor;
import rocks.keyless.app.android.mqtt.iot.GroupController;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.LeakageSensor;
import rocks.keyless.app.android.mqtt.iot.LightBulb;
import rocks.keyless.app.android.mqtt.iot.Lock;
import rocks.keyless.app.android.mqtt.iot.MotionSensor;
import rocks.keyless.app.android.mqtt.iot.PoolController;
import rocks.keyless.app.android.mqtt.iot.Schedule;
import rocks.keyless.app.android.mqtt.iot.Security;
import rocks.keyless.app.android.mqtt.iot.SmokeAlarm;
import rocks.keyless.app.android.mqtt.iot.Switch;
import rocks.keyless.app.android.mqtt.iot.Thermostat;
import rocks.keyless.app.android.mqtt.iot.ValveController;
import rocks.keyless.app.android.view.DonutProgress;

/**
 * Relies on the rule that a recycled view always comes from a row with the same view type, so the
 * holder in its tag fits the display method that getView picks.
 */
public class DashboardAdapter extends BaseAdapter {
	/**
	 * Used for resources, colours, inflation and shared preferences while binding rows.
	 */
	Context context;
	/**
	 * Row list shown by the list; getView and getItem index into it by position, and
	 * notifyDataSetChanged clears and refills it in place.
	 */
	List<Device> maps;
	LayoutInflater inflater;
	Utility utility;
	/**
	 * May be null; every click handler checks it before forwarding, so taps are ignored when no
	 * listener was given.
	 */
	DeviceModeChangeListener deviceModeChangeListener;

	/**
	 * Seeds the rows from the map's values in the map's iteration order, with no header rows added
	 * and no display index set, so each device keeps whatever display index it already has until
	 * notifyDataSetChanged runs.
	 */
	public DashboardAdapter(Context context, Map<String, Device> results,
			DeviceModeChangeListener switchModeChangeListener) {
		this.context = context;
		maps = new ArrayList<>(results.values());
		this.deviceModeChangeListener = switchModeChangeListener;
		utility = new Utility();
		// The inflater service is looked up once here and reused for every row view that
		// getProperItemView creates.
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Tells the list there are 7 layouts, so every value returned by getItemViewType must fall in
	 * 0 to 6 or view recycling breaks.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}

	/**
	 * The view type is simply the display index stored on the row's device; for headers it comes
	 * from the dummy device, for real devices from addDevice during a rebuild.
	 */
	@Override
	public int getItemViewType(int position) {
		Device device = (Device) getItem(position);

	 	/*
		0 - Title
        1 - Switch Title
        2 - Lock Title
        3 - Normal
        4 - Switch
        5 - Thermostat
        6 - Lightbulb
         */
		return device.getDisplayIndex();
	}

	/**
	 * Counts header rows as well as device rows.
	 */
	@Override
	public int getCount() {
		return maps.size();
	}

	@Override
	public Object getItem(int i) {
		return (Object) maps.get(i);
	}

	/**
	 * The row position doubles as the id, so ids are not stable across rebuilds.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Builds a new view and holder only when nothing was passed in for reuse; a recycled view is
	 * returned untouched, and its tag still carries the holder built for its type.
	 */
	private View getProperItemView(int position, View view, ViewGroup viewGroup) {
		// Computed before the null check so the branch below inflates the layout that matches this
		// row's display index.
		int listViewItemType = getItemViewType(position);
		if (view == null) {
			ViewHolder holder = null;

            /*
        0 - Title
        1 - Switch Title
        2 - Lock Title
        3 - Normal
        4 - Switch
        5 - Thermostat
        6 - Lightbulb
         */

			if (listViewItemType == 3) {
				// Plain device rows (type 3) share one layout whose holder also includes the
				// trigger icon that only the security binder shows.
				view = inflater.inflate(R.layout.dashboard_normal, viewGroup, false);
				holder = new NormalViewHolder();

				((NormalViewHolder) holder).textViewName = (TextView) view.findViewById(R.id.textViewName);
				((NormalViewHolder) holder).textViewMode = (TextView) view.findViewById(R.id.textViewMode);
				((NormalViewHolder) holder).textViewLastActivity = (TextView) view.findViewById(R.id.textViewLastActivity);
				((NormalViewHolder) holder).imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
				((NormalViewHolder) holder).imageViewTrigurred = (ImageView) view.findViewById(R.id.imageViewTrigurred);
				((NormalViewHolder) holder).linearLayoutLastActivity = (LinearLayout) view.findViewById(R.id.linearLayoutLastActivity);

			} else if (listViewItemType == 4) {
				// Switch rows (type 4) add a power text to the plain fields; SwitchViewHolder
				// extends NormalViewHolder, so the plain-row casts in getView also accept it.
				view = inflater.inflate(R.layout.dashboard_switch, viewGroup, false);
				holder = new SwitchViewHolder();

				((SwitchViewHolder) holder).textViewName = (TextView) view.findViewById(R.id.textViewName);
				((SwitchViewHolder) holder).textViewMode = (TextView) view.findViewById(R.id.textViewMode);
				((SwitchViewHolder) holder).textViewLastActivity = (TextView) view.findViewById(R.id.textViewLastActivity);
				((SwitchViewHolder) holder).imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
				((SwitchViewHolder) holder).textViewPower = (TextView) view.findViewById(R.id.textViewPower);
				((SwitchViewHolder) holder).linearLayoutLastActivity = (LinearLayout) view.findViewById(R.id.linearLayoutLastActivity);
			} else if (listViewItemType == 6) {
				// Lightbulb rows (type 6) add a colour swatch and the three colour component
				// texts.
				view = inflater.inflate(R.layout.dashboard_lightbulb, viewGroup, false);
				holder = new LightBulbViewHolder();

				((LightBulbViewHolder) holder).textViewName = (TextView) view.findViewById(R.id.textViewName);
				((LightBulbViewHolder) holder).textViewMode = (TextView) view.findViewById(R.id.textViewMode);
				((LightBulbViewHolder) holder).textViewLastActivity = (TextView) view.findViewById(R.id.textViewLastActivity);
				((LightBulbViewHolder) holder).linearLayoutLastActivity = (LinearLayout) view.findViewById(R.id.linearLayoutLastActivity);
				((LightBulbViewHolder) holder).imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
				((LightBulbViewHolder) holder).textViewPower = (TextView) view.findViewById(R.id.textViewPower);
				((LightBulbViewHolder) holder).imageViewColor = (ImageView) view.findViewById(R.id.imageViewColor);
				((LightBulbViewHolder) holder).textViewRed = (TextView) view.findViewById(R.id.textViewRed);
				((LightBulbViewHolder) holder).textViewGreen = (TextView) view.findViewById(R.id.textViewGreen);
				((LightBulbViewHolder) holder).textViewBlue = (TextView) view.findViewById(R.id.textViewBlue);
				((LightBulbViewHolder) holder).linearLayoutColor = (LinearLayout) view.findViewById(R.id.linearLayoutColor);

			} else if (listViewItemType == 5) {
				// Thermostat rows (type 5) are also used for pool controllers, whose rows receive
				// display index 5 when the list is rebuilt.
				view = inflater.inflate(R.layout.dashboard_thermostat, viewGroup, false);
				holder = new ThermostatViewHolder();

				((ThermostatViewHolder) holder).textViewName = (TextView) view.findViewById(R.id.textViewName);
				((ThermostatViewHolder) holder).textViewMode = (TextView) view.findViewById(R.id.textViewMode);
				((ThermostatViewHolder) holder).imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
				((ThermostatViewHolder) holder).textViewScheduleName = (TextView) view.findViewById(R.id.textViewScheduleName);
				((ThermostatViewHolder) holder).progressCurrent = (DonutProgress) view.findViewById(R.id.progressCurrent);
				((ThermostatViewHolder) holder).progressTarget = (DonutProgress) view.findViewById(R.id.progressTarget);
				((ThermostatViewHolder) holder).textViewSchedule = (TextView) view.findViewById(R.id.textViewSchedule);
				((ThermostatViewHolder) holder).relativeLayoutTargetTemp = (RelativeLayout) view.findViewById(R.id.relativeLayoutTargetTemp);
				((ThermostatViewHolder) holder).relativeLayoutCurrentTemp = (RelativeLayout) view.findViewById(R.id.relativeLayoutCurrentTemp);
				((ThermostatViewHolder) holder).linearLayoutSchedule = (LinearLayout) view.findViewById(R.id.linearLayoutSchedule);
				((ThermostatViewHolder) holder).linearLayoutMode = (LinearLayout) view.findViewById(R.id.linearLayoutMode);

			} else if (listViewItemType == 2) {
				// Lock header rows (type 2) use their own layout with the lock-code count, edit
				// button and divider on top of the on/off buttons.
				view = inflater.inflate(R.layout.dashboard_lock_title, viewGroup, false);
				holder = new LockTitleViewHolder();

				((LockTitleViewHolder) holder).linearLayoutOff = (LinearLayout) view.findViewById(R.id.linearLayoutOff);
				((LockTitleViewHolder) holder).textViewName = (TextView) view.findViewById(R.id.textViewTitle);
				((LockTitleViewHolder) holder).linearLayoutOn = (LinearLayout) view.findViewById(R.id.linearLayoutOn);
				((LockTitleViewHolder) holder).textViewOn = (TextView) view.findViewById(R.id.textViewOn);
				((LockTitleViewHolder) holder).textViewOff = (TextView) view.findViewById(R.id.textViewOff);
				((LockTitleViewHolder) holder).imageViewOn = (ImageView) view.findViewById(R.id.imageViewOn);
				((LockTitleViewHolder) holder).imageViewOff = (ImageView) view.findViewById(R.id.imageViewOff);
				((LockTitleViewHolder) holder).linearLayoutEdit = (LinearLayout) view.findViewById(R.id.linearLayoutEdit);
				((LockTitleViewHolder) holder).textViewLockCodeCount = (TextView) view.findViewById(R.id.textViewLockCodeCount);
				((LockTitleViewHolder) holder).linearLayoutLockCode = (LinearLayout) view.findViewById(R.id.linearLayoutLockCode);
				((LockTitleViewHolder) holder).lockCodeDivider = view.findViewById(R.id.lockCodeDivider);


			} else if (listViewItemType == 1) {
				// Switch header rows (type 1) reuse the generic title layout but keep the on/off
				// buttons and their labels and icons.
				view = inflater.inflate(R.layout.dashboard_title, viewGroup, false);
				holder = new TitleViewHolder();

				((TitleViewHolder) holder).linearLayoutOff = (LinearLayout) view.findViewById(R.id.linearLayoutOff);
				((TitleViewHolder) holder).textViewName = (TextView) view.findViewById(R.id.textViewTitle);
				((TitleViewHolder) holder).linearLayoutOn = (LinearLayout) view.findViewById(R.id.linearLayoutOn);
				((TitleViewHolder) holder).textViewOn = (TextView) view.findViewById(R.id.textViewOn);
				((TitleViewHolder) holder).textViewOff = (TextView) view.findViewById(R.id.textViewOff);
				((TitleViewHolder) holder).imageViewOn = (ImageView) view.findViewById(R.id.imageViewOn);
				((TitleViewHolder) holder).imageViewOff = (ImageView) view.findViewById(R.id.imageViewOff);
			} else {
				// Type 0 and any other value get the plain title layout with both buttons hidden;
				// the holder's on/off texts and icons stay null, so only textViewName can be bound
				// for these rows.
				view = inflater.inflate(R.layout.dashboard_title, viewGroup, false);
				holder = new TitleViewHolder();

				((TitleViewHolder) holder).linearLayoutOff = (LinearLayout) view.findViewById(R.id.linearLayoutOff);
				((TitleViewHolder) holder).textViewName = (TextView) view.findViewById(R.id.textViewTitle);
				((TitleViewHolder) holder).linearLayoutOn = (LinearLayout) view.findViewById(R.id.linearLayoutOn);
				((TitleViewHolder) holder).linearLayoutOff.setVisibility(View.GONE);
				((TitleViewHolder) holder).linearLayoutOn.setVisibility(View.GONE);
			}

			// Storing the holder as the tag is what lets getView and later recycles skip the
			// findViewById lookups.
			view.setTag(holder);
		}
		return view;
	}

	/**
	 * Binds the lock header: fixed labels and icons, the remaining lock-code count, click
	 * forwarding, and whether the lock-code section is shown for the current user role.
	 */
	private void setUpLockTitle(ViewHolder holder, Device device) {
		LockTitleViewHolder holderTitle = (LockTitleViewHolder) holder;
		holderTitle.textViewName.setText(device.getName());
		holderTitle.textViewOn.setText("Lock All");
		holderTitle.textViewOff.setText("Unlock All");
		holderTitle.imageViewOn.setImageResource(R.drawable.lock_mdpi);
		holderTitle.imageViewOff.setImageResource(R.drawable.unlock_mdpi);
		holderTitle.lockCodeDivider.setVisibility(View.GONE);
		holderTitle.linearLayoutLockCode.setVisibility(View.GONE);

		// Reads the controller's hub directly, so a hub must be present whenever a lock header row
		// is bound.
		int allowedCodeCount = Controller.getInstance().getHub().getAllowedLockCode();
		// Remaining codes are allowed minus scheduled; for example 10 allowed and 3 lock schedules
		// gives "7 of 10 remaining".
		String codeCount = (allowedCodeCount - Controller.getInstance().getHub().getLockScheduleCount()) + " " + "of" + " " + allowedCodeCount + " remaining";
		holderTitle.textViewLockCodeCount.setText(codeCount);

		// Listeners are set again on every bind; setOnClickListener replaces the previous one, so
		// a recycled header never fires twice.
		holderTitle.linearLayoutOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (deviceModeChangeListener != null) {
					deviceModeChangeListener.onLockModeChange("lock");
				}
			}
		});
		holderTitle.linearLayoutOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (deviceModeChangeListener != null) {
					deviceModeChangeListener.onLockModeChange("unlock");
				}
			}
		});

		holderTitle.linearLayoutEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (deviceModeChangeListener != null) {
					deviceModeChangeListener.onLockCodeEditClicked();
				}
			}
		});

		// The lock-code section starts hidden above; here agents see it only when a hub exists and
		// its primary resident slot is not occupied, occupants always see it, and any other role
		// keeps it hidden.
		SharedPreferences pf = RentlySharedPreference.getInstance(context);
		if (RentlySharedPreference.isAgent(pf)) {
			Hub primaryHub = Controller.getInstance().getHub();
			if ((primaryHub != null) && !primaryHub.isPrimaryResidentOccupied()) {
				holderTitle.lockCodeDivider.setVisibility(View.VISIBLE);
				holderTitle.linearLayoutLockCode.setVisibility(View.VISIBLE);
			}
		} else if (RentlySharedPreference.isOccupant(pf)) {
			holderTitle.lockCodeDivider.setVisibility(View.VISIBLE);
			holderTitle.linearLayoutLockCode.setVisibility(View.VISIBLE);
		} else {
			holderTitle.lockCodeDivider.setVisibility(View.GONE);
			holderTitle.linearLayoutLockCode.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the switch header: labels, icons and all-on/all-off forwarding, then shows or hides
	 * the two buttons by role and hub occupancy.
	 */
	private void setUpSwitchTitle(ViewHolder holder, Device device) {
		TitleViewHolder holderTitle = (TitleViewHolder) holder;
		holderTitle.textViewName.setText(device.getName());
		holderTitle.textViewOn.setText("All On");
		holderTitle.textViewOff.setText("All Off");
		holderTitle.imageViewOn.setImageResource(R.drawable.on);
		holderTitle.imageViewOff.setImageResource(R.drawable.powr_off_icon);

		// Buttons start hidden so the role checks below decide visibility from a known state,
		// whatever a recycled view showed before.
		holderTitle.linearLayoutOn.setVisibility(View.GONE);
		holderTitle.linearLayoutOff.setVisibility(View.GONE);

		holderTitle.linearLayoutOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (deviceModeChangeListener != null) {
					deviceModeChangeListener.onSwitchModeChange(true);
				}
			}
		});
		holderTitle.linearLayoutOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (deviceModeChangeListener != null) {
					deviceModeChangeListener.onSwitchModeChange(false);
				}
			}
		});

		// The net result after this check and the role branch below: non-agents always get both
		// buttons, while agents get them only when a hub exists and is not occupied by a primary
		// resident.
		if ((Controller.getInstance().getHub() != null) && Controller.getInstance().getHub().isPrimaryResidentOccupied()) {

			holderTitle.linearLayoutOn.setVisibility(View.GONE);
			holderTitle.linearLayoutOff.setVisibility(View.GONE);
		}
		SharedPreferences pf = RentlySharedPreference.getInstance(context);

		if (RentlySharedPreference.isAgent(pf)) {
			Hub primaryHub = Controller.getInstance().getHub();
			if ((primaryHub != null) && !primaryHub.isPrimaryResidentOccupied()) {
				holderTitle.linearLayoutOn.setVisibility(View.VISIBLE);
				holderTitle.linearLayoutOff.setVisibility(View.VISIBLE);
			}
		} else {
			holderTitle.linearLayoutOn.setVisibility(View.VISIBLE);
			holderTitle.linearLayoutOff.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binding follows the view type for header rows and the device type for everything else, so
	 * the holder built for a device's display index must match the cast its device type uses (for
	 * example a lock needs a NormalViewHolder).
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// Takes the device straight from the row list; position must be in range of maps.
		Device device = (Device) maps.get(position);

		/*
		0 - Title
        1 - Switch Title
        2 - Lock Title
        3 - Normal
        4 - Switch
        5 - Thermostat
        6 - Lightbulb
         */
		int listViewItemType = getItemViewType(position);

		// Always returns a view whose tag holds a holder, either freshly inflated or recycled from
		// the same view type.
		view = getProperItemView(position, view, viewGroup);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Any exception while binding, a failed cast included, is logged and the row is returned
		// with whatever was bound before the failure.
		try {
			// Type 0 headers only carry a name, since their holder has no button fields filled in.
			if (listViewItemType == 0) {
				TitleViewHolder holdertile = (TitleViewHolder) holder;
                holdertile.textViewName.setText(device.getName());

			} else if (listViewItemType == 1) {
				setUpSwitchTitle(holder, device);
			} else if (listViewItemType == 2) {
				setUpLockTitle(holder, device);
			} else if (device.getDeviceType() == DeviceType.LOCK) {
				displayLockData((Lock) device, ((NormalViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.SECURITY) {
				displaySecurityData((Security) device, ((NormalViewHolder) holder));
			} else if (DeviceType.DIMMABLE_SWITCH == device.getDeviceType() || (DeviceType.SWITCH == device.getDeviceType())) {
				displaySwitchData((Switch) device, ((SwitchViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.THERMOSTAT) {
				displayThermostatData((Thermostat) device, ((ThermostatViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.CONTACT_SENSOR) {
				displayContactSensorData((ContactSensor) device, ((NormalViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.MOTION_SENSOR) {
				displayMotionSensorData((MotionSensor) device, ((NormalViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.LIGHTBULB) {
				displayLightBulbData((LightBulb) device, ((LightBulbViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.GROUP_CONTROLLER) {
				displayGroupControllerData((GroupController) device, ((NormalViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.GARAGE_DOOR) {
				displayGarageDoorData((GarageDoor) device, ((NormalViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.SMOKE_ALARM) {
				displaySmokeAlarmData((SmokeAlarm) device, ((NormalViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.LEAKAGE_SENSOR) {
				displayLeakageSensorData((LeakageSensor) device, ((NormalViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.VALVE_CONTROLLER) {
				displayValveControllerData((ValveController) device, ((NormalViewHolder) holder));
			} else if (device.getDeviceType() == DeviceType.POOL_CONTROLLER) {
				displayPoolControllerData((PoolController) device, ((ThermostatViewHolder) holder));
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
		return view;
	}

	/**
	 * Smoke alarm, leakage sensor and valve controller rows follow one pattern: name, status icon
	 * and text from the matching helper, then the last-activity line, which displayLastActivity
	 * hides again when empty.
	 */
	private void displaySmokeAlarmData(SmokeAlarm device, NormalViewHolder holder) {
		holder.textViewName.setText(Utility.getThingName(context, device));
		holder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
		Utility.displaySmokeAlarmStatus(context, holder.imageViewIcon, holder.textViewMode, device);
		displayLastActivity(holder.linearLayoutLastActivity, holder.textViewLastActivity, device.getLastActivity());
	}

	private void displayLeakageSensorData(LeakageSensor device, NormalViewHolder holder) {
		holder.textViewName.setText(Utility.getThingName(context, device));
		holder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
		Utility.displayLeakageSensorStatus(context, holder.imageViewIcon, holder.textViewMode, device);
		displayLastActivity(holder.linearLayoutLastActivity, holder.textViewLastActivity, device.getLastActivity());
	}

	private void displayValveControllerData(ValveController device, NormalViewHolder holder) {
		holder.textViewName.setText(Utility.getThingName(context, device));
		holder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
		Utility.displayValveControllerStatus(context, holder.imageViewIcon, holder.textViewMode, device);
		displayLastActivity(holder.linearLayoutLastActivity, holder.textViewLastActivity, device.getLastActivity());
	}

	/**
	 * Garage door rows follow the same pattern, with one extra step before the status helper.
	 */
	private void displayGarageDoorData(GarageDoor device, NormalViewHolder holder) {
		holder.textViewName.setText(Utility.getThingName(context, device));
		holder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
		// The closed-door icon and grey text colour are set first so that a recycled row starts
		// from these defaults before the status helper runs.
		holder.imageViewIcon.setImageResource(R.drawable.garage_door_close);
		holder.textViewMode.setTextColor(ContextCompat.getColor(context, R.color.Grey_500));
		Utility.displayGarageDoorStatus(context, holder.imageViewIcon, holder.textViewMode, device);
		displayLastActivity(holder.linearLayoutLastActivity, holder.textViewLastActivity, device.getLastActivity());
	}

	/**
	 * Lock rows use the plain layout; the trigger icon is hidden because a recycled plain view may
	 * come from a security row that showed it.
	 */
	public void displayLockData(Lock lock, NormalViewHolder holder) {
		TextView txt_lock_name = (TextView) holder.textViewName;
		holder.imageViewTrigurred.setVisibility(View.GONE);
		holder.imageViewIcon.setVisibility(View.VISIBLE);
		holder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
		setText(txt_lock_name, Utility.getThingName(context, lock));
		// A lock still loading gets the error icon instead of a status; the mode text is left as
		// it was.
		if (lock.isLoadingCompleted()) {
			Utility.displayLockStatus(context, holder.imageViewIcon, holder.textViewMode, lock);
		} else {
			holder.imageViewIcon.setImageResource(R.drawable.error);
		}
		displayLastActivity(holder.linearLayoutLastActivity, holder.textViewLastActivity, lock.getLastActivity());
	}

	/**
	 * Shows the last-activity line only when there is text; null or empty text hides the whole
	 * row, and null views are skipped.
	 */
	public void displayLastActivity(LinearLayout linearLayoutLastActivity, TextView textViewLastActivity, String lastActivity) {
		if (linearLayoutLastActivity != null && textViewLastActivity != null) {
			if (Utility.isEmpty(lastActivity)) {
				linearLayoutLastActivity.setVisibility(View.GONE);
			} else {
				linearLayoutLastActivity.setVisibility(View.VISIBLE);
				textViewLastActivity.setText(lastActivity);
			}
		}
	}

	/**
	 * Binds a lightbulb row; a colour value of -1 hides the colour section, any other value shows
	 * a swatch and the three component numbers.
	 */
	public void displayLightBulbData(LightBulb lightbulb, LightBulbViewHolder holder) {
		try {
			holder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
			holder.textViewName.setText(Utility.getThingName(context, lightbulb));
			if (lightbulb.isLoadingCompleted()) {
				holder.textViewPower.setText("" + lightbulb.getValue());
				Utility.displayLightbulbStatus(context, holder.imageViewIcon, holder.textViewMode, lightbulb);
			} else {
				holder.imageViewIcon.setImageResource(R.drawable.error);
			}
			// Loading state and colour are handled separately, so a bulb still loading can still
			// show its colour section.
			if (lightbulb.getColorValue() == -1) {
				holder.linearLayoutColor.setVisibility(View.GONE);
			} else {
				holder.linearLayoutColor.setVisibility(View.VISIBLE);
				// The swatch is built from the three components rather than from the colour value;
				// for example 255, 128 and 0 give an opaque orange swatch and the texts "255",
				// "128" and "0".
				holder.imageViewColor.setBackgroundColor(Color.rgb(lightbulb.getRed(), lightbulb.getGreen(), lightbulb.getBlue()));
				holder.textViewRed.setText("" + lightbulb.getRed());
				holder.textViewGreen.setText("" + lightbulb.getGreen());
				holder.textViewBlue.setText("" + lightbulb.getBlue());
			}
			displayLastActivity(holder.linearLayoutLastActivity, holder.textViewLastActivity, lightbulb.getLastActivity());
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
	}

	/**
	 * Hides the text view for null or empty text, so the same view can be reused for optional
	 * lines without leaving old text visible.
	 */
	public void setText(TextView textView, String text) {
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	/**
	 * Security rows show the trigger icon and trigger time when the alarm has fired, otherwise the
	 * last activity; in either case a missing time hides the whole last-activity row.
	 */
	public void displaySecurityData(Security security, NormalViewHolder holder) {
		ImageView imageViewIcon = (ImageView) holder.imageViewIcon;
		TextView textViewMode = (TextView) holder.textViewMode;
		TextView txt_security_last_activity = (TextView) holder.textViewLastActivity;
		ImageView img_triggered = (ImageView) holder.imageViewTrigurred;
		holder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
		holder.imageViewIcon.setVisibility(View.VISIBLE);
		holder.textViewName.setText(Utility.getThingName(context, security));
		try {
			// The trigger time is formatted through getProperTime with mode 1, while ordinary last
			// activity is shown as given.
			if (security.isAlarmTriggered()) {
				img_triggered.setVisibility(View.VISIBLE);
				if (!Utility.isEmpty(security.getAlarmTriggeredAt())) {
					setText(txt_security_last_activity, Utility.getProperTime(security.getAlarmTriggeredAt(), 1));
				} else {
					holder.linearLayoutLastActivity.setVisibility(View.GONE);
				}
			} else {
				img_triggered.setVisibility(View.GONE);
				if (!Utility.isEmpty(security.getLastActivity())) {
					setText(txt_security_last_activity, security.getLastActivity());
				} else {
					holder.linearLayoutLastActivity.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		// Runs after the time handling and outside its try block, so the status icon and mode are
		// set even if formatting the time failed.
		Utility.displaySecurityStatus(context, holder.imageViewIcon, holder.textViewMode, security);
	}

	/**
	 * Contact sensor rows pick an icon and colour from the target mode, the alarm, the tamper flag
	 * and the open or closed state; an empty mode or a state that is neither open nor closed shows
	 * the error status.
	 */
	public void displayContactSensorData(ContactSensor contactSensor, NormalViewHolder holder) {
		ImageView img_sc = (ImageView) holder.imageViewIcon;
		TextView txt_security_mode = (TextView) holder.textViewMode;
		holder.imageViewTrigurred.setVisibility(View.GONE);
		holder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
		holder.imageViewIcon.setVisibility(View.VISIBLE);
		holder.textViewName.setText(Utility.getThingName(context, contactSensor));

		// Bound before the mode checks, so the last-activity line is correct even on the error
		// path.
		displayLastActivity(holder.linearLayoutLastActivity, holder.textViewLastActivity, contactSensor.getLastActivity());
		// The mode text is first set to the capitalized target mode; the status calls below then
		// replace it, an empty string leaving only the icon.
		String mode = contactSensor.getTargetMode();
		if (TextUtils.isEmpty(mode)) {
			Utility.displayError(img_sc, txt_security_mode, mode);
		} else {
			img_sc.setVisibility(View.VISIBLE);
			txt_security_mode.setVisibility(View.VISIBLE);
			txt_security_mode.setText(Utility.capitalizeWord(contactSensor.getTargetMode()));

			// With no alarm value the tamper flag is not consulted, and the open and closed icons
			// match the untampered case.
			String alarm = contactSensor.getAlarm();
			if (!TextUtils.isEmpty(alarm)) {
				img_sc.setVisibility(View.VISIBLE);
				if (!contactSensor.isTampered()) {
					if (contactSensor.isOpened()) {
						Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.door_open_icon, "", ContextCompat.getColor(context, R.color.red));
					} else if (contactSensor.isClosed()) {
						Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.door_closed_icon, "", ContextCompat.getColor(context, R.color.green));
					} else {
						Utility.displayError(img_sc, txt_security_mode, mode);
					}
				} else {
					// Tampered sensors use the tampered icons and label the mode, capitalized,
					// followed by ", Tampered", red when open and green when closed.
					if (contactSensor.isOpened()) {
						Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.contact_sensor_tampered_off, Utility.capitalizeWord(contactSensor.getTargetMode()) + ", Tampered", ContextCompat.getColor(context, R.color.red));
					} else if (contactSensor.isClosed()) {
						Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.contact_sensor_tampered_on, Utility.capitalizeWord(contactSensor.getTargetMode()) + ", Tampered", ContextCompat.getColor(context, R.color.green));
					} else {
						Utility.displayError(img_sc, txt_security_mode, mode);
					}
				}
			} else {
				if (contactSensor.isOpened()) {
					Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.door_open_icon, "", ContextCompat.getColor(context, R.color.red));
				} else if (contactSensor.isClosed()) {
					Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.door_closed_icon, "", ContextCompat.getColor(context, R.color.green));
				} else {
					Utility.displayError(img_sc, txt_security_mode, mode);
				}
			}
		}
	}

	/**
	 * Motion sensor rows first check whether the sensor's hub has sensors enabled; if not, the row
	 * shows a disabled status and hides the last-activity line.
	 */
	public void displayMotionSensorData(MotionSensor motionSensor, NormalViewHolder holder) {
		TextView textViewName = (TextView) holder.textViewName;
		ImageView img_sc = (ImageView) holder.imageViewIcon;
		TextView txt_security_mode = (TextView) holder.textViewMode;
		TextView txt_security_last_activity = (TextView) holder.textViewLastActivity;
		holder.imageViewTrigurred.setVisibility(View.GONE);
		holder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
		holder.imageViewIcon.setVisibility(View.VISIBLE);
		holder.textViewName.setText(Utility.getThingName(context, motionSensor));
		setText(txt_security_last_activity, motionSensor.getLastActivity());
		// Dereferences the sensor's hub, so every motion sensor shown must have one.
		if (motionSensor.getHub().isSensorsEnabled()) {
			String mode = motionSensor.getTargetMode();
			if (TextUtils.isEmpty(mode)) {
				Utility.displayError(img_sc, txt_security_mode, mode);
			} else {
				img_sc.setVisibility(View.VISIBLE);
				txt_security_mode.setVisibility(View.VISIBLE);
				txt_security_mode.setText(Utility.capitalizeWord(motionSensor.getTargetMode()));

				String alarm = motionSensor.getAlarm();
				if (!TextUtils.isEmpty(alarm)) {
					img_sc.setVisibility(View.VISIBLE);
					if (!motionSensor.isTampered()) {
						// The comparison ignores case, so "YES" and "yes" both match MODE_YES;
						// that mode reads "Movement" in red, and tampered sensors read "Movement,
						// Tampered".
						if (mode.equalsIgnoreCase(MotionSensor.MODE_YES)) {
							Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.motion_sensor_off, "Movement", ContextCompat.getColor(context, R.color.red));

						} else if (mode.equalsIgnoreCase(MotionSensor.MODE_NO)) {
							Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.motion_sensor_on, "", ContextCompat.getColor(context, R.color.green));
							// For the no-movement mode the label text is hidden entirely and only
							// the green icon tells the state.
							txt_security_mode.setVisibility(View.GONE);

						} else {
							Utility.displayError(img_sc, txt_security_mode, mode);
						}
					} else {
						if (mode.equalsIgnoreCase(MotionSensor.MODE_YES)) {
							Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.motion_sensor_tampered_off, "Movement, Tampered", ContextCompat.getColor(context, R.color.red));

						} else if (mode.equalsIgnoreCase(MotionSensor.MODE_NO)) {
							Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.motion_sensor_tampered_on, "", ContextCompat.getColor(context, R.color.green));
							txt_security_mode.setVisibility(View.GONE);
						} else {
							Utility.displayError(img_sc, txt_security_mode, mode);
						}
					}
				} else {
					if (mode.equalsIgnoreCase(MotionSensor.MODE_YES)) {
						Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.motion_sensor_off, "Movement", ContextCompat.getColor(context, R.color.red));

					} else if (mode.equalsIgnoreCase(MotionSensor.MODE_NO)) {
						Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.motion_sensor_on, "", ContextCompat.getColor(context, R.color.green));
						txt_security_mode.setVisibility(View.GONE);

					} else {
						Utility.displayError(img_sc, txt_security_mode, mode);
					}
				}
			}
		} else {
			// The mode text is made visible first because a previous no-movement bind may have
			// hidden it.
			txt_security_mode.setVisibility(View.VISIBLE);
			holder.linearLayoutLastActivity.setVisibility(View.GONE);
			Utility.displayStatus(holder.imageViewIcon, holder.textViewMode, R.drawable.motion_sensor_disable, "Disabled", ContextCompat.getColor(context, R.color.focusable));
		}
	}

	/**
	 * Dimmable devices arrive typed as Switch, so the instanceof check decides whether the power
	 * line is shown; a value of 40 reads "Power: 40%".
	 */
	public void displaySwitchData(Switch switc, SwitchViewHolder holder) {
		TextView txt_switch_last_activity = (TextView) holder.textViewLastActivity;
		TextView txt_switch_power = (TextView) holder.textViewPower;

		if (switc instanceof DimmableSwitch) {
			txt_switch_power.setVisibility(View.VISIBLE);
			DimmableSwitch dimSwitch = (DimmableSwitch) switc;
			txt_switch_power.setText("Power: " + dimSwitch.getValue() + "%");
		} else {
			txt_switch_power.setVisibility(View.GONE);
		}
		holder.textViewName.setText(Utility.getThingName(context, switc));
		// Uses setText so an empty last activity hides the text view itself rather than the
		// surrounding layout.
		setText(txt_switch_last_activity, switc.getLastActivity());

		// A switch still loading gets the error icon and keeps its previous mode text.
		if (switc.isLoadingCompleted()) {
			Utility.displaySwitchStatus(context, holder.imageViewIcon, holder.textViewMode, switc);
		} else {
			holder.imageViewIcon.setImageResource(R.drawable.error);
		}
	}

	/**
	 * Binds the schedule name, the current and target dials, and the mode icon and text; the
	 * target dial is shown only for heat and cool.
	 */
	public void displayThermostatData(Thermostat thermostat, ThermostatViewHolder holder) {
		holder.textViewName.setText(Utility.getThingName(context, thermostat));
		Schedule schedule = thermostat.getSchedule();
		// Reads the schedule through the getter a second time when setting the name; the row is
		// shown only when a schedule has a non-empty name.
		if (schedule != null && !TextUtils.isEmpty(schedule.getName())) {
			holder.linearLayoutSchedule.setVisibility(View.VISIBLE);
			holder.textViewScheduleName.setText(thermostat.getSchedule().getName());
		} else {
			holder.linearLayoutSchedule.setVisibility(View.GONE);
		}
		try {
			// Both values go through Double and are truncated to whole degrees, so 71.8 becomes
			// 71; if either conversion throws, neither dial is updated.
			Double dCurrTemp = Double.valueOf(thermostat.getCurrentTemperature());
			int currTemp = dCurrTemp.intValue();
			Double dTargetTemp = Double.valueOf(thermostat.getTargetTemperature());
			int targetTemp = dTargetTemp.intValue();
			updateUI(holder.progressCurrent, currTemp);
			updateUI(holder.progressTarget, targetTemp);
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
		// Set to INVISIBLE rather than GONE so the target dial keeps its space, and shown again
		// below only for heat or cool.
		holder.relativeLayoutTargetTemp.setVisibility(View.INVISIBLE);
		// Modes are matched ignoring case and the text shows the mode as received; an unrecognized
		// mode hides the whole mode row.
		if (!TextUtils.isEmpty(thermostat.getTargetMode())) {
			holder.linearLayoutMode.setVisibility(View.VISIBLE);

			if (thermostat.getTargetMode().equalsIgnoreCase(Thermostat.MODE_HEAT)) {

				holder.textViewMode.setText(thermostat.getTargetMode());
				holder.imageViewIcon.setImageResource(R.drawable.heat);
				holder.relativeLayoutTargetTemp.setVisibility(View.VISIBLE);
			} else if (thermostat.getTargetMode().equalsIgnoreCase(Thermostat.MODE_COOL)) {

				holder.textViewMode.setText(thermostat.getTargetMode());
				holder.imageViewIcon.setImageResource(R.drawable.cool);
				holder.relativeLayoutTargetTemp.setVisibility(View.VISIBLE);
			} else if (thermostat.getTargetMode().equalsIgnoreCase(Thermostat.MODE_OFF)) {

				holder.imageViewIcon.setImageResource(R.drawable.powr_off_icon);
				holder.textViewMode.setText(thermostat.getTargetMode());
			} else if (thermostat.getTargetMode().equalsIgnoreCase(Thermostat.MODE_AUTO)) {

				holder.imageViewIcon.setImageResource(R.drawable.fan_auto);
				holder.textViewMode.setText(thermostat.getTargetMode());
			} else {
				holder.linearLayoutMode.setVisibility(View.GONE);
			}
		} else {
			holder.linearLayoutMode.setVisibility(View.GONE);
		}
	}

	/**
	 * Pool controllers are bound exactly like thermostats, which works because a PoolController is
	 * passed where a Thermostat is expected.
	 */
	private void displayPoolControllerData(PoolController poolController, ThermostatViewHolder holder) {
		displayThermostatData(poolController, holder);
	}

	/**
	 * Group controller rows show a fixed icon and a count of groups in grey, with no last
	 * activity.
	 */
	public void displayGroupControllerData(GroupController group, NormalViewHolder holder) {
		holder.textViewName.setText(Utility.getThingName(context, group));
		holder.linearLayoutLastActivity.setVisibility(View.GONE);
		holder.imageViewIcon.setImageResource(R.drawable.group_controller);
		int groupCount = group.getGroupCount();
		holder.textViewMode.setVisibility(View.VISIBLE);
		// Counts below 2 use the singular: 0 gives "0 Group", 1 gives "1 Group" and 3 gives "3
		// Groups".
		if (groupCount < 2) {
			holder.textViewMode.setText(groupCount + " Group");
		} else {
			holder.textViewMode.setText(groupCount + " Groups");

		}
		holder.textViewMode.setTextColor(ContextCompat.getColor(context, R.color.Grey_500));
	}

	/**
	 * Posts the dial change to the main looper, so it runs after the current bind returns, not
	 * immediately.
	 */
	private void updateUI(final DonutProgress donutProgress, final int temp) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Zero or negative temperatures leave the dial as it was, progress and colour
					// both.
					if (temp > 0) {
						donutProgress.setProgress(temp);
						// The colour is taken from the colour string array at temp mod 50, so the
						// array needs at least 50 entries; 72 degrees reads entry 22 and 50 reads
						// entry 0.
						int tempIndex = temp % 50;
						donutProgress.setFinishedStrokeColor(Color.parseColor(RoomTemperatureControl.myStringArray[tempIndex]));
					}
				} catch (Exception e) {
					Utility.printStackTrace(e);
				}
			}
		});
	}

	/**
	 * Rebuilds the whole row list from the hub before calling the base method, so the list redraws
	 * from the new rows; it has to be called after the hub's devices change.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			Hub hub = Controller.getInstance().getHub();
			// Reads the hub without a null check; with no hub, the resulting exception is caught
			// below and the rows are left unchanged.
			Map<String, Device> oldMap = hub.getAllDevices();

			// The list is cleared in place, so an exception part way through leaves only the rows
			// added before it and the base notification is skipped.
			maps.clear();
			// displayIndex here is a per-type counter of devices already added, not the row type;
			// it being 0 marks the first device of a group, which is where a header goes.
			int displayIndex = 0, i = 0;
			boolean bSecurityFlag = false, bSwitchHeader = false, bFloodHeader = false;
			// Devices are grouped in the order of this type array; within a type they follow the
			// hub map's iteration order.
			DeviceType[] deviceTypes = Device.getAllDeviceTypes();
			for (i = 0; i < deviceTypes.length; i++) {
				DeviceType type = deviceTypes[i];
				// Each of these types resets the per-type counter, so the first device of every
				// such type that has devices gets a header row; the switch types share one header,
				// as do the valve and leakage types.
				if (type == DeviceType.LOCK || type == DeviceType.GROUP_CONTROLLER || type == DeviceType.LIGHTBULB || type == DeviceType.THERMOSTAT || type == DeviceType.GARAGE_DOOR || type == DeviceType.SMOKE_ALARM || type == DeviceType.POOL_CONTROLLER || type == DeviceType.DIMMABLE_SWITCH || type == DeviceType.SWITCH || type == DeviceType.VALVE_CONTROLLER || type == DeviceType.LEAKAGE_SENSOR) {
					displayIndex = 0;
				} else {
					// All remaining (security) types share a single header
					if (!bSecurityFlag) {
						displayIndex = 0;
						bSecurityFlag = true;
					}
				}

				// Every type scans the whole hub map, so rebuild cost is types times devices.
				for (Map.Entry<String, Device> entry : oldMap.entrySet()) {
					Device device = entry.getValue();
					if (device.getDeviceType().equals(type)) {

						if (type == DeviceType.LOCK) {
							if (displayIndex == 0) {
								// Header dummies are created with 2 for locks, 1 for switches and
								// 0 otherwise, the legend's values for lock title, switch title
								// and plain title.
								DummyDevice dummyDevice = DummyDevice.getDummyLock(2);
								maps.add(dummyDevice);
							}
							addDevice(device, 3);

						} else if (type == DeviceType.GROUP_CONTROLLER) {
							if (displayIndex == 0) {
								DummyDevice dummyDevice = DummyDevice.getDummyGroupController(0);
								maps.add(dummyDevice);
							}
							addDevice(device, 3);

						} else if (type == DeviceType.GARAGE_DOOR) {
							if (displayIndex == 0) {
								DummyDevice dummyDevice = DummyDevice.getDummyGarageDoor(0);
								maps.add(dummyDevice);
							}
							addDevice(device, 3);

						} else if (type == DeviceType.LIGHTBULB) {
							if (displayIndex == 0) {
								DummyDevice dummyDevice = DummyDevice.getDummyLightBulb(0);
								maps.add(dummyDevice);
							}
							addDevice(device, 6);

						} else if (type == DeviceType.THERMOSTAT) {
							if (displayIndex == 0) {
								DummyDevice dummyDevice = DummyDevice.getDummyThermostat(0);
								maps.add(dummyDevice);
							}
							addDevice(device, 5);

						} else if (DeviceType.DIMMABLE_SWITCH == type || (DeviceType.SWITCH == type)) {
							// A flag is used instead of the counter because the counter resets for
							// each switch type, and the flag persists across the whole rebuild;
							// valve and leakage types work the same way with bFloodHeader.
							if (!bSwitchHeader) {
								DummyDevice dummyDevice = DummyDevice.getDummySwitch(1);
								maps.add(dummyDevice);
								bSwitchHeader = true;
							}
							addDevice(device, 4);

						} else if (type == DeviceType.SMOKE_ALARM) {
							if (displayIndex == 0) {
								DummyDevice dummyDevice = DummyDevice.getDummyFireController(0);
								maps.add(dummyDevice);
							}
							addDevice(device, 3);

						} else if (type == DeviceType.VALVE_CONTROLLER ||type == DeviceType.LEAKAGE_SENSOR) {
							if (!bFloodHeader) {
								DummyDevice dummyDevice = DummyDevice.getDummyFloodController(0);
								maps.add(dummyDevice);
								bFloodHeader = true;
							}
							addDevice(device, 3);
						} else if (type == DeviceType.POOL_CONTROLLER) {
							if (displayIndex == 0) {
								DummyDevice dummyDevice = DummyDevice.getDummyPoolController(0);
								maps.add(dummyDevice);
							}
							addDevice(device, 5);
						} else {
							if (displayIndex == 0) {
								DummyDevice dummyDevice = DummyDevice.getDummySecurity(0);
								maps.add(dummyDevice);
							}
							addDevice(device, 3);
						}
						// For example, two locks and one thermostat give a lock header, two rows
						// with index 3, a thermostat header, and one row with index 5.
						displayIndex++;
					}
				}
			}

			// Runs only if the rebuild completed without an exception.
			super.notifyDataSetChanged();

		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
	}

	/**
	 * Stamps the row type on the device taken from the hub's map before adding it, which is what
	 * getItemViewType later returns for that row.
	 */
	private void addDevice(Device device, int index) {
		device.setDisplayIndex(index);
		maps.add(device);
	}

	/**
	 * Base holder; every row layout has a name text, which is what getView and the header binders
	 * set.
	 */
	public class ViewHolder {
		public TextView textViewName;
	}

	/**
	 * Holder for title layouts; the button fields are filled only for switch headers and stay null
	 * for type 0 headers.
	 */
	private class TitleViewHolder extends ViewHolder {
		LinearLayout linearLayoutOff;
		LinearLayout linearLayoutOn;
		ImageView imageViewOn;
		ImageView imageViewOff;
		TextView textViewOn;
		TextView textViewOff;
	}

	/**
	 * Lock header holder; extends the title holder so the shared on/off fields bind the same way.
	 */
	private class LockTitleViewHolder extends TitleViewHolder {
		LinearLayout linearLayoutEdit;
		TextView textViewLockCodeCount;
		LinearLayout linearLayoutLockCode;
		View lockCodeDivider;
	}

	/**
	 * Holder for plain device rows and the base of the switch and lightbulb holders, so the shared
	 * fields are bound the same way in every one.
	 */
	private class NormalViewHolder extends ViewHolder {
		LinearLayout linearLayoutLastActivity;
		TextView textViewMode;
		TextView textViewLastActivity;
		ImageView imageViewIcon;
		ImageView imageViewTrigurred;
	}

	/**
	 * Holder for thermostat and pool controller rows; it does not extend NormalViewHolder, so
	 * those devices must carry display index 5.
	 */
	private class ThermostatViewHolder extends ViewHolder {
		ImageView imageViewIcon;
		TextView textViewMode;
		TextView textViewSchedule;
		TextView textViewScheduleName;
		DonutProgress progressCurrent;
		DonutProgress progressTarget;
		RelativeLayout relativeLayoutCurrentTemp;
		RelativeLayout relativeLayoutTargetTemp;
		LinearLayout linearLayoutSchedule;
		LinearLayout linearLayoutMode;
	}

	/**
	 * Switch holder; adds only the power text, shown for dimmable devices.
	 */
	private class SwitchViewHolder extends NormalViewHolder {
		TextView textViewPower;
	}

	/**
	 * Lightbulb holder; adds the power text, the colour swatch, the three component texts and the
	 * layout that hides them all when there is no colour.
	 */
	private class LightBulbViewHolder extends NormalViewHolder {
		TextView textViewPower;
		ImageView imageViewColor;
		TextView textViewRed;
		TextView textViewGreen;
		TextView textViewBlue;
		LinearLayout linearLayoutColor;
	}
}
