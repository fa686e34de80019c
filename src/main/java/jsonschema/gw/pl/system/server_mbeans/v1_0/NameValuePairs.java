package jsonschema.gw.pl.system.server_mbeans.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;

/**
 * Typed view over a JSON object for the NameValuePairs definition. All of its state lives in the
 * wrapped object under the key "nameValuePairs".
 */
@gw.lang.SimplePropertyProcessing
@SuppressWarnings("all")
public class NameValuePairs extends JsonWrapper {
  /**
   * Schema reference passed to every parse overload, so parsed text is read against this
   * definition.
   */
  private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/NameValuePairs";
  
  public NameValuePairs() {
  }
  
  /**
   * Private so that wrapping goes through wrap, which turns a null object into null rather than an
   * empty wrapper.
   */
  private NameValuePairs(JsonObject obj) {
    super(obj);
  }
  
  /**
   * @param object the json object to wrap
   * @return a wrapped instance that wraps the given object, or null if the given object is null
   */
  public static NameValuePairs wrap(JsonObject object) {
    return object == null ? null : new NameValuePairs(object);
  }
  
  public static String getFullyQualifiedName() {
    return FQN;
  }
  
  /**
   * Parse a JSON string and return a wrapper that wraps the result
   * @param jsonSource A JSON encoded string
   * @return a wrapped instance of the JSON object, or null if the jsonSource is null
   */
  public static NameValuePairs parse(String jsonSource) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN));
  }
  
  public static NameValuePairs parse(String jsonSource, JsonValidationResult result, JsonDeserializationOptions options) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN, result, options));
  }
  
  public static java.util.List<NameValuePairs> parseArray(String jsonSource) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN), NameValuePairs::wrap);
  }
  
  public static java.util.List<NameValuePairs> parseArray(String jsonSource, JsonValidationResult result, JsonDeserializationOptions options) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN, result, options), NameValuePairs::wrap);
  }
  
  public java.util.List<NameValuePair> getnameValuePairs() {
    // Each entry comes back as a NameValuePair wrapper built by NameValuePair::wrap.
    return getWrappedList("nameValuePairs", NameValuePair::wrap);
  }
  
  public void setnameValuePairs(java.util.List<NameValuePair> nameValuePairs) {
    putWrappedList("nameValuePairs", nameValuePairs);
  }
  
  public void addToNameValuePairs(NameValuePair item) {
    addToListHelper("nameValuePairs", item);
  }
  
}
