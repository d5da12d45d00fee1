package com.bravator.sdk.protocol.response;

/**
 * Stand-in for the ad SDK's answer to an interaction report.
 */
public class IaResponse {
	private final boolean success;

	public IaResponse(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
