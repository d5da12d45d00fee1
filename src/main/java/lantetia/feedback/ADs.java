package lantetia.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.Random;

/**
 * The app's banner ads: init names the ad networks and the layout, start puts a banner for each
 * network into that layout.
 */
public class ADs {
	private static final int[] WORDS = { R.string.ads_words0, R.string.ads_words1,
			R.string.ads_words2, R.string.ads_words3, R.string.ads_words4,
			R.string.ads_words5, R.string.ads_words6 };
	private static final Random RANDOM = new Random();
	private String kusogi, admod;
	private Activity activity;
	private LinearLayout layout;

	public void init(String kusogi, Bundle galdezo, String admod, Activity activity,
			LinearLayout layout) {
		this.kusogi = kusogi;
		this.admod = admod;
		this.activity = activity;
		this.layout = layout;
	}

	public void start() {
		// kusogi comes before admod; a null id gets no banner.
		for (String id : new String[] { kusogi, admod }) {
			if (id != null)
				lantetiaMethod.initComercail(layout, activity, id);
		}
	}

	public static String getAdsWord(Context context) {
		// Each call picks one of the seven words, each with equal chance.
		return context.getString(WORDS[RANDOM.nextInt(WORDS.length)]);
	}
}
