/*
 * Fetches the graph for one device on one date and turns it into a GraphResponse. A lock graph
 * becomes a list of LockData points, and a thermostat graph becomes room-temperature and setpoint
 * series. Activity logs are parsed through ActivityModel whenever the reply parses. Reply times
 * are "HH:mm" strings that getMinutes turns into minutes since midnight, the x-axis unit for every
 * series. JSON errors are logged and the partly filled response is returned.
 */
package rocks.keyless.app.android.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.GraphResponse;
import rocks.keyless.app.android.view.graph.GraphData;
import rocks.keyless.app.android.view.graph.LockData;

public class GraphModel extends BaseModel {

    public GraphResponse getGraphData(String devId, String date) {
        String returnJson;
        HashMap<String, String> myParam = new HashMap<String, String>();
        // The date is sent as a query parameter built by NetworkRequests.getQueryParamString.
        myParam.put("date", date);
        String params = NetworkRequests.getQueryParamString(myParam);
        GraphResponse apiResponse = new GraphResponse();
        returnJson = networkCallingMethods.getLockGraph(devId, params);
        try {
            if (returnJson != null) {
                JSONObject jObject = new JSONObject(returnJson);
                // Status is set to true as soon as the reply parses, before the graph is checked.
                // A reply with no graph still succeeds and carries only the activity list.
                apiResponse.setStatus(true);

                JSONObject graphJObj = Utility.getParsedJsonObject(jObject, "graph");
                JSONArray activityLogs = Utility.getParsedJsonArray(jObject, "logs");

                if (graphJObj != null) {
                    String graphType = Utility.getParsedJsonString(graphJObj, "type");
                    if (graphType != null) {
                        apiResponse.setType(graphType);
                        // The type match ignores case; any other type sets the type and adds no
                        // data lists.
                        if (graphType.equalsIgnoreCase("lock")) {
                            JSONArray lockDataArr = Utility.getParsedJsonArray(graphJObj, "datapoints");
                            parseGraphDataForLock(apiResponse, lockDataArr);
                        } else if (graphType.equalsIgnoreCase("thermostat")) {
                            JSONObject roomTempObj = Utility.getParsedJsonObject(graphJObj, "room_temperature");
                            JSONObject setpointObj = Utility.getParsedJsonObject(graphJObj, "setpoint");
                            parseGraphDataForThermostat(apiResponse, roomTempObj, setpointObj);
                        }
                    }
                }
                // Logs are parsed whether or not a graph was found.
                apiResponse.setActivityList(ActivityModel.parseActivityLogData(activityLogs));
            }
        } catch (JSONException e) {
            // JSONExceptions thrown by the two parse helpers land here after status was already
            // set to true. The response can therefore report success while missing some lists.
            Utility.printStackTrace(e);
        }
        return apiResponse;
    }

    /**
     * A null or empty array gives an empty list. Each datapoint must have time and status; a
     * missing one throws JSONException and abandons the rest of the array.
     */
    private List<LockData> parseGraphDataForLock(GraphResponse apiResponse, JSONArray graphArray) throws JSONException {
        List<LockData> lockDataList = new ArrayList<LockData>();
        if (graphArray != null && graphArray.length() > 0) {
            for (int index = 0; index < graphArray.length(); index++) {
                JSONObject jsonObject = graphArray.getJSONObject(index);

                LockData lockData = new LockData(getMinutes(jsonObject.getString("time")), jsonObject.getString("status"));

                lockDataList.add(lockData);
            }
        }
        apiResponse.setLockDataList(lockDataList);
        return lockDataList;
    }

    /**
     * Returns minutes since midnight, for example "13:45" gives 13*60+45 = 825. A time that fails
     * to parse is logged and gives 0.
     */
    private int getMinutes(String time) {
        int min = 0;

        // A new SimpleDateFormat is made on every call, so no formatter instance is shared between
        // calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            Calendar cal = Calendar.getInstance();
            Date dt = dateFormat.parse(time);
            cal.setTime(dt);
            int hrsToMins = (cal.get(Calendar.HOUR_OF_DAY)) * 60;
            int minutes = cal.get(Calendar.MINUTE);
            min = hrsToMins + minutes;
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return min;
    }

    private void parseGraphDataForThermostat(GraphResponse apiResponse, JSONObject roomTempObj, JSONObject setpointObj) throws JSONException {
        List<GraphData> graphDataListTemp = new ArrayList<GraphData>();
        List<GraphData> graphDataListSetpoint = new ArrayList<GraphData>();

        if (roomTempObj != null) {
            JSONArray roomTempArr = Utility.getParsedJsonArray(roomTempObj, "datapoints");

            if (roomTempArr != null) {
                for (int i = 0; i < roomTempArr.length(); i++) {
                    JSONObject jsonObject = roomTempArr.getJSONObject(i);
                    double temprature = Utility.getParsedJsonDouble(jsonObject, "temperature");
                    String time = Utility.getParsedJsonString(jsonObject, "time");
                    int mins = getMinutes(time);
                    // If the first reading falls after midnight, an extra point at minute 1 with
                    // the same temperature is added first. For example, a first reading of 22.7 at
                    // "06:30" yields (1,22) and then (390,22).
                    if (i == 0 && mins > 0) {
                        GraphData graphDataStart = new GraphData(1, (int) temprature);
                        graphDataListTemp.add(graphDataStart);
                    }
                    // The cast truncates the temperature, so 22.7 is plotted as 22.
                    GraphData graphData = new GraphData(mins, (int) temprature);
                    graphDataListTemp.add(graphData);
                }
                apiResponse.setTempList(graphDataListTemp);
            }
        }

        if (setpointObj != null) {
            JSONArray setpointArr = Utility.getParsedJsonArray(setpointObj, "datapoints");
            if (setpointArr != null) {
                for (int i = 0; i < setpointArr.length(); i++) {
                    JSONObject jsonObject = setpointArr.getJSONObject(i);
                    String type = Utility.getParsedJsonString(jsonObject, "type");
                    int temperature = Utility.getParsedJsonInt(jsonObject, "temperature");
                    String startTime = Utility.getParsedJsonString(jsonObject, "start_time");
                    // The end time is read from the end_date key.
                    String endTime = Utility.getParsedJsonString(jsonObject, "end_date");
                    // A setpoint is kept only when both times are non-empty and the temperature is
                    // above zero.
                    if (!Utility.isEmpty(startTime) && !Utility.isEmpty(endTime) && temperature > 0) {
                        GraphData.SetPoint setpoint;
                        // Only the exact, case-sensitive type "cooling" maps to COOL; any other
                        // value maps to HEAT.
                        if (type.equals("cooling")) {
                            setpoint = GraphData.SetPoint.COOL;
                        } else {
                            setpoint = GraphData.SetPoint.HEAT;
                        }
                        GraphData graphData = new GraphData(getMinutes(startTime), getMinutes(endTime), temperature, setpoint);
                        graphDataListSetpoint.add(graphData);
                    }
                }
                // The list is set even when empty, but it is not set at all when the setpoint
                // object or its datapoints array is missing.
                apiResponse.setSetpointList(graphDataListSetpoint);
            }
        }
    }
}
