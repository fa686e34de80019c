/*
 * Wraps one JSON object describing a component entry for the definition named by FQN. It exposes
 * String fields for code, name, state, type and several identifiers, plus a set of Date
 * timestamps. New objects come from the public constructor, and existing JSON is wrapped by wrap,
 * which every parse and parseArray factory calls on the parser's result; null input yields null at
 * each step. All data lives in the wrapped object: getters read with getTyped and cast, setters
 * write with put, and no method checks one field against another.
 */
package jsonschema.gw.pl.system.cluster_tools.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.Date;
import java.util.List;

@SimplePropertyProcessing
public class ComponentInfo extends JsonWrapper {
  /**
   * Definition reference passed to every parser call. ClusterMemberState keeps elements of this
   * type under "componentInfo" and converts them with this class's wrap.
   */
  private static final String FQN = "gw.pl.system.cluster_tools-1.0#/definitions/ComponentInfo";

  public ComponentInfo() {
  }

  private ComponentInfo(JsonObject jsonObject) {
    super(jsonObject);
  }

  /**
   * Public because ClusterMemberState passes ComponentInfo::wrap as its list converter. It returns
   * null for null, so missing elements stay null rather than becoming empty wrappers.
   */
  public static ComponentInfo wrap(JsonObject jsonObject) {
    return (jsonObject == null ? null : new ComponentInfo(jsonObject));
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static ComponentInfo parse(String jsonStr) {
    return (jsonStr==null ? null : ComponentInfo.wrap(JsonParser.OBJECT.parse(jsonStr, FQN)));
  }

  public static ComponentInfo parse(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : ComponentInfo.wrap(JsonParser.OBJECT.parse(jsonStr, FQN, jsonValidationResult, options));
  }

  public static List<ComponentInfo> parseArray(String jsonStr) {
    return (jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN), ComponentInfo::wrap));
  }

  public static List<ComponentInfo> parseArray(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    // Hands the caller's validation result and options to parseArray, then uses
    // ComponentInfo::wrap as the element converter.
    return jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN, jsonValidationResult, options), ComponentInfo::wrap);
  }

  public String getcode() {
      return (String) getTyped("code");
    }

    public void setcode(String param) {
      put("code", param);
    }

    public String getcompName() {
      return (String) getTyped("compName");
    }

    public void setcompName(String param) {
      put("compName", param);
    }

    public String getcompState() {
      return (String) getTyped("compState");
    }

    public void setcompState(String param) {
      put("compState", param);
    }

    public String getcompType() {
      return (String) getTyped("compType");
    }

    public void setcompType(String param) {
      put("compType", param);
    }

    /**
     * Like every Date getter in this class, the cast requires the stored value to be a Date or
     * null. Text left unconverted would throw ClassCastException.
     */
    public Date getleaseExpiration() {
      return (Date) getTyped("leaseExpiration");
    }

    public void setleaseExpiration(Date param) {
      put("leaseExpiration", param);
    }

    public String getreplacementId() {
      return (String) getTyped("replacementId");
    }

    public void setreplacementId(String param) {
      put("replacementId", param);
    }

    public Date getretryFailover() {
      return (Date) getTyped("retryFailover");
    }

    public void setretryFailover(Date param) {
      put("retryFailover", param);
    }

    /**
     * This serverId is stored independently of the serverId on ClusterMemberState, and nothing
     * here makes the two agree.
     */
    public String getserverId() {
      return (String) getTyped("serverId");
    }

    public void setserverId(String param) {
      put("serverId", param);
    }

    public Date getstartRequested() {
      return (Date) getTyped("startRequested");
    }

    public void setstartRequested(Date param) {
      put("startRequested", param);
    }

    public Date getstarted() {
      return (Date) getTyped("started");
    }

    public void setstarted(Date param) {
      put("started", param);
    }

    public Date getstopped() {
      return (Date) getTyped("stopped");
    }

    public void setstopped(Date param) {
      put("stopped", param);
    }

    public Date getterminateRequested() {
      return (Date) getTyped("terminateRequested");
    }

    public void setterminateRequested(Date param) {
      put("terminateRequested", param);
    }

    /**
     * transferRequested and transferTarget are separate keys, and setting one leaves the other
     * untouched.
     */
    public Date gettransferRequested() {
      return (Date) getTyped("transferRequested");
    }

    public void settransferRequested(Date param) {
      put("transferRequested", param);
    }

    public String gettransferTarget() {
      return (String) getTyped("transferTarget");
    }

    public void settransferTarget(String param) {
      put("transferTarget", param);
    }

    /**
     * Plain String read. A stored value of any other type throws ClassCastException on this cast.
     */
    public String getuniqueId() {
      return (String) getTyped("uniqueId");
    }

    public void setuniqueId(String param) {
      put("uniqueId", param);
    }
}
