package com.bravator.sdk.protocol;

import android.os.Handler;

import java.util.Timer;

/**
 * Stand-in for the ad SDK's protocol session: the sender's handler, its timer and its counts.
 */
public class Session {
	static final Object lock = new Object();
	Boolean readyFlag = false;
	Timer timer;
	int sentCount;
	int attempts;
	Handler handler;

	void setHandler(Handler handler) {
		this.handler = handler;
	}

	void cancelTimer() {
		if (timer != null)
			timer.cancel();
	}

	void handleError() {
		cancelTimer();
		attempts++;
	}
}
