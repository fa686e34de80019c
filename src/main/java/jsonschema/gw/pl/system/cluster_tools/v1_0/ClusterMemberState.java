/*
 * Wraps a JSON object describing one cluster member's state for the definition in FQN. It holds
 * Date timestamps, boxed Boolean and Integer values, String identifiers, a list of role strings, a
 * list of ComponentInfo objects and a nested RunLevel. The static factories parse text against FQN
 * and wrap the result, returning null for null input. The two nested types are stored differently.
 * componentInfo uses the inherited wrapped-list helpers with ComponentInfo::wrap. runLevel is
 * stored as an unwrapped JsonObject and rebuilt by RunLevel.wrap on each read.
 */
package jsonschema.gw.pl.system.cluster_tools.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.Autocreate;
import gw.lang.SimplePropertyProcessing;

import java.util.Date;
import java.util.List;

@SimplePropertyProcessing
public class ClusterMemberState extends JsonWrapper {
  private static final String FQN = "gw.pl.system.cluster_tools-1.0#/definitions/ClusterMemberState";

  public ClusterMemberState() {
  }

  private ClusterMemberState(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static ClusterMemberState wrap(JsonObject jsonObject) {
    return (jsonObject == null ? null : new ClusterMemberState(jsonObject));
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static ClusterMemberState parse(String jsonStr) {
    return (jsonStr==null ? null : ClusterMemberState.wrap(JsonParser.OBJECT.parse(jsonStr, FQN)));
  }

  public static ClusterMemberState parse(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    // Same as the one-argument parse, but passes the caller's JsonValidationResult and
    // JsonDeserializationOptions through to the parser untouched.
    return jsonStr == null ? null : ClusterMemberState.wrap(JsonParser.OBJECT.parse(jsonStr, FQN, jsonValidationResult, options));
  }

  public static List<ClusterMemberState> parseArray(String jsonStr) {
    return (jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN), ClusterMemberState::wrap));
  }

  public static List<ClusterMemberState> parseArray(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN, jsonValidationResult, options), ClusterMemberState::wrap);
  }

  /**
   * Date fields rely on the stored value already being a java.util.Date or null. A value of any
   * other type, such as unconverted text, fails this cast with ClassCastException.
   */
  public Date getbgTasksStopped() {
      return (Date) getTyped("bgTasksStopped");
    }

    public void setbgTasksStopped(Date param) {
      put("bgTasksStopped", param);
    }

    /**
     * Each element comes back through ComponentInfo::wrap. The key string is shared with
     * setcomponentInfo and addToComponentInfo and must stay identical across all three.
     */
    public List<ComponentInfo> getcomponentInfo() {
      return getWrappedList("componentInfo", ComponentInfo::wrap);
    }

    public void setcomponentInfo(List<ComponentInfo> param) {
      putWrappedList("componentInfo", param);
    }

    public void addToComponentInfo(ComponentInfo item) {
      addToListHelper("componentInfo", item);
    }

    public Boolean getinCluster() {
      return (Boolean) getTyped("inCluster");
    }

    public void setinCluster(Boolean param) {
      put("inCluster", param);
    }

    public Date getlastUpdatedTime() {
      return (Date) getTyped("lastUpdatedTime");
    }

    public void setlastUpdatedTime(Date param) {
      put("lastUpdatedTime", param);
    }

    public Date getplannedShutdownInitiated() {
      return (Date) getTyped("plannedShutdownInitiated");
    }

    public void setplannedShutdownInitiated(Date param) {
      put("plannedShutdownInitiated", param);
    }

    public Date getplannedShutdownTime() {
      return (Date) getTyped("plannedShutdownTime");
    }

    public void setplannedShutdownTime(Date param) {
      put("plannedShutdownTime", param);
    }

    /**
     * The cast to List<String> is unchecked, so element types are not verified here. A non-string
     * element fails only when it is read as a String.
     */
    public List<String> getroles() {
      return (List<String>) getTyped("roles");
    }

    public void setroles(List<String> param) {
      put("roles", param);
    }

    public void addToRoles(String item) {
      addToListHelper("roles", item);
    }

    @Autocreate
    public RunLevel getrunLevel() {
      // RunLevel.wrap returns null when getTyped yields null, so callers must handle a null run
      // level.
      return RunLevel.wrap((JsonObject)getTyped("runLevel"));
    }

    public void setrunLevel(RunLevel param) {
      // Stores the unwrapped JsonObject so that the JsonObject cast in getrunLevel succeeds.
      // Passing null stores null.
      put("runLevel", (param==null ? null : param.unwrap()));
    }

    public String getserverId() {
      return (String) getTyped("serverId");
    }

    public void setserverId(String param) {
      put("serverId", param);
    }

    public Date getserverStarted() {
      return (Date) getTyped("serverStarted");
    }

    public void setserverStarted(Date param) {
      put("serverStarted", param);
    }

    /**
     * Boxed Integer, so a null result unboxed into an int throws NullPointerException.
     */
    public Integer getuserSessions() {
      return (Integer) getTyped("userSessions");
    }

    public void setuserSessions(Integer param) {
      put("userSessions", param);
    }
}
