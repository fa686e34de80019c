/*
 * Wraps a JSON object holding one page of work-queue history, with _links, count, totalCount and
 * an items list of WorkQueueOccurrence objects. Text enters through parse or parseArray, which run
 * JsonParser.OBJECT with FQN and pass the result to wrap. Items are read through
 * WorkQueueOccurrence.wrap and written with putWrappedList or addToListHelper.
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

import java.util.List;

import jsonschema.gw.pl.framework.linking.v1_0.Links;

@SimplePropertyProcessing
public class WorkQueueHistoryPage extends JsonWrapper {
  private static final String FQN = "gw.pl.system.server.profiler.work_queues-1.0#/definitions/WorkQueueHistoryPage";

  public WorkQueueHistoryPage() {
    super();

  }

  private WorkQueueHistoryPage(JsonObject wrappedObject) {
    super(wrappedObject);
  }

  /**
   * Maps null to null, so callers can wrap an optional JsonObject without their own check. Any
   * non-null object is wrapped without a check against FQN.
   */
  public static WorkQueueHistoryPage wrap(JsonObject wrappedObject) {
    return wrappedObject == null ? null : new WorkQueueHistoryPage(wrappedObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static WorkQueueHistoryPage parse(String json) {
    return json == null ? null : wrap(JsonParser.OBJECT.parse(json, FQN));
  }

  public static WorkQueueHistoryPage parse(String json, JsonValidationResult validationResult,
      JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : wrap(JsonParser.OBJECT.parse(json, FQN, validationResult, deserializationOptions));
  }

  public static List<WorkQueueHistoryPage> parseArray(String json) {
    return json == null ? null
        : new JsonWrapperList<WorkQueueHistoryPage>(JsonParser.OBJECT.parseArray(json, FQN),
            WorkQueueHistoryPage::wrap);
  }

  public static List<WorkQueueHistoryPage> parseArray(String json,
      JsonValidationResult validationResult, JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : new JsonWrapperList<WorkQueueHistoryPage>(
            JsonParser.OBJECT.parseArray(json, FQN, validationResult, deserializationOptions),
            WorkQueueHistoryPage::wrap);
  }

  @Autocreate
  public Links get_links() {
    return Links.wrap((JsonObject) getTyped("_links"));
  }

  public void set_links(Links value) {
    this.put("_links", value == null ? null : value.unwrap());
  }

  /**
   * Kept separately from items; nothing here checks that count equals the number of items.
   */
  public Integer getcount() {
    return (Integer) getTyped("count");
  }

  public void setcount(Integer value) {
    this.put("count", value);
  }

  /**
   * Elements come back as WorkQueueOccurrence wrappers, built by WorkQueueOccurrence::wrap from
   * the stored JSON.
   */
  public List<WorkQueueOccurrence> getitems() {
    return getWrappedList("items", WorkQueueOccurrence::wrap);
  }

  public void setitems(List<WorkQueueOccurrence> value) {
    putWrappedList("items", value);
  }

  /**
   * Neither this method nor setitems updates count or totalCount, so callers that add items must
   * set those counters themselves.
   */
  public void addToItems(WorkQueueOccurrence value) {
    addToListHelper("items", value);
  }

  public Integer gettotalCount() {
    return (Integer) getTyped("totalCount");
  }

  public void settotalCount(Integer value) {
    this.put("totalCount", value);
  }

}
