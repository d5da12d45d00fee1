package com.bravator.sdk.model;

import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's ad description: id, type, offline flag, action and images.
 */
public class AdvertisementProperties {
	private String adID, type, isOffline;
	private Action action;
	private List<?> imageList;

	public static class Action {
		private String actionType;

		public String getActionType() {
			return actionType;
		}
	}

	public static AdvertisementProperties fromJson(JSONObject json) {
		AdvertisementProperties ad = new AdvertisementProperties();
		ad.adID = json.optString("adID");
		ad.type = json.optString("type");
		ad.isOffline = json.optString("isOffline", "N");
		ad.action = new Action();
		ad.action.actionType = json.optString("actionType");
		return ad;
	}

	public void setImageList(List<?> imageList) {
		this.imageList = imageList;
	}

	public String getAdID() {
		return adID;
	}

	public String getType() {
		return type;
	}

	public Action getAction() {
		return action;
	}

	public String getIsOffline() {
		return isOffline;
	}
}
