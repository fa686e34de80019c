package jsonschema.gw.pl.system.maintenance_tools.v1_0;

import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * Typed view over a JSON object matching the WorkqueueExecutorDetail schema definition. Every
 * accessor reads or writes one named property of the wrapped object.
 */
@SimplePropertyProcessing 
public class WorkqueueExecutorDetail extends gw.api.json.JsonWrapper {
  /**
   * Schema reference made of the schema name and version, then a JSON pointer to the definition.
   * Every parse call passes it, so it has to keep naming this type's definition.
   */
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/WorkqueueExecutorDetail";

  public WorkqueueExecutorDetail() {
  }

  /**
   * Private, so an existing JsonObject is wrapped only through wrap or the parse methods.
   */
  private WorkqueueExecutorDetail(final gw.api.json.JsonObject jsonObj) {
    super(jsonObj);
  }

  /**
   * Null maps to null rather than to an empty wrapper, so callers must null-check the result.
   */
  public static WorkqueueExecutorDetail wrap(final gw.api.json.JsonObject jsonObject) {
    return jsonObject == null ? null : new WorkqueueExecutorDetail(jsonObject);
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

  public static WorkqueueExecutorDetail parse(final String payload) {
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

  public static WorkqueueExecutorDetail parse(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    // A null payload returns null without calling the parser, so jsonValidationResult then gets no
    // entries.
    return payload == null ? null : wrap(gw.api.json.JsonParser.OBJECT.parse(payload, FQN, jsonValidationResult, deserializationOptions));
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @return A list containing instances of the wrapped object.
   */

  public static List<WorkqueueExecutorDetail> parseArray(final String payload) {
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<WorkqueueExecutorDetail>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN), WorkqueueExecutorDetail::wrap);
  }

  /**
   * Parses an array of this type from a JSON payload, automatically wrapping
   * the data as a wrapper instance.
   * @param payload The String containing the JSON data to parse.
   * @param jsonValidationResult The result object to hold any errors found
   * during validation.
   * @return A list containing instances of the wrapped object.
   */

  public static List<WorkqueueExecutorDetail> parseArray(final String payload, final gw.api.json.JsonValidationResult jsonValidationResult, final gw.api.json.JsonDeserializationOptions deserializationOptions) {
    return payload == null ? null : new com.elnovio.pl.json.runtime.JsonWrapperList<WorkqueueExecutorDetail>(gw.api.json.JsonParser.OBJECT.parseArray(payload, FQN, jsonValidationResult, deserializationOptions), WorkqueueExecutorDetail::wrap);
  }

  /**
   * Boxed result; unboxing it directly throws NullPointerException when it is null.
   */
  public Boolean getactive() {
    return (Boolean)getTyped("active");
  }

  public void setactive(final Boolean value) {
    put("active", value);
  }

  public java.util.Date getendTime() {
    return (java.util.Date)getTyped("endTime");
  }

  public void setendTime(final java.util.Date value) {
    put("endTime", value);
  }

  public Integer getmaxNumOfWorkers() {
    return (Integer)getTyped("maxNumOfWorkers");
  }

  public void setmaxNumOfWorkers(final Integer value) {
    put("maxNumOfWorkers", value);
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

  /**
   * The key must stay identical in gettasks, settasks and addToTasks, since all three address the
   * same property.
   */
  public List<WorkqueueTaskDetails> gettasks() {
    return getWrappedList("tasks", WorkqueueTaskDetails::wrap);
  }

  public void settasks(final List<WorkqueueTaskDetails> value) {
    putWrappedList("tasks", value);
  }

  public void addToTasks(final WorkqueueTaskDetails value) {
    addToListHelper("tasks", value);
  }

}
