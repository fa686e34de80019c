package jsonschema.gw.pl.system.maintenance_tools.v1_0;

import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * Top-level container whose only property is the workqueues list.
 */
@SimplePropertyProcessing 
public class Workqueues extends gw.api.json.JsonWrapper {
  /**
   * Points at the Workqueues definition; parse and parseArray pass it to the parser on every call.
   */
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/Workqueues";

  /**
   * Public no-argument constructor for building an instance from scratch before filling it with
   * setters.
   */
  public Workqueues() {
  }

  private Workqueues(final gw.api.json.JsonObject jsonObj) {
    super(jsonObj);
  }

  /**
   * A null object yields null, not an empty container.
   */
  public static Workqueues wrap(final gw.api.json.JsonObject jsonObject) {
    return jsonObject == null ? null : new Workqueues(jsonObject);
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

  public static Workqueues parse(final String payload) {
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

  public static Workqueues parse(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    return payload == null ? null : wrap(gw.api.json.JsonParser.OBJECT.parse(payload, FQN, jsonValidationResult, deserializationOptions));
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @return A list containing instances of the wrapped object.
   */

  public static List<Workqueues> parseArray(final String payload) {
    // A null payload returns null; the element converter is wrap, so its null rule applies to each
    // element.
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<Workqueues>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN), Workqueues::wrap);
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @param jsonValidationResult The result object to hold any errors found
   * during validation.
   * @return A list containing instances of the wrapped object.
   */

  public static List<Workqueues> parseArray(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<Workqueues>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN, jsonValidationResult, deserializationOptions), Workqueues::wrap);
  }

  /**
   * The same key is used by setworkqueues and addToWorkqueues; all three must change together.
   */
  public List<Workqueue> getworkqueues() {
    return getWrappedList("workqueues", Workqueue::wrap);
  }

  public void setworkqueues(final List<Workqueue> value) {
    putWrappedList("workqueues", value);
  }

  /**
   * Appends one element to the workqueues property through the inherited list helper.
   */
  public void addToWorkqueues(final Workqueue value) {
    addToListHelper("workqueues", value);
  }

}
