/*
 * Gives typed access to a JSON object holding one optional "enabled" Boolean, and turns JSON text
 * into such wrappers. Every parse and parseArray overload returns null for null text; otherwise it
 * hands the text and FQN to the shared JsonParser.OBJECT and passes the result through wrap. The
 * accessors read and write that object through the inherited getTyped and put.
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
public class ILConfig extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/ILConfig";

  public ILConfig()
  {
    super();
  }

  private ILConfig(JsonObject jsonObj)
  {
    super(jsonObj);
  }

  public static ILConfig wrap(JsonObject jsonObj)
  {
    // Null in gives null out, so an absent object needs no check by the caller; each non-null
    // object gets a new wrapper instance on every call.
    return jsonObj == null ? null : new ILConfig(jsonObj);
  }

  public static String getFullyQualifiedName()
  {
    return FQN;
  }

  public static ILConfig parse(String data)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN) );
  }

  public static ILConfig parse(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN, outResult, options) );
  }

  public static List<ILConfig> parseArray(String data)
  {
    return data == null ? null : new JsonWrapperList<ILConfig>( JsonParser.OBJECT.parseArray(data, FQN), ILConfig::wrap);
  }

  public static List<ILConfig> parseArray(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : new JsonWrapperList<ILConfig>( JsonParser.OBJECT.parseArray(data, FQN, outResult, options), ILConfig::wrap);
  }

  public Boolean getenabled() {
    // The cast throws ClassCastException if the stored value is present but not a Boolean.
    return (Boolean) getTyped("enabled");
  }

  public void setenabled(Boolean val) {
        put("enabled", val);
      }
}
