/*
 * Shows scanned Wi-Fi configs in a grid and a panel for the current config, and lets the user
 * connect, log in, log out, scan or edit hotspots. The nested ViewService is a started service
 * that other components send intents to. It dispatches on the intent action and writes into
 * whichever ViewActivity is held in its static field. onCreate starts the service, registers
 * itself, builds the UI and then either runs web work for a config passed in by the service or
 * asks for a scan. The grid's list and adapter are static and shared by both classes: the service
 * changes the list and then notifies the adapter, so onCreate must have built them first.
 */
package lantetia.EasyWifi.View;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import lantetia.EasyWifi.EasyWifiSetting;
import lantetia.EasyWifi.R;
import lantetia.EasyWifi.core.Config;
import lantetia.EasyWifi.core.WifiM;
import lantetia.EasyWifi.core.XMLHotspot;
import lantetia.EasyWifi.staticValue;
import lantetia.feedback.ADs;
import lantetia.feedback.videoADSActivity;

// view class
// read View data from ViewService.
// call loginDialog to login.
// call EditXMLHotspotViewDialog to config xml config setting .
public class ViewActivity extends Activity {
	/**
	 * Static, so a new activity instance can find a dialog left by an older one; the ACT check in
	 * getLoginDialog makes sure it is rebuilt instead of reused.
	 */
	private static LoginDialog loginDialog;
	private EditXMLHotspotViewDialog editDialog;
	public static Timer count_get_interent_timer = null;

	private static GridView gridview;
	// config items us to show
	private static ArrayList<HashMap<String, Object>> viewConfigList;
	/**
	 * Bound to viewConfigList; every change to that list made in ViewService is followed by
	 * notifyDataSetChanged on this adapter so the grid redraws.
	 */
	static SimpleAdapter ItemsSAO;
	private TextView stauts;
	public RelativeLayout layoutCurrentConfig;
	private TextView secound;
	public static int count_get_interent_sec = 0;
	private String TAG = "ViewActivity";

