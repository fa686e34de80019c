/*
 * Wraps a DestinationStatus JSON object with three String properties: code, description and name.
 * It follows the same path as the other wrappers in this package. The parse methods pass the text
 * and this class's schema name to JsonParser.OBJECT, wrap turns the resulting JsonObject into a
 * typed view, and the accessors read with getTyped and write with put under fixed keys.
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
public class DestinationStatus extends JsonWrapper {
  private static final String FQN = "gw.pl.system.messaging_tools-0.1#/definitions/DestinationStatus";

  public DestinationStatus() {
  }

  private DestinationStatus(JsonObject INSTANCE) {
    super(INSTANCE);
  }

  public static DestinationStatus wrap(JsonObject INSTANCE) {
    // Null in gives null out, so a missing object never becomes an empty DestinationStatus.
    return INSTANCE == null ? null : new DestinationStatus(INSTANCE);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static DestinationStatus parse(String JSON) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN));
  }

  public static DestinationStatus parse(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    // This overload forwards the caller's JsonValidationResult and JsonDeserializationOptions
    // unchanged, so validation outcomes and options are controlled entirely by the caller.
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS));
  }

  public static List<DestinationStatus> parseArray(String JSON) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN), DestinationStatus::wrap);
  }

  public static List<DestinationStatus> parseArray(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS), DestinationStatus::wrap);
  }

  public String getcode() {
    // The String cast fails if the stored code holds another JSON type, such as a number.
    return (String) getTyped("code");
  }

  public void setcode(String value) {
    put("code", value);
  }

  public String getdescription() {
    return (String) getTyped("description");
  }

  public void setdescription(String value) {
    put("description", value);
  }

  public String getname() {
    return (String) getTyped("name");
  }

  public void setname(String value) {
    put("name", value);
  }
}
