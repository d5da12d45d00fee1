package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdWhirl ad service's banner view: a plain banner that names its ad id.
 */
public class AdWhirlLayout extends TextView {

	public AdWhirlLayout(Activity activity, String adWhirlID) {
		super(activity);
		// The fixed text only names the ID and loads no ad, unlike AdWhirl's layout, which fetches
		// ads.
		setText("AD " + adWhirlID);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 90, 160));
	}
}
