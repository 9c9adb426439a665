/*
 * Sends HTTPS requests to the app's backend and always hands callers a response string, usually
 * JSON. networkRequest appends the parameters to the URL for GET, opens the connection through
 * sslProxy, then sends it with getRequest or postPutDeleteReqest. Any status other than 200 or 422
 * is passed to checkHTTPResponseStatusCode, which builds a canned JSON error. A 401 from a
 * non-login endpoint goes to reloadAccessToken, which starts a token renewal and, once a different
 * token is stored, resends the saved request. Static fields are shared by every instance: sslFlag
 * moves all later connections onto the bundled certificate, and regenerateAccessTokenFlag stops a
 * second renewal from starting.
 */
package rocks.keyless.app.android.Networking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlyExceptionHandler;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mainView.MessageReceiver;
import rocks.keyless.app.android.mainView.SelectHomeActivity;
import rocks.keyless.app.android.task.LogOutTask;

/**
 * Each instance keeps the fields of its latest networkRequest call so the request can be replayed;
 * a second call on the same instance overwrites them.
 */
public class NetworkRequests {

	/**
	 * Static, so it covers every instance. It is set true before a renewal task starts, and while
	 * it is true other 401 handlers do not start another; the shown code never sets it back to
	 * false.
	 */
	public static boolean regenerateAccessTokenFlag = false;
	/**
	 * Overwritten by setAccessTokenFlag; the only shown call passes 0.
	 */
	public static int regenerationCount = 0;
	
	/**
	 * Static and only ever set to true in the shown code. After the first handshake failure, every
	 * later connection from any instance uses the bundled certificate.
	 */
	public static boolean sslFlag = false;
	
	/**
	 * These five fields are the arguments of the latest networkRequest call, read back by
	 * reloadAccessToken to resend it.
	 */
	private String url;
	private String methodType;
	private String urlParameters;
	private boolean authorizationHeaderFlag;
	private int contentType;
	/**
	 * The token last placed in a bearer header by generateBearerToken. It stays null until an
	 * authorized request has been sent, and isTokenUpdated compares the stored token against it.
	 */
	private String accessToken;
	
	private static String TAG = "NetworkRequest";
	/**
	 * Used for every exception that the SSL retry does not handle, not only timeouts.
	 */
	public static String TIMEOUT_ERROR_MESSAGE = "Can't create connection to server";
	
	/**
	 * Fetched once, when the instance is created, from the Controller singleton.
	 */
	SharedPreferences sharedPreferences = RentlySharedPreference.getInstance(Controller.getInstance());
	
	/**
	 * Reads the environment flag from shared preferences; getServerCertificate treats the string
	 * "false" as production.
	 */
	public String networkRequest(String url, String methodType, String urlParameters, boolean authorizationHeaderFlag, int contentType) {
		String env = RentlySharedPreference.getEnv(sharedPreferences);
		return networkRequest(url, env, methodType, urlParameters, authorizationHeaderFlag, contentType);
	}
	
