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
	 * Finds the config's network among the configured ones, giving it the current key, or adds it
	 * for the scanned access point, open when key is null and with that key otherwise, then
	 * enables it and reconnects.
	 */
	static boolean connect(Context context, Config config, String key) {
		WifiManager m = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Configured networks store their SSID in double quotes.
		String ssid = "\"" + config.getSSID() + "\"";
		int id = -1;
		List<WifiConfiguration> list = m.getConfiguredNetworks();
		if (list != null) {
			// The loop does not break: every match gets the key, and the last match's id is used.
			for (WifiConfiguration w : list) {
				if (ssid.equals(w.SSID)) {
					id = w.networkId;
					if (key != null) {
						setKey(w, config, key);
						m.updateNetwork(w);
					}
				}
			}
		}
		if (id == -1) {
			WifiConfiguration w = new WifiConfiguration();
			w.SSID = ssid;
			// A new network is pinned to the scanned access point.
			w.BSSID = config.getMAC();
			if (key == null)
				w.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			else
				setKey(w, config, key);
			id = m.addNetwork(w);
		}
		// Short-circuits: reconnect runs only if the id is valid and enabling succeeded.
		return id != -1 && m.enableNetwork(id, true) && m.reconnect();
	}

	/**
	 * A WEP network takes the key as its first WEP key, quoted unless it is hex, with no key
	 * management; the others take it as their pre-shared key.
	 */
	private static void setKey(WifiConfiguration w, Config config, String key) {
		if (config.getScanResult().capabilities.contains("WEP")) {
			w.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// A hex key of 10, 26 or 58 digits goes in raw; any other key is quoted as ASCII text.
			w.wepKeys[0] = key.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}") ? key : "\"" + key + "\"";
			w.wepTxKeyIndex = 0;
		} else {
			// The quotes mark the key as a passphrase.
			w.preSharedKey = "\"" + key + "\"";
		}
	}

	public static void startDisConnect(Context context) {
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).disconnect();
	}
}
