/*
 * Pairs one WorkflowExecution with its _links in a single row of a workflow execution page. Both
 * members are nested objects: setters store the unwrapped JsonObject, or null for a null argument,
 * and getters cast the stored member to JsonObject and wrap it with the matching wrap method. The
 * static factories wrap an existing JsonObject or parse text against the FQN, returning null for
 * null input.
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
 * A row of a workflow execution page
 */
@SimplePropertyProcessing
public class WorkflowExecutionPageRow extends JsonWrapper {
  /**
   * Schema reference passed to the parser with every parse and parseArray call.
   */
  private static final String FQN = "gw.pl.system.workflow-1.0#/definitions/WorkflowExecutionPageRow";

  public WorkflowExecutionPageRow() {

  }

  /**
   * Private so that outside code goes through wrap, which returns null for a null object.
   */
  private WorkflowExecutionPageRow(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static WorkflowExecutionPageRow wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new WorkflowExecutionPageRow(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static WorkflowExecutionPageRow parse(String jsonSource) {
    // A null source returns null and skips the parser.
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN));
  }

  public static WorkflowExecutionPageRow parse(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN, validationResult, options));
  }

  public static List<WorkflowExecutionPageRow> parseArray(String jsonSource) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN), WorkflowExecutionPageRow::wrap);
  }

  public static List<WorkflowExecutionPageRow> parseArray(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN, validationResult, options), WorkflowExecutionPageRow::wrap);
  }

  @Autocreate
  public Links get_links() {
    // The stored member must be a JsonObject for this cast; it is wrapped again on every call.
    return Links.wrap((JsonObject) getTyped("_links"));
  }

  public void set_links(Links links) {
    // A null argument stores null; otherwise the raw JsonObject is stored, matching the getter's
    // cast.
    put("_links", links == null ? null : links.unwrap());
  }

  @Autocreate
  public WorkflowExecution getworkflowExecution() {
    // If the stored member is null, WorkflowExecution.wrap returns null rather than an empty
    // execution.
    return WorkflowExecution.wrap((JsonObject) getTyped("workflowExecution"));
  }

  public void setworkflowExecution(WorkflowExecution workflowExecution) {
    // Unwraps before storing so the row holds the raw nested JSON that getworkflowExecution
    // expects to cast to JsonObject.
    put("workflowExecution", workflowExecution == null ? null : workflowExecution.unwrap());
  }
}
