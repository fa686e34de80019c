/*
 * Gives typed access to a JSON object holding four String version fields: "appVersion",
 * "customerVersion", "platformVersion" and "schemaVersion". Each field has a getter that reads it
 * through getTyped with a String cast, and a setter that stores it through put under the same key.
 * Static parse and parseArray methods return null for null text; otherwise they parse against FQN
 * and wrap each result.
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

@SimplePropertyProcessing
public class ServerVersion extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/ServerVersion";

  public ServerVersion()
  {
    super();
  }

  private ServerVersion(JsonObject jsonObj)
  {
    super(jsonObj);
  }

  public static ServerVersion wrap(JsonObject jsonObj)
  {
    return jsonObj == null ? null : new ServerVersion(jsonObj);
  }

  public static String getFullyQualifiedName()
  {
    return FQN;
  }

  public static ServerVersion parse(String data)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN) );
  }

  public static ServerVersion parse(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    // outResult and options are forwarded to the parser unchanged, next to the text and FQN.
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN, outResult, options) );
  }

  public static List<ServerVersion> parseArray(String data)
  {
    // A null input string returns a null list, not an empty one, so callers must check for null
    // before iterating.
    return data == null ? null : new JsonWrapperList<ServerVersion>( JsonParser.OBJECT.parseArray(data, FQN), ServerVersion::wrap);
  }

  public static List<ServerVersion> parseArray(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : new JsonWrapperList<ServerVersion>( JsonParser.OBJECT.parseArray(data, FQN, outResult, options), ServerVersion::wrap);
  }

  public String getappVersion() {
    // The cast throws ClassCastException if "appVersion" holds anything other than a String; the
    // other three getters work the same way.
    return (String) getTyped("appVersion");
  }

  public void setappVersion(String val) {
        put("appVersion", val);
      }

  
  public String getcustomerVersion() {
    return (String) getTyped("customerVersion");
  }

  public void setcustomerVersion(String val) {
        put("customerVersion", val);
      }

  
  public String getplatformVersion() {
    return (String) getTyped("platformVersion");
  }

  public void setplatformVersion(String val) {
        put("platformVersion", val);
      }

  
  public String getschemaVersion() {
    return (String) getTyped("schemaVersion");
  }

  public void setschemaVersion(String val) {
        put("schemaVersion", val);
      }
}
