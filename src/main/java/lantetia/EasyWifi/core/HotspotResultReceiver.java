/*
 * On each broadcast it receives, it clears WifiM's bescan flag and hands the current Wi-Fi scan
 * results to WifiM to rebuild its config list. Any exception from that update is only logged.
 */
package lantetia.EasyWifi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class HotspotResultReceiver extends BroadcastReceiver {

	private static final String TAG = "HotspotResultReceiver";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiM wm = WifiM.getInstance();
        // Cleared before the update, so the flag is reset even if the update throws.
        wm.bescan = false;
        try{
            wm.setHotSpotsToConfigList(wifiManager.getScanResults());
        }catch(Exception e){
        	Log.e(TAG, e.toString());
        }
    }
}
