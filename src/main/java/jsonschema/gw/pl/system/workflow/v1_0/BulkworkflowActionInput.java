/*
 * Holds the input for a workflow bulk action as a wrapped JSON object with an all flag and an ids
 * list of strings. The factories work like the other schema wrappers: wrap adopts an existing
 * JsonObject, parse and parseArray read text against the FQN, and null input gives null back.
 */
package jsonschema.gw.pl.system.workflow.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * JSON input for a workflow bulk action.
 */
@SimplePropertyProcessing
public class BulkworkflowActionInput extends JsonWrapper {
  /**
   * Passed to the parser with every parse call so the text is read against this schema definition.
   */
  private static final String FQN = "gw.pl.system.workflow-1.0#/definitions/BulkworkflowActionInput";

  public BulkworkflowActionInput() {

  }

  private BulkworkflowActionInput(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static BulkworkflowActionInput wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new BulkworkflowActionInput(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static BulkworkflowActionInput parse(String jsonSource) {
    // Null text short-circuits to null; the parser is never called with it.
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN));
  }

  public static BulkworkflowActionInput parse(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN, validationResult, options));
  }

  public static List<BulkworkflowActionInput> parseArray(String jsonSource) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN), BulkworkflowActionInput::wrap);
  }

  public static List<BulkworkflowActionInput> parseArray(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN, validationResult, options), BulkworkflowActionInput::wrap);
  }

  public Boolean getall() {
    // The result is a boxed Boolean, so a null value passes the cast, and unboxing it to boolean
    // in calling code would throw.
    return (Boolean) getTyped("all");
  }

  public void setall(Boolean all) {
    put("all", all);
  }

  public List<String> getids() {
    // This cast is unchecked because generics are erased, so element types are not checked here
    // and a non-String element fails only where it is read as a String.
    return (List<String>) getTyped("ids");
  }

  public void setids(List<String> ids) {
    put("ids", ids);
  }

  public void addToIds(String ids) {
    // Appends a single string to the ids member through the base helper instead of replacing the
    // list; despite its name the parameter carries one id.
    addToListHelper("ids", ids);
  }
}
