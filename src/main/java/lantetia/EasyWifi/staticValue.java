/*
 * Holds the intent action names, extra keys and other string constants used across the app, plus
 * static helpers it shares. The helpers look up resources by name, send intents to the app's own
 * services through a PendingIntent, and test whether the Wi-Fi link really reaches the internet
 * rather than a captive portal. They also load two raw text resources, open a URL in another app,
 * and show a news dialog. The raw texts are cached in static fields after the first read, and
 * those two fields and DEBUG are the only non-final static state.
 */
package lantetia.EasyWifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class staticValue {
	private static final String TAG = "staticValue";
	public static final String ServerURL = "http://hotspot-sync.example/sign";
	public static final String ACTION = "action";
	public static final String DATA = "data";
	public static final String KEY = "key";
	public static final String CONFIG = "config";
	public static final String ACTION_SCAN = "lantetia.EasyWifi.staticValue.ACTION_SCAN";
	public static final String ACTION_CONNECT_WIFI = "lantetia.EasyWifi.staticValue.ACTION_CONNECT_WIFI";
	public static final String ACTION_CONNECT_CURRENT_CONFIG = "lantetia.EasyWifi.staticValue.ACTION_CONNECT_CURRENT_CONFIG";
	public static final String ACTION_WRITE_HOTSPOT_SQLITE = "lantetia.EasyWifi.staticValue.ACTION_WRITE_HOTSPOT_SQLITE";

	/**
	 * Cache for readJquery, where null means the resource has not been read yet. Once set, it is
	 * returned for the life of the process.
	 */
	private static String JQUERY = null;

	/**
	 * Cache for readwebStepOpen, with the same null-means-unread rule.
	 */
	private static String openWebLoginStep = null;

	/**
	 * Resolves a string resource by its name in this package. getIdentifier returns 0 for an
	 * unknown name and getString(0) throws, so the catch returns the name itself. For example, a
	 * missing "foo" yields "foo".
	 */
	public static String getStringResourceByName(Context context, String aString) {
		String packageName = "lantetia.EasyWifi";
		try {
			int resId = context.getResources().getIdentifier(aString, 
					"string", packageName); 
			return context.getString(resId); 
		} catch (Exception e) { 
			return aString; 
		}
	}

	/**
	 * Looks up a drawable id by name. An unknown name gives 0 rather than an exception, so callers
	 * must treat 0 as meaning no resource.
	 */
	public static int getIntResourceByName(Context context, String aString) {
		String packageName = "lantetia.EasyWifi";
		int resId = 0;
		try {
			resId = context.getResources().getIdentifier(aString, 
					"drawable", packageName); 
		} catch (Exception e) { 
		}
		return resId;
	}
	public static final String ACTION_CURRENT_GET_CONNECTED_TO_VIEW = "lantetia.EasyWifi.staticValue.ACTION_CURRENT_GET_CONNECTED_TO_VIEW";
	public static final String ACTION_CURRENT_GET_CONNECTED_TO_WIDGET = "lantetia.EasyWifi.staticValue.ACTION_CURRENT_GET_CONNECTED_TO_WIDGET";
	public static final String ACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW = "lantetia.EasyWifi.staticValue.ACTION_CurrentGetInternetConfigToView";
	public static final String ACTION_CURRENT_GET_INTERNET_CONFIG_TO_WIDGET = "lantetia.EasyWifi.staticValue.ACTION_CurrentGetInternetConfigToWIDGET";
	public static final String ACTION_SEND_SECOND_TO_VIEW = "lantetia.EasyWifi.staticValue.ACTION_SEND_SECOND_TO_VIEW";

	public static final String ACTION_CURRENT_sendCurrentStartingConnectConfig_TO_VIEW = "lantetia.EasyWifi.staticValue.ACTION_sendCurrentStartingConnectConfigToView";
	public static final String ACTION_CURRENT_sendCurrentStartingConnectConfig_TO_WIDGET = "lantetia.EasyWifi.staticValue.ACTION_sendCurrentStartingConnectConfigToWIDGET";
	public static final String CurrentStaringConfigGetInterent = "lantetia.EasyWifi.staticValue.CurrentStaringConfigGetInterent";
	public static final String DISCONNECT = "lantetia.EasyWifi.staticValue.DISCONNECT";
	public static final String GET_ORINGALLY_TIME = "lantetia.EasyWifi.staticValue.GET_ORINGALLY_TIME";
	public static final String DO_CURRENT_CONFIG_WEBWORK = "lantetia.EasyWifi.staticValue.DO_CURRENT_CONFIG_WEBWORK";
	public static final String DO_CURRENT_CONFIG_LOGOUT_WEBWORK = "lantetia.EasyWifi.staticValue.DO_CURRENT_CONFIG_LOGOUT_WEBWORK";

	public static final String ACTION_GET_CONFIG = "lantetia.EasyWifi.staticValue.ACTION_GET_CONFIG";
	public static final String ACTION_GET_ORINGALLY_SCAN_RESULT_WIDGET = "lantetia.EasyWifi.staticValue.ACTION_GET_ORINGALLY_SCAN_RESULT2";
	public static final String ACTION_GET_ORINGALLY_SCAN_RESULT_VIEW = "lantetia.EasyWifi.staticValue.ACTION_GET_ORINGALLY_SCAN_RESULT1";
	public static final String TEST_HOST_NAME = "evernote";
	public static final String TEST_LINK = "http://evernote.com/";
	public static final String ACTION_GET_XMLHOTSPOT = "lantetia.EasyWifi.staticValue.ACTION_GET_XMLHOTSPOT";
	public static final String ACTION_NEED_XMLHOTSPOTLIST_USERDEFINED = "lantetia.EasyWifi.staticValue.ACTION_NEED_XMLHOTSPOTLIST_USERDEFINED";
	public static final String ACTION_NEED_XMLHOTSPOTLIST = "lantetia.EasyWifi.staticValue.ACTION_NEED_XMLHOTSPOTLIST";

	public static final String ACTION_SEND_FINAL_CONFIGS = "lantetia.EasyWifi.staticValue.ACTION_SEND_FINAL_CONFIGS";
	public static final String ACTION_GET_HOTSPOTLIST= "lantetia.EasyWifi.staticValue.ACTION_GET_HOTSPOTLIST";

	public static final String ACTION_SEND_MESSAGE_TO_VIEW = "lantetia.EasyWifi.staticValue.ACTION_SEND_MESSAGE_TO_VIEW";
	public static final String ACTION_SEND_MESSAGE_TO_WIDGET = "lantetia.EasyWifi.staticValue.ACTION_SEND_MESSAGE_TO_WIDGET";
	public static final String ACTION_DISCONNECT_CURRENT_CONFIG = "lantetia.EasyWifi.staticValue.ACTION_DISCONNECT_CURRENT_CONFIG";
	public static final String ACTION_INTO_WIFI_CLICK = "lantetia.EasyWifi.staticValue.ACTION_INTO_WIFI_CLICK";

	public static final String ACTION_GET_WEB_URL = "lantetia.EasyWifi.staticValue.ACTION_GET_WEB_URL";

	public static final String ACTION_setWifiEnabled = "lantetia.EasyWifi.staticValue.ACTION_setWifiEnabled";
	public static final String ACTION_DEL_DATA = "lantetia.EasyWifi.staticValue.ACTION_DEL_DATA";

	public static final String ACTION_TO_GET_CONFIG_OPEN_WEB_URL = "lantetia.EasyWifi.staticValue.sendActionToGetConfigOpenWebUrl";
	public static final String TO_WifiM_TO_CHECK_CHECK_GET_INTERNET= "lantetia.EasyWifi.staticValue.TO_WifiM_TO_CHECK_CHECK_GET_INTERNET";
	
	public static final String ACTION_checkWifiDeviceState = "lantetia.EasyWifi.staticValue.ACTION_checkWifiDeviceState";
	public static final String WIFIM = "WIFIM";
	public static final String URL = "URL";
	public static final String WebView = "WebView";
	public static final String Message = "Message";
	public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
	public static final String XMLHotspot = "lantetia.EasyWifi.core.XMLHotspot";
	public static final String XMLhotspotList = "XMLhotspotList";
	
	public static final String InterfaceConfigAndHotspot = "InterfaceConfigAndHotspot";
	public static final String XMLHotspotUserDefined = "lantetia.EasyWifi.core.XMLHotspotUserDefined";
	public static final String OPEN = "open";
	public static final String WEB = "web";
	public static final String second = "second";
	public static final String scanResults= "scanResults";
	public static final String webLogin = "webLogin";
	public static final String LOGOUT_SUCCESS = "logout_success";
	public static final Object LOGOUT = "logout";
	public static final String authfail = "auth_fail";
	public static final String authsuccess = "auth_success";
	public static final String auth_login = "auth_login";
	public static final Object WISPrLogger = "com.velralin.wispr.logger.WISPrLogger";

	/**
	 * Wraps the action in an otherwise empty Intent. A CanceledException is only printed, so the
	 * caller gets no sign that sending failed.
	 */
	public static void sendPendingIntent(Context context, String action) {
		Intent connectionIntent = new Intent().setAction(action);
		try {
			sendPendingIntent(context, connectionIntent);
		} catch (CanceledException e) {
			e.printStackTrace();
		}
	}

	public static void sendPendingIntent(Context context, Intent connectionIntent)
			throws CanceledException {
		// Pinning the package limits resolution of the implicit intent to this app, so only its
		// own services can receive it.
		connectionIntent.setPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT means calls with the same action reuse one
		// PendingIntent. Each call replaces that PendingIntent's extras with the newest ones
		// before sending.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				connectionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		pendingIntent.send();
	}
	
	/**
	 * Public and non-final, so any class can change it at runtime.
	 */
	public static boolean DEBUG = false;

	/**
	 * Returns true only for an active Wi-Fi network that reaches the real test page. It returns
	 * false early when there is no active network, when the network is unavailable or not Wi-Fi,
	 * or when no network id is assigned. Only after those checks does it make an HTTP request,
	 * which blocks the calling thread.
	 */
	public static boolean isGetInterent(Context context, WifiManager wifiM) {
		Log.e(TAG ,"isGetInterent");

		ConnectivityManager cm = 
			(ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null ) {
			return false;
		}

		if( !info.isAvailable() ) {
			return false;
		}

		if( info.getType() != ConnectivityManager.TYPE_WIFI ) {
			return false;
		}

		WifiInfo wifiInfo = wifiM.getConnectionInfo();

		try{
			// A network id of -1 means the device is not associated with a configured network. A
			// null WifiInfo throws here and is also treated as not connected.
			if( wifiInfo.getNetworkId()== -1)return false;
		}catch(Exception e){
			return false;
		}

		// Fetch the test page and check that it was not redirected by a captive portal
		try{
			URL url = new URL(TEST_LINK);
			HttpGet httpRequest = new HttpGet(url.toURI());
			HttpClient httpclient = new DefaultHttpClient(); 
			HttpContext localContext = new BasicHttpContext();
			// localContext collects state from the execution, including the target host the client
			// ended on after following any redirects.
			HttpResponse response = httpclient.execute(httpRequest, localContext);
			HttpHost currentHost =  (HttpHost)localContext.getAttribute(
					ExecutionContext.HTTP_TARGET_HOST);

			String hostName =currentHost.getHostName() ; 

			// If a portal redirected the request to another host, that host name lacks
			// TEST_HOST_NAME and the answer is false without reading the body.
			if( hostName.contains(TEST_HOST_NAME)){
				HttpEntity etity = response.getEntity();

				// Buffering the entity lets the body be read as a stream, line by line.
				BufferedHttpEntity bufHttpEntity= new BufferedHttpEntity(etity);
				InputStream is= bufHttpEntity.getContent();
				InputStreamReader inputreader = new InputStreamReader(is);
				BufferedReader buffreader = new BufferedReader(inputreader);

				String line;

				while (( line = buffreader.readLine()) != null) {
					boolean containsTestLink = line.contains(TEST_LINK);
					boolean containsRedirectToTestLink = line.contains("url="+TEST_LINK);
					// A line must mention TEST_LINK but not as a url= redirect. A meta refresh
					// such as content="0;url=" followed by TEST_LINK contains both strings and is
					// skipped. An ordinary link to TEST_LINK on the page counts as proof of
					// access.
					if( containsTestLink && !containsRedirectToTestLink ){
						Log.d(TAG +" true","isGetInterent");
						is.close();
						return true;
					}
				}
				// No qualifying line in the whole body means the page was not the expected one.
				is.close();
				return false;

			}else  {
				return false;
			}
		} catch(Exception e){
			// Network, URI and stream errors all end here and fall through to false.
			Log.d(TAG + " false","isGetInterent4"+e.toString());
		}
		return false;
	}

	/**
	 * Returns the jquery raw resource as one string and reads the resource only on the first call.
	 * Lines are joined with no separator, so line breaks in the resource are dropped.
	 */
	public static String readJquery(Context context){
		if( JQUERY != null){
			return JQUERY;
		}

		InputStream inStream = context.getResources().openRawResource(R.raw.jquery);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

		String line = "";
		String result = "";
		try {


			line = reader.readLine();
			while (line != null){        

				result +=line;
				line = reader.readLine();
			}
			reader.close();


		} catch (IOException e) {
			e.printStackTrace();
		}

		// Later calls return this cached value without touching resources again.
		JQUERY = result;

		return JQUERY;
	}

	/**
	 * Uses the same read-once-and-cache scheme as readJquery for the webstep_open raw resource,
	 * and its lines are likewise joined without separators.
	 */
	public static String readwebStepOpen(Context context){
		if( openWebLoginStep != null){
			return openWebLoginStep;
		}

		InputStream inStream = context.getResources().openRawResource(R.raw.webstep_open);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

		String line = "";
		String result = "";
		try {


			line = reader.readLine();
			while (line != null){        

				result +=line;
				line = reader.readLine();
			}
			reader.close();


		} catch (IOException e) {
			e.printStackTrace();
		}

		openWebLoginStep = result;

		return openWebLoginStep;
	}

	/**
	 * Hands the URL to any app that handles ACTION_VIEW. startActivity throws
	 * ActivityNotFoundException if no app can handle it.
	 */
	public static void openPage(Context context,String url) {

		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		context.startActivity(it);
	}
	
	/**
	 * Shows a dialog titled with R.string.news whose body is a WebView of the news page. Its OK
	 * button only closes the dialog.
	 */
	public static void showLog(final Activity act) {
        final EasyWifiSetting setting = EasyWifiSetting.getInstance();

        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getString(R.string.news));

        WebView webView = new WebView(act);
        webView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        builder.setView(webView);
        
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
            
        });
        // The page is loaded after show(), so the dialog appears at once and the content fills in
        // as it arrives.
        builder.create().show();
        webView.loadUrl("http://app-news.example/");
        // Records under showLogAlready that the dialog was shown. The flag is set as soon as the
        // dialog opens, not when the user dismisses it.
        setting.setBoolean(act, EasyWifiSetting.showLogAlready, true);

    }

}
