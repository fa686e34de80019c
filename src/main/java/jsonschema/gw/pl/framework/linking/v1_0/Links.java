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
 * Links to or from this resource
 *
 */
@SimplePropertyProcessing
public class Links extends JsonWrapper {
  /**
   * Schema reference used by every parse call below; it names the Links definition, not
   * LinkObject.
   */
  private static final String FQN = "gw.pl.framework.linking-1.0#/definitions/Links";

  /**
   * Creates an empty wrapper JSON object.
   */
  public Links() {
  }

  /**
   * Wraps the given JSON object.
   */
  private Links(JsonObject wrapped) {
    super(wrapped);
  }

  /**
   * Returns null if {@code wrapped} is null, otherwise wraps the JSON object.
   */
  public static Links wrap(JsonObject wrapped) {
    // Null in, null out, so parse returns null when the parser yields no object.
    return wrapped == null ? null : new Links(wrapped);
  }

  /**
   * Returns the fully qualified name of the JSON schema element whose structure was used to create this object.
   */
  @SuppressWarnings("unused")
  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Parses a JSON-formatted string and returns the parsed object wrapped in a Gosu object. If {@code json} is null
   * then null is returned.
   */
  public static Links parse(String json) {
    return json == null ? null : wrap(JsonParser.OBJECT.parse(json, FQN));
  }

  /**
   * Parses a JSON-formatted string and returns the parsed object wrapped in a Gosu object. If {@code json} is null
   * then null is returned.
   */
  public static Links parse(String json, JsonValidationResult result, JsonDeserializationOptions options) {
    return json == null ? null : wrap(JsonParser.OBJECT.parse(json, FQN, result, options));
  }

  /**
   * Parses a JSON-formatted string representing an array of objects of this type and structure and returns the wrapped objects as a list.
   * If {@code json} is null then null is returned.
   */
  @SuppressWarnings("unused")
  public static List<Links> parseArray(String json) {
    return json == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(json, FQN), Links::wrap);
  }

  /**
   * Parses a JSON-formatted string representing an array of objects of this type and structure and returns the wrapped objects as a list.
   * If {@code json} is null then null is returned.
   */
  @SuppressWarnings("unused")
  public static List<Links> parseArray(String json, JsonValidationResult parseResult, JsonDeserializationOptions options) {
    // Each element is converted with wrap, so a null element stays null in the returned list.
    return json == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(json, FQN, parseResult, options), Links::wrap);
  }

  /**
   * A set of additional resource links keyed by
   *             the link relation property.
   */
  public LinkObject getAdditionalProperty(String name) {
    // Any property name is accepted as a link relation. The value is cast to JsonObject, so a
    // non-object value fails with ClassCastException, while a null value gives null.
    return LinkObject.wrap((JsonObject) getTyped(name));
  }

  /**
   * A set of additional resource links keyed by
   *             the link relation property.
   */
  public void setAdditionalProperty(String name, LinkObject arg) {
    // The raw JsonObject is stored, not the wrapper, so each read wraps a new LinkObject. A null
    // argument is passed to put unchanged.
    put(name, arg == null ? null : arg.unwrap());
  }
}
