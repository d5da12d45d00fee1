package lantetia.EasyWifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

//控制设置
public class EasyWifiSetting {

	/** * 管理工具 单例 **/
	private static volatile EasyWifiSetting S = null;
	/**
	 * TAG is also the name of the private SharedPreferences file that every getter and setter
	 * reads and writes.
	 */
	private final static String TAG = "EasyWifiSetting";

	// Key preference

	public final static String NotIntial = "NotIntial";
	public final static String Notification_Setting = "Notification_Setting";

	public final static String Notification_Be_Show = "Notification_Be_Show";
	public final static String whenNoUsernamePasswordParmJustOpenWebPage = "whenNoUsernamePasswordParmJustOpenWebPage";
	public final static String autoSendWebPageWhenConfigOpenIsNeedToLogin = "autoSendWebPageWhenConfigOpenIsNeedToLogin";
	public final static String disconnectKeepTurOnWifiDevice = "disconnectKeepTurOnWifiDevice";
	public final static String whenDoNotUseCellphoneCloseWifiDevice = "whenDoNotUseCellphoneCloseWifiDevice";
	public final static String autoConnectToWifiHotSpot = "autoConnectToWifiHotSpot";
	public final static String agreeConnectUnknownOpenWifi = "agreeConnectUnknownOpenWifi";
	public final static String whenNoInterentCloseWifiDevice = "whenNoInterentCloseWifiDevice";
	public final static String ServiceStartSwitch = "ServiceStartSwitch";
	public final static String autoConnectLevel = "autoConnectLevel";
	public final static String askForStartActivityToLogin = "askForStartActivityToLogin";
	public final static String showLogAlready = "showLogAlready";
	
	/**
	 * These keys default to true in getBoolean, and their order sets the row order in
	 * getSettingList.
	 */
	public final static String[] keysBoolean = { Notification_Be_Show,
			autoConnectToWifiHotSpot, agreeConnectUnknownOpenWifi,
			whenDoNotUseCellphoneCloseWifiDevice,
			whenNoUsernamePasswordParmJustOpenWebPage,
			autoSendWebPageWhenConfigOpenIsNeedToLogin,
			disconnectKeepTurOnWifiDevice, askForStartActivityToLogin };

	/**
	 * 单例模式
	 * 
	 * @return EasyWifiSetting
	 */
	public static EasyWifiSetting getInstance() {
		// The first check skips locking once the instance exists. The second check, inside the
		// lock, stops two threads that both saw null from creating two instances.
		if (S == null) {
			synchronized (EasyWifiSetting.class) {
				if (S == null) {
					S = new EasyWifiSetting();
					if (BuildConfig.DEBUG)
						Log.e(TAG, "should read setting");
				}
			}
		}
		return S;
	}

	private EasyWifiSetting() {
		S = this;
	}

	private void init() {
	}

	/**
	 * Unset boolean keys of keysBoolean default to true, so every option starts enabled; any
	 * other key, a record such as showLogAlready, starts false.
	 */
	public boolean getBoolean(Context c, String key) {
		SharedPreferences settings = c.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		return settings.getBoolean(key, Arrays.asList(keysBoolean).contains(key));
	}

	public int getInt(Context c, String key) {
		SharedPreferences settings = c.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		// A stored 0 or an unset key comes back as -80.
		int level = settings.getInt(key, 0);
		if (level == 0)
			level = -80;

		return level;
	}

	public boolean setBoolean(Context c, String key, boolean Value) {
		SharedPreferences settings = c.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, Value);
		// commit writes synchronously and returns true only when the new value was stored.
		return editor.commit();
	}

	public boolean setInt(Context c, String key, int Value) {
		SharedPreferences settings = c.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, Value);
		return editor.commit();
	}

	/**
	 * Builds one map per key in keysBoolean with "key" and "value" entries. For example, an unset
	 * Notification_Be_Show yields {key=Notification_Be_Show, value=true}, because unset keys in
	 * this list default to true.
	 */
	public ArrayList<HashMap<String, Object>> getSettingList(Context c) {
		ArrayList<HashMap<String, Object>> a = new ArrayList<HashMap<String, Object>>();
		for (String s : keysBoolean) {
			HashMap<String, Object> h = new HashMap<String, Object>();
			h.put("key", s);
			h.put("value", this.getBoolean(c, s));
			if (BuildConfig.DEBUG)
				Log.d(TAG, h.toString());

			a.add(h);
		}

		return a;
	}

}
