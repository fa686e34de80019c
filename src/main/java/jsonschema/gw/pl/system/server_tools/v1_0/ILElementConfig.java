/*
 * Gives typed access to a JSON object holding an optional "enabled" Boolean and a "name" String.
 * Static methods build wrappers from JSON text by calling JsonParser.OBJECT with this class's FQN
 * and then wrap. Callers outside the class can only attach a wrapper to an existing object through
 * wrap, because the JsonObject constructor is private; the public no-argument constructor makes
 * one from scratch.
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
public class ILElementConfig extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/ILElementConfig";

  public ILElementConfig()
  {
    super();
  }

  private ILElementConfig(JsonObject jsonObj)
  {
    super(jsonObj);
  }

  public static ILElementConfig wrap(JsonObject jsonObj)
  {
    // Returns null for a null object rather than a wrapper around null, so nested lookups can pass
    // their result straight through.
    return jsonObj == null ? null : new ILElementConfig(jsonObj);
  }

  public static String getFullyQualifiedName()
  {
    return FQN;
  }

  public static ILElementConfig parse(String data)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN) );
  }

  public static ILElementConfig parse(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN, outResult, options) );
  }

  public static List<ILElementConfig> parseArray(String data)
  {
    // Null text returns null without calling the parser; otherwise ILElementConfig::wrap is handed
    // to JsonWrapperList as the converter for the parsed array's elements.
    return data == null ? null : new JsonWrapperList<ILElementConfig>( JsonParser.OBJECT.parseArray(data, FQN), ILElementConfig::wrap);
  }

  public static List<ILElementConfig> parseArray(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : new JsonWrapperList<ILElementConfig>( JsonParser.OBJECT.parseArray(data, FQN, outResult, options), ILElementConfig::wrap);
  }

  public Boolean getenabled() {
    return (Boolean) getTyped("enabled");
  }

  public void setenabled(Boolean val) {
        put("enabled", val);
      }

  
  public String getname() {
    // A stored value that is not a String makes this cast throw ClassCastException.
    return (String) getTyped("name");
  }

  public void setname(String val) {
        put("name", val);
      }
}
