/*
 * Gives typed access to a JSON object whose "loggers" field is a list of Logger objects. Parsing
 * checks for null text, then calls JsonParser.OBJECT with FQN and wraps what comes back. The
 * getter, the whole-list setter and the single-item adder all work on the same "loggers" key.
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
public class Loggers extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/Loggers";

  public Loggers()
  {
    super();
  }

  private Loggers(JsonObject jsonObj)
  {
    super(jsonObj);
  }

  public static Loggers wrap(JsonObject jsonObj)
  {
    return jsonObj == null ? null : new Loggers(jsonObj);
  }

  public static String getFullyQualifiedName()
  {
    return FQN;
  }

  public static Loggers parse(String data)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN) );
  }

  public static Loggers parse(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN, outResult, options) );
  }

  public static List<Loggers> parseArray(String data)
  {
    return data == null ? null : new JsonWrapperList<Loggers>( JsonParser.OBJECT.parseArray(data, FQN), Loggers::wrap);
  }

  public static List<Loggers> parseArray(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : new JsonWrapperList<Loggers>( JsonParser.OBJECT.parseArray(data, FQN, outResult, options), Loggers::wrap);
  }

  public java.util.List<Logger> getloggers() {
            // Logger::wrap is passed as the element converter, so the list is read as Logger
            // wrappers.
            return getWrappedList("loggers", Logger::wrap);
          }

  public void setloggers(java.util.List<Logger> val) {
            // Replaces the whole list; use addToLoggers to append one entry.
            putWrappedList("loggers", val);
          }

            public void addToLoggers(Logger val) {
              // Adds one Logger under the "loggers" key, the same key the getter reads.
              addToListHelper("loggers", val);
            }    
}
