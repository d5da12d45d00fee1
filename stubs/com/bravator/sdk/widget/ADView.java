package com.bravator.sdk.widget;

/**
 * Stand-in for the ad SDK's ad view, told when its interaction report was answered.
 */
public class ADView {
	public boolean iaAnswered;

	public void onIaResult() {
		iaAnswered = true;
	}
}
