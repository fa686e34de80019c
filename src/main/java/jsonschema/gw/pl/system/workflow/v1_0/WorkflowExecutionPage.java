/*
 * Models one page of workflow executions: a _links object, a count for this page, a totalCount
 * across all pages and an items list of WorkflowExecutionPageRow. The factories wrap or parse
 * against the FQN and return null for null input. Nested objects stay as raw JSON inside the
 * wrapper. _links is stored as the unwrapped JsonObject and wrapped again with Links.wrap on each
 * read. items goes through getWrappedList and putWrappedList with WorkflowExecutionPageRow::wrap.
 */
package jsonschema.gw.pl.system.workflow.v1_0;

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

/**
 * A page of workflow executions
 */
@SimplePropertyProcessing
public class WorkflowExecutionPage extends JsonWrapper {
  /**
   * Schema reference given to the parser so page text is read against this definition.
   */
  private static final String FQN = "gw.pl.system.workflow-1.0#/definitions/WorkflowExecutionPage";

  public WorkflowExecutionPage() {

  }

  /**
   * Private so that existing objects reach this class only through wrap and its null check.
   */
  private WorkflowExecutionPage(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static WorkflowExecutionPage wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new WorkflowExecutionPage(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static WorkflowExecutionPage parse(String jsonSource) {
    // Null text returns null instead of being parsed.
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN));
  }

  public static WorkflowExecutionPage parse(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN, validationResult, options));
  }

  public static List<WorkflowExecutionPage> parseArray(String jsonSource) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN), WorkflowExecutionPage::wrap);
  }

  public static List<WorkflowExecutionPage> parseArray(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN, validationResult, options), WorkflowExecutionPage::wrap);
  }

  @Autocreate
  public Links get_links() {
    // Reads the raw member as a JsonObject and wraps it again on every call; the class keeps no
    // Links field of its own.
    return Links.wrap((JsonObject) getTyped("_links"));
  }

  public void set_links(Links links) {
    // Stores the unwrapped object so the getter's JsonObject cast holds; a null argument stores
    // null rather than calling unwrap on it.
    put("_links", links == null ? null : links.unwrap());
  }

  /**
   * the amount of entities contained in this page
   */
  public Integer getcount() {
    // The Integer cast throws if the value is held as another numeric type.
    return (Integer) getTyped("count");
  }

  /**
   * the amount of entities contained in this page
   */
  public void setcount(Integer count) {
    put("count", count);
  }

  /**
   * the entities contained in a page
   */
  public List<WorkflowExecutionPageRow> getitems() {
    // Each row comes back wrapped by WorkflowExecutionPageRow::wrap.
    return getWrappedList("items", WorkflowExecutionPageRow::wrap);
  }

  /**
   * the entities contained in a page
   */
  public void setitems(List<WorkflowExecutionPageRow> items) {
    putWrappedList("items", items);
  }

  public void addToItems(WorkflowExecutionPageRow argItems) {
    // Appends one row through the base helper instead of replacing the items list.
    addToListHelper("items", argItems);
  }

  /**
   * the total amount of elements across all pages
   */
  public Integer gettotalCount() {
    return (Integer) getTyped("totalCount");
  }

  /**
   * the total amount of elements across all pages
   */
  public void settotalCount(Integer totalCount) {
    put("totalCount", totalCount);
  }
}
