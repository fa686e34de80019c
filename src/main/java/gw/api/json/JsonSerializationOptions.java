/*
 * Holds optional flags for JSON serialization, each a nullable Boolean so that "not set" stays
 * distinct from an explicit false. Callers configure it by chaining the setters, each of which
 * returns the same instance. Consumers read a flag by passing their own default to its getter, and
 * that default is used only while the flag is unset. Nothing in this class reads the property-name
 * constants or acts on the flags itself.
 */
package gw.api.json;

public class JsonSerializationOptions {
  /**
   * Fixed property names exposed for other code; no method in this class uses them.
   */
  public static final String SCHEMA_PROPERTY_NAME = "$GW-Schema";
  public static final String CORRELATION_ID_PROPERTY_NAME = "$GW-Correlation-ID";
  public static final String TIMESTAMP_PROPERTY_NAME = "$GW-Timestamp";
  public static final String SERVER_PROPERTY_NAME = "$GW-Server";
  public static final String USER_PROPERTY_NAME = "$GW-User";

  /**
   * Every field starts as null, meaning unset, and a setter given null puts the field back in that
   * state.
   */
  private Boolean /* nullable */ _includeEmptyArrays;
  private Boolean /* nullable */ _includeNullProperties;
  private Boolean /* nullable */ _includeNullItems;
  private Boolean /* nullable */ _includeSchemaProperty;
  private Boolean /* nullable */ _includeCorrelationId;
  private Boolean /* nullable */ _includeTimestamp;
  private Boolean /* nullable */ _includeUser;
  private Boolean /* nullable */ _includeServer;
  private Boolean /* nullable */ _validateOutput;

  /**
   * Returns the stored flag if one was set, otherwise defaultValue. For example, after
   * setValidateOutput(false), getValidateOutput(true) yields false, and after
   * setValidateOutput(null) it yields true.
   */
  public boolean getValidateOutput(boolean defaultValue) {
    return _validateOutput != null ? _validateOutput : defaultValue;
  }
  /**
   * Returns this so that several setters can be chained on one options object.
   */
  public JsonSerializationOptions setValidateOutput(Boolean validateOutput) {
    _validateOutput = validateOutput;
    return this;
  }

  /**
   * Uses the same null fallback as getValidateOutput; unboxing never meets null, because the null
   * case takes the default instead.
   */
  public boolean getIncludeEmptyArrays(boolean defaultValue) {
    return _includeEmptyArrays != null ? _includeEmptyArrays : defaultValue;
  }
  public JsonSerializationOptions setIncludeEmptyArrays(Boolean includeEmptyArrays) {
    _includeEmptyArrays = includeEmptyArrays;
    return this;
  }

  public boolean getIncludeNullProperties(boolean defaultValue) {
    return _includeNullProperties != null ? _includeNullProperties : defaultValue;
  }
  public JsonSerializationOptions setIncludeNullProperties(Boolean includeNullProperties) {
    _includeNullProperties = includeNullProperties;
    return this;
  }

  public boolean getIncludeNullItems(boolean defaultValue) {
    return _includeNullItems != null ? _includeNullItems : defaultValue;
  }
  public JsonSerializationOptions setIncludeNullItems(Boolean includeNullItems) {
    _includeNullItems = includeNullItems;
    return this;
  }

  public boolean getIncludeSchemaProperty(boolean defaultValue) {
    return _includeSchemaProperty != null ? _includeSchemaProperty : defaultValue;
  }
  public JsonSerializationOptions setIncludeSchemaProperty(Boolean includeSchemaProperty) {
    _includeSchemaProperty = includeSchemaProperty;
    return this;
  }

  public boolean getIncludeCorrelationId(boolean defaultValue) {
    return _includeCorrelationId != null ? _includeCorrelationId : defaultValue;
  }
  public JsonSerializationOptions setIncludeCorrelationId(Boolean includeCorrelationId) {
    _includeCorrelationId = includeCorrelationId;
    return this;
  }

  public boolean getIncludeTimestamp(boolean defaultValue) {
    return _includeTimestamp != null ? _includeTimestamp : defaultValue;
  }
  public JsonSerializationOptions setIncludeTimestamp(Boolean includeTimestamp) {
    _includeTimestamp = includeTimestamp;
    return this;
  }

  public boolean getIncludeUser(boolean defaultValue) {
    return _includeUser != null ? _includeUser : defaultValue;
  }
  public JsonSerializationOptions setIncludeUser(Boolean includeUser) {
    _includeUser = includeUser;
    return this;
  }

  public boolean getIncludeServer(boolean defaultValue) {
    return _includeServer != null ? _includeServer : defaultValue;
  }
  public JsonSerializationOptions setIncludeServer(Boolean includeServer) {
    _includeServer = includeServer;
    return this;
  }
}
