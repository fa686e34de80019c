/*
 * Wraps a small JSON object with two String entries, displayValue and name, for the RunLevel
 * definition in FQN. ClusterMemberState stores it unwrapped under "runLevel" and rebuilds it
 * through wrap on each read. A RunLevel obtained from there is therefore a new instance on every
 * call, built from whatever getTyped returns. The parse factories follow the same null-in,
 * null-out pattern as the other wrappers.
 */
package jsonschema.gw.pl.system.cluster_tools.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class RunLevel extends JsonWrapper {
  private static final String FQN = "gw.pl.system.cluster_tools-1.0#/definitions/RunLevel";

  public RunLevel() {
  }

  private RunLevel(JsonObject jsonObject) {
    super(jsonObject);
  }

  /**
   * Returns null for null, so a missing run level stays null in ClusterMemberState.getrunLevel.
   */
  public static RunLevel wrap(JsonObject jsonObject) {
    return (jsonObject == null ? null : new RunLevel(jsonObject));
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static RunLevel parse(String jsonStr) {
    return (jsonStr==null ? null : RunLevel.wrap(JsonParser.OBJECT.parse(jsonStr, FQN)));
  }

  public static RunLevel parse(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : RunLevel.wrap(JsonParser.OBJECT.parse(jsonStr, FQN, jsonValidationResult, options));
  }

  public static List<RunLevel> parseArray(String jsonStr) {
    return (jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN), RunLevel::wrap));
  }

  public static List<RunLevel> parseArray(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN, jsonValidationResult, options), RunLevel::wrap);
  }

  /**
   * The cast assumes a String or null under "displayValue". Any other type throws
   * ClassCastException.
   */
  public String getdisplayValue() {
      return (String) getTyped("displayValue");
    }

    public void setdisplayValue(String param) {
      put("displayValue", param);
    }

    public String getname() {
      return (String) getTyped("name");
    }

    public void setname(String param) {
      put("name", param);
    }
}
