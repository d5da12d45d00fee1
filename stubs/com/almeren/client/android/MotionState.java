package com.almeren.client.android;

/**
 * Stand-in for the analytics agent's motion states.
 */
enum MotionState {
	Stationary, Moving, Sleeping
}
