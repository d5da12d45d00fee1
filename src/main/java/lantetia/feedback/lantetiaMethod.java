/*
 * Static helpers for an Activity: they look up a string resource by its name, add an AdWhirl ad
 * view into a given layout, and supply two click listeners. One listener opens the fans URL from
 * resources, and the other starts an email addressed to support with the app name as subject. None
 * of them share state, so they can be called in any order.
 */
package lantetia.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

import java.util.Locale;

/**
 * lantetiaMethod Activity
 * 
 */
public class lantetiaMethod extends Activity {
	
	public void init(){
		// Only logs the default locale's display language; nothing is stored.
		String userLocale = Locale.getDefault().getDisplayLanguage();
		Log.d("locale",userLocale);
		
	}
	
	

	/**
	 * 根据ResourceId的名字获取String值返回，没取到则返回""
	 * 
	 * @param context
	 * @param strResName
	 *            String 资源的名字
	 * @return String
	 */
	public static String getStringResourceByName(Context context,
			String strResName) {
		String str = "";
		try {
			// getIdentifier returns 0 for an unknown name, and getString(0) then throws, so the
			// empty catch leaves the result as "".
			int resId = context.getResources().getIdentifier(strResName,
					"string", context.getPackageName());
			str = context.getString(resId);
		} catch (Exception e) {
		}
		return str;

	}

	public static boolean initComercail(LinearLayout adMain, Activity activity,
			String adWhirlID) {
		try {

			Log.d("adWhirlID", adWhirlID);
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(activity, adWhirlID);
			RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			// Fixed 320 by 52 pixel size overrides the FILL_PARENT values given to the
			// constructor.
			adWhirlLayoutParams.width = 320;
			adWhirlLayoutParams.height = 52;
			adMain.addView(adWhirlLayout, adWhirlLayoutParams);
			adMain.invalidate();

			// True once the view is added; any failure in creating or adding it is logged and
			// yields false.
			return true;
		} catch (Exception e) {
			Log.d("lantetiaMethod", e.toString());
		}
		return false;
	}

	public static View.OnClickListener fbAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String FB_URL = v.getContext().getString(R.string.fans);
			// An empty fans string means no view intent is started.
			if (FB_URL.length() > 0) {

				Uri uriUrl = Uri.parse(FB_URL);
				Intent it = new Intent(Intent.ACTION_VIEW, uriUrl);
				v.getContext().startActivity(it);

			}
		}
	};

	public static View.OnClickListener mailAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "support@feedback.example" });
			// The subject is the app's name resource; the body is left empty.
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, v
					.getContext().getString(R.string.app_name));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			// The message/rfc822 type marks the send as an email message.
			emailIntent.setType("message/rfc822");
			v.getContext().startActivity(emailIntent);

		}
	};

}
