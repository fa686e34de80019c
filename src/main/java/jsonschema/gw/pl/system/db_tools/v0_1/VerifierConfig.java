/*
 * Typed wrapper for an object with two string properties, appVerifiersConfigFP and
 * plVerifiersConfigFP, and a compressedFiles list of FilenameDigestPair entries. Text enters
 * through parse or parseArray, which hand it with FQN to the object parser and wrap the result;
 * wrap also accepts an existing JsonObject, returning null for null. The string accessors cast
 * stored values directly, while compressedFiles is read through getWrappedList so each element
 * comes back as a FilenameDigestPair.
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
public class VerifierConfig extends JsonWrapper {
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/VerifierConfig";

  public VerifierConfig() {
  }

  private VerifierConfig(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static VerifierConfig wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new VerifierConfig(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static VerifierConfig parse(String o) {
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN));
  }

  public static VerifierConfig parse(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN, r, opts));
  }

  public static List<VerifierConfig> parseArray(String o) {
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN), VerifierConfig::wrap);
  }

  public static List<VerifierConfig> parseArray(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN, r, opts), VerifierConfig::wrap);
  }

  public String getappVerifiersConfigFP() {
    return (String) getTyped("appVerifiersConfigFP");
  }

  public void setappVerifiersConfigFP(String v) {
    put("appVerifiersConfigFP", v);
  }

  public List<FilenameDigestPair> getcompressedFiles() {
    // Relies on FilenameDigestPair.wrap to turn each raw list element into a typed pair.
    return getWrappedList("compressedFiles", FilenameDigestPair::wrap);
  }

  public void setcompressedFiles(List<FilenameDigestPair> v) {
    putWrappedList("compressedFiles", v);
  }

  public void addToCompressedFiles(FilenameDigestPair v) {
    addToListHelper("compressedFiles", v);
  }

  public String getplVerifiersConfigFP() {
    // Read under its own key; a non-string value there makes the cast throw ClassCastException.
    return (String) getTyped("plVerifiersConfigFP");
  }

  public void setplVerifiersConfigFP(String v) {
    put("plVerifiersConfigFP", v);
  }
}
