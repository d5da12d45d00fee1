/*
 * Wraps one scan result with the hotspot data matched to it, and picks a Factory that answers most
 * queries, from names and security to connecting and web login. setScanResult must come first,
 * because most queries read the scan result. init then chooses the hotspot and factory from
 * WifiM's user-defined or bundled lists, and loads stored values into param through a lazily
 * created SQLite. While a hotspot is set, param is pointed back at the hotspot's own Bundle after
 * each load, delete and unparcel. The config travels in intents as a Parcelable.
 */
package lantetia.EasyWifi.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import java.util.ArrayList;

import lantetia.EasyWifi.EasyWifiSetting;
import lantetia.EasyWifi.Notification.NotiM;
import lantetia.EasyWifi.R;
import lantetia.EasyWifi.View.ViewActivity;
import lantetia.EasyWifi.staticValue;

/**
 * A scanned network as the app sees it. Matching hotspot data decides its Factory, and most
 * queries are answered by that Factory.
 */
public class Config implements InterfaceConfigAndHotspot {
	/**
	 * Null for a plain network; set by init or read from the parcel.
	 */
	public XMLHotspot hotspot;
	/**
	 * Stored values as Factory reads them: password, username, parm, autoopenpage and AUTOCONNECT.
	 */
	public Bundle param = new Bundle();
	/**
	 * Created on first need by sql(con); Factory.readSQLAndSetParamGetCount reads this field
	 * directly.
	 */
	public SQLite sql;
	private ScanResult scanResult;
	/**
	 * Until init chooses otherwise, the config answers as a plain network.
	 */
	private Factory factory = new Factory();
	private boolean isStartAuthLogin = false;
	/**
	 * Replaced by the WifiM in init; getIsGetDataImage uses it as the context.
	 */
	private Context context;

	public Config(Context context) {
		this.context = context;
	}

	public void setScanResult(ScanResult scanResult) {
		this.scanResult = scanResult;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}

	/**
	 * User-defined hotspots are matched first, then the bundled ones; anything else is a plain
	 * network. The stored data is loaded afterwards.
	 */
	public Config init(WifiM wifiM) {
		context = wifiM;
		// User-defined hotspots are checked before bundled ones, so a user entry wins when both
		// match the same scan.
		XMLHotspot h = wifiM.getUserDefindHotspot(scanResult);
		if (h != null) {
			hotspot = h;
			factory = new FactoryUserDefined();
		} else if ((h = wifiM.getXMLHotspot(scanResult)) != null) {
			// The bundled entry is replaced by what its getHotspotInited returns, and that object
			// is kept from then on.
			hotspot = h.getHotspotInited(wifiM);
			factory = new FactoryWeb();
		} else {
			hotspot = null;
			factory = new Factory();
		}
		// Runs after the factory is chosen, because the factory decides the key the rows are read
		// under.
		readSQLAndSetParamGetCount(wifiM);
		return this;
	}

	public String getType() {
		return "config";
	}

	public String getConfigType() {
		return factory.getConfigType(this);
	}

	public String getMAC() {
		return scanResult.BSSID;
	}

	public String getSSID() {
		return scanResult.SSID;
	}

	public int getLevel() {
		return scanResult.level;
	}

	public int getSingalImage() {
		return ViewActivity.getSingalImage(this);
	}

	public int getConfigTypeImage(Context con) {
		if (hotspot != null)
			return hotspot.getConfigTypeImage(con);
		// A plain network maps its type, OPEN or "lock", to a resource of that name.
		return staticValue.getIntResourceByName(con, getConfigType());
	}

	public int getIsGetDataImage() {
		// Green when the data needed to connect is present, for example a stored password for a
		// secured plain network; red otherwise.
		return prepareConnetWifi(context) ? R.drawable.button_bg_green : R.drawable.button_bg_red;
	}

	public String getName() {
		return factory.getName(this);
	}

	public String getWholeName() {
		return getWifiHotSpotName();
	}

	public String getWifiHotSpotName() {
		return factory.getWifiHotSpotName(this);
	}

	public CharSequence getSecurity() {
		return factory.getSecurity(this);
	}

	public boolean hasUser() {
		return factory.hasUser(this);
	}

	public boolean hasPw() {
		return factory.hasPw(this);
	}

