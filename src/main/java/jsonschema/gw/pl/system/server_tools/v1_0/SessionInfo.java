/*
 * Wraps one JSON object that matches the SessionInfo schema definition and exposes its sessionId,
 * userId and username members as typed string properties. The static factories either wrap an
 * existing JsonObject or parse JSON text against the FQN, and each returns null for null input
 * instead of failing. parseArray turns a JSON array into a list whose elements come back as
 * SessionInfo. Getters read a member through getTyped and cast it, and setters write it with put,
 * so reads and writes share the same underlying object.
 */
package jsonschema.gw.pl.system.server_tools.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * Information about a session
 */
@SimplePropertyProcessing
public class SessionInfo extends JsonWrapper {
  /**
   * Schema reference handed to the parser on every parse and parseArray call, tying the text to
   * this definition; getFullyQualifiedName returns the same string.
   */
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/SessionInfo";

  public SessionInfo() {

  }

  /**
   * Private so that wrapping an existing object goes through wrap, which handles null first.
   */
  private SessionInfo(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static SessionInfo wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new SessionInfo(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static SessionInfo parse(String jsonSource) {
    // A null source yields null without calling the parser at all.
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN));
  }

  public static SessionInfo parse(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN, validationResult, options));
  }

  public static List<SessionInfo> parseArray(String jsonSource) {
    // JsonWrapperList pairs the parsed raw array with wrap, so callers see SessionInfo elements
    // rather than raw JsonObjects.
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN), SessionInfo::wrap);
  }

  public static List<SessionInfo> parseArray(String jsonSource, JsonValidationResult validationResult, JsonDeserializationOptions options) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN, validationResult, options), SessionInfo::wrap);
  }

  /**
   * The identifier of the session
   */
  public String getsessionId() {
    // The cast throws ClassCastException if the stored member is not a String.
    return (String) getTyped("sessionId");
  }

  /**
   * The identifier of the session
   */
  public void setsessionId(String sessionId) {
    put("sessionId", sessionId);
  }

  /**
   * The identifier of the user
   */
  public String getuserId() {
    return (String) getTyped("userId");
  }

  /**
   * The identifier of the user
   */
  public void setuserId(String userId) {
    put("userId", userId);
  }

  /**
   * The name of the user
   */
  public String getusername() {
    return (String) getTyped("username");
  }

  /**
   * The name of the user
   */
  public void setusername(String username) {
    put("username", username);
  }
}
