/*
 * Wraps one cluster-state JSON object and exposes two lists, members and unassignedComponents,
 * each read back through its element type's wrap. Data enters from a string parsed against the
 * ClusterState definition, and member entries then lead on to ComponentInfo and RunLevel views.
 * Nothing here links an unassigned component to any member.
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

/**
 * Typed view over the whole cluster: the member states plus a separate list of
 * unassignedComponents.
 */
@SimplePropertyProcessing
public class ClusterState extends JsonWrapper {
  /**
   * Passed to all four parse methods, so changing it changes which definition every input is
   * parsed against.
   */
  private static final String FQN = "gw.pl.system.cluster_tools-1.0#/definitions/ClusterState";

  public ClusterState() {
  }

  private ClusterState(JsonObject jsonObject) {
    super(jsonObject);
  }

  /**
   * Null in, null out. Callers must check the result before using it.
   */
  public static ClusterState wrap(JsonObject jsonObject) {
    return (jsonObject == null ? null : new ClusterState(jsonObject));
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static ClusterState parse(String jsonStr) {
    // A null string returns null without calling the parser.
    return (jsonStr==null ? null : ClusterState.wrap(JsonParser.OBJECT.parse(jsonStr, FQN)));
  }

  public static ClusterState parse(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : ClusterState.wrap(JsonParser.OBJECT.parse(jsonStr, FQN, jsonValidationResult, options));
  }

  public static List<ClusterState> parseArray(String jsonStr) {
    // Each array element goes through ClusterState::wrap, so a null element becomes a null entry.
    return (jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN), ClusterState::wrap));
  }

  public static List<ClusterState> parseArray(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    // The overloads with extra arguments hand the caller's validation result and options to the
    // parser unchanged.
    return jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN, jsonValidationResult, options), ClusterState::wrap);
  }

  public List<ClusterMemberState> getmembers() {
      // Elements are converted with ClusterMemberState::wrap on read.
      return getWrappedList("members", ClusterMemberState::wrap);
    }

    public void setmembers(List<ClusterMemberState> param) {
      putWrappedList("members", param);
    }

    public void addToMembers(ClusterMemberState item) {
      // Appends one member under the same members key that setmembers replaces whole.
      addToListHelper("members", item);
    }

    public List<ComponentInfo> getunassignedComponents() {
      // Holds ComponentInfo objects, the same definition used in each member's componentInfo list.
      return getWrappedList("unassignedComponents", ComponentInfo::wrap);
    }

    public void setunassignedComponents(List<ComponentInfo> param) {
      putWrappedList("unassignedComponents", param);
    }

    public void addToUnassignedComponents(ComponentInfo item) {
      // Adds to unassignedComponents only. No member's componentInfo list is touched.
      addToListHelper("unassignedComponents", item);
    }
}
