package jsonschema.gw.pl.system.messaging_tools.v0_1;

import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * Typed view over the DestinationConfig definition. All settings are boxed types, so each getter
 * result has to be checked for null before it is unboxed.
 */
@SimplePropertyProcessing 
public class DestinationConfig extends gw.api.json.JsonWrapper {
  /**
   * Must keep naming the DestinationConfig definition; parse and parseArray hand it to the parser.
   */
  private static final String FQN = "gw.pl.system.messaging_tools-0.1#/definitions/DestinationConfig";

  public DestinationConfig() {
  }

  private DestinationConfig(final gw.api.json.JsonObject jsonObj) {
    super(jsonObj);
  }

  public static DestinationConfig wrap(final gw.api.json.JsonObject jsonObject) {
    return jsonObject == null ? null : new DestinationConfig(jsonObject);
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

  public static DestinationConfig parse(final String payload) {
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

  public static DestinationConfig parse(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    return payload == null ? null : wrap(gw.api.json.JsonParser.OBJECT.parse(payload, FQN, jsonValidationResult, deserializationOptions));
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @return A list containing instances of the wrapped object.
   */

  public static List<DestinationConfig> parseArray(final String payload) {
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<DestinationConfig>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN), DestinationConfig::wrap);
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @param jsonValidationResult The result object to hold any errors found
   * during validation.
   * @return A list containing instances of the wrapped object.
   */

  public static List<DestinationConfig> parseArray(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    // A null payload returns null before the parser or either options object is touched.
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<DestinationConfig>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN, jsonValidationResult, deserializationOptions), DestinationConfig::wrap);
  }

  public Integer getchunkSize() {
    return (Integer)getTyped("chunkSize");
  }

  public void setchunkSize(final Integer value) {
    put("chunkSize", value);
  }

  /**
   * initialRetryInterval is the only Long here; the cast throws ClassCastException if an Integer
   * is stored under this key.
   */
  public Long getinitialRetryInterval() {
    return (Long)getTyped("initialRetryInterval");
  }

  public void setinitialRetryInterval(final Long value) {
    put("initialRetryInterval", value);
  }

  public Integer getmaxRetries() {
    return (Integer)getTyped("maxRetries");
  }

  public void setmaxRetries(final Integer value) {
    put("maxRetries", value);
  }

  /**
   * Separate property from singleThreadOnNonSafeOrderedMessages. The two keys are read and written
   * independently, and nothing here keeps them consistent.
   */
  public Boolean getmultiThreadNonSafeOrderedMessages() {
    return (Boolean)getTyped("multiThreadNonSafeOrderedMessages");
  }

  public void setmultiThreadNonSafeOrderedMessages(final Boolean value) {
    put("multiThreadNonSafeOrderedMessages", value);
  }

  public Integer getnumSenderThreads() {
    return (Integer)getTyped("numSenderThreads");
  }

  public void setnumSenderThreads(final Integer value) {
    put("numSenderThreads", value);
  }

  /**
   * Integer cast; a value stored as a Long under this key makes the cast throw ClassCastException.
   */
  public Integer getpollInterval() {
    return (Integer)getTyped("pollInterval");
  }

  public void setpollInterval(final Integer value) {
    put("pollInterval", value);
  }

  /**
   * This reads an Integer, so the cast throws ClassCastException if a fractional number is stored.
   */
  public Integer getretryBackoffMultiplier() {
    return (Integer)getTyped("retryBackoffMultiplier");
  }

  public void setretryBackoffMultiplier(final Integer value) {
    put("retryBackoffMultiplier", value);
  }

  public Integer getshutdownTimeout() {
    return (Integer)getTyped("shutdownTimeout");
  }

  public void setshutdownTimeout(final Integer value) {
    put("shutdownTimeout", value);
  }

  public Boolean getsingleThreadOnNonSafeOrderedMessages() {
    return (Boolean)getTyped("singleThreadOnNonSafeOrderedMessages");
  }

  public void setsingleThreadOnNonSafeOrderedMessages(final Boolean value) {
    put("singleThreadOnNonSafeOrderedMessages", value);
  }

}
