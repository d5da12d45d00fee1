/*
 * Listens for Wi-Fi network state broadcasts and ignores every other action. Each detailed state
 * is forwarded by name to WifiM's listeners, together with the config currently connecting. On
 * CONNECTED, WifiM checks internet access and then whether the current config is still listed; on
 * DISCONNECTED it runs only the listing check.
 */
package lantetia.EasyWifi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "NetworkStateChangeReceiver";
	
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            final NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            final DetailedState state = networkInfo.getDetailedState();
            WifiM wm = WifiM.getInstance();
            // Every state, not just the two handled below, reaches listeners, and the config may
            // be null if nothing is connecting.
            wm.sendConfigMessageToAll(state.toString(),wm.getCurrentStartingConnectingConfig());
            
            if ((state == DetailedState.CONNECTED)) {
                try {
					// If the internet check throws, a fresh scan starts instead and the error is
					// logged; the listing check below runs in both cases.
					wm.checkCurrentConfigGetInternet();
				} catch (Exception e) {
					wm.scanWifi();
					Log.e(TAG, e.toString());
				}
                wm.checkCurrentConfigStillInConfigList();
            }else if (state == DetailedState.DISCONNECTED){
            	wm.checkCurrentConfigStillInConfigList();
            }
        }
    }

}
