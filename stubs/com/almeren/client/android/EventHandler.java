package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics agent's event handler, an analytics service: it keeps every event
 * it is given, in memory.
 */
public class EventHandler {
	public enum EventType {
		CUSTOM_EVENT
	}

	public final List<String> events = new ArrayList<String>();
	public long lastEventTime;

	public void logTypedEvent(EventType type, String label, List<Attribute> attributes, boolean now) {
		events.add(type + " " + label + " " + Attribute.toJsonArray(attributes));
	}

	public void logEvent(String label, List<Attribute> attributes, boolean now) {
		events.add(label + " " + Attribute.toJsonArray(attributes));
	}

	public void setLastEventTime(long time) {
		lastEventTime = time;
	}

	public void startSession() {
		events.add("session start");
	}

	public void endSession() {
		events.add("session end");
	}

	public void logLocation(Double latitude, Double longitude, Double altitude, Float accuracy, Float speed,
			Float bearing) {
		events.add("location " + latitude + "," + longitude);
	}

	public void logPageView(String pageLabel) {
		events.add("page " + pageLabel);
	}
}
