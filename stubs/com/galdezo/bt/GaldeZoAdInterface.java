package com.galdezo.bt;

import android.view.View;

/**
 * Stand-in for the GaldeZo SDK's ad interface: what MultipleAdThread plays and GaldeZoAd is.
 */
public interface GaldeZoAdInterface {
	View getAdView();

	void startAd();

	void stopAd();
}
