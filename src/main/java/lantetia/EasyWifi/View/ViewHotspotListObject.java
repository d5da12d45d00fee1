/*
 * Turns an XMLHotspot into a map row for a SimpleAdapter. It stores the hotspot under "XMLHotspot"
 * next to its image and text keys. The signal key always holds the fixed signalxx drawable.
 */
package lantetia.EasyWifi.View;

import android.app.Activity;

import java.util.HashMap;

import lantetia.EasyWifi.R;
import lantetia.EasyWifi.core.XMLHotspot;

// hotspot item
public class ViewHotspotListObject extends HashMap<String, Object>{
	private String TAG="ViewHotspotListObject";
	private Activity activity;
	
	// to make an item from an XMLHotspot to show on view
	public ViewHotspotListObject(XMLHotspot hotspot, Activity activity) {
		this.activity = activity;
		this.put("XMLHotspot", hotspot);
		this.put("TypeImage", hotspot.getConfigTypeImage(activity));
		this.put("hotspotType", hotspot.getWholeName());
		this.put("SSID", hotspot.wifiSSID);
		this.put("IsGetDataImage", hotspot.getIsGetDataImage());
		this.put("SingalImage", R.drawable.signalxx);
	}
	
	
}
