package com.almeren.client.android;

import android.location.Location;

/**
 * Stand-in for the analytics agent's location reading with the time it was taken.
 */
final class TimedLocation {
	final long timestamp;
	final Location location;

	TimedLocation(long timestamp, Location location) {
		this.timestamp = timestamp;
		this.location = location;
	}
}
