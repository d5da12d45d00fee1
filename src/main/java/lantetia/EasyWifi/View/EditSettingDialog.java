/*
 * Shows every boolean setting that EasyWifiSetting lists as a labelled toggle row in a cancelable
 * dialog. Flipping a toggle writes the new value into the row's map and saves it through
 * EasyWifiSetting at once, so the dialog needs no save step.
 */
package lantetia.EasyWifi.View;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

import lantetia.EasyWifi.EasyWifiSetting;
import lantetia.EasyWifi.R;
import lantetia.EasyWifi.staticValue;

/**
 * One row for each boolean setting; its toggle saves the change at once.
 */
public class EditSettingDialog extends Dialog {

	public EditSettingDialog(final Activity activity) {
		super(activity);
		setContentView(R.layout.edit_setting);
		setTitle(activity.getString(R.string.Notification_Setting));
		final EasyWifiSetting setting = EasyWifiSetting.getInstance();
		List<HashMap<String, Object>> items = setting.getSettingList(activity);
		ListView list = (ListView) findViewById(R.id.settingListView);
		list.setAdapter(new ArrayAdapter<HashMap<String, Object>>(activity, R.layout.edit_setting_item, items) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null)
					row = activity.getLayoutInflater().inflate(R.layout.edit_setting_item, parent, false);
				final HashMap<String, Object> item = getItem(position);
				// The same key serves two purposes: it names the string resource used as the
				// label, and it is the setting key written on change.
				final String key = (String) item.get("key");
				((TextView) row.findViewById(R.id.textViewKey))
						.setText(staticValue.getStringResourceByName(activity, key));
				ToggleButton toggle = (ToggleButton) row.findViewById(R.id.toggleButtonValue);
				// Rows are recycled, so a reused toggle still has the previous row's listener.
				// Clearing it before setChecked stops that listener from saving this row's value
				// under the other row's key.
				toggle.setOnCheckedChangeListener(null);
				// The map's value must be a non-null Boolean, or unboxing throws.
				toggle.setChecked((Boolean) item.get("value"));
				toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Keeping the map in step lets a recycled row show the new state when it
						// scrolls back into view.
						item.put("value", isChecked);
						setting.setBoolean(activity, key, isChecked);
					}
				});
				return row;
			}
		});
		setCancelable(true);
	}
}
