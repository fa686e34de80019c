package jsonschema.gw.pl.framework.linking.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * A link to or from this resource
 *
 */
@SimplePropertyProcessing
public class LinkObject extends JsonWrapper {
  /**
   * Schema reference passed to every parse and parseArray call below, so it selects the structure
   * that parsed input is read against.
   */
  private static final String FQN = "gw.pl.framework.linking-1.0#/definitions/LinkObject";

  /**
   * Creates an empty wrapper JSON object.
   */
  public LinkObject() {
  }

  /**
   * Wraps the given JSON object.
   */
  private LinkObject(JsonObject wrapped) {
    super(wrapped);
  }

  /**
   * Returns null if {@code wrapped} is null, otherwise wraps the JSON object.
   */
  public static LinkObject wrap(JsonObject wrapped) {
    // A null object yields null rather than a wrapper, which lets parse pass a null parser result
    // straight through.
    return wrapped == null ? null : new LinkObject(wrapped);
  }

  /**
   * Returns the fully qualified name of the JSON schema element whose structure was used to create this object.
   */
  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Parses a JSON-formatted string and returns the parsed object wrapped in a Gosu object. If {@code json} is null
   * then null is returned.
   */
  public static LinkObject parse(String json) {
    // Null input returns null before reaching the parser; any other string goes through wrap.
    return json == null ? null : wrap(JsonParser.OBJECT.parse(json, FQN));
  }

  /**
   * Parses a JSON-formatted string and returns the parsed object wrapped in a Gosu object. If {@code json} is null
   * then null is returned.
   */
  public static LinkObject parse(String json, JsonValidationResult result, JsonDeserializationOptions options) {
    return json == null ? null : wrap(JsonParser.OBJECT.parse(json, FQN, result, options));
  }

  /**
   * Parses a JSON-formatted string representing an array of objects of this type and structure and returns the wrapped objects as a list.
   * If {@code json} is null then null is returned.
   */
  public static List<LinkObject> parseArray(String json) {
    // Elements are converted with wrap, so a null element becomes a null entry in the list.
    return json == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(json, FQN), LinkObject::wrap);
  }

  /**
   * Parses a JSON-formatted string representing an array of objects of this type and structure and returns the wrapped objects as a list.
   * If {@code json} is null then null is returned.
   */
  public static List<LinkObject> parseArray(String json, JsonValidationResult parseResult, JsonDeserializationOptions options) {
    return json == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(json, FQN, parseResult, options), LinkObject::wrap);
  }

  /**
   * An absolute URI string
   */
  public String gethref() {
    return getTyped("href");
  }

  /**
   * An absolute URI string
   */
  public void sethref(String arg) {
    // The key must stay identical to the one gethref reads, or the value is written where the
    // getter never looks.
    put("href", arg);
  }

  /**
   * HTTP methods (verbs) available for the link
   */
  public String getmethod() {
    return getTyped("method");
  }

  /**
   * HTTP methods (verbs) available for the link
   */
  public void setmethod(String arg) {
    put("method", arg);
  }
}
