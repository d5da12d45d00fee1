package com.bravator.sdk.ads;

/**
 * Stand-in for the ad SDK's worker, which belongs to one AdManager.
 */
class AdWorker {
	final AdManager adManager;

	AdWorker(AdManager adManager) {
		this.adManager = adManager;
	}
}
