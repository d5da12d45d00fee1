/*
 * On receiving any broadcast it is registered for, this starts the WifiM service, logging the call
 * first.
 */
package lantetia.EasyWifi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class bootReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		Log.d("bootReceiver", "bootReceiver");
		Intent intentService = new Intent(context, WifiM.class);
		context.startService(intentService);
    }
}
