package jsonschema.gw.pl.system.messaging_tools.v0_1;

import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * Typed view over a CustomEvents entry; Acknowledgement.getcustomEvents wraps each element of its
 * list in this type.
 */
@SimplePropertyProcessing 
public class CustomEvents extends gw.api.json.JsonWrapper {
  private static final String FQN = "gw.pl.system.messaging_tools-0.1#/definitions/CustomEvents";

  public CustomEvents() {
  }

  private CustomEvents(final gw.api.json.JsonObject jsonObj) {
    super(jsonObj);
  }

  /**
   * A null element passed through here stays null instead of becoming an empty wrapper.
   */
  public static CustomEvents wrap(final gw.api.json.JsonObject jsonObject) {
    return jsonObject == null ? null : new CustomEvents(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Parses this type from a JSON payload, automatically wrapping the data as a
   * wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @return An instance of the wrapped object.
   */

  public static CustomEvents parse(final String payload) {
    return payload == null ? null : wrap(gw.api.json.JsonParser.OBJECT.parse(payload, FQN));
  }

  /**
   * Parses this type from a JSON payload, automatically wrapping the data as a
   * wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @param jsonValidationResult The result object to hold any errors found
   * during validation.
   * @return An instance of the wrapped object.
   */

  public static CustomEvents parse(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    return payload == null ? null : wrap(gw.api.json.JsonParser.OBJECT.parse(payload, FQN, jsonValidationResult, deserializationOptions));
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @return A list containing instances of the wrapped object.
   */

  public static List<CustomEvents> parseArray(final String payload) {
    // Returns null for a null payload instead of an empty list.
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<CustomEvents>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN), CustomEvents::wrap);
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @param jsonValidationResult The result object to hold any errors found
   * during validation.
   * @return A list containing instances of the wrapped object.
   */

  public static List<CustomEvents> parseArray(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<CustomEvents>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN, jsonValidationResult, deserializationOptions), CustomEvents::wrap);
  }

  /**
   * Unchecked cast: generic element types are erased, so a non-String entry is not caught here. It
   * only fails where an element is used as a String.
   */
  public List<String> getevents() {
    return (List<String>)getTyped("events");
  }

  public void setevents(final List<String> value) {
    put("events", value);
  }

  /**
   * Adds a plain String, not a wrapper, since events holds strings rather than objects.
   */
  public void addToEvents(final String value) {
    addToListHelper("events", value);
  }

  /**
   * The cast throws ClassCastException if the stored value is not a String.
   */
  public String getobjectKey() {
    return (String)getTyped("objectKey");
  }

  public void setobjectKey(final String value) {
    put("objectKey", value);
  }

}
