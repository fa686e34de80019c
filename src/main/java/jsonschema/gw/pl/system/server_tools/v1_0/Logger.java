/*
 * Gives typed access to a JSON object with two String fields, "level" and "name". Static parse
 * methods return null for null text; otherwise they run JsonParser.OBJECT with FQN and wrap the
 * object it returns. Setters store values with put and getters read them back with getTyped, both
 * keyed by the JSON field name.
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
public class Logger extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/Logger";

  public Logger()
  {
    super();
  }

  private Logger(JsonObject jsonObj)
  {
    super(jsonObj);
  }

  public static Logger wrap(JsonObject jsonObj)
  {
    return jsonObj == null ? null : new Logger(jsonObj);
  }

  public static String getFullyQualifiedName()
  {
    return FQN;
  }

  public static Logger parse(String data)
  {
    // The single-argument form passes only the text and FQN; the four-argument overload below also
    // forwards a validation result and deserialization options.
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN) );
  }

  public static Logger parse(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN, outResult, options) );
  }

  public static List<Logger> parseArray(String data)
  {
    return data == null ? null : new JsonWrapperList<Logger>( JsonParser.OBJECT.parseArray(data, FQN), Logger::wrap);
  }

  public static List<Logger> parseArray(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : new JsonWrapperList<Logger>( JsonParser.OBJECT.parseArray(data, FQN, outResult, options), Logger::wrap);
  }

  public String getlevel() {
    // The cast throws ClassCastException if "level" holds anything other than a String.
    return (String) getTyped("level");
  }

  public void setlevel(String val) {
        put("level", val);
      }

  
  public String getname() {
    return (String) getTyped("name");
  }

  public void setname(String val) {
        put("name", val);
      }
}
