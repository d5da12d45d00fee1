package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the analytics agent's event attribute: a key and a value, to and from a JSON
 * array of {"key", "value"} objects.
 */
public class Attribute {
	public final String key;
	public final String value;

	public Attribute(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public static List<Attribute> parseList(String json) {
		List<Attribute> list = new ArrayList<Attribute>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++)
				list.add(new Attribute(array.getJSONObject(i).getString("key"), array.getJSONObject(i).optString("value")));
		} catch (JSONException e) {
			PlacedLog.error("PlacedAgent", "Error parsing attributes. " + e.getMessage(), null);
		}
		return list;
	}

	/**
	 * Null for a null or empty list.
	 */
	public static JSONArray toJsonArray(List<Attribute> attributes) {
		if (attributes == null || attributes.isEmpty())
			return null;
		JSONArray array = new JSONArray();
		for (Attribute a : attributes) {
			try {
				array.put(new JSONObject().put("key", a.key).put("value", a.value));
			} catch (JSONException e) {
				PlacedLog.error("PlacedAgent", "Error creating attributes JSON. " + e.getMessage(), null);
			}
		}
		return array;
	}
}
