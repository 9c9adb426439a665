/*
 * Base for things driven over MQTT. Its connection callbacks track whether it is connected and
 * whether its topic is subscribed, and they resubscribe after a reconnect. Incoming messages go to
 * parseResponseMessage, which splits the reported state into JSON sections kept in fields that
 * subclasses read. Subclasses then call notifyUI, which passes an Intent to every registered
 * UIUpdateListener. The newest timestamp found in the message metadata serves as the thing's
 * last-update time.
 */
package rocks.keyless.app.android.mqtt.iot;

import android.content.Intent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.MqttConnectionListener;
import rocks.keyless.app.android.mqtt.MqttConnector;
import rocks.keyless.app.android.mqtt.MqttMessageListener;

public abstract class Thing implements MqttConnectionListener, MqttMessageListener {
    protected String id;
    protected String name;
    protected JSONObject metadataObject;
    protected String occupantSetting;

    protected DeviceActivities deviceActivities;
    private Set<UIUpdateListener> listeners;


    /**
     * Set only after a successful subscribe. Both flags are cleared on disconnect, so the next
     * onConnected subscribes again.
     */
    protected boolean bSubscribed;
    protected boolean bConnected;

    /**
     * Reset to null at the start of every parse and then filled from state.reported, so no section
     * from an earlier message survives into the next one.
     */
    protected JSONObject reportedObj;

    protected JSONObject settingsObj;
    protected JSONObject statusObj;

    protected JSONObject commandObj;
    protected JSONObject notificationObj;

    /**
     * Value of thing_name from the last parsed message; it stays empty when there is no reported
     * section.
     */
    protected String thingName;
    private String battery;
    protected String topic;

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    /**
     * The topic starts empty, so onConnected skips subscribing until setTopic has been called.
     */
    public Thing(String id, String name){
        this.id = id;
        this.name = name;

        deviceActivities = new DeviceActivities();
        listeners = new HashSet<>();

        bSubscribed = false;
        bConnected = false;

        reportedObj = null;

        settingsObj = null;
        statusObj = null;
        commandObj = null;
        notificationObj = null;

        thingName = "";
        battery = "";
        topic = "";

        printLog("Created...");
    }


