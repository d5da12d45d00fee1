/*
 * Serves hotspots described by an XMLHotspot, delegating most queries to config.hotspot. The web
 * flow runs like this: startWebWork reads saved parameters and prepares the hotspot, then loads
 * TEST_LINK. Each finished page gets jQuery injected, and its host and path are matched against
 * the hotspot's web steps. A matched step is broadcast by name and executed, except
 * "logout_success", which triggers a disconnect. A page that matches nothing schedules an internet
 * check three seconds later, on a Handler kept per factory instance. Logout is requested through a
 * broadcast carrying the config, and the Parcel methods carry no state.
 */
package lantetia.EasyWifi.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.WebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import lantetia.EasyWifi.staticValue;

public class FactoryWeb extends Factory implements Parcelable{

	/**
	 * Built from the runtime class, so subclasses log under their own name.
	 */
	private String TAG = this.getClass().getName();
	
	public static final Parcelable.Creator<FactoryWeb> CREATOR
	= new Parcelable.Creator<FactoryWeb>() {
	    public FactoryWeb createFromParcel(Parcel in) {
	    	Log.d("ConfigParcel","createFromParcel()");
	        return new FactoryWeb(in);
	    }
	    public FactoryWeb[] newArray(int size) {
	    	Log.d("ConfigParcel","newArray()");
	        return new FactoryWeb[size];
	    }
	};

	public FactoryWeb(){
		
		Log.d(TAG, "create");
	}
	
	public FactoryWeb(Parcel in) {
		Log.d(TAG, "create");
		readFromParcel(in);
	}

	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	private void readFromParcel(Parcel in) {
	}
	

	@Override
	public String getName(Config config) {
		return config.hotspot.name;
	}

	@Override
	public String getWifiHotSpotName(Config config) {
		// The cast requires config.hotspot to be an XMLHotspot; any other hotspot type throws
		// ClassCastException.
		return ((XMLHotspot)config.hotspot).wholeName;
	}

	

	@Override
	public boolean hasUser(Config config) {
		return config.hotspot.hasUser();
	}

	@Override
	public boolean hasPw(Config config) {
		return config.hotspot.hasPw();
	}

	@Override
	public boolean hasSpinner(Config config) {
		return config.hotspot.hasSpinner();
	}

	@Override
	public String getConfigType(Config config) {
		return config.hotspot.getType();
	}
	
	@Override
	public String getSQLiteKeyName(Config config){
		// Example: a hotspot named "abc" is stored under "abcweb".
		return getName(config)+"web";
	}
	
	@Override
	public boolean prepareConnetWifi(Context con,Config config) {
		// config.hotspot is replaced by the initialised hotspot before delegating, so later
		// getters on this config see the loaded one.
		config.hotspot = config.getHotspotInited(con);
		return config.hotspot.prepareConnetWifi(con);
	}
	
	@Override
	public CharSequence getSecurity(Config config) {
		// The hotspot's whole name doubles as the security text.
		return config.getWifiHotSpotName();
	}

	@Override
	public ArrayList<XMLHotspot.Pram> getSpinnerPram(Config config) {
		return config.hotspot.PramList;
	}
	
	@Override
	public void startWebWork(Config config, final WebView webView) {
		Log.i(TAG,"startWebWork");
		Log.e(TAG+"start web work", "when need to load hotspot, just load it");
		config.readSQLAndSetParamGetCount(webView.getContext());
		if(!config.prepareConnetWifi(webView.getContext())){
			WifiM.getInstance().sendConfigMessageToAll("donotsetpw",config);
		}else{
			webView.loadUrl(staticValue.TEST_LINK);
		}
	}
	
