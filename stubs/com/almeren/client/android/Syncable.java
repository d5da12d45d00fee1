package com.almeren.client.android;

/**
 * Stand-in for the analytics agent's data that is sent as JSON.
 */
interface Syncable {
	String toJson();
}
