package jsonschema.gw.pl.system.maintenance_tools.v1_0;

import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * Typed view over one workqueue task entry; WorkqueueExecutorDetail holds these in its tasks list.
 * All counters are boxed Integer values.
 */
@SimplePropertyProcessing 
public class WorkqueueTaskDetails extends gw.api.json.JsonWrapper {
  /**
   * Must keep naming the WorkqueueTaskDetails definition, because parse and parseArray pass it to
   * the parser on every call.
   */
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/WorkqueueTaskDetails";

  public WorkqueueTaskDetails() {
  }

  private WorkqueueTaskDetails(final gw.api.json.JsonObject jsonObj) {
    super(jsonObj);
  }

  /**
   * WorkqueueExecutorDetail.gettasks and parseArray here both use this as the element converter,
   * so its null-to-null rule carries over to list elements.
   */
  public static WorkqueueTaskDetails wrap(final gw.api.json.JsonObject jsonObject) {
    return jsonObject == null ? null : new WorkqueueTaskDetails(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Parses this type from a JSON payload, automatically wrapping the data as a
   * wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @return An instance of the wrapped object.
   */

  public static WorkqueueTaskDetails parse(final String payload) {
    return payload == null ? null : wrap(gw.api.json.JsonParser.OBJECT.parse(payload, FQN));
  }

  /**
   * Parses this type from a JSON payload, automatically wrapping the data as a
   * wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @param jsonValidationResult The result object to hold any errors found
   * during validation.
   * @return An instance of the wrapped object.
   */

  public static WorkqueueTaskDetails parse(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    return payload == null ? null : wrap(gw.api.json.JsonParser.OBJECT.parse(payload, FQN, jsonValidationResult, deserializationOptions));
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @return A list containing instances of the wrapped object.
   */

  public static List<WorkqueueTaskDetails> parseArray(final String payload) {
    // A null payload gives a null list, not an empty one.
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<WorkqueueTaskDetails>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN), WorkqueueTaskDetails::wrap);
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @param jsonValidationResult The result object to hold any errors found
   * during validation.
   * @return A list containing instances of the wrapped object.
   */

  public static List<WorkqueueTaskDetails> parseArray(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    // Both options objects are forwarded unchanged; a null payload returns before either is used.
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<WorkqueueTaskDetails>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN, jsonValidationResult, deserializationOptions), WorkqueueTaskDetails::wrap);
  }

  /**
   * The cast throws ClassCastException if the stored value is not an Integer, for example a Long.
   */
  public Integer getconsecutiveExceptions() {
    return (Integer)getTyped("consecutiveExceptions");
  }

  public void setconsecutiveExceptions(final Integer value) {
    put("consecutiveExceptions", value);
  }

  public java.util.Date getendTime() {
    return (java.util.Date)getTyped("endTime");
  }

  public void setendTime(final java.util.Date value) {
    put("endTime", value);
  }

  public Integer getexceptions() {
    return (Integer)getTyped("exceptions");
  }

  public void setexceptions(final Integer value) {
    put("exceptions", value);
  }

  /**
   * Boxed Integer; comparing two results with == compares references, so use equals.
   */
  public Integer getinstanceId() {
    return (Integer)getTyped("instanceId");
  }

  /**
   * The key literal must match getinstanceId exactly; a typo writes a second, separate property.
   */
  public void setinstanceId(final Integer value) {
    put("instanceId", value);
  }

  public Integer getitemsCheckedOut() {
    return (Integer)getTyped("itemsCheckedOut");
  }

  public void setitemsCheckedOut(final Integer value) {
    put("itemsCheckedOut", value);
  }

  public Integer getitemsFailed() {
    return (Integer)getTyped("itemsFailed");
  }

  public void setitemsFailed(final Integer value) {
    put("itemsFailed", value);
  }

  public Integer getitemsProcessed() {
    return (Integer)getTyped("itemsProcessed");
  }

  public void setitemsProcessed(final Integer value) {
    put("itemsProcessed", value);
  }

  public Integer getitemsSkipped() {
    return (Integer)getTyped("itemsSkipped");
  }

  public void setitemsSkipped(final Integer value) {
    put("itemsSkipped", value);
  }

  public Integer getorphansAdopted() {
    return (Integer)getTyped("orphansAdopted");
  }

  public void setorphansAdopted(final Integer value) {
    put("orphansAdopted", value);
  }

  /**
   * Unboxing this directly throws NullPointerException when the value is null.
   */
  public Boolean getrunning() {
    return (Boolean)getTyped("running");
  }

  public void setrunning(final Boolean value) {
    put("running", value);
  }

  public String getserverName() {
    return (String)getTyped("serverName");
  }

  public void setserverName(final String value) {
    put("serverName", value);
  }

  public java.util.Date getstartTime() {
    return (java.util.Date)getTyped("startTime");
  }

  public void setstartTime(final java.util.Date value) {
    put("startTime", value);
  }

}
