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
 * object representing the results from the download of a performance report
 * 
 * See JsonWrapper for more information about wrapped JSON objects.
 */
@SimplePropertyProcessing
public class PerformanceReportDownload extends JsonWrapper {

  /**
   * Passed to every parse and parseArray call. It differs from LoadHistoryReportDownload's name
   * although the fields match, so the two are read against separate definitions.
   */
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/PerformanceReportDownload";

  /**
   * Creates a new, empty PerformanceReportDownload. 
   */
  public PerformanceReportDownload() {}

  private PerformanceReportDownload(JsonObject o) {
    super(o);
  }

  public static PerformanceReportDownload wrap(JsonObject o) {
    // Null in gives null out; only this method reaches the private constructor.
    return o == null ? null : new PerformanceReportDownload(o);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Creates a PerformanceReportDownload from its serialized representation.
   */
  public static PerformanceReportDownload parse(String str) {
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN));
  }

  /**
   * Creates a PerformanceReportDownload from its serialized representation
   * using the given ValidationResult.
   */
  public static PerformanceReportDownload parse(String str, JsonValidationResult val,
    JsonDeserializationOptions opts) {
    // val and opts are handed to the parser unchanged; with a null string neither is used.
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN, val, opts));
  }

  /**
   * Creates a list of PerformanceReportDownloads from its serialized representation.
   */
  public static List<PerformanceReportDownload> parseArray(String str) {
    return str == null ? null : new JsonWrapperList<PerformanceReportDownload>(JsonParser.OBJECT.parseArray(str, FQN), PerformanceReportDownload::wrap);
  }

  /**
   * Creates a list of PerformanceReportDownloads from its serialized representation
   * using the given ValidationResult.
   */
  public static List<PerformanceReportDownload> parseArray(String str,
    JsonValidationResult val, JsonDeserializationOptions opts) {
    // Each element is wrapped through wrap; a null string yields a null list, not an empty one.
    return str == null ? null : new JsonWrapperList<PerformanceReportDownload>(JsonParser.OBJECT.parseArray(str, FQN, val, opts), PerformanceReportDownload::wrap);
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
    // Not checked against start here; end may be set without start, or set earlier than it.
    return (Date) getTyped("end");
  }

  public void setend(Date value) {
    put("end", value);
  }

  /**
   * id of this report
   */
  public String getid() {
    // A String id, unlike the Long id of QueryStoreRuntimeStatsInterval.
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
    // Free text as far as this class goes; no allowed values are checked.
    return (String) getTyped("status");
  }

  public void setstatus(String value) {
    put("status", value);
  }

}
