/*
 * Tests the rules beneath the screen: SSID matching for bundled and user-defined hotspots, and
 * picking web login steps from saved data. It also covers saving, updating, reading and deleting
 * SQLite rows by key, choosing a network to auto-connect, parcel round trips, the online-time
 * text, detecting a portal with no internet and an ad that is not shown. Bundled hotspots come
 * from the WifiM service through the host, and hotspot data is saved as SQLite rows keyed by name
 * before the code that reads them runs.
 */
package lantetia.EasyWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import lantetia.EasyWifi.View.ViewActivity;
import lantetia.EasyWifi.core.Config;
import lantetia.EasyWifi.core.SQLite;
import lantetia.EasyWifi.core.WifiM;
import lantetia.EasyWifi.core.XMLHotspot;
import lantetia.EasyWifi.core.XMLHotspotUserDefined;
import lantetia.feedback.videoADSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTest {

	/**
	 * Finds the bundled hotspot by name in WifiM's list and initialises it against the app. The
	 * final get() throws NoSuchElementException when no name matches.
	 */
	private XMLHotspot bundled(String name) {
		return host.service(WifiM.class).getXMLHotspotList().stream().filter(h -> h.name.equals(name))
				.findFirst().get().getHotspotInited(app);
	}

	/**
	 * Builds a Config from one scan result and inits it against WifiM. Callers then read the
	 * hotspot it matched from c.hotspot.
	 */
	private Config config(ScanResult ap) {
		Config c = new Config(app);
		c.setScanResult(ap);
		return c.init(host.service(WifiM.class));
	}

	@Test
	public void ssidFragmentsMatchInsideAndUserDefinedOnlyExactly() {
		XMLHotspot hinet = bundled("hinet");
		// Bundled fragments match anywhere inside the SSID and are case-sensitive: "HiNet" and
		// "Free CHT Wi-Fi 2F" match, "Hinet" does not.
		assertTrue(hinet.checkWifiSSID("HiNet"));
		assertTrue(hinet.checkWifiSSID("Free CHT Wi-Fi 2F"));
		assertFalse(hinet.checkWifiSSID("Hinet"));
		XMLHotspotUserDefined mine = new XMLHotspotUserDefined();
		mine.setName("Home");
		assertTrue(mine.checkWifiSSID("Home"));
		// A user-defined hotspot matches only its whole name, so "Home2" fails.
		assertFalse(mine.checkWifiSSID("Home2"));
	}

	@Test
	public void webStepsAreChosenByHostAndPathWithTheDataPutIn() {
		Bundle data = new Bundle();
		data.putString("username", "carol");
		data.putString("password", "pw3");
		data.putString("parm", "Roaming card");
		// The row keyed "wiflyweb" supplies the username, password and card text that the Wifly
		// login script fills in.
		new SQLite(app).setParamAndSaveSQLiteData(data, new Bundle(), "lantetia.EasyWifi.core.XMLHotspot", "wiflyweb");
		Config c = config(ap("Wifly", "00:11:22:33:44:20", "[ESS]", -50));
		XMLHotspot wifly = c.hotspot;
		assertEquals("$('#type').val('roaming');$('#card').val('Roaming card');$('#id').val('carol');$('#pw').val('pw3');$('form').submit();",
				wifly.getWebStep("LOGIN.Wifly.example", "/index.html", c).javascript);
		Bundle changed = new Bundle();
		changed.putString("username", "carl");
		// Saving only a new username updates the row without losing the password, so the next
		// script has "carl" with "pw3".
		c.setParamAndSaveSQLiteData(app, changed);
		assertEquals("$('#type').val('roaming');$('#card').val('Roaming card');$('#id').val('carl');$('#pw').val('pw3');$('form').submit();",
				wifly.getWebStep("login.wifly.example", "/index.html", c).javascript);
		assertEquals("auth_success", wifly.getWebStep("login.wifly.example", "/ok", c).name);
		// An unknown host or an unknown path yields no step (null).
		assertNull(wifly.getWebStep("other.example", "/index", c));
		assertNull(wifly.getWebStep("login.wifly.example", "/elsewhere", c));
		assertEquals("http://login.wifly.example/logout", wifly.webStepLogout.getUrl());
	}

	@Test
	public void aHotspotsRowIsSavedUpdatedReadAndDeletedByItsKey() {
		SQLite sql = new SQLite(app);
		Bundle first = new Bundle();
		first.putString("username", "dave");
		// The first save creates the Cafe row.
		assertTrue(sql.setParamAndSaveSQLiteData(first, new Bundle(), "config", "Cafe"));
		Bundle second = new Bundle();
		second.putString("password", "pw4");
		Bundle param = new Bundle();
		param.putString("username", "dave");
		// The param bundle names the existing row by username, so this save adds the password to
		// it instead of making a second row.
		assertTrue(sql.setParamAndSaveSQLiteData(second, param, "config", "Cafe"));
		Bundle read = new Bundle();
		assertEquals(1, sql.readSQLAndSetParamGetCount("Cafe", read));
		assertEquals("dave", read.getString("username"));
		assertEquals("pw4", read.getString("password"));
		// A field never saved, such as autoopenpage, reads back as "0".
		assertEquals("0", read.getString("autoopenpage"));

		sql.setParamAndSaveSQLiteData(new Bundle(), new Bundle(), "config", "CafeX");
		Bundle inner = new Bundle();
		inner.putString("username", "fay");
		sql.setParamAndSaveSQLiteData(inner, new Bundle(), "config", "af");
		read = new Bundle();
		assertEquals(1, sql.readSQLAndSetParamGetCount("Cafe", read));
		assertEquals("dave", read.getString("username"));
		// Lookups match the key exactly: the rows "CafeX" and "af" do not change what "Cafe"
		// returns, and "Caf" finds none.
		assertEquals(0, sql.readSQLAndSetParamGetCount("Caf", new Bundle()));
		assertTrue(sql.delParamAndDeleteSQLiteDataUseEqual("Cafe"));
		// Deleting "Cafe" leaves the "CafeX" row in place.
		assertEquals(1, sql.readSQLAndSetParamGetCount("CafeX", new Bundle()));
	}

	/**
	 * Launches with the given scan results and returns the SSID WifiM started connecting to, or
	 * null if it picked none.
	 */
	private String autoConnected(ScanResult... aps) {
		launch(aps);
		Config c = WifiM.getInstance().getCurrentStartingConnectingConfig();
		return c == null ? null : c.getSSID();
	}

	/**
	 * Saves a password for the SSID so a secured network with that name counts as ready.
	 */
	private void key(String ssid) {
		Bundle key = new Bundle();
		key.putString("password", "k");
		new SQLite(app).setParamAndSaveSQLiteData(key, new Bundle(), "config", ssid);
	}

	@Test
	public void autoConnectPrefersSecuredAndStrongReadyNetworks() {
		key("Sec");
		// Secured Sec at -30 with a key beats open Open at -40.
		assertEquals("Sec", autoConnected(ap("Open", "00:00:00:00:00:01", "[ESS]", -40),
				ap("Sec", "00:00:00:00:00:02", "[WPA2-PSK]", -30)));
	}

	@Test
	public void autoConnectKeepsASecuredPickOverAStrongerOpenOne() {
		key("Sec");
		// Sec at -60 still wins over Open at -30, so being secured outweighs a 30 dB stronger open
		// network.
		assertEquals("Sec", autoConnected(ap("Sec", "00:00:00:00:00:02", "[WPA2-PSK]", -60),
				ap("Open", "00:00:00:00:00:01", "[ESS]", -30)));
	}

	@Test
	public void autoConnectSkipsNetworksUnderTheLevelSettingAndStopsAtOneThatIsOff() {
		// At -85, Far is below the default level setting, so nothing is picked.
		assertNull(autoConnected(ap("Far", "00:00:00:00:00:03", "[ESS]", -85)));
		Bundle off = new Bundle();
		off.putString("setting", "AUTOCONNECT:0;");
		new SQLite(app).setParamAndSaveSQLiteData(off, new Bundle(), "config", "Off");
		// Off is strongest at -40 but its row turns auto-connect off. The result is null even
		// though Open at -50 qualifies, so the choice stops there rather than falling to the next
		// network.
		assertNull(autoConnected(ap("Off", "00:00:00:00:00:04", "[ESS]", -40),
				ap("Open", "00:00:00:00:00:01", "[ESS]", -50)));
		EasyWifiSetting.getInstance().setInt(app, EasyWifiSetting.autoConnectLevel, -90);
		// Lowering the level setting to -90 lets Far at -85 through.
		assertEquals("Far", autoConnected(ap("Far", "00:00:00:00:00:03", "[ESS]", -85)));
	}

	@Test
	public void unknownOpenNetworksFollowTheirSetting() {
		EasyWifiSetting.getInstance().setBoolean(app, EasyWifiSetting.agreeConnectUnknownOpenWifi, false);
		// With this setting false, an open network that has no saved row is not connected.
		assertNull(autoConnected(ap("Open", "00:00:00:00:00:01", "[ESS]", -50)));
	}

	private static <T> T roundTrip(android.os.Parcelable p, android.os.Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// Rewinding to position 0 makes the creator read from the start of what was just written,
		// not from its end.
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	@Test
	public void configsAndHotspotsSurviveParcels() {
		Bundle data = new Bundle();
		data.putString("username", "erin");
		new SQLite(app).setParamAndSaveSQLiteData(data, new Bundle(), "lantetia.EasyWifi.core.XMLHotspot", "wiflyweb");
		Config c = roundTrip(config(ap("Wifly", "00:11:22:33:44:20", "[ESS]", -50)), Config.CREATOR);
		assertEquals("00:11:22:33:44:20", c.getMAC());
		assertEquals("Wifly", c.getWifiHotSpotName());
		assertEquals("erin", c.getUserName());
		assertEquals("lantetia.EasyWifi.core.XMLHotspot", c.getConfigType());
		XMLHotspot h = c.hotspot;
		// The bundled Wifly hotspot comes back with 2 params (the second of type "roaming"), 4 web
		// steps and its logout path.
		assertEquals(2, h.PramList.size());
		assertEquals("roaming", h.PramList.get(1).type);
		assertEquals(4, h.WebStepList.size());
		assertEquals("/logout", h.webStepLogout.path);
		assertTrue(h.hasUser() && h.hasSpinner());

		XMLHotspotUserDefined mine = new XMLHotspotUserDefined();
		mine.setName("Home");
		XMLHotspot back = roundTrip(mine, XMLHotspotUserDefined.CREATOR);
		// A user-defined hotspot keeps its type name and its user_setting icon through the parcel.
		assertEquals("lantetia.EasyWifi.core.XMLHotspotUserDefined", back.getXMLHotspotType());
		assertEquals("Home", back.getName());
		assertEquals(R.drawable.user_setting, back.getConfigTypeImage(app));
	}

	@Test
	public void onlineTimeIsShownInHoursAndMinutes() {
		ViewActivity activity = launch();
		activity.setSecond(59);
		// 59 seconds is under a minute, so only "0m" shows.
		assertEquals("OnNet:0m", text(activity, R.id.currentWifiStatus));
		activity.setSecond(3725);
		// 3725 s is 1 h, 2 min and 5 s. Seconds are dropped, giving "OnNet:1h:2m".
		assertEquals("OnNet:1h:2m", text(activity, R.id.currentWifiStatus));
	}

	@Test
	public void aPortalPageThatOnlyRedirectsToTheTestLinkIsNoInternet() throws Exception {
		// The page on port 80 does nothing but redirect straight to the URL below.
		HttpServer page = serve(80, "/", "<meta http-equiv=\"refresh\" content=\"0;url=http://evernote.com/\">");
		try {
			activeWifi();
			associate(ap("Portal", "00:00:00:00:00:05", "[ESS]", -40));
			// Associated with the Portal network, a page that only redirects there counts as no
			// internet.
			assertFalse(staticValue.isGetInterent(app, wifi));
		} finally {
			// The server is stopped even if an assertion fails, so its port is free for later
			// tests.
			page.stop(0);
		}
	}

	@Test
	public void anAdThatIsNotScheduledIsNoAd() throws Exception {
		// The ad for the video screen is served on port 28038 at /ad.
		HttpServer server = serve(28038, "/ad", AdsTest.tvAd("C1", "c2", AdsTest.TEXT_AD));
		try {
			Activity screen = Robolectric.buildActivity(videoADSActivity.class).setup().get();
			assertTrue(await(screen::isFinishing));
			// The screen finishes by itself and keeps its video layout hidden.
			assertEquals(android.view.View.GONE, screen.findViewById(R.id.layout_video).getVisibility());
		} finally {
			server.stop(0);
		}
	}
}