	/**
	 * Returns the server body on 200 and 422, and on 401 from the endpoints in isRestrictedURL.
	 * Otherwise it returns a canned JSON error, or the replayed response after a token renewal.
	 */
	public String networkRequest(String url, String environment, String methodType, String urlParameters, boolean authorizationHeaderFlag, int contentType) {

		// The status code kept as text, because checkHTTPResponseStatusCode compares strings.
		String responseStatevar = "";
		String returnVal = "";
		HttpsURLConnection connection = null;
		
		// Stored before the local url gets the query string, so this.url stays bare; the SSL retry
		// and isRestrictedURL rely on that.
		this.url = url;
		this.methodType = methodType;
		this.urlParameters = urlParameters;
		this.authorizationHeaderFlag = authorizationHeaderFlag;
		this.contentType = contentType;
		
		try {
			boolean isGET = methodType.equalsIgnoreCase("GET");
			// Example: ".../api/x" with "a=1&b=2" becomes ".../api/x?a=1&b=2". Other methods send
			// the parameters as the request body instead.
			if( isGET && !TextUtils.isEmpty(urlParameters) ) {
				url = url + "?" + urlParameters;
			}
			
			URL obj = new URL(url);
						
			// open the connection, pinned to our certificate once sslFlag is set
			connection = sslProxy(environment, connection, obj);
			 
			if(isGET){ // get request 
				connection.setRequestMethod(methodType);
				// connection, headerflag
				returnVal = getRequest(connection, authorizationHeaderFlag);
				// The body has already been read at this point, so the code is the cached status
				// of that exchange.
				responseStatevar = String.valueOf(connection.getResponseCode());
			} else {
				connection.setRequestMethod(methodType);
				// connection, urlParameters, requestContentType, headerflag
				returnVal = postPutDeleteReqest(connection, urlParameters, contentType, authorizationHeaderFlag);
				responseStatevar = String.valueOf(connection.getResponseCode());
			}
			
			// A 200 keeps the body unchanged. A 422 also keeps the server's body, so the caller
			// can read its validation reply.
			if (connection.getResponseCode() == 200) {
				// do nothing
			} else if (connection.getResponseCode() == 401) {
				// A 401 from a login, token or logout endpoint is returned as the server sent it
				// instead of triggering a renewal.
				if (!isRestrictedURL()) {
					// Verify Access Token Expiration
					returnVal = checkHTTPResponseStatusCode(responseStatevar);
				}
			}else if(connection.getResponseCode()==422){
			  // the server's response body is returned unchanged
			}
			else{
				returnVal = checkHTTPResponseStatusCode(responseStatevar);
			}
			
		} catch(Exception ex) {
			// The first handshake failure flips the static flag and retries once with the pinned
			// certificate. A second failure cannot recurse, because the flag is now true. The
			// retry uses the five-argument overload, so the environment comes from preferences,
			// not from the environment argument.
			if (ex instanceof SSLHandshakeException && !sslFlag) {
				sslFlag = true;
				// call again with new handshake
				returnVal = networkRequest(this.url, methodType, urlParameters, authorizationHeaderFlag, contentType);
				return returnVal;
			}
			LogCat.e(TAG, "Can not create connection to server", ex);
			responseStatevar = "0";
			// The result is {"success": false,"response_code":0,"message": "Can't create
			// connection to server"}.
			returnVal = "{\"success\": false,\"response_code\":" + responseStatevar + ",\"message\": \"" + TIMEOUT_ERROR_MESSAGE + "\"}";
		}
		// A null parameter string is logged as empty.
		String params = ( urlParameters == null ) ? "" : urlParameters;
		LogCat.i(TAG, "Request Url("+methodType+") :" + url);
		LogCat.i(TAG, "Request parameters :" + params);
		LogCat.i(TAG, "Response String :" + returnVal);
		
		return returnVal;
	}
	
	/**
	 * Compares the bare stored URL without regard to case. A query string never reaches this
	 * comparison.
	 */
	private boolean isRestrictedURL() {
		return url.equalsIgnoreCase(NetworkingUrls.BASEURL + "/api/agents") ||
		url.equalsIgnoreCase(NetworkingUrls.BASEURL + "/oauth/token") ||
		url.equalsIgnoreCase(NetworkingUrls.BASEURL + "/api/occupants") ||
		url.equalsIgnoreCase(NetworkingUrls.BASEURL + "/api/occupants/forgot_password") || //forgot password
		url.equalsIgnoreCase(NetworkingUrls.BASEURL + "/api/agents/logout") || // agent logout 
		url.equalsIgnoreCase(NetworkingUrls.BASEURL + "/api/occupants/logout") || //occupant logout
		url.equalsIgnoreCase(NetworkingUrls.BASEURL + "/api/hubs/logout");//hub logout
	}
	
