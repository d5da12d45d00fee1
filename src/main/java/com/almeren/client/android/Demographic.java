/*
 * Holds optional demographic fields for one user, built from a string map by fromMap and turned
 * into JSON by toJson. Fields left unset stay null (or zero for age) and are left out of the JSON,
 * and toJson returns null when nothing at all was set.
 */
package com.almeren.client.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Demographic implements Syncable {

  public enum RelationshipStatus
  {
    UNSPECIFIED,
    SINGLE,
    IN_A_RELATIONSHIP,
    MARRIED,
    DIVORCED;

    public static RelationshipStatus fromName(String name)
    {
      // valueOf throws on a name that is not an exact constant, including a lower-case one, and
      // fromMap catches that.
      return valueOf(name);
    }
  }

  public enum Ethnicity
  {
    UNSPECIFIED,
    CAUCASIAN,
    AFRICAN_AMERICAN,
    ASIAN,
    HISPANIC,
    OTHER;

    public static Ethnicity fromName(String name)
    {
      return valueOf(name);
    }
  }

  public enum Income
  {
    UNSPECIFIED,
    UNDER_25K,
    BETWEEN_25K_50K,
    BETWEEN_50K_75K,
    BETWEEN_75K_100K,
    BETWEEN_100K_150K,
    BETWEEN_150K_200K,
    OVER_200K;

    public static Income fromName(String name)
    {
      return valueOf(name);
    }
  }

  public enum Education
  {
    UNSPECIFIED,
    NO_COLLEGE,
    COLLEGE,
    GRADUATE_DEGREE,
    POST_GRADUATE;

    public static Education fromName(String name)
    {
      return valueOf(name);
    }
  }

	private String provider;
  /**
   * A plain int, so 0 means unset; toJson only writes ages above zero.
   */
  private int age;
  private Enums.Gender gender;
  private String firstName;
  private String lastName;
            private String zip;
  private Education education;
  private Income income;
  private Ethnicity ethnicity;
  private RelationshipStatus relationshipStatus;
  /**
   * Boxed so that unset (null) differs from zero children, which toJson still writes.
   */
  private Integer children;
  private List<Attribute> attributes;

  public Demographic() { }

  public static Demographic fromMap(HashMap<String, String> map)
  {
    // Each entry is parsed on its own: unknown keys are ignored, and an entry that fails is logged
    // and skipped while the others are kept.
    Demographic demographic = new Demographic();
    for (Map.Entry<String, String> entry : map.entrySet()) {
      try {
        // Number fields go through Integer.valueOf, so non-numeric text throws
        // NumberFormatException and lands in the catch below.
        if (entry.getKey().equals("provider"))
          demographic.provider = entry.getValue();
        else if (entry.getKey().equals("age"))
          demographic.age = Integer.valueOf(entry.getValue());
        else if (entry.getKey().equals("gender"))
          demographic.gender = Enums.Gender.valueOf(entry.getValue());
        else if (entry.getKey().equals("firstName"))
          demographic.firstName = entry.getValue();
        else if (entry.getKey().equals("lastName"))
          demographic.lastName = entry.getValue();
        else if (entry.getKey().equals("zip"))
          demographic.zip = entry.getValue();
        else if (entry.getKey().equals("education"))
          demographic.education = Education.fromName(entry.getValue());
        else if (entry.getKey().equals("income"))
          demographic.income = Income.fromName(entry.getValue());
        else if (entry.getKey().equals("ethnicity"))
          demographic.ethnicity = Ethnicity.fromName(entry.getValue());
        else if (entry.getKey().equals("relationshipStatus"))
          demographic.relationshipStatus = RelationshipStatus.fromName(entry.getValue());
        else if (entry.getKey().equals("children"))
          demographic.children = Integer.valueOf(entry.getValue());
        else if (entry.getKey().equals("attribute")) {
          // The map key is the singular attribute, matching the key toJson writes.
          demographic.attributes = Attribute.parseList(entry.getValue());
        }
      }
      catch (Exception ex) {
        PlacedLog.warn("PlacedAgent", String.format("Error setting Demographic - %s", entry.getKey()));
      }
    }
    return demographic;
  }

  public String toJson()
  {
    boolean hasError = false;
    JSONObject json = new JSONObject();
    try {
      if (this.provider != null)
        json.put("provider", this.provider);
      // Zero or negative ages are dropped.
      if (this.age > 0)
        json.put("age", this.age);
      if (this.gender != null)
        json.put("gender", this.gender.toString());
      if (this.firstName != null)
        json.put("firstName", this.firstName);
      if (this.lastName != null)
        json.put("lastName", this.lastName);
      if (this.zip != null)
        json.put("zip", this.zip);
      if (this.education != null)
        json.put("education", this.education.toString());
      if (this.income != null)
        json.put("income", this.income.toString());
      if (this.ethnicity != null)
        json.put("ethnicity", this.ethnicity.toString());
      if (this.relationshipStatus != null)
        json.put("relationshipStatus", this.relationshipStatus.toString());
      if ((this.children != null) && (this.children.intValue() >= 0))
        json.put("children", this.children);
      // The array is built twice; a null result leaves the key out.
      if (Attribute.toJsonArray(this.attributes) != null)
        json.put("attribute", Attribute.toJsonArray(this.attributes));
    }
    catch (JSONException ex) {
      // On failure the fields put so far remain in the object and are still returned below.
      hasError = true;
      PlacedLog.error("PlacedAgent", "Failed to convert Demographic to JSON. " + ex.getMessage(), null);
    }

    // No field was set: there is nothing to send
    if (!hasError && json.length() == 0) {
      return null;
    }
    // After an error even an empty object comes back as text rather than null.
    return json.toString();
  }
}
