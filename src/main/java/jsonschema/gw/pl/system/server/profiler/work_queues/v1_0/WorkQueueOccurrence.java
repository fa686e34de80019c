/*
 * Wraps a JSON object describing one work-queue occurrence: _links, start and complete dates, a
 * duration string, id, name, serverId and a ProfilerConfig type. Parsing runs JsonParser.OBJECT
 * against FQN and hands the result to wrap. Each getter casts what getTyped returns for its key,
 * and each setter stores its argument under that key with put.
 */
package jsonschema.gw.pl.system.server.profiler.work_queues.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.Autocreate;
import gw.lang.SimplePropertyProcessing;

import java.util.Date;
import java.util.List;

import jsonschema.gw.pl.framework.linking.v1_0.Links;

import typekey.ProfilerConfig;

@SimplePropertyProcessing
public class WorkQueueOccurrence extends JsonWrapper {
  private static final String FQN = "gw.pl.system.server.profiler.work_queues-1.0#/definitions/WorkQueueOccurrence";

  public WorkQueueOccurrence() {
    super();

  }

  /**
   * Reached only through wrap, which returns null instead of wrapping a null JsonObject.
   */
  private WorkQueueOccurrence(JsonObject wrappedObject) {
    super(wrappedObject);
  }

  public static WorkQueueOccurrence wrap(JsonObject wrappedObject) {
    return wrappedObject == null ? null : new WorkQueueOccurrence(wrappedObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static WorkQueueOccurrence parse(String json) {
    return json == null ? null : wrap(JsonParser.OBJECT.parse(json, FQN));
  }

  public static WorkQueueOccurrence parse(String json, JsonValidationResult validationResult,
      JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : wrap(JsonParser.OBJECT.parse(json, FQN, validationResult, deserializationOptions));
  }

  /**
   * Null text gives null. Otherwise the parsed JSON array and WorkQueueOccurrence::wrap are handed
   * to JsonWrapperList as its source list and element converter.
   */
  public static List<WorkQueueOccurrence> parseArray(String json) {
    return json == null ? null
        : new JsonWrapperList<WorkQueueOccurrence>(JsonParser.OBJECT.parseArray(json, FQN),
            WorkQueueOccurrence::wrap);
  }

  public static List<WorkQueueOccurrence> parseArray(String json,
      JsonValidationResult validationResult, JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : new JsonWrapperList<WorkQueueOccurrence>(
            JsonParser.OBJECT.parseArray(json, FQN, validationResult, deserializationOptions),
            WorkQueueOccurrence::wrap);
  }

  @Autocreate
  public Links get_links() {
    return Links.wrap((JsonObject) getTyped("_links"));
  }

  public void set_links(Links value) {
    this.put("_links", value == null ? null : value.unwrap());
  }

  public Date getcomplete() {
    return (Date) getTyped("complete");
  }

  public void setcomplete(Date value) {
    this.put("complete", value);
  }

  /**
   * Duration is a plain string field. It is not computed from start and complete, and setting
   * either date leaves it unchanged.
   */
  public String getduration() {
    return (String) getTyped("duration");
  }

  public void setduration(String value) {
    this.put("duration", value);
  }

  public String getid() {
    return (String) getTyped("id");
  }

  public void setid(String value) {
    this.put("id", value);
  }

  public String getname() {
    return (String) getTyped("name");
  }

  public void setname(String value) {
    this.put("name", value);
  }

  public String getserverId() {
    return (String) getTyped("serverId");
  }

  public void setserverId(String value) {
    this.put("serverId", value);
  }

  /**
   * Cast to Date like complete; a stored value of another type makes this getter throw
   * ClassCastException.
   */
  public Date getstart() {
    return (Date) getTyped("start");
  }

  public void setstart(Date value) {
    this.put("start", value);
  }

  public ProfilerConfig gettype() {
    return (ProfilerConfig) getTyped("type");
  }

  /**
   * The ProfilerConfig value goes to put as given, and null is passed through unchanged.
   */
  public void settype(ProfilerConfig value) {
    this.put("type", value);
  }

}
