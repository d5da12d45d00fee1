/*
 * Tests the main Wi-Fi screen from launch. ViewActivity is started with chosen scan results, then
 * driven by its switch and scan button, by the boot receiver and by network-state broadcasts.
 * Results are read from widgets, toasts, the grid's columns and the connecting config held by the
 * WifiM singleton. Saved SQLite rows and EasyWifiSetting values are written before launch, because
 * launching scans at once and may auto-connect straight away.
 */
package lantetia.EasyWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ToggleButton;

import java.util.Arrays;

import lantetia.EasyWifi.View.ViewActivity;
import lantetia.EasyWifi.core.SQLite;
import lantetia.EasyWifi.core.WifiM;
import lantetia.EasyWifi.core.bootReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {
	/**
	 * A bare "[ESS]" capability marks an open network and the WPA2 entry a secured one. The levels
	 * are in dBm, so HOTSPOT (-45) is strongest, then OPEN (-60), then SECURED (-75).
	 */
	static final ScanResult OPEN = ap("CafeFree", "00:11:22:33:44:02", "[ESS]", -60);
	static final ScanResult SECURED = ap("HomeNet", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -75);
	static final ScanResult HOTSPOT = ap("HiNet", "00:11:22:33:44:01", "[ESS]", -45);

	@Test
	public void openingTheAppShowsTheSwitchAndScans() {
		ViewActivity activity = launch(OPEN);
		assertNotNull(host.service(ViewActivity.ViewService.class));
		assertTrue(((ToggleButton) activity.findViewById(R.id.ButtonWifiSwitch)).isChecked());
		assertEquals(Arrays.asList("CafeFree"), grid(activity, "SSID"));

		// New scan results show up only after a scan is asked for. Until then the grid still holds
		// the single result from launch.
		shadowOf(wifi).setScanResults(Arrays.asList(OPEN, SECURED));
		activity.findViewById(R.id.ButtonScan).performClick();
		// host.run() lets the scan started by the click finish before the grid is counted.
		host.run();
		assertEquals(2, grid(activity, "SSID").size());
	}

	@Test
	public void withWifiOffTheAppSaysSoInsteadOfScanning() {
		wifi.setWifiEnabled(false);
		ViewActivity activity = launch(OPEN);
		assertFalse(((ToggleButton) activity.findViewById(R.id.ButtonWifiSwitch)).isChecked());
		// With Wi-Fi off, launching shows this exact toast text and leaves the grid empty.
		assertEquals("do not set the wifi enable", ShadowToast.getTextOfLatestToast());
		assertTrue(grid(activity, "SSID").isEmpty());
	}

	@Test
	public void scanListMatchesHotspotsAndPutsReadyOnesFirst() {
		Bundle mine = new Bundle();
		mine.putString("ssid", "MyHome");
		// A user-defined row named MyHome makes the MyHome scan result match it, so that result
		// gets the user_setting icon below.
		new SQLite(app).setParamAndSaveSQLiteData(mine, new Bundle(),
				"lantetia.EasyWifi.core.XMLHotspotUserDefined", "MyHome");
		ViewActivity activity = launch(SECURED, HOTSPOT, OPEN, ap("MyHome", "00:11:22:33:44:09", "[ESS]", -30));

		// The Σ count covers all four scan results, ready or not.
		assertEquals("Σ4", text(activity, R.id.textCountHotspot));
		// Ready rows come first: MyHome (-30) and CafeFree (-60, open) are green. HomeNet (locked,
		// no saved key) and HiNet (shown under its hotspot name) are red.
		assertEquals(Arrays.asList("MyHome", "CafeFree", "HomeNet", "HiNet Wi-Fi"), grid(activity, "SSID"));
		assertEquals(Arrays.asList("user_setting", "open", "lock", "hinet"), grid(activity, "TypeImage"));
		assertEquals(Arrays.asList("button_bg_green", "button_bg_green", "button_bg_red", "button_bg_red"),
				grid(activity, "IsGetDataImage"));
		// Signal icons follow the level: -30 gives signal_4, -45 signal_3, -60 signal_2 and -75
		// signal_1. The column key is spelled as the adapter uses it.
		assertEquals(Arrays.asList("signal_4", "signal_2", "signal_1", "signal_3"), grid(activity, "SingalImage"));
	}

	@Test
	public void theSwitchTurnsWifiOffAndOn() {
		ViewActivity activity = launch(OPEN, SECURED);
		ToggleButton wifiSwitch = (ToggleButton) activity.findViewById(R.id.ButtonWifiSwitch);
		wifiSwitch.performClick();
		host.run();
		// Switching off disables Wi-Fi, empties the grid and drops any connection in progress.
		assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
		assertTrue(grid(activity, "SSID").isEmpty());
		assertNull(WifiM.getInstance().getCurrentStartingConnectingConfig());

		wifiSwitch.performClick();
		host.run();
		assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.getWifiState());
		// Switching back on scans again, and the scan results set at launch give both rows back.
		assertEquals(2, grid(activity, "SSID").size());
	}

	@Test
	public void afterAScanTheBestReadyNetworkIsConnected() {
		Bundle key = new Bundle();
		key.putString("password", "secret");
		// A saved password makes the secured HomeNet ready for auto-connect.
		new SQLite(app).setParamAndSaveSQLiteData(key, new Bundle(), "config", "HomeNet");
		ScanResult strong = ap("HomeNet", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -50);
		launch(OPEN, strong);
		// HomeNet at -50 with a key is picked over the open CafeFree at -60.
		assertEquals("HomeNet", WifiM.getInstance().getCurrentStartingConnectingConfig().getSSID());
		// The last enabled configuration carries the password wrapped in double quotes, the form
		// WifiConfiguration.preSharedKey uses for a text passphrase.
		assertEquals("\"secret\"", shadowOf(wifi).getWifiConfiguration(
				shadowOf(wifi).getLastEnabledNetwork().first).preSharedKey);
	}

	@Test
	public void withAutoConnectOffNothingIsConnected() {
		// The setting is stored before launch, so the first scan already sees it.
		EasyWifiSetting.getInstance().setBoolean(app, EasyWifiSetting.autoConnectToWifiHotSpot, false);
		launch(OPEN);
		assertNull(WifiM.getInstance().getCurrentStartingConnectingConfig());
		assertNull(shadowOf(wifi).getLastEnabledNetwork());
	}

	@Test
	public void bootStartsWifiM() {
		// The receiver is called directly with BOOT_COMPLETED. host.run() then delivers the
		// service start it makes, after which a receiver for network-state changes must be
		// registered.
		new bootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run();
		assertNotNull(host.service(WifiM.class));
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.intentFilter.hasAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
	}

	@Test
	public void networkStateChangesAreReportedAndChecked() {
		ViewActivity activity = launch(OPEN);
		// Launch auto-connects to the only ready network, the open CafeFree.
		assertEquals("CafeFree", WifiM.getInstance().getCurrentStartingConnectingConfig().getSSID());
		broadcastState(NetworkInfo.DetailedState.OBTAINING_IPADDR);
		// A detailed state broadcast is shown on the screen as readable text.
		assertEquals("Obtaining IP address", text(activity, R.id.textViewState));

		shadowOf(wifi).setScanResults(Arrays.asList(SECURED));
		activity.findViewById(R.id.ButtonScan).performClick();
		host.run();
		broadcastState(NetworkInfo.DetailedState.DISCONNECTED);
		// After a rescan leaves only HomeNet, which has no saved key, a DISCONNECTED broadcast
		// leaves no network being connected.
		assertNull(WifiM.getInstance().getCurrentStartingConnectingConfig());
	}

	/**
	 * Sends the Wi-Fi network-state broadcast with its NetworkInfo extra, then runs the host so
	 * receivers and any services they start have handled it before the caller asserts.
	 */
	private void broadcastState(NetworkInfo.DetailedState state) {
		NetworkInfo info = wifiNetwork(state);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		host.run();
	}
}