	/**
	 * The endpoint follows userType: "agent", "installer" (which uses hubId in the path), or any
	 * other value, which means occupant. The caller's token is sent explicitly. The raw body is
	 * returned without status mapping, or null if the request failed. Instance fields are left
	 * untouched, so this call is never replayed.
	 */
	public String logoutRequest(String userType, String environmentFlag, String accessToken, String deviceId, String hubId) {

		String returnVal = null;
		HttpsURLConnection connection = null;
		URL obj = null;
		String data = "";
		
		try {
			if (userType.equals("agent")) {
				obj = new URL(NetworkingUrls.BASEURL + "/api/agents/logout");
			} else if (userType.equals("installer")) {
				obj = new URL(NetworkingUrls.BASEURL + "/api/hubs/" + hubId + "/logout");
			} else {
				obj = new URL(NetworkingUrls.BASEURL + "/api/occupants/logout");
			}
			
			String authorizationHeader = "Bearer "+ accessToken;
			
			// open the connection, pinned to our certificate once sslFlag is set
			connection = sslProxy(environmentFlag, connection, obj);
			
			String methodType = "POST";
			connection.setRequestMethod(methodType);
			connection.setRequestProperty("Authorization", authorizationHeader);
			
			data = Utility.getLogOutJson(deviceId);
			// The flag is false because the header was already set with the passed token; true
			// would replace it with the stored token.
			returnVal = postPutDeleteReqest(connection, data, 2, false); // 2 means application json
			connection.getResponseCode();
			
		} catch (Exception e) {
			// The same one-time SSL retry as in networkRequest, made with identical arguments.
			if (e instanceof SSLHandshakeException && !sslFlag) {
				sslFlag = true;
				// call again with new handshake
				returnVal = logoutRequest(userType, environmentFlag, accessToken, deviceId, hubId);
				return returnVal;
			}
			Utility.printStackTrace(e);
		} finally {
			LogCat.i(TAG, "Request Url(" + "POST" + ") :" + obj.toString());
			LogCat.i(TAG, "Request parameters :" + data);
			LogCat.i(TAG, "Response String :" + returnVal);
		}
		return returnVal;
	}

	/**
	 * Only checks that an active network is connected or connecting; it does not check that the
	 * server is reachable.
	 */
	public boolean checkNetworkConnectivity(Context context) {
		boolean conectivity = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting())
			conectivity = true;

