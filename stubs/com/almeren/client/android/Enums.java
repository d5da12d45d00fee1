package com.almeren.client.android;

/**
 * Stand-in for the analytics agent's enumerations.
 */
public class Enums {
	public enum Gender {
		MALE, FEMALE
	}

	public enum Scope {
		SESSION, USER
	}

	public enum DataCollectionMode {
		DEFAULT, CONSERVATIVE, PRECISE
	}
}
