/*
 * Wraps a JSON object of the DestinationStatistics schema definition and gives typed access to
 * four Integer counters: failed, inflight, retry and unsent. An instance comes from the public
 * constructor, from wrap around an existing JsonObject, or from a parse method, which hands the
 * text and this class's schema name to JsonParser.OBJECT and wraps what it returns. Each getter
 * reads its key through getTyped and casts the result to Integer, and each setter writes the same
 * key through put.
 */
package jsonschema.gw.pl.system.messaging_tools.v0_1;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class DestinationStatistics extends JsonWrapper {
  /**
   * Schema reference passed to every parse call; the part after the hash selects the definition
   * that the parser is asked to read against, so editing it changes which shape the text is read
   * as.
   */
  private static final String FQN = "gw.pl.system.messaging_tools-0.1#/definitions/DestinationStatistics";

  public DestinationStatistics() {
  }

  private DestinationStatistics(JsonObject INSTANCE) {
    super(INSTANCE);
  }

  public static DestinationStatistics wrap(JsonObject INSTANCE) {
    // A null object gives null rather than an empty wrapper, so callers of wrap and of every parse
    // method must check for null.
    return INSTANCE == null ? null : new DestinationStatistics(INSTANCE);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static DestinationStatistics parse(String JSON) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN));
  }

  public static DestinationStatistics parse(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS));
  }

  public static List<DestinationStatistics> parseArray(String JSON) {
    // The parser returns the raw array, and JsonWrapperList is given wrap as the converter that
    // turns each raw element into a DestinationStatistics.
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN), DestinationStatistics::wrap);
  }

  public static List<DestinationStatistics> parseArray(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS), DestinationStatistics::wrap);
  }

  public Integer getfailed() {
    // The key must match the JSON property name exactly; if the stored value is not an Integer,
    // the cast throws ClassCastException.
    return (Integer) getTyped("failed");
  }

  public void setfailed(Integer value) {
    put("failed", value);
  }

  public Integer getinflight() {
    return (Integer) getTyped("inflight");
  }

  public void setinflight(Integer value) {
    put("inflight", value);
  }

  public Integer getretry() {
    return (Integer) getTyped("retry");
  }

  public void setretry(Integer value) {
    put("retry", value);
  }

  public Integer getunsent() {
    return (Integer) getTyped("unsent");
  }

  public void setunsent(Integer value) {
    put("unsent", value);
  }
}
