/*
 * Typed view over a JSON object holding three string lists under the keys stagingTables, tables
 * and typelistTables. Objects come in through the static parse and parseArray methods, which hand
 * the text and FQN to the shared object parser and pass each resulting JsonObject through wrap.
 * The instance accessors then read, replace and append to those keys of the wrapped object. A null
 * string or object yields null at every entry point rather than an empty wrapper.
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
public class ReportCatalogRequestTables extends JsonWrapper {
  /**
   * Schema definition reference passed with every parse call to name the definition being read;
   * getFullyQualifiedName returns the same value.
   */
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/ReportCatalogRequestTables";

  public ReportCatalogRequestTables() {
  }

  /**
   * Reachable only through wrap, which keeps the null check in one place.
   */
  private ReportCatalogRequestTables(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static ReportCatalogRequestTables wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new ReportCatalogRequestTables(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static ReportCatalogRequestTables parse(String o) {
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN));
  }

  public static ReportCatalogRequestTables parse(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN, r, opts));
  }

  public static List<ReportCatalogRequestTables> parseArray(String o) {
    // Array elements are converted with wrap, the same step a single parse uses.
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN), ReportCatalogRequestTables::wrap);
  }

  public static List<ReportCatalogRequestTables> parseArray(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN, r, opts), ReportCatalogRequestTables::wrap);
  }

  public List<String> getstagingTables() {
    // Unchecked cast: the stored value is assumed to be a list, so only a non-list value fails
    // here with ClassCastException, while a wrong element type surfaces later when an element is
    // read as a String.
    return (List<String>) getTyped("stagingTables");
  }

  public void setstagingTables(List<String> v) {
    put("stagingTables", v);
  }

  /**
   * Shares the stagingTables key with the getter and setter, so the key string must stay identical
   * across all three.
   */
  public void addToStagingTables(String v) {
    addToListHelper("stagingTables", v);
  }

  public List<String> gettables() {
    return (List<String>) getTyped("tables");
  }

  public void settables(List<String> v) {
    put("tables", v);
  }

  public void addToTables(String v) {
    addToListHelper("tables", v);
  }

  public List<String> gettypelistTables() {
    return (List<String>) getTyped("typelistTables");
  }

  public void settypelistTables(List<String> v) {
    put("typelistTables", v);
  }

  public void addToTypelistTables(String v) {
    addToListHelper("typelistTables", v);
  }
}
