package lantetia.EasyWifi.View;

import android.app.Activity;

import java.util.HashMap;

import lantetia.EasyWifi.core.Config;

// config items on View
public class ViewWifiListObject extends HashMap<String, Object>{

	private String TAG="ViewWifiListObject";
	private Activity activity;
	// to make an item from a config to show on view
	public ViewWifiListObject(Config wc, Activity activity) {
		this.activity = activity;
		// The "config" entry is read back by onConfigItemClick, so it must stay under this key.
		this.put("config", wc);
		this.put("TypeImage", wc.getConfigTypeImage(activity));
		this.put("SingalImage", wc.getSingalImage());
		this.put("SSID", wc.getWifiHotSpotName());
		this.put("IsGetDataImage", wc.getIsGetDataImage());
	}
	

}
