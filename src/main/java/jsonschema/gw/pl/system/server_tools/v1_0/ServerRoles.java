/*
 * Gives typed access to a JSON object whose "roles" field is a list of String values. Static parse
 * methods return null for null text, otherwise they parse with FQN and wrap the result. The roles
 * list can be read, replaced through put, or extended one role at a time.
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
public class ServerRoles extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/ServerRoles";

  public ServerRoles()
  {
    super();
  }

  private ServerRoles(JsonObject jsonObj)
  {
    super(jsonObj);
  }

  public static ServerRoles wrap(JsonObject jsonObj)
  {
    return jsonObj == null ? null : new ServerRoles(jsonObj);
  }

  public static String getFullyQualifiedName()
  {
    return FQN;
  }

  public static ServerRoles parse(String data)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN) );
  }

  public static ServerRoles parse(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN, outResult, options) );
  }

  public static List<ServerRoles> parseArray(String data)
  {
    return data == null ? null : new JsonWrapperList<ServerRoles>( JsonParser.OBJECT.parseArray(data, FQN), ServerRoles::wrap);
  }

  public static List<ServerRoles> parseArray(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : new JsonWrapperList<ServerRoles>( JsonParser.OBJECT.parseArray(data, FQN, outResult, options), ServerRoles::wrap);
  }

  public java.util.List<String> getroles() {
    // This generic cast is unchecked, so the element types are not verified here; a non-String
    // element only fails when a caller reads it as a String.
    return (java.util.List<String>) getTyped("roles");
  }

  public void setroles(java.util.List<String> val) {
        // The list is stored with put rather than putWrappedList, because its elements are plain
        // Strings and not wrappers.
        put("roles", val);
      }

        public void addToRoles(String val) {
              // Appends one role under the same "roles" key that getroles reads.
              addToListHelper("roles", val);
            }    
}
