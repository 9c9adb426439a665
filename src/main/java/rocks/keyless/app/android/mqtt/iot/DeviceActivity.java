/*
 * Holds one activity entry as plain strings. Every field starts as "", so a getter returns null
 * only after its setter was given null. Only created_at and activity_text can be read back.
 */
package rocks.keyless.app.android.mqtt.iot;

public class DeviceActivity {
    private String activity_type = "";
    private String thing_name = "";
    private String device_name = "";
    private String sub_info_type = "";
    private String created_at = "";
    private String activity_text = "";

    public void setActivityType(String activity_type) {
        this.activity_type = activity_type;
    }

    public void setThingName(String thing_name) {
        this.thing_name = thing_name;
    }

    public void setDeviceName(String device_name) {
        this.device_name = device_name;
    }

    public void setSubInfoType(String sub_info_type) {
        this.sub_info_type = sub_info_type;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }

    public String getActivityText() {
        return activity_text;
    }

    public void setActivityText(String activity_text) {
        this.activity_text = activity_text;
    }
}
