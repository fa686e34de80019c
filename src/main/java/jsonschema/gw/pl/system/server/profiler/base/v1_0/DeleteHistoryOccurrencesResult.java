/*
 * Wraps the result of a DeleteHistoryOccurrencesResult definition from the profiler schema: a
 * _links object typed as Links from the linking schema, and a list of String occurrence ids.
 * Nested objects are converted in both directions. The getter casts the stored value to JsonObject
 * and passes it to Links.wrap, and the setter stores value.unwrap(), so the underlying JSON holds
 * the raw object rather than the wrapper. The id list is a plain List<String> that can be replaced
 * whole or grown one id at a time.
 */
package jsonschema.gw.pl.system.server.profiler.base.v1_0;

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
public class DeleteHistoryOccurrencesResult extends JsonWrapper {
  private static final String FQN = "gw.pl.system.server.profiler.base-1.0#/definitions/DeleteHistoryOccurrencesResult";

  public DeleteHistoryOccurrencesResult() {
  }

  private DeleteHistoryOccurrencesResult(JsonObject INSTANCE) {
    super(INSTANCE);
  }

  public static DeleteHistoryOccurrencesResult wrap(JsonObject INSTANCE) {
    return INSTANCE == null ? null : new DeleteHistoryOccurrencesResult(INSTANCE);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static DeleteHistoryOccurrencesResult parse(String JSON) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN));
  }

  public static DeleteHistoryOccurrencesResult parse(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS));
  }

  public static List<DeleteHistoryOccurrencesResult> parseArray(String JSON) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN), DeleteHistoryOccurrencesResult::wrap);
  }

  public static List<DeleteHistoryOccurrencesResult> parseArray(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS), DeleteHistoryOccurrencesResult::wrap);
  }

  @Autocreate
  public Links get_links() {
    // The stored value must be a JsonObject for the cast; Links.wrap then gives the typed view of
    // that object.
    return Links.wrap(((JsonObject) getTyped("_links")));
  }

  public void set_links(Links value) {
    // A null Links stores null under _links instead of calling unwrap on null, which would throw
    // NullPointerException.
    put("_links", value == null ? null : value.unwrap());
  }

  public List<String> getdeleteAttemptedOccurrenceIds() {
    // The cast to List<String> is unchecked, so a non-string element is not caught here and fails
    // only when it is used as a String.
    return (List<String>) getTyped("deleteAttemptedOccurrenceIds");
  }

  public void setdeleteAttemptedOccurrenceIds(List<String> value) {
    put("deleteAttemptedOccurrenceIds", value);
  }

  public void addToDeleteAttemptedOccurrenceIds(String value) {
    // Appends a single id under the same key that the getter and setter use, without building a
    // new list.
    addToListHelper("deleteAttemptedOccurrenceIds", value);
  }
}
