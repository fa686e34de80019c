package jsonschema.gw.pl.system.workflow.v1_0;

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
 * A workflow log entry.
 */
@SimplePropertyProcessing
public class LogEntry extends JsonWrapper {
  /**
   * Shares the workflow schema prefix with the other workflow wrappers; only the definition
   * fragment differs.
   */
  private static final String FQN = "gw.pl.system.workflow-1.0#/definitions/LogEntry";

  public LogEntry() {

  }

  private LogEntry(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static LogEntry wrap(JsonObject jsonObject) {
    // Returns null for null, so callers passing an absent object get null rather than an empty
    // entry.
    return jsonObject == null ? null : new LogEntry(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static LogEntry parse(String jsonSource) {
    // A null source returns null; other parse failures come from the parser.
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN));
  }

  public static LogEntry parse(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN, validationResult, options));
  }

  public static List<LogEntry> parseArray(String jsonSource) {
    // A null source yields null, not an empty list. Each array element is wrapped through wrap.
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN), LogEntry::wrap);
  }

  public static List<LogEntry> parseArray(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN, validationResult, options), LogEntry::wrap);
  }

  /**
   * The action of the log entry.
   */
  public String getaction() {
    return (String) getTyped("action");
  }

  /**
   * The action of the log entry.
   */
  public void setaction(String action) {
    put("action", action);
  }

  /**
   * The timestamp of the log entry.
   */
  public Date getdate() {
    // The stored value must already be a Date; a String under "date" fails this cast with
    // ClassCastException.
    return (Date) getTyped("date");
  }

  /**
   * The timestamp of the log entry.
   */
  public void setdate(Date date) {
    put("date", date);
  }

  public String getdescription() {
    return (String) getTyped("description");
  }

  public void setdescription(String description) {
    put("description", description);
  }

  public String getlocalizeMessage() {
    // No schema description exists for this field. The value is stored and returned exactly as
    // given under "localizeMessage".
    return (String) getTyped("localizeMessage");
  }

  public void setlocalizeMessage(String localizeMessage) {
    put("localizeMessage", localizeMessage);
  }

  /**
   * The type of the log entry
   */
  public String getlogEntryType() {
    // Plain String, not a typekey, so any value is accepted here without checking.
    return (String) getTyped("logEntryType");
  }

  /**
   * The type of the log entry
   */
  public void setlogEntryType(String logEntryType) {
    put("logEntryType", logEntryType);
  }

  /**
   * The identifier of the step
   */
  public String getstepId() {
    return (String) getTyped("stepId");
  }

  /**
   * The identifier of the step
   */
  public void setstepId(String stepId) {
    put("stepId", stepId);
  }

  /**
   * A summary of the log entry.
   */
  public String getsummary() {
    return (String) getTyped("summary");
  }

  /**
   * A summary of the log entry.
   */
  public void setsummary(String summary) {
    put("summary", summary);
  }

  /**
   * The user of the log entry.
   */
  public String getuser() {
    return (String) getTyped("user");
  }

  /**
   * The user of the log entry.
   */
  public void setuser(String user) {
    put("user", user);
  }
}
