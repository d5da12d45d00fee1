/*
 * Converts between JSON array text and lists of place records. parseList builds a new Place from
 * the keys of each array object, reading every value as a string, and toJsonArray writes every
 * field back into one object per place. Errors are logged and never thrown, so callers get a
 * partial list or array rather than an exception.
 */
package com.almeren.client.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Place
{
  private static Place template = new Place();
  private String stableId;
  private String provider;
  private String identifier;
  private String name;
  private String category;
  private String street;
  private String city;
  private String state;
  private String zip;
  private Double latitude;
  private Double longitude;

  public Place() { }

  public static List<Place> parseList(String jsonString)
  {
    List<Place> placeList = new ArrayList<Place>();
    if (!TextUtils.isEmpty(jsonString)) {
      try {
        // On any parse error the loop stops, yet the places added before it are still returned.
        JSONArray placeArray = new JSONArray(jsonString);
        for(int i=0; i < placeArray.length(); i++){
          // Throws JSONException when an element is not an object, which ends parsing at that
          // element.
          JSONObject singlePlaceObject = placeArray.getJSONObject(i);
          JSONArray elements = singlePlaceObject.names();
          Place place = new Place();
          // An object with no keys has no names and makes an empty place.
          for(int j=0; elements != null && j < elements.length(); j++){
            // Keys are unique within an object, so at most one of the separate checks below
            // matches; unrecognized keys are ignored.
            String key = elements.getString(j);
            // getString turns numbers into text, so latitude and longitude get parsed back with
            // Double.valueOf. A value that is not a number throws NumberFormatException, which
            // stops parsing like invalid JSON.
            String value = singlePlaceObject.getString(elements.getString(j));
            if (key.equals("provider")){
              place.provider = value;
            }
            if (key.equals("identifier")){
              place.identifier = value;
            }
            if (key.equals("latitude")){
              place.latitude = Double.valueOf(value);
            }
            if (key.equals("longitude")){
              place.longitude = Double.valueOf(value);
            }
            if (key.equals("name")){
              place.name = value;
            }
            if (key.equals("category")){
              place.category = value;
            }
            if (key.equals("street")){
              place.street = value;
            }
            if (key.equals("city")){
              place.city = value;
            }
            if (key.equals("state")){
              place.state = value;
            }
            if (key.equals("zip")){
              place.zip = value;
            }
            if (key.equals("stableId")){
              place.stableId = value;
            }
          }
          placeList.add(place);
        }
      } catch (JSONException | NumberFormatException e) {
        PlacedLog.error("PlacedAgent", "Error Parsing JSON to Places." + e.getMessage(), null);
      }
    }
    return placeList;
  }

  public static JSONArray toJsonArray(List<Place> placeList)
  {
    JSONArray result = null;
    if ((placeList != null) && (placeList.size() > 0))
    {
      result = new JSONArray();
      for (Place currItem : placeList) {
        try {
          JSONObject currObject = new JSONObject();
          // org.json removes a key when put is given null, so unset fields are left out of the
          // object.
          currObject.put("provider", currItem.provider);
          currObject.put("identifier", currItem.identifier);
          currObject.put("latitude", currItem.latitude);
          currObject.put("longitude", currItem.longitude);
          currObject.put("name", currItem.name);
          currObject.put("category", currItem.category);
          currObject.put("street", currItem.street);
          currObject.put("city", currItem.city);
          currObject.put("state", currItem.state);
          currObject.put("zip", currItem.zip);
          currObject.put("stableId", currItem.stableId);
          result.put(currObject);
        } catch (JSONException e) {
          // Only the failing place is skipped; the loop goes on with the rest.
          PlacedLog.error("PlacedAgent", "Error creating Places JSON." + e.getMessage(), null);
        }
      }
    }
    return result;
  }
}
