package jsonschema.gw.pl.system.db_tools.v0_1;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.Date;
import java.util.List;

/**
 * object representing the results from the download of a load history report
 * 
 * See JsonWrapper for more information about wrapped JSON objects.
 */
@SimplePropertyProcessing
public class LoadHistoryReportDownload extends JsonWrapper {

  /**
   * Passed to every parse call. It differs from PerformanceReportDownload's name although both
   * classes have the same five fields, so the two are read against separate definitions.
   */
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/LoadHistoryReportDownload";

  /**
   * Creates a new, empty LoadHistoryReportDownload. 
   */
  public LoadHistoryReportDownload() {}

  private LoadHistoryReportDownload(JsonObject o) {
    super(o);
  }

  public static LoadHistoryReportDownload wrap(JsonObject o) {
    // Null in gives null out; the private constructor is reached only through here.
    return o == null ? null : new LoadHistoryReportDownload(o);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Creates a LoadHistoryReportDownload from its serialized representation.
   */
  public static LoadHistoryReportDownload parse(String str) {
    // A null string returns null instead of reaching the parser.
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN));
  }

  /**
   * Creates a LoadHistoryReportDownload from its serialized representation
   * using the given ValidationResult.
   */
  public static LoadHistoryReportDownload parse(String str, JsonValidationResult val,
    JsonDeserializationOptions opts) {
    // val and opts go to the parser unchanged; a null string returns before either is used.
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN, val, opts));
  }

  /**
   * Creates a list of LoadHistoryReportDownloads from its serialized representation.
   */
  public static List<LoadHistoryReportDownload> parseArray(String str) {
    return str == null ? null : new JsonWrapperList<LoadHistoryReportDownload>(JsonParser.OBJECT.parseArray(str, FQN), LoadHistoryReportDownload::wrap);
  }

  /**
   * Creates a list of LoadHistoryReportDownloads from its serialized representation
   * using the given ValidationResult.
   */
  public static List<LoadHistoryReportDownload> parseArray(String str,
    JsonValidationResult val, JsonDeserializationOptions opts) {
    return str == null ? null : new JsonWrapperList<LoadHistoryReportDownload>(JsonParser.OBJECT.parseArray(str, FQN, val, opts), LoadHistoryReportDownload::wrap);
  }

  public String getdescription() {
    return (String) getTyped("description");
  }

  public void setdescription(String value) {
    put("description", value);
  }

  /**
   * datetime the download completed
   */
  public Date getend() {
    // Nothing in this class checks that end follows start; either may be set alone.
    return (Date) getTyped("end");
  }

  public void setend(Date value) {
    put("end", value);
  }

  /**
   * id of this report
   */
  public String getid() {
    return (String) getTyped("id");
  }

  public void setid(String value) {
    put("id", value);
  }

  /**
   * datetime the download started
   */
  public Date getstart() {
    return (Date) getTyped("start");
  }

  public void setstart(Date value) {
    put("start", value);
  }

  /**
   * Status of the operation.
   */
  public String getstatus() {
    // A plain String; no set of allowed values is enforced here.
    return (String) getTyped("status");
  }

  public void setstatus(String value) {
    put("status", value);
  }

}
