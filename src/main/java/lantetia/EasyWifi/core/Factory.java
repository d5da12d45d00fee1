/*
 * Gives a Config its behaviour as a plain network. Names come from the SSID, security from the
 * scan capabilities, and the key, user name and options from config.param as loaded from SQLite
 * under the SSID. Connecting goes through Wifi.connect. Web work loads TEST_LINK, and a finished
 * page sends the TO_WifiM_TO_CHECK_CHECK_GET_INTERNET pending intent. The base class holds no
 * state, so parcelling writes nothing and the creator returns a new instance.
 */
package lantetia.EasyWifi.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import java.util.ArrayList;

import lantetia.EasyWifi.EasyWifiSetting;
import lantetia.EasyWifi.staticValue;

/**
 * How a Config connects and what it asks for. This base serves plain networks, open or secured
 * by their capabilities with the key stored in param; FactoryWeb serves the hotspots.
 */
public class Factory implements Parcelable {

	public static final Parcelable.Creator<Factory> CREATOR = new Parcelable.Creator<Factory>() {
		public Factory createFromParcel(Parcel in) {
			return new Factory();
		}

		public Factory[] newArray(int size) {
			return new Factory[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	static boolean isOpen(Config config) {
		String cap = config.getScanResult().capabilities;
		// Null capabilities count as open. "[WPA2-PSK-CCMP][ESS]" matches PSK, so it is secured;
		// "[ESS]" matches nothing, so it is open.
		return cap == null || !cap.matches(".*(WEP|WPA|PSK|EAP|SAE).*");
	}

	/**
	 * Joins the hotspot's open network; when it already has an IP there, the web work is sent so
	 * the login runs.
	 */
	public static boolean startConnectByWebWay(Config config, Context context) {
		// A null key joins the network as open.
		boolean beok = Wifi.connect(context, config, null);
		WifiM wifiM = WifiM.getInstance();
		// With no IP yet, the web work is not sent from here.
		if (beok && config.getIP(context) != null)
			wifiM.sendDO_CURRENT_CONFIG_WEBWORK();
		return beok;
	}

	public String getName(Config config) {
		return config.getSSID();
	}

	public String getWifiHotSpotName(Config config) {
		return config.getSSID();
	}

	public boolean hasUser(Config config) {
		return false;
	}

	public boolean hasPw(Config config) {
		return !isOpen(config);
	}

	public boolean hasSpinner(Config config) {
		return false;
	}

	public String getConfigType(Config config) {
		// The result also names the drawable that Config.getConfigTypeImage looks up for a plain
		// network.
		return isOpen(config) ? staticValue.OPEN : "lock";
	}

	public String getSQLiteKeyName(Config config) {
		return config.getSSID();
	}

	public boolean prepareConnetWifi(Context con, Config config) {
		String pw = getPassword(config);
		// An empty password counts as missing.
		return isOpen(config) || (pw != null && pw.length() > 0);
	}

	public CharSequence getSecurity(Config config) {
		return config.getScanResult().capabilities;
	}

	public ArrayList<XMLHotspot.Pram> getSpinnerPram(Config config) {
		return null;
	}

	public void startWebWork(Config config, WebView webView) {
		webView.loadUrl(staticValue.TEST_LINK);
	}

	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView webView, String url, Config config) {
		staticValue.sendPendingIntent(webView.getContext(),
				staticValue.TO_WifiM_TO_CHECK_CHECK_GET_INTERNET);
	}

	/**
	 * A secured network without its key is not tried.
	 */
	public boolean startConnect(Config config, Context context) {
		if (!prepareConnetWifi(context, config))
			return false;
		// An open network passes null, so Wifi.connect sets no key.
		return Wifi.connect(context, config, isOpen(config) ? null : getPassword(config));
	}

	public boolean getAUTOOPENWEBPAGE(Config config) {
		// Only the string "1" turns the option on; a missing value leaves it off.
		return "1".equals(config.param.getString("autoopenpage"));
	}

	public int readSQLAndSetParamGetCount(Config config) {
		return config.sql.readSQLAndSetParamGetCount(config.getSQLiteKeyName(), config.param);
	}

	public boolean setParamAndSaveSQLiteData(Config config, SQLite sql, Bundle bundle,
			Bundle param, String paramString, String sqLiteKeyName) {
		return sql.setParamAndSaveSQLiteData(bundle, param, paramString, sqLiteKeyName);
	}

	public boolean delParamAndDeleteSQLiteDataUseEqual(Config config, SQLite sql, String sqLiteKeyName) {
		// param is cleared before the rows are deleted, and stays cleared even if the delete
		// reports failure.
		delParam(config);
		return sql.delParamAndDeleteSQLiteDataUseEqual(sqLiteKeyName);
	}

	public void disConnect(Config config, Context context) {
		staticValue.sendPendingIntent(context, staticValue.DISCONNECT);
	}

	public String getRegisterURL(Config config) {
		return null;
	}

	public String getUserName(Config config) {
		return config.param.getString("username");
	}

	public String getPassword(Config config) {
		return config.param.getString("password");
	}

	public String getPARM_NAME(Config config) {
		return config.param.getString("parm");
	}

	public void delParam(Config config) {
		// A new Bundle replaces the old one; anything still holding the old bundle keeps its
		// values.
		config.param = new Bundle();
	}

	public boolean hasRegisterUrl(Config config) {
		return false;
	}

	public String getTel(Config config) {
		return null;
	}

	public boolean hasTel(Config config) {
		return false;
	}

	/**
	 * A stored AUTOCONNECT decides; with none, an open network follows the
	 * agreeConnectUnknownOpenWifi setting and a secured one is allowed.
	 */
	public boolean isAutoCconnectThisWifi(Config config) {
		String a = config.param.getString("AUTOCONNECT");
		// Any stored value other than "0", such as "1" or "", allows auto-connect.
		if (a != null)
			return !a.equals("0");
		return !isOpen(config) || EasyWifiSetting.getInstance().getBoolean(WifiM.getInstance(),
				EasyWifiSetting.agreeConnectUnknownOpenWifi);
	}

	public void initPramOfSetting(Config config) {
		// The throwaway XMLHotspot shares config.param, so whatever its initPramOfSetting writes
		// lands in the config.
		XMLHotspot h = new XMLHotspot();
		h.param = config.param;
		h.initPramOfSetting(config);
	}
}