	public boolean hasSpinner() {
		return factory.hasSpinner(this);
	}

	public String getPassword() {
		return factory.getPassword(this);
	}

	public String getUserName() {
		return factory.getUserName(this);
	}

	public String getPARM_NAME() {
		return factory.getPARM_NAME(this);
	}

	public ArrayList<XMLHotspot.Pram> getSpinnerPram() {
		return factory.getSpinnerPram(this);
	}

	public boolean getAUTOOPENWEBPAGE() {
		return factory.getAUTOOPENWEBPAGE(this);
	}

	public String getRegisterURL() {
		return factory.getRegisterURL(this);
	}

	/**
	 * The argument is not used; this config is passed to the factory. The same holds for getTel
	 * and hasTel.
	 */
	public boolean hasRegisterUrl(InterfaceConfigAndHotspot config) {
		return factory.hasRegisterUrl(this);
	}

	public String getTel(InterfaceConfigAndHotspot config) {
		return factory.getTel(this);
	}

	public boolean hasTel(InterfaceConfigAndHotspot config) {
		return factory.hasTel(this);
	}

	public String getSQLiteKeyName() {
		return factory.getSQLiteKeyName(this);
	}

	public XMLHotspot getHotspotInited(Context con) {
		return hotspot.getHotspotInited(con);
	}

	public boolean prepareConnetWifi(Context con) {
		return factory.prepareConnetWifi(con, this);
	}

	public boolean getIsAutoCconnectThisWifi() {
		// Lets param be filled from the settings before AUTOCONNECT is read from it.
		factory.initPramOfSetting(this);
		return factory.isAutoCconnectThisWifi(this);
	}

	public int readSQLAndSetParamGetCount(Context con) {
		// Makes sure sql exists, since the factory reads config.sql without creating it.
		sql(con);
		return shareParam(factory.readSQLAndSetParamGetCount(this));
	}

	public boolean setParamAndSaveSQLiteData(Context con, Bundle data) {
		// Rows are tagged with the hotspot's XML type, or "config" for a plain network.
		String type = hotspot != null ? hotspot.getXMLHotspotType() : getType();
		return factory.setParamAndSaveSQLiteData(this, sql(con), data, param, type, getSQLiteKeyName());
	}

	public boolean delParamAndSaveSQLiteData(Context con) {
		// The factory replaces config.param with a new Bundle; shareParam then points param back
		// at the hotspot's bundle when there is one.
		return shareParam(factory.delParamAndDeleteSQLiteDataUseEqual(this, sql(con), getSQLiteKeyName()));
	}

	public void delParam() {
		factory.delParam(this);
		shareParam(null);
	}

	private SQLite sql(Context con) {
		if (sql == null)
			sql = new SQLite(con);
		return sql;
	}

	/**
	 * A hotspot keeps its data in its own param, which this config shares; the factory may have
	 * just replaced it.
	 */
	private <T> T shareParam(T result) {
		if (hotspot != null)
			param = hotspot.param;
		return result;
	}

	public void delPARAM() {
		delParam();
	}

	public void ACTION_WRITE(InterfaceConfigAndHotspot config, Activity activity, Bundle data) {
		Intent i = new Intent();
		i.setAction(staticValue.ACTION_CONNECT_WIFI);
		// config must be a Config; the cast fails for any other InterfaceConfigAndHotspot.
		i.putExtra("config", (Config) config);
		i.putExtra("data", data);
		send(activity, i);
	}

	public void ACTION_DEL_DATA(InterfaceConfigAndHotspot config, Activity activity) {
		Intent i = new Intent();
		i.setAction(staticValue.ACTION_DEL_DATA);
		i.putExtra("InterfaceConfigAndHotspot", config);
		send(activity, i);
	}

	private static void send(Context context, Intent i) {
		try {
			staticValue.sendPendingIntent(context, i);
		} catch (PendingIntent.CanceledException e) {
			// A cancelled pending intent is only printed, so the action is dropped.
			e.printStackTrace();
		}
	}

	public boolean startConnect(WifiM wifiM) {
		return factory.startConnect(this, wifiM);
	}

	public void disConnect(Context con) {
		factory.disConnect(this, con);
	}

