/*
 * Carries what is needed to open a Cognito-authenticated IoT connection. The identity id and token
 * are fixed at construction, while the pool id, region, account id, endpoint and provider name are
 * set by CognitoCredentialTask only when the server sends them. MqttConnector reads these fields
 * to build its AWSIotMqttManager and DeveloperAuthenticationProvider.
 */
package rocks.keyless.app.android.mqtt;

public class CognitoCredential {
    private String identityId;
    private String token;
    private String provider_name;
    private String customer_specific_endpoint;
    private String cognito_pool_id;
    private String my_region;
    private String account_id;

    /**
     * Pool id, region and account id start as empty strings, so their getters return "" rather
     * than null when the server omits those keys.
     */
    public CognitoCredential(String identityId, String token) {
        this.identityId = identityId;
        this.token = token;
        provider_name =  "";
        cognito_pool_id =  "";
        my_region =  "";
        account_id =  "";
        provider_name =  "";
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getToken() {
        return token;
    }

    public String getCustomerSpecificEndpoint() {
        return customer_specific_endpoint;
    }

    public void setCustomerSpecificEndpoint(String endPoint) {
        this.customer_specific_endpoint = endPoint;
    }

    public String getCognitoPoolID() {
        return cognito_pool_id;
    }

    public void setCognitoPoolID(String pullID) {
        this.cognito_pool_id = pullID;
    }

    public String getMyRegion() {
        return my_region;
    }

    public void setMyRegion(String myRegion) {
        this.my_region = myRegion;
    }

    public String getAccountID() {
        return account_id;
    }

    public void setAccountID(String acntID) {
        this.account_id = acntID;
    }

    public void setProviderName(String provider){
        this.provider_name = provider;
    }
}
