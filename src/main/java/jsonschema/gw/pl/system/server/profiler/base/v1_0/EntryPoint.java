/*
 * Describes one profiler entry point with three properties: a name, a type held as a
 * ProfilerConfig typekey, and a nested config object typed as EntryPointConfig. The config goes
 * through the same wrap and unwrap pair as nested objects elsewhere in these schemas. It is read
 * as a JsonObject and wrapped, and the raw object is stored on write. The type is stored and
 * returned directly as a typekey through put and a cast of getTyped.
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

import typekey.ProfilerConfig;

@SimplePropertyProcessing
public class EntryPoint extends JsonWrapper {
  private static final String FQN = "gw.pl.system.server.profiler.base-1.0#/definitions/EntryPoint";

  public EntryPoint() {
  }

  private EntryPoint(JsonObject INSTANCE) {
    super(INSTANCE);
  }

  public static EntryPoint wrap(JsonObject INSTANCE) {
    return INSTANCE == null ? null : new EntryPoint(INSTANCE);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static EntryPoint parse(String JSON) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN));
  }

  public static EntryPoint parse(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS));
  }

  public static List<EntryPoint> parseArray(String JSON) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN), EntryPoint::wrap);
  }

  public static List<EntryPoint> parseArray(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS), EntryPoint::wrap);
  }

  @Autocreate
  public EntryPointConfig getconfig() {
    // EntryPointConfig.wrap returns null for a null JsonObject, so a null stored config gives a
    // null result rather than an empty config.
    return EntryPointConfig.wrap(((JsonObject) getTyped("config")));
  }

  public void setconfig(EntryPointConfig value) {
    // The null check avoids calling unwrap on a null config; passing null stores null under
    // "config".
    put("config", value == null ? null : value.unwrap());
  }

  public String getname() {
    return (String) getTyped("name");
  }

  public void setname(String value) {
    put("name", value);
  }

  public ProfilerConfig gettype() {
    // The typekey is cast straight from getTyped; this class does no conversion from a string
    // code.
    return (ProfilerConfig) getTyped("type");
  }

  public void settype(ProfilerConfig value) {
    put("type", value);
  }
}