	@Override
	public void onPageStarted(WebView webView, String url,Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView webView, String url, Config config) {
		Log.e(TAG, "onPageFinished " + url);
		// Injected before the URL is parsed, so jQuery is present even on pages that go on to be
		// ignored, and step scripts run by exec can use it.
		webView.loadUrl("javascript:"+staticValue.readJquery(webView.getContext()));

		URI uri;
		// An unparseable URL is logged and the page is dropped: no step runs and no internet check
		// is scheduled.
		try {
			uri = new URI(url);
		} catch (URISyntaxException e1) {
			Log.e(TAG+"onPageFinished", e1.toString());
			e1.printStackTrace();
			return;
		}
		if(config == null){
			// The broadcast still carries the null config, so listeners must accept a null.
			WifiM.getInstance().sendConfigMessageToAll("auth_fail",config);
			return;
		}
		// A URL with no host or path, such as about:blank, matches no step by them.
		String host = uri.getHost() == null ? "" : uri.getHost();
		String path = uri.getPath() == null ? "" : uri.getPath();
		XMLHotspot hotspot = (XMLHotspot) config.hotspot;
		// The step is chosen from the page's host and path together with the config.
		XMLHotspot.WebStep rWebSep = hotspot.getWebStep(host,path,config);
		if( rWebSep != null){
			// The logout page ends the session by sending DISCONNECT; it is neither broadcast nor
			// executed.
			if(rWebSep.name.equals("logout_success")){
				staticValue.sendPendingIntent(webView.getContext(), staticValue.DISCONNECT);
			}else{
				// The step name is broadcast before exec, so listeners learn of the step before
				// its script runs.
				WifiM.getInstance().sendConfigMessageToAll(rWebSep.name,config);
				rWebSep.exec(webView,config);
			}
		}else{
			// no matching web step: ask WifiM to check internet after a short delay
			Log.e(TAG+" should ask WifiM to check interent", uri.toString());
			// The Handler is created on first use and binds to the Looper of that calling thread.
			// Removing the pending task first means quick unmatched pages collapse into one check
			// 3000 ms after the last of them.
			if(handler == null){
				handler = new Handler();
			}else{
				handler.removeCallbacks(checkInternetTask);
			}
			handler.postDelayed(checkInternetTask,3000);
		}
	}
	private Handler handler;
	/**
	 * Uses the WifiM instance as the Context for the pending intent.
	 */
	private Runnable checkInternetTask = new Runnable() {
		public void run() {
			staticValue.sendPendingIntent(WifiM.getInstance(), staticValue.TO_WifiM_TO_CHECK_CHECK_GET_INTERNET);
		}
	};
	
	@Override
	public boolean startConnect(Config config,Context context) {
		return Factory.startConnectByWebWay(config,context);
	}

	@Override
	public boolean getAUTOOPENWEBPAGE(Config config) {
		return config.hotspot.getAUTOOPENWEBPAGE();
	}


	@Override
	public int readSQLAndSetParamGetCount(Config config) {
		// The key comes from config.getSQLiteKeyName(); stored values are read into
		// config.hotspot.param, and the count is returned.
		return config.sql.readSQLAndSetParamGetCount(config.getSQLiteKeyName(),config.hotspot.param);
	}
	

	@Override
	public boolean setParamAndSaveSQLiteData(Config config, SQLite sql,
			Bundle bundle, Bundle param, String paramString,
			String sqLiteKeyName) {
		// Saved values go into the hotspot's own param bundle, under sqLiteKeyName.
		return sql.setParamAndSaveSQLiteData(bundle,config.hotspot.param,paramString,sqLiteKeyName);
	}
	
	@Override
	public boolean delParamAndDeleteSQLiteDataUseEqual(Config config, SQLite sql, String sqLiteKeyName) {
		// The in-memory parameters are emptied before the delete, so they stay cleared even if the
		// delete returns false.
		config.hotspot.param = null;
		config.hotspot.param = new Bundle();
		return sql.delParamAndDeleteSQLiteDataUseEqual(sqLiteKeyName);
	}

	@Override
	public void disConnect(Config config, Context context) {
		// Logout is not done here; a DO_CURRENT_CONFIG_LOGOUT_WEBWORK intent carrying the config
		// is sent for a receiver to act on.
		sendDO_CURRENT_LOGOUT_CONFIG_WEBWORK(config,context);
	}

	protected void sendDO_CURRENT_LOGOUT_CONFIG_WEBWORK(Config config, Context context){
		Intent i=new Intent();  
		i.setAction(staticValue.DO_CURRENT_CONFIG_LOGOUT_WEBWORK);  
        i.putExtra("config", config);
        try {
			staticValue.sendPendingIntent(context, i);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getRegisterURL(Config config) {
		return config.hotspot.url;
	}

	@Override
	public String getUserName(Config config) {
		return config.hotspot.getUserName();
	}

	@Override
	public String getPassword(Config config) {
		return config.hotspot.getPassword();
	}

	@Override
	public String getPARM_NAME(Config config) {
		return config.hotspot.getPARM_NAME();
	}

	@Override
	public void delParam(Config config) {
		config.hotspot.delParam();
	}

	@Override
	public boolean hasRegisterUrl(Config config) {
		return config.hotspot.hasRegisterUrl(config);
	}
	
	@Override
	public String getTel(Config config) {
		return config.hotspot.getTel(config);
	}
	@Override
	public boolean hasTel(Config config) {
		return config.hotspot.hasTel(config);
	}

	@Override
	public boolean isAutoCconnectThisWifi(Config config) {
		return config.hotspot.isAutoCconnectThisWifi(config);
	}

	@Override
	public void initPramOfSetting(Config config) {
		config.hotspot.initPramOfSetting(config);
	}
	
	
	
}
