package lantetia.EasyWifi;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android hands a service a copy of each started intent; Robolectric records the sender's own
 * object, which PendingIntent updates and callers change afterwards. This takes the copy.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {
	@Override
	@Implementation
	protected ComponentName startService(Intent service) {
		// The service gets a copy, so later changes to the sender's intent cannot reach it.
		return super.startService(new Intent(service));
	}
}