		return conectivity;
	}
	
	/**
	 * 
	 * @param code
	 *            response status code
	 */
	
	String checkHTTPResponseStatusCode(String code) {
		// "{}" is returned only for "200", a code that networkRequest never passes in.
		String responseBody = "{}";
		if (!code.equalsIgnoreCase("200")) {
			if (code.equalsIgnoreCase("500")) {
				LogCat.e(TAG, "Server Error");
				responseBody = "{\"success\": false,\"response_code\":" + code + ",\"message\": \"Server error please try again later\"}";
			} else if (code.equalsIgnoreCase("401")) {
				String message = "{\"success\": false,\"response_code\":" + code + ",\"message\": \"Access token expired\"}";
				
				// The result of reloadAccessToken becomes the body: either the replayed response
				// or "{}".
				responseBody = reloadAccessToken(this);
			} else if (code.equalsIgnoreCase("403")) {
				// forbidden: hub access denied
				LogCat.e(TAG, "Hub access denied");
				responseBody = "{\"success\": false,\"response_code\":" + code + ",\"message\": \"Hub access denied\"}";
				// Installers are logged out. Other users have their selected hub cleared and are
				// sent back to hub selection, but only when a hub is set.
				boolean bIsInstaller = RentlySharedPreference.isInstaller(sharedPreferences);
				if (bIsInstaller) {
					// logout installer
					LogOutTask task = new LogOutTask(bIsInstaller);
					task.execute();
				} else {
					// send back user to hub list
					if(Controller.getInstance().getHub() !=null ){
					Controller.getInstance().getHub().clearHubData(Controller.getInstance());
					Controller.getInstance().removeHub();
					Intent i = new Intent(Controller.getInstance(), SelectHomeActivity.class);
					// NEW_TASK with CLEAR_TASK replaces the whole back stack, so Back cannot
					// return to the denied hub's screens.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					Controller.getInstance().startActivity(i);
					MessageReceiver.sendBroadcast(Controller.getInstance(), "Hub access denied...");
					}
				}
			} else if (code.equalsIgnoreCase("404")) {
				LogCat.e(TAG, "Page not found");
				responseBody = "{\"success\": false,\"response_code\":" + code + ",\"message\": \"Api not found\"}";
			} else if (code.equalsIgnoreCase("408")) {
				LogCat.e(TAG, "Request timeout please try again later");
				responseBody = "{\"success\": false,\"response_code\":" + code + ",\"message\": \"Request timeout please try again later\"}";
				// A 408 also broadcasts a notice, besides returning the error JSON.
				MessageReceiver.sendBroadcast(Controller.getInstance(), "Server timeout...");
			} else {
				LogCat.e(TAG, "Server response code = " + code + ". Please try again later");
				// Example: "502" gives {"success": false,"response_code":502,"message": "Please
				// try again later"}.
				responseBody = "{\"success\": false,\"response_code\":" + code + ",\"message\": \"Please try again later\"}";
			}
		}
		return responseBody;
	}
	
	/**
	 * The connection argument only serves as a fallback and is replaced when opening succeeds.
	 * Without sslFlag, a TLS context with null managers falls back to the platform's default
	 * trust. If opening fails, the exception is logged and the timeout calls below throw;
	 * networkRequest's catch turns that into its error JSON.
	 */
	public HttpsURLConnection sslProxy(String envVar, HttpsURLConnection connection, URL obj) {
		try{
			
			if (sslFlag) { // do ssl handshaking
				connection = sslHandShaking(envVar, connection, obj);
			} else { // normal call
				connection = (HttpsURLConnection) obj.openConnection();
				SSLContext sc;
				sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				connection.setSSLSocketFactory(sc.getSocketFactory());
				
			}
		}catch(Exception ex){
			Utility.printStackTrace(ex);
		}
		// Both timeouts are 30 seconds, in milliseconds.
		connection.setReadTimeout(30000);
		connection.setConnectTimeout(30000);
		return connection;
	}
	
	public InputStream getServerCertificate(String envVar) {
		
		InputStream caInput;
		// Only the exact string "false" selects production; any other value, including "true",
		// selects staging.
		if (envVar.equals("false")) {
			caInput = Controller.getInstance().getResources().openRawResource(R.raw.rently_production_cert);
		} else {
			caInput = Controller.getInstance().getResources().openRawResource(R.raw.rently_staging_cert);
		}
		return caInput;
	}
	
	// ssl handshaking
	public HttpsURLConnection sslHandShaking(String envVar, HttpsURLConnection connection, URL obj) {

		// Trust comes from the one bundled certificate. It is parsed, stored alone in an empty key
		// store, wrapped in a trust manager factory and then in an SSLContext, so the handshake
		// accepts only chains that check against it. On failure the connection argument is
		// returned unchanged.
		try{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = getServerCertificate(envVar); // get certificate as InputStream
	
			Certificate ca = createCirtificate(caInput, cf);
	
			// Create a KeyStore containing our trusted CAs
			KeyStore keyStore = createKeyStore(ca);
	
			// Create a TrustManager that trusts the CAs in our KeyStore
			TrustManagerFactory tmf = createTrustManager(keyStore);
			
			// Create an SSLContext that uses our TrustManager
			SSLContext context = createSSLContext(tmf);
	
			// connect to servers and open connections
			connection = (HttpsURLConnection) obj.openConnection();
			// The factory has to be set before the connection actually connects, which happens on
			// the first stream or status call.
			connection.setSSLSocketFactory(context.getSocketFactory());
	
		}catch (IOException e1) {
			e1.printStackTrace();
		}catch (CertificateException e1) {
			e1.printStackTrace();
		}catch (Exception e){
			RentlyExceptionHandler.rentlyExceptionHandler(e);
		}
		return connection;
	}
	
	
	/**
	 * Builds a key store of the platform default type holding the single certificate under the
	 * alias "ca".
	 */
	public KeyStore createKeyStore(Certificate ca) {
		
		String keyStoreType = KeyStore.getDefaultType();
		
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance(keyStoreType);
		} catch (KeyStoreException e) {
			Utility.printStackTrace(e);
		}
		try {
			// load(null, null) initializes an empty store; without it setCertificateEntry throws
			// KeyStoreException.
			keyStore.load(null, null);
		} catch (IOException e) {
			Utility.printStackTrace(e);
		} catch (NoSuchAlgorithmException e) {
			Utility.printStackTrace(e);
		} catch (CertificateException e) {
			Utility.printStackTrace(e);
		}
		try {
			keyStore.setCertificateEntry("ca", ca);
		} catch (KeyStoreException e) {
			Utility.printStackTrace(e);
		}
		return keyStore;
	}
	
	
	
	/**
	 * No key managers are given, so no client certificate is sent; the trust managers come from
	 * tmf, and null selects the default random source.
	 */
	public SSLContext createSSLContext(TrustManagerFactory tmf) {
		
		SSLContext context = null;
		
		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);
		} catch (NoSuchAlgorithmException e) {
			Utility.printStackTrace(e);
		} catch (KeyManagementException e) {
			Utility.printStackTrace(e);
		}
		return context;
	}
	
	
	
	/**
	 * Initializing with the key store makes its trust managers accept only chains anchored in that
	 * store's certificates.
	 */
	public TrustManagerFactory createTrustManager(KeyStore keyStore) {
		
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = null;
		try {
			tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);
		} catch (NoSuchAlgorithmException e) {
			Utility.printStackTrace(e);
		} catch (KeyStoreException e) {
			Utility.printStackTrace(e);
		}
		return tmf;
	}

	/**
	 * Parses one X.509 certificate, closing the stream in every case; it returns null if parsing
	 * fails.
	 */
	public Certificate createCirtificate(InputStream caInput,
			CertificateFactory cf) {
		Certificate ca = null;
		
		try {
			ca = cf.generateCertificate(caInput);
			// Prints the certificate's subject to standard output.
			System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
		} catch (CertificateException e) {
			Utility.printStackTrace(e);
		} finally {
			try {
				caInput.close();
			} catch (IOException e) {
				Utility.printStackTrace(e);
			}
		}
		
		return ca;
	}

	
	/**
	 * A contentType of 1 selects form encoding; any other value selects JSON. The body is written
	 * as UTF-8 and the response is read afterwards; write errors are only logged. The result is
	 * null if neither stream could be read.
	 */
	public String postPutDeleteReqest(HttpsURLConnection connection,String urlParameters, int contentType, boolean authorizationHeaderFlag) {
		
		String returnValue = null;
		
		if(authorizationHeaderFlag){
			connection.setRequestProperty("Authorization", generateBearerToken());
		}
						
		if (contentType == 1) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		} else {
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		}
		
		// Send request body
		connection.setDoOutput(true);
		DataOutputStream wr = null;
		try {
			wr = new DataOutputStream(connection.getOutputStream());
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
		try {
			wr.write(urlParameters.getBytes("UTF-8"));
			wr.flush();
			wr.close();
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
		try {
			// HttpURLConnection throws IOException from getInputStream for status 400 and above,
			// so the error stream supplies the server's body instead.
			returnValue = getData(connection.getInputStream());
		}catch(IOException e){
			try {
				returnValue = getData(connection.getErrorStream());
			}catch (Exception e1) {
				RentlyExceptionHandler.rentlyExceptionHandler(e1);
			}
		}
		return returnValue;
	}

	/**
	 * Follows redirects, adds the stored bearer token when asked, and reads the body or the error
	 * body the same way as postPutDeleteReqest.
	 */
	public String getRequest(HttpsURLConnection connection,
			boolean authorizationHeaderFlag) {
		
		String returnValue = null;
		
		connection.setInstanceFollowRedirects(true);
		
		if(authorizationHeaderFlag){
			connection.setRequestProperty("Authorization",	generateBearerToken());
		}
		
		try {
			returnValue = getData(connection.getInputStream());
		} catch (IOException e) {
			try {
				returnValue = getData(connection.getErrorStream());
			} catch (Exception ex) {
				RentlyExceptionHandler.rentlyExceptionHandler(ex);
			}
		}
		return returnValue;
	}
	
	/**
	 * Joins the lines without separators: the lines "{\"a\":" and "1}" become "{\"a\":1}". The
	 * stream is decoded with the platform default charset. A null stream gives null.
	 */
	public String getData(InputStream inputStream){
		
		String returnValue = null;
		
		if(inputStream!=null){
			BufferedReader in = null;
			try {	
				// Read and parse response 
				in = new BufferedReader(new InputStreamReader(inputStream));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null) 
				{
					response.append(inputLine);
				}
				returnValue = response.toString();
			}catch (Exception e) {
				LogCat.e(TAG, "Can not get InputStream from HTTP connection..", e);
			} finally {
				try {
					// Closing the reader also closes the wrapped stream; the stream is closed
					// directly only when the reader was never created.
					if (in != null) {
						in.close();
					} else {
						inputStream.close();
					}
				} catch (IOException e) {
					Utility.printStackTrace(e);
				}
			}
		}	
		return returnValue;
	}

	/**
	* Get access token from server and recall Previous request which has
	* given the error "Access token expired", once a new token is stored
	*/
	public static synchronized String reloadAccessToken(NetworkRequests thiz) {
		// Static synchronized, so threads decide one at a time. A renewal starts only when none is
		// running, a token is stored, and that token is still the one this request sent. If the
		// stored token is empty, the method returns "{}" with no replay.
		LogCat.e(TAG, "Access token expired.. for api " + thiz.url);
		
		String retStr = "{}";
		LogCat.e("Access Token", "reloadAccessToken()");
		
		boolean tokenGenerationFlag = false;
		
		try{
			if (!getAccessTokenFlag()) {
				if (!TextUtils.isEmpty(thiz.getAccessToken())) {
					if (!thiz.isTokenUpdated()) {
						MessageReceiver.sendBroadcast(Controller.getInstance(), "Access token expired...", true);
						
						// The flag is set before the task starts, so concurrent 401s take the
						// branch that skips starting a renewal.
						setAccessTokenFlag(true, 0);
						LogCat.e("Access Token", "Regeneration Count :" + regenerationCount);
						
						// Get user name and password from Shared Preference
						SharedPreferences sharedPreference = RentlySharedPreference.getInstance(Controller.getInstance());
						String userName = sharedPreference.getString("userName", "");
						String password = sharedPreference.getString("password", "");
						
						GenerateAccessToken getTokenValue = new GenerateAccessToken(userName, password);
						getTokenValue.execute();
						
						tokenGenerationFlag = true;
					} else {
						LogCat.e("Access Token", "New access token is already generated...");
						tokenGenerationFlag = true;
					}
				}
			} else {
				LogCat.e("Access Token", "another thread is already getting access token");
				tokenGenerationFlag = true;
			}
			
			if( !tokenGenerationFlag ) {
				return retStr;
			}
			
		} catch(Exception e){
			Utility.printStackTrace(e);
		} finally {
			// Only with a new token in place: a renewal that failed, or one still running, would
			// get the same 401 again and come back here.
			if( tokenGenerationFlag && thiz.isTokenUpdated() ) {
				LogCat.e("Access Token", "----------------------Calling previous API-----------------");
				// The replay runs while holding the class lock, so other threads' renewals wait. A
				// nested 401 on the same thread can re-enter because Java monitors are reentrant.
				retStr = thiz.networkRequest(thiz.url,
						thiz.methodType,
						thiz.urlParameters,
						thiz.authorizationHeaderFlag,
						thiz.contentType);
			}
		}
		
		// The result is "{}" whenever no replay took place.
		return retStr;
	}
	
	/**
	 * True when the stored token differs from the one last sent. Before any authorized request,
	 * accessToken is null, so even a stored "" counts as updated.
	 */
	public boolean isTokenUpdated(){
		boolean ret = false;
		try{
			String token = sharedPreferences.getString("access_token", "");
			if(!token.equals(accessToken)){
				ret = true;
			}
			LogCat.e(TAG, "Access token updated : " + ret);
		}catch(Exception e){
			Utility.printStackTrace(e);
		}
		
		return ret;	
	}
	
	public String getAccessToken(){
		// Returns "" when no token is stored.
		return sharedPreferences.getString("access_token", "");
	}
	
	public String generateBearerToken(){
		// Records the sent token so that isTokenUpdated can later detect a replacement.
		accessToken = getAccessToken();
		LogCat.i("Access Token", "Bearer token generated");
		return "Bearer "+ accessToken;
	}
	
	/**
	 * Synchronized on the class, the same lock that reloadAccessToken holds.
	 */
	public static synchronized boolean getAccessTokenFlag() {
		return regenerateAccessTokenFlag;
	}

	public static synchronized void setAccessTokenFlag(boolean status, int count) {
		regenerationCount = count;
		regenerateAccessTokenFlag = status;
	}
	
	/**
	 * Joins the entries as key=value pairs separated by "&", in the map's iteration order. Values
	 * are URL-encoded as UTF-8 and keys are not: {"name":"a b"} gives "name=a+b". An empty map
	 * gives "".
	 */
	public static String getQueryParamString(Map<String, String> user_params) {
		StringBuilder usrDataSBild = new StringBuilder();
		
		int i = 0;
		
		for (String key : user_params.keySet()) {
			try {
				// i counts the entries already visited, so "&" goes before every entry except the
				// first.
				if (i != 0) {
					usrDataSBild.append("&");
				}

				usrDataSBild.append(key).append("=").append(URLEncoder.encode(user_params.get(key), "UTF-8"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			i++;
		}
		return usrDataSBild.toString();
	}
	
}
