/*
 * Represents one workflow execution as a wrapped JSON object: its state typekeys, step and action
 * names, dates, counters, work item, workflow type and a nested list of LogEntry objects. The
 * static factories wrap an existing JsonObject or parse text against the FQN, returning null for
 * null input, and parseArray yields a list of WorkflowExecution. Scalar getters cast whatever
 * getTyped returns, and setters store values with put. The logs member works differently: it is
 * read through getWrappedList with LogEntry::wrap and written with putWrappedList, so callers
 * handle LogEntry wrappers while the object holds the nested JSON.
 */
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

import typekey.WorkflowActiveState;
import typekey.WorkflowState;

/**
 * Information about a workflow execution
 */
@SimplePropertyProcessing
public class WorkflowExecution extends JsonWrapper {
  /**
   * Schema reference used by every parse call and returned by getFullyQualifiedName.
   */
  private static final String FQN = "gw.pl.system.workflow-1.0#/definitions/WorkflowExecution";

  public WorkflowExecution() {

  }

  /**
   * Private so that outside code wraps existing objects only through wrap, which returns null for
   * a null object.
   */
  private WorkflowExecution(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static WorkflowExecution wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new WorkflowExecution(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static WorkflowExecution parse(String jsonSource) {
    // A null source returns null without reaching the parser.
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN));
  }

  public static WorkflowExecution parse(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN, validationResult, options));
  }

  public static List<WorkflowExecution> parseArray(String jsonSource) {
    // The parsed array is paired with wrap so each element is seen as a WorkflowExecution.
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN), WorkflowExecution::wrap);
  }

  public static List<WorkflowExecution> parseArray(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN, validationResult, options), WorkflowExecution::wrap);
  }

  public WorkflowActiveState getactiveState() {
    // Typekey members are cast straight from getTyped, so the stored value must already be a
    // WorkflowActiveState instance or the cast throws.
    return (WorkflowActiveState) getTyped("activeState");
  }

  public void setactiveState(WorkflowActiveState activeState) {
    put("activeState", activeState);
  }

  public Integer getchildren() {
    // The Integer cast throws ClassCastException if the value is stored as any other numeric type.
    return (Integer) getTyped("children");
  }

  public void setchildren(Integer children) {
    put("children", children);
  }

  public String getcurrentAction() {
    return (String) getTyped("currentAction");
  }

  public void setcurrentAction(String currentAction) {
    put("currentAction", currentAction);
  }

  /**
   * The current step of the workflow execution.
   */
  public String getcurrentStep() {
    return (String) getTyped("currentStep");
  }

  /**
   * The current step of the workflow execution.
   */
  public void setcurrentStep(String currentStep) {
    put("currentStep", currentStep);
  }

  /**
   * The identifier of the workflow execution.
   */
  public String getid() {
    return (String) getTyped("id");
  }

  /**
   * The identifier of the workflow execution.
   */
  public void setid(String id) {
    put("id", id);
  }

  /**
   * A list of workflow log entries.
   */
  public List<LogEntry> getlogs() {
    // Each nested object in logs is returned through LogEntry::wrap rather than as a raw
    // JsonObject.
    return getWrappedList("logs", LogEntry::wrap);
  }

  /**
   * A list of workflow log entries.
   */
  public void setlogs(List<LogEntry> logs) {
    // Written with putWrappedList, the counterpart of the wrapped read in getlogs.
    putWrappedList("logs", logs);
  }

  public void addToLogs(LogEntry argLogs) {
    // Appends one entry through the base helper instead of replacing the whole list.
    addToListHelper("logs", argLogs);
  }

  public String getpreviousStep() {
    return (String) getTyped("previousStep");
  }

  public void setpreviousStep(String previousStep) {
    put("previousStep", previousStep);
  }

  public Date getstartTime() {
    // The Date cast requires the member to be held as a java.util.Date; any other stored type
    // makes it throw.
    return (Date) getTyped("startTime");
  }

  public void setstartTime(Date startTime) {
    put("startTime", startTime);
  }

  public WorkflowState getstatus() {
    // Cast to the WorkflowState typekey the same way as activeState.
    return (WorkflowState) getTyped("status");
  }

  public void setstatus(WorkflowState status) {
    put("status", status);
  }

  public Date gettimeoutTime() {
    return (Date) getTyped("timeoutTime");
  }

  public void settimeoutTime(Date timeoutTime) {
    put("timeoutTime", timeoutTime);
  }

  /**
   * the latest update timestamp of the workflow execution
   */
  public Date getupdateTime() {
    return (Date) getTyped("updateTime");
  }

  /**
   * the latest update timestamp of the workflow execution
   */
  public void setupdateTime(Date updateTime) {
    put("updateTime", updateTime);
  }

  public Integer getversion() {
    // Like children, this cast accepts only an Integer or null.
    return (Integer) getTyped("version");
  }

  public void setversion(Integer version) {
    put("version", version);
  }

  /**
   * the work item of the workflow
   */
  public String getworkItem() {
    return (String) getTyped("workItem");
  }

  /**
   * the work item of the workflow
   */
  public void setworkItem(String workItem) {
    put("workItem", workItem);
  }

  /**
   * the type name of the workflow
   */
  public String getworkflowType() {
    return (String) getTyped("workflowType");
  }

  /**
   * the type name of the workflow
   */
  public void setworkflowType(String workflowType) {
    put("workflowType", workflowType);
  }
}
