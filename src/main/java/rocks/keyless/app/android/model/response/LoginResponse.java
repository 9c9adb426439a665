package rocks.keyless.app.android.model.response;

/**
 * Response of the login call (access token, token type, expiry, session timeout) and of the
 * device id update (invitation count, app download url, minimum app version, company name).
 * Strings start empty or null as LogInModel fills only what the server sent.
 */
public class LoginResponse extends APIResponse {
    private String accessToken = "";
    private String tokenType = "";
    private String expiresIn = "";
    private String errorType = "";
    private int sessionTimeout = 0;
    private String url;
    private String minAppVersion = "";
    private int invitationCount = 0;
    private String companyName;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Seconds until the access token expires, as text.
     */
    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    /**
     * Session timeout in minutes ("minutes" in the login reply).
     */
    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Download url of the app, used when the installed version is outdated.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public int getInvitationCount() {
        return invitationCount;
    }

    public void setInvitationCount(int invitationCount) {
        this.invitationCount = invitationCount;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
