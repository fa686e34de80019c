package jsonschema.gw.pl.system.server_mbeans.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;

/**
 * Despite the name, this is a JSON object wrapper, not a Java enum. Its only property is the
 * string under "valueType".
 */
@gw.lang.SimplePropertyProcessing
@SuppressWarnings("all")
public class ValueTypeEnum extends JsonWrapper {
  /**
   * Schema reference passed to every parse overload for this definition.
   */
  private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/ValueTypeEnum";
  
  public ValueTypeEnum() {
  }
  
  private ValueTypeEnum(JsonObject obj) {
    super(obj);
  }
  
  /**
   * @param object the json object to wrap
   * @return a wrapped instance that wraps the given object, or null if the given object is null
   */
  public static ValueTypeEnum wrap(JsonObject object) {
    // A null object yields null, so callers must check the result before use.
    return object == null ? null : new ValueTypeEnum(object);
  }
  
  public static String getFullyQualifiedName() {
    return FQN;
  }
  
  /**
   * Parse a JSON string and return a wrapper that wraps the result
   * @param jsonSource A JSON encoded string
   * @return a wrapped instance of the JSON object, or null if the jsonSource is null
   */
  public static ValueTypeEnum parse(String jsonSource) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN));
  }
  
  public static ValueTypeEnum parse(String jsonSource, JsonValidationResult result, JsonDeserializationOptions options) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN, result, options));
  }
  
  public static java.util.List<ValueTypeEnum> parseArray(String jsonSource) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN), ValueTypeEnum::wrap);
  }
  
  public static java.util.List<ValueTypeEnum> parseArray(String jsonSource, JsonValidationResult result, JsonDeserializationOptions options) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN, result, options), ValueTypeEnum::wrap);
  }
  
  public java.lang.String getvalueType() {
    // The value is a plain String. This class does not restrict it to any fixed set of names.
    return (java.lang.String) getTyped("valueType");
  }
  
  public void setvalueType(java.lang.String valueType) {
    put("valueType", valueType);
  }
  
}