    public String getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) {this.name = name;}

    public String getOccupantSetting(){ return occupantSetting; }

    public void setOccupantSetting(String occupantSetting){this.occupantSetting = occupantSetting;}

    public DeviceActivities getDeviceActivities(){ return deviceActivities; }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() { return getName(); }


    /**
     * Security instances only record the connection. Hub instances broadcast mqtt_status with
     * status 1. If the subscribe call fails, the flag stays false, so a later onConnected tries
     * again.
     */
    @Override
    public synchronized void onConnected() {

        bConnected = true;

        if (this instanceof Security) {
            return;
        }

        if(this instanceof Hub) {
            Intent intent = new Intent("mqtt_status");
            intent.putExtra("status", 1);
            notifyUI(intent);
        }

        // With an empty topic, the method only logs "Connection Error..." and does not subscribe.
        if(!Utility.isEmpty(getTopic())) {
            if (!bSubscribed) {
                printLog("Connected...");
                if (MqttConnector.getInstance().subscribe(getTopic(), this)){
                    bSubscribed = true;
                }else {
                    bSubscribed = false;
                }
            } else{
                printLog("Already Connected...");
            }
        }else{
            printLog("Connection Error...");
        }
    }

    /**
     * When the thing was connected before, both flags are cleared here so that the next
     * onConnected subscribes again. Hub instances broadcast status 2.
     */
    @Override
    public void onConnecting(){

        if (bConnected) {
            printLog("Disconnected...");
            bConnected = false;
            bSubscribed = false;
        }

        if(this instanceof Hub) {
            Intent intent = new Intent("mqtt_status");
            intent.putExtra("status", 2);
            notifyUI(intent);
        }
    }

    /**
     * Status codes on the mqtt_status intent follow the callback that sent them: 0 from here, 1
     * from onConnected and 2 from onConnecting.
     */
    @Override
    public synchronized void onDisconnected() {

        bConnected = false;
        bSubscribed = false;
        if (!(this instanceof Security)) {

            if(!Utility.isEmpty(getTopic())) {
                printLog("Disconnected...");
            }
        }
        if(this instanceof Hub) {
            Intent intent = new Intent("mqtt_status");
            intent.putExtra("status", 0);
            notifyUI(intent);
        }
    }

    /**
     * Only Device and Hub instances log; other subclasses print nothing.
     */
    private void printLog(String msg) {
        if(this instanceof Device) {
            LogCat.d("Device", "("+id+" : "+name+") "+msg);
        }else if(this instanceof Hub){
            LogCat.d("Hub", "("+id+" : "+name+") "+msg);
        }
    }

    /**
     * Expects a body of the form {"state":{"reported":{...}},"metadata":{"reported":{...}}}.
     * Malformed JSON is logged and leaves every section null.
     */
    public void parseResponseMessage(String messageContent) {

        thingName = "";
        reportedObj = null;

        settingsObj = null;
        statusObj = null;
        commandObj = null;
        notificationObj = null;

        try {
            JSONObject mainObj = new JSONObject(messageContent);
            reportedObj = Utility.getParsedJsonObject(Utility.getParsedJsonObject(mainObj, "state"), "reported");

            if (reportedObj != null) {

                thingName = Utility.getParsedJsonString(reportedObj, "thing_name");

                settingsObj = Utility.getParsedJsonObject(reportedObj, "settings");
                statusObj = Utility.getParsedJsonObject(reportedObj, "status");

                commandObj = Utility.getParsedJsonObject(reportedObj, "commands");
                notificationObj = Utility.getParsedJsonObject(reportedObj, "notification");
            }

            // metadataObject is never cleared. A message without metadata therefore keeps the
            // previous metadata as the timestamp source.
            JSONObject metadata = Utility.getParsedJsonObject(mainObj, "metadata");
            if(metadata != null) {
                metadataObject = Utility.getParsedJsonObject(metadata, "reported");
            }

        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Null is ignored. Because listeners is a set, registering the same listener twice keeps a
     * single entry.
     */
    public void addUIUpdateListener(UIUpdateListener listener) {

        if(listener == null) return;

        try {
            listeners.add(listener);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public void removeUIUpdateListener(UIUpdateListener listener) {

        if(listener == null) return;

        try {
            listeners.remove(listener);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Each non-null listener receives this thing and the intent, which may be null. Listeners must
     * not add or remove themselves inside onUpdateUI, because the set is iterated directly.
     */
    public void notifyUI(Intent intent) {
        for (UIUpdateListener l : listeners) {
            if(l != null) {
                l.onUpdateUI(this, intent);
            }
        }
    }

    /**
     * Returns 0 until a message with metadata.reported has been parsed.
     */
    public long getMetadataTimestamp(){

        if(metadataObject == null) return 0;
        return getMetadataTimestamp(metadataObject);
    }


    /**
     * Returns the largest timestamp in the tree. An object with a "timestamp" key contributes that
     * value, and an object without one is searched recursively. For example,
     * {"status":{"mode":{"timestamp":100}},"battery":{"timestamp":250}} yields 250.
     */
    private long getMetadataTimestamp(JSONObject md){

        long maxTimestamp = 0L;

        int length = md.length();
        if(length > 0){

            Iterator<String> iterator = md.keys();
            while(iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    Object value = md.get(key);
                    if (value instanceof JSONObject) {
                        long tValue = 0;
                        JSONObject obj = (JSONObject) value;
                        if(obj.has("timestamp")){
                            tValue = obj.getLong("timestamp");
                        }else{
                            tValue = getMetadataTimestamp(obj);
                        }
                        if(maxTimestamp < tValue ){
                            maxTimestamp = tValue;
                        }
                    }
                    else {
                        // Any value that is not an object is read as an array. Only elements that
                        // carry "timestamp" count, and elements are not searched deeper.
                        JSONArray arr = (JSONArray) value;
                        for (int i = 0; i < arr.length(); i++) {
                            long tValue = 0;
                            JSONObject obj = arr.getJSONObject(i);
                            if (obj.has("timestamp")) {
                                tValue = obj.getLong("timestamp");
                                if(maxTimestamp < tValue ){
                                    maxTimestamp = tValue;
                                }
                            }
                        }
                    }
                } catch (JSONException ex) {
                    // A JSONException on one key is logged, and the scan continues with the
                    // remaining keys.
                    Utility.printStackTrace(ex);
                }
            }
        }

        return maxTimestamp;
    }
}
