/*
 * Tests the hotspot-list dialog opened from the main screen. A toggle switches it between the
 * bundled hotspots and the user-defined ones. Each entry opens an editor whose OK saves to SQLite
 * under the hotspot's key, and its delete button removes that row after a confirmation. The
 * settings list shows each boolean setting and saves it at once. The cloud button uploads the
 * stored hotspots to a LocalParseServer and restores them on a device with fresh data, but only
 * while the facebook.account system property names an account.
 */
package lantetia.EasyWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lantetia.EasyWifi.View.EditXMLHotspotDialog;
import lantetia.EasyWifi.View.ViewActivity;
import lantetia.EasyWifi.core.SQLite;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import parseserver.LocalParseServer;

public class HotspotListTest extends AppTest {

	private Dialog openList(ViewActivity activity) {
		// The host runs before the latest dialog is read.
		activity.findViewById(R.id.ButtonEditHotSpot).performClick();
		host.run();
		return ShadowDialog.getLatestDialog();
	}

	private static List<String> names(Dialog list) {
		// The "hotspotType" key holds each entry's shown name, such as "HiNet Wi-Fi".
		Adapter adapter = ((GridView) list.findViewById(R.id.gridViewHotspot)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add((String) ((Map<?, ?>) adapter.getItem(i)).get("hotspotType"));
		return names;
	}

	private EditXMLHotspotDialog tapHotspot(Dialog list, String name) {
		GridView grid = (GridView) list.findViewById(R.id.gridViewHotspot);
		// A name not in the list gives position -1.
		grid.performItemClick(null, names(list).indexOf(name), 0);
		return (EditXMLHotspotDialog) ShadowDialog.getLatestDialog();
	}

	private static int storedRows(SQLite sql, String key) {
		// The bundle only receives the row's fields; the returned count is what callers check.
		return sql.readSQLAndSetParamGetCount(key, new Bundle());
	}

	@Test
	public void theListShowsBundledAndUserDefinedHotspots() {
		Dialog list = openList(launch());
		assertEquals("Edit", shadowOf(list).getTitle());
		assertEquals(List.of("HiNet Wi-Fi", "iTaiwan", "Wifly"), names(list));
		((ToggleButton) list.findViewById(R.id.ButtonSwitch)).performClick();
		host.run();
		assertTrue(names(list).isEmpty());
		View add = list.findViewById(R.id.buttonAddUserDefined);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		EditXMLHotspotDialog edit = (EditXMLHotspotDialog) ShadowDialog.getLatestDialog();
		assertTrue(edit.ssid.isEnabled());

		list.findViewById(R.id.buttonHotspotSetting).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.settingListView) != null);
		list.findViewById(R.id.buttonNews).performClick();
		assertEquals("News", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aHotspotsDataIsSavedShownAndDeleted() {
		Dialog list = openList(launch());
		EditXMLHotspotDialog edit = tapHotspot(list, "HiNet Wi-Fi");
		ConnectTest.type(edit.user, "alice");
		ConnectTest.type(edit.pw, "pw1");
		edit.checkBoxAutoConnect.setChecked(false);
		edit.checkBoxAutoopenwebpage.setChecked(true);
		edit.bOk.performClick();
		host.run();
		assertEquals("Data saved", ShadowToast.getTextOfLatestToast());
		Bundle stored = new Bundle();
		new SQLite(app).readSQLAndSetParamGetCount("hinetweb", stored);
		assertEquals("alice", stored.getString("username"));
		// With auto-connect unchecked, the setting field stores "AUTOCONNECT:0;". The auto-open
		// choice is not in this string, yet it comes back checked on reopen.
		assertEquals("AUTOCONNECT:0;", stored.getString("setting"));

		edit = tapHotspot(list, "HiNet Wi-Fi");
		assertEquals("pw1", edit.pw.getText().toString());
		assertFalse(edit.checkBoxAutoConnect.isChecked());
		assertTrue(edit.checkBoxAutoopenwebpage.isChecked());
		edit.buttonRegister.performClick();
		assertEquals("http://register.hinet.example/", shadowOf(app).getNextStartedActivity().getDataString());
		edit.bTel.performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0800000001", call.getDataString());
		ConnectTest.type(edit.pw, "pw2");
		edit.bOk.performClick();
		host.run();
		new SQLite(app).readSQLAndSetParamGetCount("hinetweb", stored);
		assertEquals("alice", stored.getString("username"));
		// The second save keeps the username and replaces only the password.
		assertEquals("pw2", stored.getString("password"));

		edit = tapHotspot(list, "HiNet Wi-Fi");
		edit.bDel.performClick();
		// Delete asks first; the row goes only after the positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run();
		assertEquals("Data deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, storedRows(new SQLite(app), "hinetweb"));

		// The services start anew, as after the system stopped them, and a save still works.
		host = new ServiceHost();
		edit = tapHotspot(list, "HiNet Wi-Fi");
		ConnectTest.type(edit.user, "zed");
		edit.bOk.performClick();
		host.run();
		new SQLite(app).readSQLAndSetParamGetCount("hinetweb", stored);
		assertEquals("zed", stored.getString("username"));
	}

	@Test
	public void aNewUserDefinedHotspotIsNamedAndSaved() {
		Dialog list = openList(launch());
		((ToggleButton) list.findViewById(R.id.ButtonSwitch)).performClick();
		host.run();
		list.findViewById(R.id.buttonAddUserDefined).performClick();
		EditXMLHotspotDialog edit = (EditXMLHotspotDialog) ShadowDialog.getLatestDialog();
		edit.ssid.setText("MyHome");
		CheckBox needUser = (CheckBox) edit.findViewById(R.id.checkBoxNeedUsername);
		// The need-username box starts checked; each click flips whether the user field is
		// enabled.
		assertTrue(needUser.isChecked());
		needUser.performClick();
		assertFalse(edit.user.isEnabled());
		needUser.performClick();
		assertTrue(edit.user.isEnabled());
		ConnectTest.type(edit.user, "bob");
		((CheckBox) edit.findViewById(R.id.checkBoxNeedPassword)).setChecked(false);
		ConnectTest.type(edit.pw, "ignored");
		edit.checkBoxAutoConnect.setChecked(false);
		edit.bOk.performClick();
		host.run();
		Bundle stored = new Bundle();
		new SQLite(app).readSQLAndSetParamGetCount("MyHome", stored);
		assertEquals("lantetia.EasyWifi.core.XMLHotspotUserDefined", stored.getString("wifihotspottype"));
		assertEquals("bob", stored.getString("username"));
		assertEquals("", stored.getString("password"));

		((ToggleButton) list.findViewById(R.id.ButtonSwitch)).performClick();
		// Switching away and back reloads the user-defined list from storage, which now holds
		// MyHome.
		host.run();
		((ToggleButton) list.findViewById(R.id.ButtonSwitch)).performClick();
		host.run();
		assertEquals(List.of("MyHome"), names(list));
		edit = tapHotspot(list, "MyHome");
		assertTrue(edit.ssid.isEnabled());
		assertFalse(edit.checkBoxAutoConnect.isChecked());
	}

	private static ToggleButton settingToggle(ListView rows, int position) {
		// A null convertView makes the adapter build a new row, so the toggle shows the value
		// stored at this moment.
		return (ToggleButton) rows.getAdapter().getView(position, null, rows).findViewById(R.id.toggleButtonValue);
	}

	@Test
	public void settingsShowEveryBooleanAndSaveEachChange() {
		ViewActivity activity = launch();
		Dialog list = openList(activity);
		list.findViewById(R.id.buttonHotspotSetting).performClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.settingListView);
		assertEquals(EasyWifiSetting.keysBoolean.length, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Auto-connect to hotspots", ((TextView) row.findViewById(R.id.textViewKey)).getText().toString());
		ToggleButton toggle = (ToggleButton) row.findViewById(R.id.toggleButtonValue);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(EasyWifiSetting.getInstance().getBoolean(activity, EasyWifiSetting.autoConnectToWifiHotSpot));

		list.findViewById(R.id.buttonHotspotSetting).performClick();
		rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.settingListView);
		assertFalse(settingToggle(rows, 1).isChecked());
		assertTrue(settingToggle(rows, 0).isChecked());
	}

	@Test
	public void cloudUploadsFromOneDeviceAndRestoresOnAnother() throws Exception {
		SQLite sql = new SQLite(app);
		Bundle data = new Bundle();
		data.putString("password", "pw-hinetweb");
		sql.setParamAndSaveSQLiteData(data, new Bundle(), "lantetia.EasyWifi.core.XMLHotspot", "hinetweb");
		sql.setParamAndSaveSQLiteData(new Bundle(), new Bundle(), "lantetia.EasyWifi.core.XMLHotspotUserDefined", "AtticAP");
		LocalParseServer server = new LocalParseServer(28037);
		try {
			View cloud = openList(launch()).findViewById(R.id.buttonCloud);
			System.clearProperty("facebook.account");
			cloud.performClick();
			host.run();
			assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());

			System.setProperty("facebook.account", "alice");
			cloud.performClick();
			// The upload finishes asynchronously, so the test waits until the server holds both
			// config objects.
			assertTrue(await(() -> server.objects("config").size() == 2));
			cloud.performClick();
			host.run(2000);
			// After the second click, AtticAP still has exactly one local row.
			assertEquals(1, storedRows(sql, "AtticAP"));

			// The same account on a second device, with fresh app data.
			sql.delParamAndDeleteSQLiteDataUseEqual("hinetweb");
			sql.delParamAndDeleteSQLiteDataUseEqual("AtticAP");
			// Deleting the rows and clearing these preferences makes the app look like a second
			// device with fresh data.
			app.getSharedPreferences("parseFbLogin", Context.MODE_PRIVATE).edit().clear().commit();
			host = new ServiceHost();
			ViewActivity activity = launch(ap("AtticAP", "00:11:22:33:44:0a", "[ESS]", -50));
			Dialog list = openList(activity);
			list.findViewById(R.id.buttonCloud).performClick();
			assertTrue(await(() -> storedRows(sql, "AtticAP") == 1));
			Bundle restored = new Bundle();
			sql.readSQLAndSetParamGetCount("hinetweb", restored);
			assertEquals("pw-hinetweb", restored.getString("password"));
			((ToggleButton) list.findViewById(R.id.ButtonSwitch)).performClick();
			host.run();
			assertEquals(List.of("AtticAP"), names(list));
			activity.findViewById(R.id.ButtonScan).performClick();
			host.run();
			// After the restore, a scan marks the in-range AtticAP with the user-setting image.
			assertEquals(List.of("user_setting"), grid(activity, "TypeImage"));
			assertEquals(2, server.objects("config").size());
		} finally {
			// The property is cleared and the server stopped even on failure, so later tests start
			// signed out and port 28037 is free.
			System.clearProperty("facebook.account");
			server.stop();
		}
	}
}
