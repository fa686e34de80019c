/*
 * Typed wrapper for a JSON object carrying one property, differences, a list of strings. Instances
 * are built from text by parse or parseArray, which run the object parser with FQN and wrap the
 * result, or from an existing JsonObject via wrap; null input gives null. The accessors read,
 * replace and append to the differences list of the wrapped object.
 */
package jsonschema.gw.pl.system.db_tools.v0_1;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class SchemaDifferences extends JsonWrapper {
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/SchemaDifferences";

  public SchemaDifferences() {
  }

  private SchemaDifferences(JsonObject jsonObject) {
    super(jsonObject);
  }

  /**
   * Returns null instead of a wrapper around null, so callers can test the result directly.
   */
  public static SchemaDifferences wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new SchemaDifferences(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static SchemaDifferences parse(String o) {
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN));
  }

  public static SchemaDifferences parse(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    // The validation result r and options opts go to the parser unchanged; this class never reads
    // them afterwards.
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN, r, opts));
  }

  public static List<SchemaDifferences> parseArray(String o) {
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN), SchemaDifferences::wrap);
  }

  public static List<SchemaDifferences> parseArray(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN, r, opts), SchemaDifferences::wrap);
  }

  public List<String> getdifferences() {
    return (List<String>) getTyped("differences");
  }

  public void setdifferences(List<String> v) {
    put("differences", v);
  }

  public void addToDifferences(String v) {
    addToListHelper("differences", v);
  }
}
