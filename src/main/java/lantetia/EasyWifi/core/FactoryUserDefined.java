/*
 * Handles Wi-Fi setups the user defines, as opposed to ones described by an XML hotspot. Names
 * come straight from the Config: the SSID is the display name, and the config name is both the
 * hotspot name and the SQLite key. Preparation always reports success. The web flow is inherited
 * in shape from FactoryWeb: startWebWork loads saved parameters and then the test page. Every
 * finished page gets jQuery injected, then a script bundled as a raw resource, and finally WifiM
 * is asked to check for internet access.
 */
package lantetia.EasyWifi.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lantetia.EasyWifi.R;
import lantetia.EasyWifi.staticValue;

public class FactoryUserDefined extends FactoryWeb implements Parcelable{

	protected SQLite sql = null;
	private static final String TAG = FactoryUserDefined.class.getName();

	/**
	 * Lets Android rebuild this factory from a Parcel; each call goes through the Parcel
	 * constructor and yields a new instance.
	 */
	public static final Parcelable.Creator<FactoryUserDefined> CREATOR
	= new Parcelable.Creator<FactoryUserDefined>() {
	    public FactoryUserDefined createFromParcel(Parcel in) {
	    	Log.d("ConfigParcel","createFromParcel()");
	        return new FactoryUserDefined(in);
	    }
	    
	    public FactoryUserDefined[] newArray(int size) {
	    	Log.d("ConfigParcel","newArray()");
	        return new FactoryUserDefined[size];
	    }
	};
	
	public FactoryUserDefined(){
		super();
		Log.d(TAG, "create");
	}
	public FactoryUserDefined(Parcel in) {
		super();
		Log.d(TAG, "create");
		readFromParcel(in);
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, so the matching readFromParcel reads nothing and a rebuilt factory matches a
	 * freshly constructed one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	private void readFromParcel(Parcel in) {
	}
	
	@Override
	public String getWifiHotSpotName(Config config) {
		return config.getName();
	}
	
	/**
	 * Always true: unlike FactoryWeb, nothing is loaded into config.hotspot here.
	 */
	@Override
	public boolean prepareConnetWifi(Context con,Config config) {
		return true;
	}

	@Override
	public String getName(Config config) {
		return config.getSSID();
	}
	
	/**
	 * The plain config name, without the "web" suffix FactoryWeb appends, so rows saved here never
	 * share a key with an XML hotspot of the same name.
	 */
	@Override
	public String getSQLiteKeyName(Config config){
		return config.getName();
	}
	
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		
	}
	
	@Override
	public void onPageFinished(WebView webView, String url, Config config) {
		// jQuery goes in first so the user-defined script loaded next can use it; each javascript:
		// URL runs its code in the current page.
		webView.loadUrl("javascript:"+staticValue.readJquery(webView.getContext()));
		webView.loadUrl("javascript:"+readUserDefined(webView.getContext()));
		// No web-step matching happens here; every finished page, whatever its URL, ends with a
		// request for an internet check.
		staticValue.sendPendingIntent(webView.getContext(), staticValue.TO_WifiM_TO_CHECK_CHECK_GET_INTERNET);
	}
	/**
	 * Joins the lines of the raw script with no separators, giving one string for a javascript:
	 * URL. On an IOException it returns whatever was read so far, possibly an empty string.
	 */
	private String readUserDefined(Context context){
		InputStream inStream = context.getResources().openRawResource(R.raw.js_userdefined);
		BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inStream));
        String line = "";
        String js = "";
        try {

			line = bufferreader.readLine();
			while ((line) != null) {
	        	js += line;
				line = bufferreader.readLine();
	        }
			bufferreader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return js;
	}

	@Override
	public boolean getAUTOOPENWEBPAGE(Config config) {
		return config.hotspot.getAUTOOPENWEBPAGE();
	}
	
    @Override
	public CharSequence getSecurity(Config config) {
		// User-defined configs show no security text.
		return null;
	}
    
	@Override
	public boolean startConnect(Config config,Context context) {
        return Factory.startConnectByWebWay(config,context);
	}

	@Override
	public void startWebWork(Config config, final WebView webView) {
		// Saved parameters are loaded before preparing. A failed preparation is broadcast as
		// "donotsetpw"; success loads TEST_LINK, whose completion reaches onPageFinished.
		config.readSQLAndSetParamGetCount(webView.getContext());
		if(!config.prepareConnetWifi(webView.getContext())){
			WifiM.getInstance().sendConfigMessageToAll("donotsetpw",config);
		}else{
			webView.loadUrl(staticValue.TEST_LINK);
		}
	}

	
	
}
