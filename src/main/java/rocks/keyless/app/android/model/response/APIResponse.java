package rocks.keyless.app.android.model.response;

import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;

/**
 * Represents API Response type for all other API with response success and error types
 */
public class APIResponse {

    /**
     * Represents success message for API response
     */
    private static String SUCCESS_MESSAGE = "Valid API response...";

    /**
     * Represents Error message for API response
     */
    private static String ERROR_MESSAGE = "Invalid API response...";

    /**
     * Represents API response message
     */
    String message;
    /**
     * Represents if API response is success or failed
     */
    boolean status;
    /**
     * Represents API responds
     */
    Object responseData;

    /**
     * Default constructor for APIResponse set status as false and set other respects as respective default values
     */

    public APIResponse() {
        // Starts every response as failed with ERROR_MESSAGE. setStatus(true) later swaps in
        // SUCCESS_MESSAGE only while the message is still exactly this default.
        setErrorMessage(ERROR_MESSAGE);
        responseData = null;
    }

    /**
     * Represents method to return API response status
     *
     * @return api status
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * Represents method to set API response status and default message based on API response
     *
     * @param status : Represents success / failure status of API response
     */
    public void setStatus(boolean status) {
        this.status = status;
        // Only the untouched default error text is replaced. A custom message set earlier survives
        // the status turning true.
        if (status && message != null && message.equals(ERROR_MESSAGE)) {
            setMessage(SUCCESS_MESSAGE);
        }
    }

    /**
     * Represents method ot return API message
     *
     * @return API message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Method is used to edit the message responsible to better convey the message to user whether transaction is success or failed
     *
     * @param message status message to be displayed to API requester
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Response status and API message to show API transaction failed and user friendly message
     *
     * @param message Error message describing why the transaction failed
     */
    public void setErrorMessage(String message) {
        // Status is set before the message so that setStatus cannot rewrite it. The given message
        // always ends up stored.
        setStatus(false);
        setMessage(message);
    }

    /**
     * Response status and API message to show API transaction was success and user friendly message
     *
     * @param message Success message example if do request transaction for deleting the content from DB user message will be "Successfully deleted user.."
     */
    public void setSuccessMessage(String message) {
        // setStatus(true) may first swap the default error text for SUCCESS_MESSAGE. The following
        // setMessage then overwrites it, so the given message wins.
        setStatus(true);
        setMessage(message);
    }

    /**
     * Returns the response data to show response data
     *
     * @return API response data
     */

    public Object getResponseData() {
        return responseData;
    }

    /**
     * Update the response data for API
     *
     * @param responseData API response data
     */
    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    /**
     * Parses a JSON body holding "success" and "message". If parsing throws, the exception is only
     * logged and the constructor defaults are returned: status false with ERROR_MESSAGE.
     */
    public static APIResponse parseUpdateResponse(String response){
        APIResponse apiResponse = new APIResponse();
        try {
            JSONObject jsonObject = new JSONObject(response);
            apiResponse.setStatus(Utility.getParsedJsonBool(jsonObject, "success"));
            // Runs after setStatus, so the parsed message replaces whatever default setStatus
            // chose.
            apiResponse.setMessage(Utility.getParsedJsonString(jsonObject, "message"));
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return apiResponse;
    }
}
