/*
 * Describes the changes to one object as an objectKey String plus a list of FieldChangeValue
 * entries. The list is read with getWrappedList, which is given FieldChangeValue::wrap to convert
 * raw elements. It is replaced whole with putWrappedList, and addToFieldValues appends one entry
 * through addToListHelper. Parsing and wrapping of the whole object match the sibling wrappers.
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
public class FieldChanges extends JsonWrapper {
  private static final String FQN = "gw.pl.system.messaging_tools-0.1#/definitions/FieldChanges";

  public FieldChanges() {
  }

  private FieldChanges(JsonObject INSTANCE) {
    super(INSTANCE);
  }

  public static FieldChanges wrap(JsonObject INSTANCE) {
    return INSTANCE == null ? null : new FieldChanges(INSTANCE);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static FieldChanges parse(String JSON) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN));
  }

  public static FieldChanges parse(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS));
  }

  public static List<FieldChanges> parseArray(String JSON) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN), FieldChanges::wrap);
  }

  public static List<FieldChanges> parseArray(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS), FieldChanges::wrap);
  }

  public List<FieldChangeValue> getfieldValues() {
    // The key "fieldValues" must be identical in the getter, the setter and the add method; a
    // mismatch would make them read and write different arrays.
    return getWrappedList("fieldValues", FieldChangeValue::wrap);
  }

  public void setfieldValues(List<FieldChangeValue> value) {
    putWrappedList("fieldValues", value);
  }

  /**
   * The method name capitalises the F, unlike the getter and setter, but it uses the same
   * "fieldValues" key.
   */
  public void addToFieldValues(FieldChangeValue value) {
    addToListHelper("fieldValues", value);
  }

  public String getobjectKey() {
    // The objectKey is a plain String read by cast, and it is independent of the list entries.
    return (String) getTyped("objectKey");
  }

  public void setobjectKey(String value) {
    put("objectKey", value);
  }
}
