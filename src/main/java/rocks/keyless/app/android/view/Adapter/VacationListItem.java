/*
 * Holds one row of vacation-mode data: a device name and an icon resource that are set only at
 * construction, plus two text settings that can be changed later through setters. The no-argument
 * constructor leaves the strings null and the icon zero.
 */
package rocks.keyless.app.android.view.Adapter;

public class VacationListItem {

    private String deviceName;
    private String setting1;
    private String setting2;
    private int deviceTypeIcon;

    public VacationListItem() {
    }

    /**
     * The argument order is name, icon, then the two settings.
     */
    public VacationListItem(String name, int devIcon, String setting1, String setting2) {
        this.deviceName = name;
        this.deviceTypeIcon = devIcon;
        this.setting1 = setting1;
        this.setting2 = setting2;
    }

    public String getName() {
        return deviceName;
    }

    public int getDeviceTypeIcon() {
        return deviceTypeIcon;
    }

    public String getSetting1() {
        return setting1;
    }

    public void setSetting1(String setting) {
        setting1 = setting;
    }

    public String getSetting2() {
        return setting2;
    }

    public void setSetting2(String setting) {
        setting2 = setting;
    }

}