	/**
	 * Marks WifiM as disconnecting, so its next internet check ends the connection, then runs
	 * the hotspot's logout step, or that check at once when it has none.
	 */
	public void logout(WebView webView) {
		WifiM.getInstance().setBeStartConnectOrDisConnect(false);
		if (hotspot != null && hotspot.webStepLogout != null)
			hotspot.webStepLogout.exec(webView, this);
		else
			staticValue.sendPendingIntent(webView.getContext(),
					staticValue.TO_WifiM_TO_CHECK_CHECK_GET_INTERNET);
	}

	public void startWebWork(WebView webView) {
		factory.startWebWork(this, webView);
	}

	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		factory.onPageStarted(webView, url, favicon);
	}

	public void onPageFinished(WebView webView, String url, Config config) {
		factory.onPageFinished(webView, url, config);
	}

	/**
	 * For a connected config without internet whose auto-open page is on: asks the user by
	 * notification, or sends the web work, as the settings say. True when it did either.
	 */
	public boolean checkAutoOpenWebPage(WifiM wifiM) {
		// Three early exits: the auto-open option is off, the device is not on this network (getIP
		// is null), or WifiM already holds a current internet config.
		if (!getAUTOOPENWEBPAGE() || getIP(wifiM) == null || wifiM.getCurrentGetInternetConfig() != null)
			return false;
		EasyWifiSetting s = EasyWifiSetting.getInstance();
		// Without the data needed to connect, it goes on only if the setting to just open the web
		// page is on.
		if (!prepareConnetWifi(wifiM)
				&& !s.getBoolean(wifiM, EasyWifiSetting.whenNoUsernamePasswordParmJustOpenWebPage))
			return false;
		if (s.getBoolean(wifiM, EasyWifiSetting.askForStartActivityToLogin)) {
			// The page to open is stored on WifiM before the notification that refers to it is
			// posted.
			wifiM.urlSendWebPageWhenConfigOpenIsNeedToLogin = staticValue.TEST_LINK;
			NotiM.askForStartWebPageToLogin(wifiM, getWifiHotSpotName(),
					wifiM.urlSendWebPageWhenConfigOpenIsNeedToLogin);
			wifiM.sendnonotcallActivityDO_CURRENT_CONFIG_WEBWORK();
		} else if (s.getBoolean(wifiM, EasyWifiSetting.autoSendWebPageWhenConfigOpenIsNeedToLogin)) {
			wifiM.sendDO_CURRENT_CONFIG_WEBWORK();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The dotted IPv4 address while the device is connected to this network, else null.
	 */
	public String getIP(Context con) {
		WifiInfo wi = ((WifiManager) con.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// Requires the connected BSSID to equal this scan's; an address of 0 counts as not yet
		// assigned.
		if (wi == null || !getMAC().equals(wi.getBSSID()) || wi.getIpAddress() == 0)
			return null;
		int ip = wi.getIpAddress();
		// The int holds the lowest octet first, so 0x0100A8C0 gives 192.168.0.1.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public boolean isCanSetAutoWifi() {
		// Only plain networks may be set to auto-connect here.
		return hotspot == null;
	}

	public boolean getIsStartAuthLogin() {
		return isStartAuthLogin;
	}

	public void setIsStartAuthLogin(boolean beok) {
		isStartAuthLogin = beok;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in Config(Parcel): scan result, hotspot, param,
		// factory, flag.
		dest.writeParcelable(scanResult, flags);
		dest.writeParcelable(hotspot, flags);
		dest.writeBundle(param);
		dest.writeParcelable(factory, flags);
		dest.writeInt(isStartAuthLogin ? 1 : 0);
	}

	private Config(Parcel in) {
		// The app's class loader is needed to rebuild the app's own Parcelable types.
		ClassLoader loader = Config.class.getClassLoader();
		scanResult = in.readParcelable(loader);
		hotspot = in.readParcelable(loader);
		param = in.readBundle(loader);
		factory = in.readParcelable(loader);
		isStartAuthLogin = in.readInt() == 1;
		// After unparcelling, param and hotspot.param are separate bundles, so param is pointed at
		// the hotspot's, as shareParam does.
		if (hotspot != null)
			param = hotspot.param;
	}

	public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
		public Config createFromParcel(Parcel in) {
			return new Config(in);
		}

		public Config[] newArray(int size) {
			return new Config[size];
		}
	};
}
