/*
 * Abstract base for the app's Robolectric tests, giving each test a device with Wi-Fi on and a
 * fresh ServiceHost. A test usually calls `launch` with the access points in range, acts on the
 * screen, calls `host.run` so the work handed off takes effect, and then reads the screen through
 * `grid` and `text`. `associate`, `wifiNetwork` and `activeWifi` set the connection state that the
 * shadow system services report. `serve` starts local HTTP servers that log every request path
 * into `served`. `await` polls a condition while running both the host and the main looper.
 */
package lantetia.EasyWifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lantetia.EasyWifi.View.ViewActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app as its user starts it: Wi-Fi on, the given access points in range, ViewActivity
 * launched and the service hand-off of ServiceHost.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set in device() before each test.
	 */
	protected Application app;
	protected WifiManager wifi;
	/**
	 * JUnit builds a new instance for each test method, so each test starts with its own host;
	 * subclasses may replace it mid-test to stand for services that start anew.
	 */
	protected ServiceHost host = new ServiceHost();
	/** The main screen that launch opened last. */
	protected ActivityController<ViewActivity> screen;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
	}

	protected static ScanResult ap(String ssid, String bssid, String capabilities, int level) {
		// Goes through AppStart.accessPoints, so test access points are parsed just like those
		// from the -Daps file. For example, ap("OldRouter", "00:11:22:33:44:04", "[WEP][ESS]",
		// -50) becomes the line "OldRouter,00:11:22:33:44:04,[WEP][ESS],-50".
		return AppStart.accessPoints(Arrays.asList(ssid + "," + bssid + "," + capabilities + "," + level)).get(0);
	}

	protected ViewActivity launch(ScanResult... aps) {
		// The scan list is set before the activity is built; launch() with no arguments leaves it
		// empty.
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(aps)));
		// Each call replaces screen, so a test that launches twice keeps a handle only on the
		// second activity.
		screen = Robolectric.buildActivity(ViewActivity.class).setup();
		// One host run after setup lets the services handle what the activity handed to them while
		// starting.
		host.run();
		return screen.get();
	}

	/** The device is associated with this access point and has an address there. */
	protected void associate(ScanResult ap) throws Exception {
		// Only the connection info changes here; no broadcast is sent, so callers that need the
		// app to notice send one themselves.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(ap.BSSID);
		shadowOf(info).setSSID(ap.SSID);
		shadowOf(info).setNetworkId(1);
		// This is the fixed address that the main screen's IP field shows once joined.
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.7.23"));
		shadowOf(wifi).setConnectionInfo(info);
	}

	protected static List<String> grid(ViewActivity activity, String key) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object value = ((Map<?, ?>) grid.getAdapter().getItem(i)).get(key);
			// Integer values are resource ids and become entry names, such as "user_setting". Any
			// other value goes through String.valueOf, so a missing key reads as "null".
			values.add(value instanceof Integer ? activity.getResources().getResourceEntryName((Integer) value)
					: String.valueOf(value));
		}
		return values;
	}

	protected static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static NetworkInfo wifiNetwork(NetworkInfo.DetailedState state) {
		// CONNECTED maps to State.CONNECTED and every other detailed state to CONNECTING; the
		// network is always of type Wi-Fi, subtype 0 and available.
		return ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
	}

	/** Wi-Fi is the active network. */
	protected void activeWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifiNetwork(NetworkInfo.DetailedState.CONNECTED));
	}

	/** What the servers of serve were asked for, first request first. */
	protected final List<String> served = new java.util.concurrent.CopyOnWriteArrayList<String>();

	/** A page server on this machine: the body for every request under path. */
	protected HttpServer serve(int port, String path, String body) throws Exception {
		// The body is sent as UTF-8 bytes.
		return serve(port, path, body.getBytes("UTF-8"));
	}

	protected HttpServer serve(int port, String path, byte[] bytes) throws Exception {
		// Binds to loopback only; a backlog of 0 asks for the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The handler runs on the server's own thread, which is why served is a copy-on-write list
		// the test thread can read.
		server.createContext(path, exchange -> {
			served.add(exchange.getRequestURI().toString());
			// The length is the body's byte count; with an empty body it would be 0, which the JDK
			// server treats as a chunked response.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Runs the host until the condition holds, for at most ten seconds. */
	protected boolean await(BooleanSupplier condition) {
		// The condition is checked before the first run, so one that already holds returns true
		// without running the host.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// A timeout returns false instead of throwing, so callers wrap await in assertTrue.
			if (System.currentTimeMillis() > end)
				return false;
			// After each host run, the main looper is idled so that UI work the services posted is
			// applied before the condition is checked again.
			host.run(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}
}
