/*
 * Shows the main screen as the app would show it on a device, without asserting anything.
 * `accessPoints` turns text lines into scan results, and the shadow `WifiManager` hands them to
 * the app. `start` then puts its pieces in place in a fixed order: Wi-Fi and scan results, the
 * local cloud server, the activity, then one run of the host. Only after that does it read the
 * screen's switch, texts and grid. Finally it lays out and draws the whole window into an
 * off-screen bitmap.
 */
package lantetia.EasyWifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lantetia.EasyWifi.View.ViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import parseserver.LocalParseServer;

/**
 * Starts the app in its host: the access points listed in the file that -Daps names (SSID,
 * BSSID, capabilities, level a line) are what the Wi-Fi device sees; prints the main screen and
 * saves it as target/main-screen.png. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Each line is split on commas, and lines with fewer than four fields are skipped. Fields
	 * after the fourth are ignored, and an SSID that itself holds a comma shifts every later
	 * field. For example, "CafeFree, 00:11:22:33:44:01, [ESS], -60" gives SSID "CafeFree" and
	 * level -60 after trimming. A level that is not an integer throws NumberFormatException.
	 * AppTest.ap builds its single access point through this same parser.
	 */
	public static List<ScanResult> accessPoints(List<String> lines) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (String line : lines) {
			String[] f = line.split(",");
			if (f.length < 4)
				continue;
			ScanResult r = new ScanResult();
			r.SSID = f[0].trim();
			r.BSSID = f[1].trim();
			r.capabilities = f[2].trim();
			r.level = Integer.parseInt(f[3].trim());
			// Every access point gets the same fixed frequency; only the four fields from the line
			// differ.
			r.frequency = 2412;
			list.add(r);
		}
		return list;
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// The Wi-Fi state and scan results are in place before the activity is built and the host
		// runs, the same order that AppTest.launch keeps.
		shadowOf(wifi).setScanResults(accessPoints(Files.readAllLines(Paths.get(System.getProperty("aps")))));
		ServiceHost host = new ServiceHost();
		// The server is stopped at the end of start; it uses the same port as HotspotListTest's
		// cloud test, so the two cannot run at once.
		LocalParseServer cloud = new LocalParseServer(28037);
		ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
		host.run();

		System.out.println("Wi-Fi switch: " + (((ToggleButton) activity.findViewById(R.id.ButtonWifiSwitch)).isChecked() ? "on" : "off"));
		System.out.println("Status: " + ((TextView) activity.findViewById(R.id.textViewState)).getText());
		System.out.println("Count: " + ((TextView) activity.findViewById(R.id.textCountHotspot)).getText());
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each grid row is a map; its image entries hold resource ids, which name() turns into
			// entry names.
			Map<?, ?> item = (Map<?, ?>) grid.getAdapter().getItem(i);
			System.out.println("  " + item.get("SSID") + "  type=" + name(item.get("TypeImage"))
					+ " data=" + name(item.get("IsGetDataImage")) + " signal=" + name(item.get("SingalImage")));
		}

		View screen = activity.getWindow().getDecorView();
		// Measuring and laying out at exactly 480 by 800 gives the view tree the same size as the
		// bitmap before draw is called.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist there.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: target/main-screen.png");
		cloud.stop();
	}

	private static String name(Object id) {
		// The value must be an Integer resource id: anything else fails the cast, and an id the
		// app's resources lack makes getResourceEntryName throw.
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName((Integer) id);
	}
}
