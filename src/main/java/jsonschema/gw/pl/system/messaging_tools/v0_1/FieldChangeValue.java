/*
 * Gives a typed view of one name and value pair of Strings from the FieldChangeValue definition.
 * FieldChanges keeps a list of these under fieldValues and builds each element through this
 * class's wrap method. Parsing and wrapping work as in the sibling wrappers: a null string or null
 * object gives null, and anything else is parsed against this class's schema name and wrapped.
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
public class FieldChangeValue extends JsonWrapper {
  private static final String FQN = "gw.pl.system.messaging_tools-0.1#/definitions/FieldChangeValue";

  public FieldChangeValue() {
  }

  /**
   * Private, so outside code can wrap an existing object only through wrap, which filters out null
   * first.
   */
  private FieldChangeValue(JsonObject INSTANCE) {
    super(INSTANCE);
  }

  public static FieldChangeValue wrap(JsonObject INSTANCE) {
    return INSTANCE == null ? null : new FieldChangeValue(INSTANCE);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static FieldChangeValue parse(String JSON) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN));
  }

  public static FieldChangeValue parse(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS));
  }

  public static List<FieldChangeValue> parseArray(String JSON) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN), FieldChangeValue::wrap);
  }

  public static List<FieldChangeValue> parseArray(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    // Each array element is converted with wrap, so the returned list holds FieldChangeValue
    // objects rather than raw JsonObjects.
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS), FieldChangeValue::wrap);
  }

  public String getname() {
    return (String) getTyped("name");
  }

  public void setname(String value) {
    put("name", value);
  }

  public String getvalue() {
    // The value is held as a String even when it stands for another type; the cast rejects any
    // non-string stored value.
    return (String) getTyped("value");
  }

  public void setvalue(String value) {
    put("value", value);
  }
}
