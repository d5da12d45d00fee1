package com.bravator.sdk.ads;

import android.content.Context;
import android.util.Log;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's manager, an ad service: it holds the ads it was handed and turns an
 * ad's JSON into AdvertisementProperties; it fetches nothing.
 */
public class AdManager {
	static CacheOfflineADs offlineAds;
	static final List<AdvertisementProperties> ads = new ArrayList<AdvertisementProperties>();
	final Context context;
	final Factory factory = new Factory();
	Serializer serializer;
	boolean hasOfflineAd;
	final List<Object> pendingViews = new ArrayList<Object>();

	public AdManager(Context context) {
		this.context = context;
	}

	static class Factory {
		Serializer CreateAdvertisementProperties() {
			return new Serializer();
		}
	}

	static class Serializer {
		Object getPojo(String json, Class<?> type) {
			try {
				return AdvertisementProperties.fromJson(new JSONObject(json));
			} catch (Exception e) {
				return null;
			}
		}
	}

	static void fetchAds(AdManager manager, Context context) {
		logInfo("no ad server here");
	}

	static void refreshOfflineAds(AdManager manager) {
		logInfo("offline ads: " + offlineAds.size());
	}

	static String getCachePath(Context context, String adId) {
		return new File(context.getCacheDir(), adId).getPath();
	}

	static void logInfo(String message) {
		Log.i("AdManager", message);
	}

	static void logMessage(String message) {
		Log.d("AdManager", message);
	}
}
