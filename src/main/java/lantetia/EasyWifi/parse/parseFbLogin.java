package lantetia.EasyWifi.parse;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookSignIn;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import bolts.Continuation;
import bolts.Task;
import lantetia.EasyWifi.core.SQLite;
import lantetia.EasyWifi.core.WifiM;

/**
 * Cloud backup of the hotspot settings: Facebook sign-in, then Parse for the user and its
 * "config" objects. The server and application id come from parse.properties.
 */
public class parseFbLogin {
	private static boolean inited = false;

	public static synchronized void init(Activity activity) {
		// The class lock and the flag make Parse initialize at most once per process.
		if (inited)
			return;
		Properties p = new Properties();
		try {
			p.load(parseFbLogin.class.getResourceAsStream("/parse.properties"));
		} catch (Exception e) {
			// A missing or unreadable file leaves inited false, so the next call tries again.
			throw new IllegalStateException("parse.properties", e);
		}
		Parse.initialize(new Parse.Configuration.Builder(activity.getApplicationContext())
				.applicationId(p.getProperty("applicationId")).server(p.getProperty("server")).build());
		inited = true;
	}

	/**
	 * Answers the callback with the Parse user of the Facebook account, or with null and the
	 * error when either sign-in fails.
	 */
	public static void logIn(Activity activity, final LogInCallback callback) {
		Map<String, String> authData = FacebookSignIn.logIn();
		if (authData == null) {
			callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "no Facebook sign-in"));
			return;
		}
		ParseUser.logInWithInBackground("facebook", authData).continueWith(
				new Continuation<ParseUser, Void>() {
					@Override
					public Void then(Task<ParseUser> task) {
						Exception e = task.getError();
						// A non-Parse error is wrapped, so the callback always gets a
						// ParseException or null.
						callback.done(task.getResult(), e == null || e instanceof ParseException
								? (ParseException) e : new ParseException(e));
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	public static void uploadData(Activity activity, ParseUser user) {
		ParseObject.saveAllInBackground(new SQLite(activity).getAllSettingForParse(user));
	}

	public static void setFBLoginBeforeState(Activity activity, boolean beok) {
		activity.getSharedPreferences("parseFbLogin", Context.MODE_PRIVATE).edit()
				.putBoolean("FBLoginBefore", beok).commit();
	}

	public static boolean getFBLoginBeforeState(Activity activity) {
		return activity.getSharedPreferences("parseFbLogin", Context.MODE_PRIVATE).getBoolean("FBLoginBefore", false);
	}

	/**
	 * Uploads the local settings when the server has none of this user's "config" objects;
	 * otherwise a device that has not signed in before restores them, and WifiM re-reads its
	 * hotspot lists. Either way the device then counts as signed in before.
	 */
	public static void isSettingTableOnServer(final Activity activity, final ParseUser user) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("config");
		query.whereEqualTo("ParseUser", user);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// On a query error nothing is uploaded or restored, and the signed-in-before flag
				// is left unchanged.
				if (e != null)
					return;
				if (objects.size() == 0) {
					uploadData(activity, user);
				} else if (!getFBLoginBeforeState(activity)) {
					new SQLite(activity).setAllSettingFromParse(objects);
					// The lists are read again after the restore so that they hold the restored
					// data.
					WifiM.getInstance().readXMLHotspotList();
					WifiM.getInstance().readUserDefinedHotspot();
				}
				setFBLoginBeforeState(activity, true);
			}
		});
	}
}
