/*
 * Shows a grid of hotspot entries and lets the user open one for editing, add a user-defined
 * entry, or sign in to the cloud service. The grid is backed by HotspotList through a
 * SimpleAdapter. Each reload clears that list, refreshes the grid and asks for the data again
 * through a pending intent, so the grid stays empty until the list is filled. The toggle switch
 * picks which list is asked for: the full list when off, user-defined entries only when on.
 * Closing an edit dialog reloads whichever list the switch currently selects.
 */
package lantetia.EasyWifi.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;

import lantetia.EasyWifi.R;
import lantetia.EasyWifi.core.XMLHotspot;
import lantetia.EasyWifi.core.XMLHotspotUserDefined;
import lantetia.EasyWifi.parse.parseFbLogin;
import lantetia.EasyWifi.staticValue;

public class EditXMLHotspotViewDialog extends Dialog {
	private String TAG = "EditXMLHotspotListDialog";
	ArrayList<HashMap<String, Object>> HotspotList = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter saImageItems;
	GridView gridView;
	ToggleButton xmlHotspotSwitch;
	Activity activity;
	public Button bCancel;

	public EditXMLHotspotViewDialog(Activity owner) {
		super(owner);
		this.activity = owner;
		this.setTitle(owner.getString(R.string.edit));
		setContentView(R.layout.edithotspot_view);
		UIinit();
		this.setCancelable(true);
		// The first load is the full list, which matches the switch's unchecked state.
		sendACTION_NEED_XMLHOTSPOTLIST();
	}

	public void UIinit() {
		bCancel = (Button) findViewById(R.id.buttonCancel);
		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCancel();
			}
		});
		Button bSetting = (Button) findViewById(R.id.buttonHotspotSetting);
		bSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new EditSettingDialog(activity).show();
			}
		});
		Button bNews = (Button) findViewById(R.id.buttonNews);
		bNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				staticValue.showLog(activity);
			}
		});
		Button bCloud = (Button) findViewById(R.id.buttonCloud);
		bCloud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				parseFbLogin.init(activity);
				// With no user the sign-in failed or was dropped, so only a toast is shown. A
				// newly created user gets this device's data uploaded and the earlier-login flag
				// set to true. A returning user goes through isSettingTableOnServer instead.
				parseFbLogin.logIn(activity, new LogInCallback() {
					@Override
					public void done(ParseUser user, ParseException err) {
						if (user == null) {
							Toast.makeText(v.getContext(), R.string.needToLogin,
									Toast.LENGTH_SHORT).show();
						} else if (user.isNew()) {
							parseFbLogin.uploadData(activity, user);
							parseFbLogin.setFBLoginBeforeState(activity, true);
						} else {
							parseFbLogin.isSettingTableOnServer(activity, user);
						}
					}
				});
			}
		});
		xmlHotspotSwitch = (ToggleButton) findViewById(R.id.ButtonSwitch);
		xmlHotspotSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						clickSwitch(isChecked);
					}
				});

		gridView = (GridView) findViewById(R.id.gridViewHotspot);
		// The key and id arrays pair up by position, so "TypeImage" fills R.id.TypeImage, and so
		// on. Each map in HotspotList must therefore hold these keys.
		saImageItems = new SimpleAdapter(activity, HotspotList,
				R.layout.item, new String[] { "TypeImage", "hotspotType",
						"IsGetDataImage" }, new int[] { R.id.TypeImage,
						R.id.hotspotType, R.id.IsGetDataImage });
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid item must be a ViewHotspotListObject holding the keys "XMLHotspot" and
				// "TypeImage". The last argument tells the edit dialog whether the entry is
				// user-defined.
				ViewHotspotListObject item = (ViewHotspotListObject) parent
						.getItemAtPosition(position);
				XMLHotspot h = (XMLHotspot) item.get("XMLHotspot");
				int ti = (Integer) item.get("TypeImage");
				EditXMLHotspotDialog EDH = new EditXMLHotspotDialog(activity,
						h, ti, h.getType() == staticValue.XMLHotspotUserDefined);
				// Reloading on cancel lets edits show up in the grid, and it respects the switch
				// so the user stays on the same list.
				EDH.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (!xmlHotspotSwitch.isChecked())
							sendACTION_NEED_XMLHOTSPOTLIST();
						else
							sendACTION_NEED_XMLHOTSPOTLIST_USERDEFINED();
					}
				});
				EDH.show();
			}
		});
		saImageItems.notifyDataSetChanged();
	}

	/**
	 * Clearing and notifying before the request means stale entries are never shown while new data
	 * is awaited.
	 */
	private void sendACTION_NEED_XMLHOTSPOTLIST() {
		HotspotList.clear();
		saImageItems.notifyDataSetChanged();
		staticValue.sendPendingIntent(activity,
				staticValue.ACTION_NEED_XMLHOTSPOTLIST);
	}

	private void sendACTION_NEED_XMLHOTSPOTLIST_USERDEFINED() {
		HotspotList.clear();
		saImageItems.notifyDataSetChanged();
		staticValue.sendPendingIntent(activity,
				staticValue.ACTION_NEED_XMLHOTSPOTLIST_USERDEFINED);
	}

	protected void clickSwitch(boolean isChecked) {
		Button ba = (Button) findViewById(R.id.buttonAddUserDefined);
		if (!isChecked) {
			sendACTION_NEED_XMLHOTSPOTLIST();
			ba.setVisibility(View.GONE);
		} else {
			sendACTION_NEED_XMLHOTSPOTLIST_USERDEFINED();
			ba.setVisibility(View.VISIBLE);
			// The listener is set again each time the switch turns on, and it replaces the earlier
			// one. It opens the editor on a fresh user-defined hotspot with the user-setting icon.
			ba.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					XMLHotspotUserDefined h = new XMLHotspotUserDefined();
					int ti = R.drawable.user_setting;
					EditXMLHotspotDialog EDH = new EditXMLHotspotDialog(
							activity, h, ti, true);
					EDH.show();
				}
			});
		}
	}

	public void clickCancel() {
		cancel();
	}
}
