package jsonschema.gw.pl.system.messaging_tools.v0_1;

import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * Typed view over the Acknowledgement definition of the messaging tools schema, at the version
 * given in FQN.
 */
@SimplePropertyProcessing 
public class Acknowledgement extends gw.api.json.JsonWrapper {
  /**
   * Schema reference: schema name and version followed by a JSON pointer to the definition. It is
   * passed to the parser on every parse call.
   */
  private static final String FQN = "gw.pl.system.messaging_tools-0.1#/definitions/Acknowledgement";

  public Acknowledgement() {
  }

  private Acknowledgement(final gw.api.json.JsonObject jsonObj) {
    super(jsonObj);
  }

  public static Acknowledgement wrap(final gw.api.json.JsonObject jsonObject) {
    return jsonObject == null ? null : new Acknowledgement(jsonObject);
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

  public static Acknowledgement parse(final String payload) {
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

  public static Acknowledgement parse(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    // A null payload skips the parser entirely, so no validation entries are recorded for it.
    return payload == null ? null : wrap(gw.api.json.JsonParser.OBJECT.parse(payload, FQN, jsonValidationResult, deserializationOptions));
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @return A list containing instances of the wrapped object.
   */

  public static List<Acknowledgement> parseArray(final String payload) {
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<Acknowledgement>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN), Acknowledgement::wrap);
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @param jsonValidationResult The result object to hold any errors found
   * during validation.
   * @return A list containing instances of the wrapped object.
   */

  public static List<Acknowledgement> parseArray(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<Acknowledgement>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN, jsonValidationResult, deserializationOptions), Acknowledgement::wrap);
  }

  public String getackCode() {
    return (String)getTyped("ackCode");
  }

  public void setackCode(final String value) {
    put("ackCode", value);
  }

  /**
   * Read back as wrappers built by CustomEvents.wrap over the stored objects.
   */
  public List<CustomEvents> getcustomEvents() {
    return getWrappedList("customEvents", CustomEvents::wrap);
  }

  public void setcustomEvents(final List<CustomEvents> value) {
    putWrappedList("customEvents", value);
  }

  public void addToCustomEvents(final CustomEvents value) {
    addToListHelper("customEvents", value);
  }

  public Boolean getduplicate() {
    return (Boolean)getTyped("duplicate");
  }

  public void setduplicate(final Boolean value) {
    put("duplicate", value);
  }

  /**
   * Boxed Boolean; unboxing it in a condition throws NullPointerException when it is null.
   */
  public Boolean geterror() {
    return (Boolean)getTyped("error");
  }

  public void seterror(final Boolean value) {
    put("error", value);
  }

  public String geterrorDescription() {
    return (String)getTyped("errorDescription");
  }

  public void seterrorDescription(final String value) {
    put("errorDescription", value);
  }

  public List<FieldChanges> getfieldChanges() {
    return getWrappedList("fieldChanges", FieldChanges::wrap);
  }

  public void setfieldChanges(final List<FieldChanges> value) {
    putWrappedList("fieldChanges", value);
  }

  /**
   * Appends to fieldChanges; the key must match getfieldChanges and setfieldChanges exactly.
   */
  public void addToFieldChanges(final FieldChanges value) {
    addToListHelper("fieldChanges", value);
  }

  /**
   * messageId is a Long, not an Integer; the cast throws ClassCastException if an Integer is
   * stored under this key.
   */
  public Long getmessageId() {
    return (Long)getTyped("messageId");
  }

  public void setmessageId(final Long value) {
    put("messageId", value);
  }

  /**
   * Boxed like the other flags, so a null result has to be handled before unboxing.
   */
  public Boolean getretryable() {
    return (Boolean)getTyped("retryable");
  }

  public void setretryable(final Boolean value) {
    put("retryable", value);
  }

}
