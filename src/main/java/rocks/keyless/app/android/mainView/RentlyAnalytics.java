/*
 * Maps app screen classes to analytics labels. A static table keyed by fully qualified class name
 * is filled once when the class loads, and getAnalyticsData looks a class up by its runtime name.
 * It returns the stored record, or builds a new one that uses the class name itself as the screen
 * name when no entry exists. Each record holds a screen name, a page that always equals that
 * screen name, and an optional section. The three int constants number occupant, page and section
 * as 1, 2 and 3.
 */
package rocks.keyless.app.android.mainView;

import java.util.HashMap;
import java.util.Map;

public class RentlyAnalytics {
    /**
     * The numbers 1, 2 and 3 line up with occupant, page and section; the last two match fields of
     * AnalyticData, while nothing here supplies an occupant value.
     */
    public static int CUSTOM_DIMENSION_OCCUPANT = 1;
    public static int CUSTOM_DIMENSION_PAGE = 2;
    public static int CUSTOM_DIMENSION_SECTION = 3;
    /**
     * Keys must be exact names as returned by Class.getName, so a class that is renamed or moved
     * to another package no longer matches its entry and falls back to the default record.
     */
    private static Map<String, AnalyticData> screenMap = new HashMap<>();

    static {
        // One-argument entries get a null section. Two-argument entries let an activity and its
        // detail views share a screen name: GarageDoorActivity yields screen and page "GarageDoor"
        // with no section, while GarageDoorFragment yields the same screen and page with section
        // "Details".
        screenMap.put("rocks.keyless.app.android.mainView.AboutRentlyActivity", new AnalyticData("AboutRently"));
        screenMap.put("rocks.keyless.app.android.mainView.AddHomeDialogFragment", new AnalyticData("SelectHome", "AddHome"));
        screenMap.put("rocks.keyless.app.android.mainView.ChangePassword", new AnalyticData("ChangePassword"));
        screenMap.put("rocks.keyless.app.android.mainView.Dashboard", new AnalyticData("Dashboard"));
        screenMap.put("rocks.keyless.app.android.mainView.DeleteSceneDialogFragment", new AnalyticData("Scene", "DeleteScene"));
        screenMap.put("rocks.keyless.app.android.mainView.DimmableSwitchActivity", new AnalyticData("Switch"));
        screenMap.put("rocks.keyless.app.android.mainView.DimmableSwitchFragment", new AnalyticData("Switch", "Details"));
        screenMap.put("rocks.keyless.app.android.mainView.ForgotPassword", new AnalyticData("ForgotPassword"));
        screenMap.put("rocks.keyless.app.android.mainView.GarageDoorActivity", new AnalyticData("GarageDoor"));
        screenMap.put("rocks.keyless.app.android.mainView.GarageDoorFragment", new AnalyticData("GarageDoor", "Details"));
        screenMap.put("rocks.keyless.app.android.mainView.GroupControllerActivity", new AnalyticData("GroupController"));
        screenMap.put("rocks.keyless.app.android.mainView.GroupControllerDetailsActivity", new AnalyticData("GroupController", "Details"));
        screenMap.put("rocks.keyless.app.android.mainView.HomeEditActivity", new AnalyticData("HomeEdit"));
        screenMap.put("rocks.keyless.app.android.mainView.HubActivity", new AnalyticData("Activity"));
        screenMap.put("rocks.keyless.app.android.mainView.InvitationsSend", new AnalyticData("InvitationsSend"));
        screenMap.put("rocks.keyless.app.android.mainView.LightBulbActivity", new AnalyticData("LightBulb"));
        screenMap.put("rocks.keyless.app.android.mainView.LightBulbFragment", new AnalyticData("LightBulb", "Details"));
        screenMap.put("rocks.keyless.app.android.mainView.LivingRoomTemperatureControlFragment", new AnalyticData("Thermostat", "Schedule"));
        screenMap.put("rocks.keyless.app.android.mainView.LocationPickerActivity", new AnalyticData("HomeEdit", "LocationPicker"));
        screenMap.put("rocks.keyless.app.android.mainView.LockScheduleDetailsActivity", new AnalyticData("Lock", "ScheduleDetails"));
        screenMap.put("rocks.keyless.app.android.mainView.LockScheduleFragment", new AnalyticData("Lock", "LockCodeList"));
        screenMap.put("rocks.keyless.app.android.mainView.LockSection", new AnalyticData("Lock"));
        screenMap.put("rocks.keyless.app.android.mainView.LockUnlockFragment", new AnalyticData("Lock", "Details"));
        screenMap.put("rocks.keyless.app.android.mainView.LogActivity", new AnalyticData("LogActivity"));
        screenMap.put("rocks.keyless.app.android.mainView.LogFilterActivity", new AnalyticData("LogFilter"));
        screenMap.put("rocks.keyless.app.android.mainView.LogInActivity", new AnalyticData("LogIn"));
        screenMap.put("rocks.keyless.app.android.mainView.ManageSecurityFragment", new AnalyticData("Security", "Details"));
        screenMap.put("rocks.keyless.app.android.mainView.NotificationActivity", new AnalyticData("Notification"));
        screenMap.put("rocks.keyless.app.android.mainView.NotificationSettings", new AnalyticData("Notification", "Settings"));
        screenMap.put("rocks.keyless.app.android.mainView.Registration", new AnalyticData("Registration"));
        screenMap.put("rocks.keyless.app.android.mainView.RoomTemperatureControl", new AnalyticData("Thermostat", "Details"));
        screenMap.put("rocks.keyless.app.android.mainView.SceneDetailsActivity", new AnalyticData("Scene", "Details"));
        screenMap.put("rocks.keyless.app.android.mainView.SceneIconDialogFragment", new AnalyticData("Scene", "IconChooser"));
        screenMap.put("rocks.keyless.app.android.mainView.SceneSelectDialogFragment", new AnalyticData("Scene", "SceneSelect"));
        screenMap.put("rocks.keyless.app.android.mainView.SecurityControlFragment", new AnalyticData("Security", "Schedule"));
        screenMap.put("rocks.keyless.app.android.mainView.SecuritySection", new AnalyticData("Security"));
        screenMap.put("rocks.keyless.app.android.mainView.SelectHomeActivity", new AnalyticData("SelectHome"));
        screenMap.put("rocks.keyless.app.android.mainView.SplashActivity", new AnalyticData("SplashActivity"));
        screenMap.put("rocks.keyless.app.android.mainView.TemperatureSection", new AnalyticData("Thermostat"));
        screenMap.put("rocks.keyless.app.android.mainView.ThermostatScheduleDetailsDialogFragment", new AnalyticData("Thermostat", "ScheduleDetails"));
        screenMap.put("rocks.keyless.app.android.mainView.ThingActivityFragment", new AnalyticData("Activity", "List"));
        screenMap.put("rocks.keyless.app.android.mainView.VacationFragment", new AnalyticData("VacationMode", "Details"));
        screenMap.put("rocks.keyless.app.android.mainView.VacationModeActivity", new AnalyticData("VacationMode"));
        screenMap.put("rocks.keyless.app.android.mainView.VacationSwitchActivity", new AnalyticData("VacationMode", "SwitchDetails"));
        screenMap.put("rocks.keyless.app.android.mainView.WifiListDialogFragment", new AnalyticData("HomeEdit", "WifiList"));
        screenMap.put("rocks.keyless.app.android.mainView.ValveControllerSection", new AnalyticData("ValveController"));
        screenMap.put("rocks.keyless.app.android.mainView.ValveControllerFragment", new AnalyticData("ValveController", "Details"));
    }

