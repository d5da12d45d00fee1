package com.bravator.sdk.protocol.response;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the ad SDK's answer to an ad request: success, the ad's JSON and its images.
 */
public class AdResponse {
	private final boolean success;
	private final String content;
	private final List<byte[]> images;

	public AdResponse(boolean success, String content, List<byte[]> images) {
		this.success = success;
		this.content = content;
		this.images = images;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getContent() {
		return content;
	}

	public List<byte[]> getImages(Context context) {
		return images;
	}

	public List<byte[]> getCacheImages(Context context) {
		return images;
	}
}
