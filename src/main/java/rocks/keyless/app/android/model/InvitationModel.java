/*
 * Fetches, creates and updates hub invitations through networkCallingMethods. JSON replies are
 * parsed either into InvitationItem objects or into an APIResponse status, message and data. Sent
 * and received invitations are mapped by separate helpers because the two reply shapes differ:
 * received entries carry "added_by" where sent entries carry "email", and only sent entries are
 * read for status and sender name. Failures are logged instead of thrown. Posting an invitation
 * first checks the email locally, and only a non-empty address that matches the pattern is sent.
 */
package rocks.keyless.app.android.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;

public class InvitationModel extends BaseModel {


    public InvitationModel() {
        super();
    }

    /**
     * Retrieve list of invitations sent for a hub
     *
     * @param hubId id of the hub
     * @return APIResponse containing list of InvitationItems
     */
    public APIResponse getSentInvitations(String hubId) {
        // Status is set to true and the list attached only after every array entry is parsed. A
        // JSONException partway through leaves the response without status or data. Exceptions
        // other than JSONException are not caught here.
        APIResponse getSentInvnResp = new APIResponse();
        List<InvitationItem> sentInvitationList = new ArrayList<>();
        try {
            String returnJson = networkCallingMethods.getSentInvitationsAPIRequest(hubId);
            if (returnJson != null) {
                JSONArray jsonArray = (new JSONObject(returnJson)).getJSONArray("invitations");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object1 = jsonArray.getJSONObject(i);
                    InvitationItem invtItem = getSentInvitationItem(object1);
                    sentInvitationList.add(invtItem);
                }
                getSentInvnResp.setStatus(true);
                getSentInvnResp.setResponseData(sentInvitationList);
            }
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return getSentInvnResp;
    }
    /**
     * Walks the object's keys, and keys not listed in the switch are ignored. Fields whose key is
     * absent keep their "" default.
     */
    private InvitationItem getSentInvitationItem(JSONObject jsonObject) {
        InvitationItem invitationItem = new InvitationItem();
        Iterator<String> objdataKeys = jsonObject.keys();
        while (objdataKeys.hasNext()) {
            String key;
            // Each key is parsed in its own try, so one bad value leaves just that field at ""
            // while the rest are still filled.
            try {
                key = objdataKeys.next();
                switch (key) {
                    case "id":
                        // The numeric id is stored as text, so "id": 42 becomes "42".
                        invitationItem.setId(String.valueOf(jsonObject.getInt(key)));
                        break;
                    case "email":
                        invitationItem.setEmail(jsonObject.getString(key));
                        break;
                    case "invitation_status":
                        invitationItem.setInvitationStatus(jsonObject.getString(key));
                        break;
                    case "invitation_type":
                        invitationItem.setInvitationType(jsonObject.getString(key));
                        break;
                    case "from_date":
                        invitationItem.setFromDate(jsonObject.getString(key));
                        break;
                    case "to_date":
                        invitationItem.setToDate(jsonObject.getString(key));
                        break;
                    case "hub_name":
                        invitationItem.setHubName((jsonObject.getString(key)));
                        break;
                    case "hub_address":
                        invitationItem.setHubAddress((jsonObject.getString(key)));
                        break;
                    case "added_by_occupant_name":
                        invitationItem.setInvitationSentByName(jsonObject.getString(key));
                        break;
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
        return invitationItem;
    }



  /**
   * Builds a flat body such as
   * {"email":...,"hub_id":...,"invitation_type":...,"from_date":...,"to_date":...}. The dates are
   * passed through as given.
   */
  public String getInvitationJson( String email, String hubId, String invitationType, String fromDate, String toDate){
      JSONObject object = new JSONObject();

      try {
          object.put("email", email);
          object.put("hub_id", hubId);
          object.put("invitation_type", invitationType);
          object.put("from_date", fromDate);
          object.put("to_date", toDate);
      } catch (JSONException e) {
          Utility.printStackTrace(e);
      }
      String returnJson = object.toString();
      return returnJson;
    }




    /**
     * Validation happens before any network call. An empty email sets the error "Empty Email", and
     * one not matching Utility.EMAIL_PATTERN sets "Invalid Email". In both cases the response is
     * returned without status or message.
     */
    public APIResponse postInvitations(String email, String hub_id, String invitationType, String fromDate, String toDate){
        String message ;
        boolean isSuccess;
        APIResponse postInvitationResp = new APIResponse();



        if (Utility.isEmpty(email)) {
            postInvitationResp.setErrorMessage("Empty Email");
        } else {
            // String.matches needs the whole address to match the pattern, not just a part of it.
            if (!email.matches(Utility.EMAIL_PATTERN)) {
                postInvitationResp.setErrorMessage("Invalid Email");
            } else {
                try {
                    String ReqJson = getInvitationJson(email,hub_id, invitationType, fromDate, toDate);
                    String returnJson = networkCallingMethods.postInvitationAPIRequest(ReqJson);
                    // A null reply leaves the response with no status or message. The message is
                    // read before "success", so a reply without "success" sets neither.
                    if (returnJson != null) {
                        final JSONObject object = new JSONObject(returnJson);
                        message = object.getString("message");
                        isSuccess = object.getBoolean("success");
                        postInvitationResp.setStatus(isSuccess);
                        postInvitationResp.setMessage(message);
                    }

                } catch (JSONException e) {
                    Utility.printStackTrace(e);
                }
            }
        }
        return postInvitationResp;

    }

    /**
     * On success the reply's "status" string becomes the response data, so callers can read the
     * invitation's new state from it. The fields are read in the order success, message, status,
     * and a missing later field leaves the earlier ones set.
     */
    public APIResponse updateInvitations(String id, String status)
    {
        APIResponse myNetwkResp = new APIResponse();
        try {
            String returnJson = networkCallingMethods.updateInvitationsAPIRequest(id, status);
            if (returnJson != null) {
                JSONObject object = new JSONObject(returnJson);
                myNetwkResp.setStatus(object.getBoolean("success"));
                myNetwkResp.setMessage(object.getString("message"));
                myNetwkResp.setResponseData(object.getString("status"));
            }
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return myNetwkResp;

    }

    /**
     * Produces {"invitation_status": status}.
     */
    public String getUpdateInvitationJson(String status){
        JSONObject object = new JSONObject();

        try {
            object.put("invitation_status",status);
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        String returnJson = object.toString();
        return returnJson;

    }


    /**
     * Get list of received invitations.
     */
    public List<InvitationItem> getReceivedInvitations() {
        // Unlike the sent list, this returns the list itself rather than an APIResponse. A null
        // reply yields an empty list. Because entries are added one at a time and every exception
        // is caught, a failure partway through returns the entries parsed before it.
        ArrayList<InvitationItem> invitationList = new ArrayList<>();
        try {
            String response = networkCallingMethods.getInvitationAPIRequest();
            if (response != null) {
                JSONArray jsonArray = (new JSONObject(response)).getJSONArray("invitations");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object1 = jsonArray.getJSONObject(i);
                    InvitationItem recInvtItm= setRecievedInvitationItem(object1);
                    invitationList.add(recInvtItm);
                }
            }
        }
        catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return invitationList;
    }

    /**
     * The inviter taken from "added_by" is stored in the email field. Status and sender name are
     * never read here, so they stay "".
     */
    private InvitationItem setRecievedInvitationItem(JSONObject myInvtjsonObj){
        InvitationItem recInvtItm = new InvitationItem();
        String key;
        Iterator<String> objdataKeys = myInvtjsonObj.keys();
        while (objdataKeys.hasNext()) {
            try {
                key = objdataKeys.next();
                switch (key) {
                    case "id":
                        recInvtItm.setId(String.valueOf(myInvtjsonObj.getInt(key)));
                        break;
                    case "added_by":
                        recInvtItm.setEmail(myInvtjsonObj.getString(key));
                        break;
                    case "invitation_type":
                        recInvtItm.setInvitationType(myInvtjsonObj.getString(key));
                        break;
                    case "from_date":
                        recInvtItm.setFromDate(myInvtjsonObj.getString(key));
                        break;
                    case "to_date":
                        recInvtItm.setToDate(myInvtjsonObj.getString(key));
                        break;
                    case "hub_address":
                        recInvtItm.setHubAddress(myInvtjsonObj.getString(key));
                        break;
                    case "hub_name":
                        recInvtItm.setHubName((myInvtjsonObj.getString(key)));
                        break;
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }

        return recInvtItm;
    }

    /**
     * Model for invitation item
     */
    public static class InvitationItem {
        /**
         * Every field starts as "", so a getter returns null only if a setter was given null.
         */
        private String email = "";
        private String hubAddress = "";
        private String hubName = "";
        private String id = "";
        private String invitationStatus = "";
        private String invitationType = "";

        private String fromDate = "";
        private String toDate = "";
        private String invitation_by_occupant = "";

        /**
         * Package-private, so only code in this package can create items.
         */
        InvitationItem(){}

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getHubAddress() {
            return hubAddress;
        }

        public void setHubAddress(String hubAddress) {
            this.hubAddress = hubAddress;
        }

         public String getHubName() {
            return hubName;
        }

        public void setHubName(String hubName) {
            this.hubName = hubName;
        }

       public void setInvitationSentByName(String occupantName){
            this.invitation_by_occupant = occupantName;
        }


         public String getInvitationSentByName(){
            return invitation_by_occupant;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInvitationStatus() {
            return invitationStatus;
        }

        public void setInvitationStatus(String invitationStatus) {
            this.invitationStatus = invitationStatus;
        }

        public String getToDate() {
            return toDate;
        }

        public void setToDate(String toDate) {
            this.toDate = toDate;
        }

        public String getFromDate() {
            return fromDate;
        }

         public void setFromDate(String fromDate) {
            this.fromDate = fromDate;
        }

         public String getInvitationType() {
            return invitationType;
        }

        public void setInvitationType(String invitationType) {
            this.invitationType = invitationType;
        }


        /**
         * The comparison ignores case, so "Custom" and "CUSTOM" both count. A null type set
         * through the setter would throw here.
         */
        public boolean isCustom() {
            return invitationType.equalsIgnoreCase("custom");
        }

    }
}
