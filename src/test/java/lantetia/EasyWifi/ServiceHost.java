package lantetia.EasyWifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The part of Android that Robolectric leaves out: each started service intent goes to the
 * service its manifest names (by component, else by intent-filter), created once, through
 * onStart, until none is left.
 */
public class ServiceHost {
	/**
	 * One instance per class, built on first use and kept, the way Android creates a service only
	 * once.
	 */
	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	/**
	 * Counts across all services; the first delivered start gets 1.
	 */
	private int startId = 0;

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		Service service = services.get(type);
		if (service == null) {
			service = Robolectric.buildService(type).create().get();
			services.put(type, service);
		}
		return (T) service;
	}

	/**
	 * Delivers every started intent, running the main looper between them, until the app has
	 * been quiet for quietMillis (threads of the app may still start services meanwhile).
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public void run(long quietMillis) {
		Application app = RuntimeEnvironment.getApplication();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < quietMillis) {
			// Read before idling. Work still queued on the looper may start services, so it
			// restarts the quiet timer.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				if (busy)
					quietSince = System.currentTimeMillis();
				Thread.yield();
				continue;
			}
			quietSince = System.currentTimeMillis();
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
			if (name == null) {
				ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
				// An intent that resolves to no service is dropped, but it has already restarted
				// the quiet timer.
				if (info == null)
					continue;
				name = info.serviceInfo.name;
			}
			try {
				// onStart is deprecated, which is why deprecation warnings are suppressed on this
				// method.
				service((Class<? extends Service>) Class.forName(name)).onStart(intent, ++startId);
			} catch (ClassNotFoundException e) {
				// A manifest entry naming a class that cannot be loaded fails the test at once.
				throw new IllegalStateException(e);
			}
			quietSince = System.currentTimeMillis();
		}
	}

	public void run() {
		// 300 ms of quiet is the default wait.
		run(300);
	}
}