    /**
     * Hashes the class name into the table; a null class throws NullPointerException at getName.
     * Mapped results are the shared instances held in the table, and their fields are public and
     * mutable, so a caller that edits one changes what every later lookup of that class returns.
     */
    public static AnalyticData getAnalyticsData(Class classz) {
        // getName uses '$' for nested classes, so a nested class matches only if it is keyed in
        // that form; every key in the table is a top-level name.
        String classPath = classz.getName();
        AnalyticData data = screenMap.get(classPath);
        // For an unmapped class such as com.example.Foo the result has screen name and page
        // "com.example.Foo" and a null section. This fallback is built anew on every call and is
        // never stored in the table.
        if (data == null) data = new AnalyticData(classPath);

        return data;
    }


    /**
     * Plain holder whose fields are read directly; page is kept as its own field even though both
     * constructors set it from the screen name.
     */
    public static class AnalyticData {
        public String screenName = null;
        public String page = null;
        public String section = null;

        public AnalyticData(String screenName, String section) {
            this.screenName = screenName;
            // Page always copies the screen name, so the page and screen labels never differ for
            // any record built here.
            this.page = screenName;
            this.section = section;
        }

        public AnalyticData(String screenName) {
            // Delegates with a null section, which marks a top-level screen that has no sub-view
            // label.
            this(screenName, null);
        }
    }
}
