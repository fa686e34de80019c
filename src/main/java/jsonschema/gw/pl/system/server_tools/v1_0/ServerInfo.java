/*
 * Gives typed access to a JSON object that holds an "id" String and two nested objects,
 * "serverRoles" and "version", which are exposed as ServerRoles and ServerVersion wrappers. Nested
 * values are stored as raw JsonObject and are wrapped again on each read, so the getters and
 * setters convert in opposite directions. Parsing from text follows the same null check, then
 * parse with FQN, then wrap.
 */
package jsonschema.gw.pl.system.server_tools.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.Autocreate;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class ServerInfo extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/ServerInfo";

  public ServerInfo()
  {
    super();
  }

  private ServerInfo(JsonObject jsonObj)
  {
    super(jsonObj);
  }

  public static ServerInfo wrap(JsonObject jsonObj)
  {
    return jsonObj == null ? null : new ServerInfo(jsonObj);
  }

  public static String getFullyQualifiedName()
  {
    return FQN;
  }

  public static ServerInfo parse(String data)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN) );
  }

  public static ServerInfo parse(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN, outResult, options) );
  }

  public static List<ServerInfo> parseArray(String data)
  {
    return data == null ? null : new JsonWrapperList<ServerInfo>( JsonParser.OBJECT.parseArray(data, FQN), ServerInfo::wrap);
  }

  public static List<ServerInfo> parseArray(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : new JsonWrapperList<ServerInfo>( JsonParser.OBJECT.parseArray(data, FQN, outResult, options), ServerInfo::wrap);
  }

  public String getid() {
    return (String) getTyped("id");
  }

  public void setid(String val) {
        put("id", val);
      }

  @Autocreate
  public  ServerRoles getserverRoles() {
        // The stored value is cast to JsonObject, so a non-object value throws ClassCastException;
        // a null value gives null through ServerRoles.wrap. Each call returns a new wrapper
        // instance.
        return ServerRoles.wrap( (JsonObject) getTyped("serverRoles"));
      }

  public void setserverRoles(ServerRoles val) {
        // Stores the unwrapped JsonObject rather than the wrapper, which is the form the getter
        // casts back to; a null argument is stored as null.
        put("serverRoles", val == null ? null : val.unwrap());
      }

  @Autocreate
  public  ServerVersion getversion() {
        return ServerVersion.wrap( (JsonObject) getTyped("version"));
      }

  public void setversion(ServerVersion val) {
        // Uses the same unwrap-on-write step as setserverRoles so that getversion can cast the
        // value back to JsonObject.
        put("version", val == null ? null : val.unwrap());
      }
}