	AdapterView.OnItemClickListener onConfigItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			// These keys and their Integer values are put by ViewWifiListObject, the only row type
			// added to this grid.
			int ti = (Integer) item.get("TypeImage");
			int si = (Integer) item.get("SingalImage");
			Config c = ((Config) (item.get("config")));
			getLoginDialog(c, ti, si).show();

		}
	};

	// get login dialog.
	public LoginDialog getLoginDialog(Config c, int ti, int si) {
		// A cached dialog is reused only if it was made for this activity instance; setConfig runs
		// either way, so a reused dialog shows the config that was just clicked.
		if (loginDialog == null || loginDialog.ACT != this) {
			loginDialog = LoginDialog.newLoginDialog(this, c, ti, si);
		}
		loginDialog.setConfig(c, ti, si);
		return loginDialog;
	}

	// get EditXMLHotspotViewDialog
	public EditXMLHotspotViewDialog getEditXMLHotspotListDialog() {
		// The same per-activity caching as the login dialog: a dialog left from an earlier
		// activity is replaced.
		if (editDialog == null || editDialog.activity != this) {
			editDialog = new EditXMLHotspotViewDialog(this);
		}
		return editDialog;
	}

	// call Activity for onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intentViewService = new Intent(this, ViewService.class);
		// start the view service
		startService(intentViewService);
		// From here on the service's handlers write into this instance's views; onDestroy clears
		// it again.
		ViewService.setViewActivity(this); 
		setContentView(R.layout.view);
		if (staticValue.DEBUG) {
			Intent startServiceIntenttcpmaincore = new Intent(this, WifiM.class);
			startService(startServiceIntenttcpmaincore);
		}
		// Must follow setContentView because it looks up views by id, and must come before
		// setAdapter because it assigns gridview.
		UIinit();

		// init config list : viewConfigList
		viewConfigList = new ArrayList<HashMap<String, Object>>();
		// set up SimpleAdapter to fill the array.
		ItemsSAO = new SimpleAdapter(
				ViewActivity.this,
				viewConfigList,
				R.layout.item,
				new String[] { "TypeImage", "IsGetDataImage", "SingalImage",
						"hotspotType", "SSID", },

				new int[] { R.id.TypeImage, R.id.IsGetDataImage,
						R.id.SingalImage, R.id.hotspotType, R.id.SSID });
		// set the adapter to gridview
		gridview.setAdapter(ItemsSAO);
		// The service launches the activity with this action when web work is requested and no
		// activity exists; in that case the scan is skipped and the work is started here.
		Intent i = getIntent();
		// if the view intent is current config Web work then go to it and do Webwork
		if (staticValue.DO_CURRENT_CONFIG_WEBWORK.equals(i.getAction())) {
			Config wc = i.getExtras().getParcelable("config");
			if (wc != null) {
				WebView wv = getWebView(wc);
				wc.startWebWork(wv);
			}
		} else {
			// normal scan.
			scan();
		}
	}

	private void checkShowLog() {
		// The log is shown only while the showLogAlready setting reads false.
		if (!EasyWifiSetting.getInstance().getBoolean(ViewActivity.this,
				EasyWifiSetting.showLogAlready)) {
			staticValue.showLog(ViewActivity.this);
		}
	}

	// return the singal image
	public static int getSingalImage(Config c) {
		// Picks the first band the level falls below: -65 is not below -70 but is below -50,
		// giving signal_2; -30 gives signal_4; -10 is below none of them and gives signal_5.
		int sm = 0;

		int level = c.getLevel();
		if (level < -70) {
			sm = R.drawable.signal_1;
		} else if (level < -50) {
			sm = R.drawable.signal_2;
		} else if (level < -40) {
			sm = R.drawable.signal_3;
		} else if (level < -20) {
			sm = R.drawable.signal_4;
		} else {
			sm = R.drawable.signal_5;
		}
		return sm;
	}

	public void openPage(String url) {
		staticValue.openPage(this, url);
	}

	// tell the view state for current config.
	public void initCurrent(Config c, String action) {
		// init where the config is null.
		if (c == null) {
			layoutCurrentConfig.setVisibility(View.GONE);
		} else {
			// The resource text for the action is joined with the ads word and then handed to
			// setStatus, which looks the whole string up again.
			String s = staticValue.getStringResourceByName(this, action) + " " + ADs.getAdsWord(this);
			this.setStatus(s);
			TextView t = (TextView) findViewById(R.id.wholeName);
			t.setText(c.getWifiHotSpotName());
			t = (TextView) findViewById(R.id.IP);
			t.setText(c.getIP(ViewActivity.this));
			t = (TextView) findViewById(R.id.mac);
			t.setText(c.getMAC());
			t = (TextView) findViewById(R.id.SSID);
			t.setText(c.getSSID());
			ImageView m = (ImageView) findViewById(R.id.TypeImage);
			m.setImageResource(c.getConfigTypeImage(this));
			ImageView mm = (ImageView) findViewById(R.id.SingalImage);
			mm.setImageResource(getSingalImage(c));

			// Listeners are set anew on every call, replacing the ones from the previous state.
			Button bok = (Button) findViewById(R.id.buttonOk);
			bok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					staticValue.sendPendingIntent(v.getContext(),
							staticValue.ACTION_CONNECT_CURRENT_CONFIG);
				}
			});

			Button bpage = (Button) findViewById(R.id.buttonOpenWebPage);
			bpage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// open the web page
					openPage(staticValue.TEST_LINK);
				}
			});

			Button blogout = (Button) findViewById(R.id.buttonLogout);
			blogout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// do the logout action from current config by send pending
					// intent
					staticValue.sendPendingIntent(v.getContext(),
							staticValue.ACTION_DISCONNECT_CURRENT_CONFIG);
				}
			});

			// set button visibility by action
			if (staticValue.ACTION_CURRENT_sendCurrentStartingConnectConfig_TO_VIEW
					.equals(action)) {
				// ok go logout
				bok.setVisibility(View.VISIBLE);
				// Starting-connect state: the connect and logout buttons are shown and the web
				// page button is hidden.
				bpage.setVisibility(View.GONE);
				blogout.setVisibility(View.VISIBLE);

			} else if (staticValue.ACTION_CURRENT_GET_CONNECTED_TO_VIEW
					.equals(action)) {
				// ok go get internet
				bok.setVisibility(View.VISIBLE);
				// Connected state: all three buttons are shown.
				bpage.setVisibility(View.VISIBLE);
				blogout.setVisibility(View.VISIBLE);

			} else if (staticValue.ACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW
					.equals(action)) {
				// logout.
				bok.setVisibility(View.GONE);
				// Internet state: only logout is left. For any other action, visibility stays as
				// the last call set it.
				bpage.setVisibility(View.GONE);
				blogout.setVisibility(View.VISIBLE);

			}

			// make the current config visible
			layoutCurrentConfig.setVisibility(View.VISIBLE);
			// set onclick dialog with config and UI.
			RelativeLayout l = (RelativeLayout) this
					.findViewById(R.id.layoutCurrentConfigLayout);
			// The config is read from WifiM when the panel is clicked, not taken from c, so the
			// dialog shows the config that is starting to connect at that moment.
			l.setOnClickListener(new RelativeLayout.OnClickListener() {

				@Override
				public void onClick(View view) {
					Config c = WifiM.getInstance()
							.getCurrentStartingConnectingConfig();
					// get the dialog to show
					getLoginDialog(c, c.getConfigTypeImage(view.getContext()),
							getSingalImage(c)).show();
				}
			});

		}

	}

	// get the current config webview 
	private WebView getWebView(Config currentConfig) {
		// The WebView belongs to the login dialog, so this call also loads the config into the
		// cached dialog.
		return getLoginDialog(currentConfig,
				currentConfig.getConfigTypeImage(this),
				getSingalImage(currentConfig)).getWebView();
	}

	// set wifi button state
	public ToggleButton setWifiSwitchButton() {
		ToggleButton wifiSwitch = (ToggleButton) findViewById(R.id.ButtonWifiSwitch);
		WifiManager m = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean beok = false;
		// Only the fully enabled state counts as on; the enabling and disabling states leave the
		// switch unchecked.
		if (WifiManager.WIFI_STATE_ENABLED == m.getWifiState()) {
			beok = true;
		}
		// Once UIinit has attached its listener, a change made here also sends
		// ACTION_setWifiEnabled with the new value.
		wifiSwitch.setChecked(beok);
		return wifiSwitch;

	}

	// initial all UI
	private void UIinit() {
		// The switch is synced before its listener is attached, so the first sync sends no intent.
		ToggleButton wifiSwitch = setWifiSwitchButton();
		wifiSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Intent i = new Intent();
						i.putExtra("beok", isChecked);
						i.setAction(staticValue.ACTION_setWifiEnabled);
						try {
							staticValue.sendPendingIntent(buttonView.getContext(), i);
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
						}
					}
				});
		stauts = (TextView) this.findViewById(R.id.textViewState);
		secound = (TextView) this.findViewById(R.id.currentWifiStatus);
		layoutCurrentConfig = (RelativeLayout) this
				.findViewById(R.id.layoutCurrentConfig);
		gridview = (GridView) findViewById(R.id.gridView1);

		gridview.setOnItemClickListener(onConfigItemClick);

		Button b = (Button) this.findViewById(R.id.ButtonEditHotSpot);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ViewActivity.this.getEditXMLHotspotListDialog().show();

			}
		});
		b = (Button) this.findViewById(R.id.ButtonScan);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scan();

			}
		});
	}

	// to call scan wifi config by send pending intent to ACTION_SCAN.
	private void scan() {
		WifiManager m = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The scan intent is sent only while Wi-Fi is enabled; otherwise a toast is shown and the
		// grid is left as it is.
		if (WifiManager.WIFI_STATE_ENABLED == m.getWifiState()) {
			staticValue.sendPendingIntent(this, staticValue.ACTION_SCAN);
		} else {
			Toast.makeText(this, "do not set the wifi enable", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// to set state of current config
	private void setStatus(String st) {
		// st is treated as a resource name; text that names no resource is shown as it is.
		String s = staticValue.getStringResourceByName(this, st);
		// Nothing changes if the lookup returns null. A found text is also copied to the shared
		// login dialog when one exists.
		if (s != null) {
			stauts.setText(s);
			if (this.loginDialog != null) {
				this.loginDialog.setStatus(s);
			}
		}
	}

	// show current hotspot count
	public void setCount(String i) {
		TextView t = (TextView) this.findViewById(R.id.textCountHotspot);
		t.setText(i);
	}

	// set current config state
	public void setConfigStatus(String s) {
		secound.setText(s);
	}

	// set current config state for second
	public void setSecond(int i) {
		// Seconds are dropped and minutes wrap within the hour: 3725 gives h=1 and m=62%60=2, so
		// "OnNet:1h:2m"; 59 gives "OnNet:0m".
		String s = "OnNet:";

		int m = (i / 60) % 60;
		int h = i / 3600;
		if (h != 0) {
			s += h + "h" + ":" + m + "m";
		} else {
			s += m + "m";

		}

		setConfigStatus(s);
	}

	@Override
	protected void onDestroy() {
		// The service and the shared dialog let go of this activity; the next one sets them again.
		if (ViewService.viewActivity == this)
			ViewService.setViewActivity(null);
		// Clears the shared dialog only if it was built for this instance, so the dialog of a
		// newer activity is left alone.
		if (loginDialog != null && loginDialog.ACT == this)
			loginDialog = null;
		super.onDestroy();
	}

	// service start intent
	private Intent intentViewService;
	private ADs ads;

	// view Service. To read and write Viewdata to viewActivity
	public static class ViewService extends Service {
		/**
		 * Every handler below reads the activity through the static viewActivity field.
		 */
		private static final String TAG = "ViewService";
		// view activity to modify
		private static ViewActivity viewActivity;

		// set current viewActivity
		public static void setViewActivity(ViewActivity actvity) {
			viewActivity = actvity;
		}

		// intent to start service.
		@Override
		public void onStart(Intent intent, int startId) {
			// The two web-work actions are handled even without an activity; every other action is
			// ignored until an activity has registered.
			if (intent != null) {
				if (staticValue.DO_CURRENT_CONFIG_WEBWORK.equals(intent
						.getAction())) {
					doDO_CURRENT_CONFIG_WEBWORK(intent);
				} else if (staticValue.DO_CURRENT_CONFIG_LOGOUT_WEBWORK
						.equals(intent.getAction())) {
					doDO_CURRENT_CONFIG_LOGOOUT_WEBWORK(intent);
				}
				if (viewActivity != null) {
					if (staticValue.ACTION_GET_ORINGALLY_SCAN_RESULT_VIEW
							.equals(intent.getAction())) {
						doACTION_GET_ORINGALLY_SCAN_RESULT_VIEW(intent);
					} else if (staticValue.ACTION_SEND_FINAL_CONFIGS
							.equals(intent.getAction())) {

						Bundle b = intent.getExtras();
						// The count is shown with a "Σ" prefix to set it apart from the plain list
						// size that doACTION_GET_CONFIG writes.
						viewActivity.setCount("Σ"
								+ b.getInt(staticValue.GET_ORINGALLY_TIME));
					} else if (staticValue.ACTION_GET_CONFIG.equals(intent
							.getAction())) {
						doACTION_GET_CONFIG(intent);
					} else if (staticValue.ACTION_CURRENT_sendCurrentStartingConnectConfig_TO_VIEW
							.equals(intent.getAction())) {
						doACTION_CURRENT_sendCurrentStartingConnectConfig_TO_VIEW(intent);
					} else if (staticValue.ACTION_CURRENT_GET_CONNECTED_TO_VIEW
							.equals(intent.getAction())) {
						doACTION_CURRENT_GET_CONNECTED_TO_VIEW(intent);
					} else if (staticValue.ACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW
							.equals(intent.getAction())) {
						doACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW(intent);
					} else if (staticValue.ACTION_SEND_MESSAGE_TO_VIEW
							.equals(intent.getAction())) {
						doACTION_SEND_MESSAGE_TO_VIEW(intent);
					} else if (staticValue.ACTION_checkWifiDeviceState
							.equals(intent.getAction())) {
						viewActivity.setWifiSwitchButton();
					} else if (staticValue.ACTION_SEND_SECOND_TO_VIEW
							.equals(intent.getAction())) {
						doACTION_SEND_SECOND_TO_VIEW(intent);
					}else if (staticValue.ACTION_GET_XMLHOTSPOT
							.equals(intent.getAction())) {
						doACTION_GET_XMLHOTSPOT(intent);

					}
				}
			}
		}

		// logout current config.
		private void doDO_CURRENT_CONFIG_LOGOOUT_WEBWORK(Intent intent) {
			// Expects a parcelable "config" extra; the logout uses the WebView of the login
			// dialog.
			Bundle b = intent.getExtras();
			Config c = b.getParcelable("config");
			// The logout runs in the activity's WebView, so it needs an activity; nothing here
			// launches one.
			if (viewActivity != null) {
				WebView wv = viewActivity.getWebView(c);
				c.logout(wv);
			}
		}

		// get internet from current config.
		private void doDO_CURRENT_CONFIG_WEBWORK(Intent intent) {
			Log.e("ViewService", "DO_CURRENT_CONFIG_WEBWORK");
			Bundle b = intent.getExtras();
			Config wc = b.getParcelable("config");
			boolean nonotcallActivity = b.getBoolean("donotcallActivity");
			// Stops only when donotcallActivity is true and no activity exists. With no activity,
			// one is launched with the config; FLAG_ACTIVITY_NEW_TASK is needed to start an
			// activity from a service context, and its onCreate then starts the web work.
			if (!nonotcallActivity || viewActivity != null) {
				if (viewActivity == null) {
					Log.e("ViewServiceDO_CURRENT_CONFIG_WEBWORK",
							"viewActivity==null");
					Intent i = new Intent(this, ViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction(staticValue.DO_CURRENT_CONFIG_WEBWORK);
					i.putExtra("config", wc);
					startActivity(i);
				} else {
					if (wc != null) {
						viewActivity.initCurrent(wc, intent.getAction());
						WebView wv = viewActivity.getWebView(wc);
						wc.startWebWork(wv);
					}
				}
			}
		}

		// when find a message from service , using this to read and show to view
		private void doACTION_SEND_MESSAGE_TO_VIEW(Intent intent) {
			// The status line always gets the message. The config line also gets it when
			// MESSAGE_TYPE is "config".
			String m = intent.getExtras().getString("Message").toString();
			if (intent.getExtras().getString("MESSAGE_TYPE").toString()
					.equals("config")) {
				viewActivity.setConfigStatus(m);
			}
			try {
				viewActivity.setStatus(m);
			} catch (Exception e) {
				Log.e("ViewServiceex", e.toString());
			}
		}

		// send internet count second to view
		private void doACTION_SEND_SECOND_TO_VIEW(Intent intent) {
			// The "second" extra is the elapsed time on the net, formatted by setSecond.
			int i = intent.getExtras().getInt("second");
			try {
				viewActivity.setSecond(i);
			} catch (Exception e) {
				Log.e("ViewServiceex", e.toString());
			}
		}

		// set view Dialog for get the internet config 
		private void doACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW(
				Intent intent) {
			Config config = intent.getExtras().getParcelable("config");
			// Internet reached: the panel turns green, the log may be shown and the config line
			// gets the resource text for this action.
			if (getCurrent_Config(intent)) {
				viewActivity.layoutCurrentConfig
						.setBackgroundColor(Color.GREEN);
				viewActivity.checkShowLog();
				viewActivity
						.setConfigStatus(staticValue
								.getStringResourceByName(
										this,
										staticValue.ACTION_CURRENT_GET_INTERNET_CONFIG_TO_VIEW));
				// init ads

				String kusogi = getString(R.string.kusogi);
				String admod = getString(R.string.admod);
				Bundle galdezo = new Bundle();
				galdezo.putString("szPubId", getString(R.string.szPubId));
				galdezo.putString("szMediaId", getString(R.string.szMediaId));
				galdezo.putString("szZoneId", getString(R.string.szZoneId));
				FrameLayout layout = (FrameLayout) viewActivity
						.findViewById(R.id.layout_video_wifi);
				// Ads are set up only once for each activity instance. On that first run the
				// banner starts and the video ad activity is opened for a result.
				if (viewActivity.ads == null) {
					LinearLayout adsLayout = (LinearLayout) viewActivity
							.findViewById(R.id.ads_wifi);

					viewActivity.ads = new ADs();
					viewActivity.ads.init(kusogi, null, admod, viewActivity,
							adsLayout);
					
					// start the video ads activity
					Intent i = new Intent();
					i.setClass(this, videoADSActivity.class);						
					viewActivity.ads.start();
					viewActivity.startActivityForResult(i, 0);
				}
			}
		}

		// set view Dialog for send the internet config 
		private void doACTION_CURRENT_sendCurrentStartingConnectConfig_TO_VIEW(
				Intent intent) {
			Config config = intent.getExtras().getParcelable("config");

			if (getCurrent_Config(intent)) {
				// Starting-connect state marks the panel red.
				viewActivity.layoutCurrentConfig.setBackgroundColor(Color.RED);

			}
		}

		// set view Dialog for connecting the internet config 
		private void doACTION_CURRENT_GET_CONNECTED_TO_VIEW(Intent intent) {
			if (getCurrent_Config(intent)) {

				// Connected without internet marks the panel yellow.
				viewActivity.layoutCurrentConfig
						.setBackgroundColor(Color.YELLOW);

			}
		}

		// get current config to set view layout
		private boolean getCurrent_Config(Intent intent) {
			// Fills the panel from the "config" extra and returns true in every case, so each
			// caller's if-block always runs.
			Config wc = intent.getExtras().getParcelable("config");
			viewActivity.initCurrent(wc, intent.getAction());

			return true;
		}

		// add new XMLhotspot to Edit XMLhotspot list
		private void doACTION_GET_XMLHOTSPOT(Intent intent) {
			// Each intent adds one hotspot to the end of the edit dialog's list, creating the
			// dialog first if needed. A null extra adds nothing.
			XMLHotspot hotspot = (XMLHotspot) intent.getExtras()
					.getParcelable(staticValue.XMLHotspot);
			if (hotspot != null) {
				HashMap<String, Object> map = new ViewHotspotListObject(
						hotspot, viewActivity);
				EditXMLHotspotViewDialog dialog = viewActivity
						.getEditXMLHotspotListDialog();
				dialog.HotspotList.add(map);
				dialog.saImageItems.notifyDataSetChanged();
			}
		}

		// add the config to view at screen
		private void doACTION_GET_CONFIG(Intent intent) {
			Config wc = intent.getExtras().getParcelable("config");
			if (wc != null) {
				HashMap<String, Object> map = new ViewWifiListObject(wc,
						viewActivity);
				// Configs for which prepareConnetWifi returns true go to the top of the grid, and
				// the rest are appended. The count then shows the new list size.
				if (wc.prepareConnetWifi(viewActivity)) {
					viewConfigList.add(0, map);

				} else {
					viewConfigList.add(map);

				}
				ItemsSAO.notifyDataSetChanged();
				viewActivity.setCount("" + viewConfigList.size());
			}
		}

		// to clear scanned config list;
		private void doACTION_GET_ORINGALLY_SCAN_RESULT_VIEW(Intent intent) {
			Bundle b = intent.getExtras();
			// A new scan round starts by clearing the grid. The configs found in that round then
			// arrive one by one as ACTION_GET_CONFIG intents.
			viewConfigList.clear();
			ItemsSAO.notifyDataSetChanged();
			viewActivity.setCount("0");
		}

		@Override
		public IBinder onBind(Intent intent) {
			// Returning null means clients cannot bind; the service is used only through started
			// intents.
			return null;
		}

	}

}
