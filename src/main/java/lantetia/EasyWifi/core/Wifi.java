package lantetia.EasyWifi.core;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins and leaves networks through WifiManager.
 */
public class Wifi {

	/**
	 * Finds the config's network among the configured ones or adds it for the scanned access
	 * point, open when key is null and with that key otherwise, then enables it and reconnects.
	 */
	static boolean connect(Context context, Config config, String key) {
		WifiManager m = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String ssid = "\"" + config.getSSID() + "\"";
		int id = -1;
		List<WifiConfiguration> list = m.getConfiguredNetworks();
		if (list != null) {
			for (WifiConfiguration w : list) {
				if (ssid.equals(w.SSID))
					id = w.networkId;
			}
		}
		if (id == -1) {
			WifiConfiguration w = new WifiConfiguration();
			w.SSID = ssid;
			w.BSSID = config.getMAC();
			if (key == null)
				w.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			else
				w.preSharedKey = "\"" + key + "\"";
			id = m.addNetwork(w);
		}
		return id != -1 && m.enableNetwork(id, true) && m.reconnect();
	}

	public static void startDisConnect(Context context) {
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).disconnect();
	}
}
