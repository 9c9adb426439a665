package rocks.keyless.app.android.mqtt;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

/**
 * Developer authenticated identity provider that hands the Cognito token and
 * identity id received from the server to Cognito.
 */

public class DeveloperAuthenticationProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private CognitoCredential mCognitoCredentials;
    /**
     * DeveloperAuthenticationProvider is extending the class
     * {@link AWSAbstractCognitoDeveloperIdentityProvider} by abstracting
     * communication between backend and Cognito.
     *
     * @param accountId your AWS account id
     * @param identityPoolId your pool id
     * @param region region of the identity pool
     * @param cognitoCredential credential received from the server
     */

    public DeveloperAuthenticationProvider(String accountId, String identityPoolId, Regions region, CognitoCredential cognitoCredential ) {
        super(accountId, identityPoolId, region);
        this.mCognitoCredentials = cognitoCredential;
    }

    /**
     * Returns the developer provider name configured for the identity pool.
     */
    @Override
    public String getProviderName() {
         // Fixed value that Cognito matches against the developer provider configured for the
         // identity pool. It ignores the provider name held in the credential.
         return "smarthome";
    }

    /**
     * This method is called when Cognito needs to fetch a new token.
     * Returns the token held by the stored credential.
     */
    @Override
    public String refresh() {
        // No network call is made. The token and identity id come from the credential given at
        // construction, so every refresh returns the same token until a new provider is built.
        setToken(null);
        /*update() is used to update a token's associated identityId
        and underlying logins map. This tells Cognito there is a new update available.
        In our case we use it to return the new token.*/
        token = mCognitoCredentials.getToken();
        update(mCognitoCredentials.getIdentityId(), token);
        return token;
    }

    // Returns the identity id, never null
    @Override
    public String getIdentityId() {
        // A null identity id is replaced by "" and stored, so this never returns null.
        if (identityId == null) {
            identityId = "";
        }
        return identityId;
    }
}
