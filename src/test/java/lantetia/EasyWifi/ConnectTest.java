/*
 * Tests connecting from the main screen's login dialog. They cover the dialog's buttons, joining
 * open, WPA and WEP networks, logging out, the hotspot web-login steps in its WebView, the
 * internet check, and the notifications around them. Every test starts with auto-connect turned
 * off, so a connection starts only when a test presses OK. The helpers chain as a user would act:
 * `tap` opens an entry's dialog, then OK plus `host.run` starts the connection. `joined` then
 * makes the device report it connected and waits for the app's internet-check flag to clear.
 * `pageFinished` pushes WebView page events in by hand, because no real page loads.
 */
package lantetia.EasyWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;


import lantetia.EasyWifi.View.EditXMLHotspotDialog;
import lantetia.EasyWifi.View.LoginDialog;
import lantetia.EasyWifi.View.ViewActivity;
import lantetia.EasyWifi.core.SQLite;
import lantetia.EasyWifi.core.WifiM;
import lantetia.feedback.videoADSActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ConnectTest extends AppTest {
	/**
	 * The access points are shared with MainScreenTest; the tests here rely on their shown names
	 * "CafeFree", "HomeNet" and "HiNet Wi-Fi".
	 */
	static final ScanResult OPEN = MainScreenTest.OPEN;
	static final ScanResult SECURED = MainScreenTest.SECURED;
	static final ScanResult HOTSPOT = MainScreenTest.HOTSPOT;

	@Before
	public void noAutoConnect() {
		EasyWifiSetting.getInstance().setBoolean(app, EasyWifiSetting.autoConnectToWifiHotSpot, false);
	}

	/**
	 * Finds the entry's position by its shown name in the grid's SSID column and clicks it. The
	 * newest dialog is cast to LoginDialog, so a click that opens anything else fails the cast.
	 */
	private LoginDialog tap(ViewActivity activity, String name) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		grid.performItemClick(null, grid(activity, "SSID").indexOf(name), 0);
		return (LoginDialog) ShadowDialog.getLatestDialog();
	}

	private Intent nextActivity() {
		// Each call takes the next recorded intent off the queue, so successive calls return the
		// activities in the order the buttons started them.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void anEntryOpensItsDetailsWithWorkingButtons() {
		ViewActivity activity = launch(SECURED);
		LoginDialog dialog = tap(activity, "HomeNet");
		assertTrue(dialog.isShowing());
		assertEquals("HomeNet", dialog.SSID.getText().toString());
		assertEquals("[WPA2-PSK-CCMP][ESS]", dialog.SecurityTextView.getText().toString());
		assertEquals("00:11:22:33:44:03", dialog.mac.getText().toString());

		// bSwitch flips between the connect pane and the web pane: the first click shows the
		// connect layout, the second the WebView layout.
		dialog.bSwitch.performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayoutConnect).getVisibility());
		dialog.bSwitch.performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayoutWebview).getVisibility());

		dialog.bOpenPage.performClick();
		assertEquals("http://evernote.com/", nextActivity().getDataString());
		dialog.bShare.performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextActivity().getAction());
		dialog.bAdvice.performClick();
		assertTrue(nextActivity().getDataString().startsWith("https://docs.google.com/"));
		dialog.bPoint.performClick();
		assertTrue(nextActivity().getDataString().endsWith("id=lantetia.EasyWifi"));

		// For HomeNet, the new-hotspot editor is prefilled with the SSID and offers the
		// need-username box. Its edit dialog shows the password field.
		dialog.findViewById(R.id.ButtonSetAutoWifi).performClick();
		EditXMLHotspotDialog newHotspot = (EditXMLHotspotDialog) ShadowDialog.getLatestDialog();
		assertEquals("HomeNet", newHotspot.ssid.getText().toString());
		assertEquals(View.VISIBLE, newHotspot.findViewById(R.id.checkBoxNeedUsername).getVisibility());
		dialog.findViewById(R.id.buttonShowEditHotspotDialog).performClick();
		EditXMLHotspotDialog edit = (EditXMLHotspotDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, edit.layoutPassword.getVisibility());

		dialog.bOk.performClick();
		// The connecting config is read only after the host has run the work that OK handed off.
		host.run();
		assertFalse(dialog.isShowing());
		assertEquals("HomeNet", WifiM.getInstance().getCurrentStartingConnectingConfig().getSSID());
		// Each tap opens a new LoginDialog for the entry, so logout and cancel are pressed on
		// fresh dialogs.
		tap(activity, "HomeNet").bLogout.performClick();
		host.run();
		assertNull(WifiM.getInstance().getCurrentStartingConnectingConfig());
		tap(activity, "HomeNet").bCancel.performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private int panelColor(ViewActivity activity) {
		// This assumes the panel's background is a ColorDrawable; any other drawable fails the
		// cast.
		return ((ColorDrawable) activity.layoutCurrentConfig.getBackground()).getColor();
	}

	@Test
	public void okConnectsAndLogoutDisconnects() throws Exception {
		ViewActivity activity = launch(OPEN, SECURED, HOTSPOT, ap("OldRouter", "00:11:22:33:44:04", "[WEP][ESS]", -50));
		tap(activity, "CafeFree").bOk.performClick();
		host.run();
		// first is the network id of the last enableNetwork call, which names the configuration
		// the app just joined.
		WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
		// SSIDs are kept in double quotes, as WifiConfiguration expects; an open network allows
		// only key management NONE.
		assertEquals("\"CafeFree\"", joined.SSID);
		assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals(View.VISIBLE, activity.layoutCurrentConfig.getVisibility());
		assertEquals("CafeFree", text(activity, R.id.wholeName));
		assertEquals(Color.RED, panelColor(activity));

		joined(OPEN);
		// The colour changes only after the host has handled the connected broadcast, so this
		// waits instead of asserting at once.
		assertTrue(await(() -> ((ColorDrawable) activity.layoutCurrentConfig.getBackground()).getColor() == Color.YELLOW));
		assertEquals("192.168.7.23", text(activity, R.id.IP));

		activity.findViewById(R.id.buttonLogout).performClick();
		host.run();
		assertNull(WifiM.getInstance().getCurrentStartingConnectingConfig());
		assertEquals(View.GONE, activity.layoutCurrentConfig.getVisibility());

		// The two keys differ only in their last digits, so the second join shows that the newly
		// typed key replaces the one saved by the first.
		assertEquals("\"gannet-4417\"", joinWithKey(activity, "HomeNet", "gannet-4417").preSharedKey);
		assertEquals("HomeNet", WifiM.getInstance().getCurrentStartingConnectingConfig().getSSID());
		assertEquals("\"gannet-4471\"", joinWithKey(activity, "HomeNet", "gannet-4471").preSharedKey);
		// The WEP key is kept without quotes in the first key slot, and key management is still
		// NONE.
		WifiConfiguration wep = joinWithKey(activity, "OldRouter", "a1b2c3d4e5");
		assertEquals("a1b2c3d4e5", wep.wepKeys[0]);
		assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

		// The grid shows "HiNet Wi-Fi", but the network joined has the SSID "HiNet".
		tap(activity, "HiNet Wi-Fi").bOk.performClick();
		host.run();
		assertEquals("\"HiNet\"", shadowOf(wifi).getWifiConfiguration(
				shadowOf(wifi).getLastEnabledNetwork().first).SSID);
	}

	/** The network's key typed in its edit dialog and OK pressed: the network the device joins. */
	private WifiConfiguration joinWithKey(ViewActivity activity, String name, String key) {
		tap(activity, name).findViewById(R.id.buttonShowEditHotspotDialog).performClick();
		EditXMLHotspotDialog edit = (EditXMLHotspotDialog) ShadowDialog.getLatestDialog();
		type(edit.pw, key);
		edit.bOk.performClick();
		host.run();
		// Reads back the configuration of the last enabled network, so the result reflects this
		// join only if OK led to enableNetwork.
		return shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
	}

	/** The device joins the access point and reports it connected. */
	private void joined(ScanResult ap) throws Exception {
		// Association comes first, so the connection info already names this access point when the
		// broadcast arrives.
		associate(ap);
		NetworkInfo info = wifiNetwork(NetworkInfo.DetailedState.CONNECTED);
		app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, info));
		host.run();
		// This waits until the app has cleared its internet-check flag; the extra host run
		// afterwards applies whatever that check handed off.
		assertTrue(await(() -> !WifiM.getInstance().beCheckCurrentConfigGetInternet));
		host.run();
	}

	static void type(EditText field, String text) {
		// A touch-down at the field's origin comes before the text, so any touch handling on the
		// field runs as it does when a user taps it.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		field.setText(text);
	}

	/** The host loads a page: the login WebView's client hears that it finished. */
	private static void pageFinished(WebView webView, String url) {
		// Calls the WebView's client directly with the URL; nothing is loaded, so tests choose
		// exactly which pages finish and in which order.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
	}

	@Test
	public void aConnectedHotspotLogsInThroughItsWebSteps() throws Exception {
		Bundle account = new Bundle();
		account.putString("username", "alice");
		account.putString("password", "pw1");
		// The account is saved before launch, so the login script can fill in "alice" and "pw1".
		new SQLite(app).setParamAndSaveSQLiteData(account, new Bundle(), "lantetia.EasyWifi.core.XMLHotspot", "hinetweb");
		ViewActivity activity = launch(HOTSPOT);
		tap(activity, "HiNet Wi-Fi").bOk.performClick();
		host.run();
		joined(HOTSPOT);
		WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		assertEquals("http://evernote.com/", shadowOf(webView).getLastLoadedUrl());

		pageFinished(webView, "http://wifi.hinet.example/login?from=evernote.com");
		assertEquals("javascript:$('#user').val('alice');$('#pass').val('pw1');$('form').submit();",
				shadowOf(webView).getLastLoadedUrl());
		// The receiver does nothing. The test checks only that the chrome client confirmed the
		// alert, because getResult is true only after confirm.
		JsResult alert = new JsResult(result -> { });
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, "http://wifi.hinet.example/login", "Welcome", alert);
		assertTrue(alert.getResult());
		host.run();
		assertEquals("Logging in", text(activity, R.id.textViewState));

		pageFinished(webView, "http://wifi.hinet.example/success");
		host.run();
		assertEquals("HiNet", WifiM.getInstance().getCurrentGetInternetConfig().getSSID());
		assertEquals(Color.GREEN, panelColor(activity));

		// The failure appears after two login pages in a row.
		pageFinished(webView, "http://wifi.hinet.example/login");
		pageFinished(webView, "http://wifi.hinet.example/login");
		host.run();
		assertEquals("Login failed", text(activity, R.id.textViewState));

		activity.findViewById(R.id.buttonLogout).performClick();
		host.run();
		// Logout loads the hotspot's logout URL. The connecting config is cleared only after the
		// next page finishes.
		assertEquals("http://wifi.hinet.example/logout", shadowOf(webView).getLastLoadedUrl());
		pageFinished(webView, "http://wifi.hinet.example/bye");
		host.run();
		assertNull(WifiM.getInstance().getCurrentStartingConnectingConfig());
	}

	@Test
	public void anUnmatchedPageAsksForTheInternetCheckAfterThreeSeconds() throws Exception {
		ViewActivity activity = launch(HOTSPOT);
		tap(activity, "HiNet Wi-Fi").bOk.performClick();
		host.run();
		joined(HOTSPOT);
		WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		pageFinished(webView, "about:blank");
		pageFinished(webView, "http://elsewhere.example/");
		host.run();
		assertEquals("Username or password not set", text(activity, R.id.textViewState));
		// This advances the main looper's clock by three seconds and runs the tasks due by then;
		// the host run that follows lets the check it triggers take effect.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		host.run();
		assertEquals("No internet", text(activity, R.id.currentWifiStatus));
	}

	@Test
	public void aClosedMainScreenIsLetGoAndNoWebLogoutRunsWithoutOne() {
		ViewActivity activity = launch(HOTSPOT);
		tap(activity, "HiNet Wi-Fi").bOk.performClick();
		host.run();
		screen.pause().stop().destroy();
		shadowOf(wifi).setScanResults(java.util.Arrays.asList(HOTSPOT, OPEN));
		// The intent is given the app's package so that it resolves to the app's own service.
		app.startService(new Intent("lantetia.EasyWifi.staticValue.ACTION_SCAN").setPackage(app.getPackageName()));
		host.run();
		// Of the two access points scanned, one is a hotspot, so the count reads "Σ1".
		assertEquals("Σ1", text(activity, R.id.textCountHotspot));
		app.startService(new Intent("lantetia.EasyWifi.staticValue.ACTION_DISCONNECT_CURRENT_CONFIG").setPackage(app.getPackageName()));
		host.run();
		assertEquals("HiNet", WifiM.getInstance().getCurrentStartingConnectingConfig().getSSID());
		assertEquals(2, grid(launch(HOTSPOT, OPEN), "SSID").size());
	}

	private static int newsShown() {
		// Counts every News alert ever shown, not only the ones still open, so a second showing
		// would raise the count.
		int shown = 0;
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && "News".equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
				shown++;
		return shown;
	}

	@Test
	public void theInternetCheckMakesTheConfigOnline() throws Exception {
		HttpServer page = serve(80, "/", "<a href=\"http://evernote.com/\">home</a>");
		try {
			activeWifi();
			ViewActivity activity = launch(OPEN);
			tap(activity, "CafeFree").bOk.performClick();
			host.run();
			associate(OPEN);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Before any check, the only notification reads "Connecting to".
			assertEquals("Connecting to", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

			app.startService(new Intent("lantetia.EasyWifi.staticValue.TO_WifiM_TO_CHECK_CHECK_GET_INTERNET").setPackage(app.getPackageName()));
			assertTrue(await(() -> text(activity, R.id.currentWifiStatus).equals("OnNet:0m")));
			assertEquals(Color.GREEN, panelColor(activity));
			// The notification is looked up by this tag and id 0.
			String online = shadowOf(nm).getNotification("R.string.imcoming_message_ticker_text", 0)
					.extras.getString(Notification.EXTRA_TEXT);
			assertTrue(online, online.startsWith("Online "));
			assertEquals(1, newsShown());
			assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ads_wifi)).getChildCount());
			assertEquals(videoADSActivity.class.getName(), nextActivity().getComponent().getClassName());
			// Tapping the notification opens the main screen.
			Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
			assertEquals(ViewActivity.class.getName(), tapped.getComponent().getClassName());

			activity.findViewById(R.id.buttonLogout).performClick();
			host.run();
			tap(activity, "CafeFree").bOk.performClick();
			host.run();
			app.startService(new Intent("lantetia.EasyWifi.staticValue.TO_WifiM_TO_CHECK_CHECK_GET_INTERNET").setPackage(app.getPackageName()));
			assertTrue(await(() -> panelColor(activity) == Color.GREEN));
			// The second online check shows no second News dialog.
			assertEquals(1, newsShown());
		} finally {
			// The server is stopped even when an assert fails, so port 80 is free for the next
			// test.
			page.stop(0);
		}
	}

	@Test
	public void notificationsFollowTheirSettingAndTheWebLoginAsks() throws Exception {
		EasyWifiSetting.getInstance().setBoolean(app, EasyWifiSetting.Notification_Be_Show, false);
		Bundle autoOpen = new Bundle();
		// The autoopenpage value "1" is saved under "hinetweb" before launch.
		autoOpen.putString("autoopenpage", "1");
		new SQLite(app).setParamAndSaveSQLiteData(autoOpen, new Bundle(), "lantetia.EasyWifi.core.XMLHotspot", "hinetweb");
		ViewActivity activity = launch(HOTSPOT);
		tap(activity, "HiNet Wi-Fi").bOk.performClick();
		host.run();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		associate(HOTSPOT);
		// A scan while associated with the hotspot is what brings on the web-login request.
		activity.findViewById(R.id.ButtonScan).performClick();
		host.run();
		Notification ask = shadowOf(nm).getNotification("R.string.imcoming_message_ticker_text", 0);
		assertEquals("This hotspot needs a web login", ask.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("http://evernote.com/", shadowOf(ask.contentIntent).getSavedIntent().getDataString());
	}
}
