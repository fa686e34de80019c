package jsonschema.gw.pl.system.db_tools.v0_1;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * LIST of performance report downloads
 * 
 * See JsonWrapper for more information about wrapped JSON objects.
 */
@SimplePropertyProcessing
public class PerformanceReportDownloads extends JsonWrapper {

  /**
   * Every parse and parseArray call passes this name so the input is read against this definition.
   */
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/PerformanceReportDownloads";

  /**
   * Creates a new, empty PerformanceReportDownloads. 
   */
  public PerformanceReportDownloads() {}

  private PerformanceReportDownloads(JsonObject o) {
    super(o);
  }

  public static PerformanceReportDownloads wrap(JsonObject o) {
    return o == null ? null : new PerformanceReportDownloads(o);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Creates a PerformanceReportDownloads from its serialized representation.
   */
  public static PerformanceReportDownloads parse(String str) {
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN));
  }

  /**
   * Creates a PerformanceReportDownloads from its serialized representation
   * using the given ValidationResult.
   */
  public static PerformanceReportDownloads parse(String str, JsonValidationResult val,
    JsonDeserializationOptions opts) {
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN, val, opts));
  }

  /**
   * Creates a list of PerformanceReportDownloadss from its serialized representation.
   */
  public static List<PerformanceReportDownloads> parseArray(String str) {
    // Despite the plural class name, each element here is one object holding its own "reports"
    // array, so this yields a list of lists.
    return str == null ? null : new JsonWrapperList<PerformanceReportDownloads>(JsonParser.OBJECT.parseArray(str, FQN), PerformanceReportDownloads::wrap);
  }

  /**
   * Creates a list of PerformanceReportDownloadss from its serialized representation
   * using the given ValidationResult.
   */
  public static List<PerformanceReportDownloads> parseArray(String str,
    JsonValidationResult val, JsonDeserializationOptions opts) {
    return str == null ? null : new JsonWrapperList<PerformanceReportDownloads>(JsonParser.OBJECT.parseArray(str, FQN, val, opts), PerformanceReportDownloads::wrap);
  }

  public List<PerformanceReportDownload> getreports() {
    // Each entry is wrapped by PerformanceReportDownload::wrap, so entries come back typed rather
    // than as raw JsonObjects.
    return getWrappedList("reports", PerformanceReportDownload::wrap);
  }

  public void setreports(List<PerformanceReportDownload> value) {
    // Writes the whole list under "reports"; use addToReports to append a single entry.
    putWrappedList("reports", value);
  }

  public void addToReports(PerformanceReportDownload value) {
    addToListHelper("reports", value);
  }

}
