package com.bravator.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's store of ads to show offline.
 */
public class CacheOfflineADs {
	private final List<AdvertisementProperties> ads = new ArrayList<AdvertisementProperties>();

	public void addOfflineAD(AdvertisementProperties ad) {
		ads.add(ad);
	}

	public int size() {
		return ads.size();
	}
}
