package com.bravator.sdk.protocol;

import java.util.TimerTask;

/**
 * Stand-in for the ad SDK's reply timeout: an unanswered send counts as an error.
 */
class TimeoutTask extends TimerTask {
	private final UdpSenderThread owner;

	TimeoutTask(UdpSenderThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.session.handleError();
	}
}
