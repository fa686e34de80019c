/*
 * Gives typed access to a JSON object whose "elementConfigurations" field is a list of
 * ILElementConfig objects. Text enters through the parse and parseArray overloads, which return
 * null for null text and otherwise parse against FQN and wrap the result. The list field can be
 * read as wrappers, replaced as a whole, or grown one element at a time; all three go through
 * inherited list helpers under the same key.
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
public class ILElementConfigs extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/ILElementConfigs";

  public ILElementConfigs()
  {
    super();
  }

  private ILElementConfigs(JsonObject jsonObj)
  {
    super(jsonObj);
  }

  public static ILElementConfigs wrap(JsonObject jsonObj)
  {
    return jsonObj == null ? null : new ILElementConfigs(jsonObj);
  }

  public static String getFullyQualifiedName()
  {
    return FQN;
  }

  public static ILElementConfigs parse(String data)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN) );
  }

  public static ILElementConfigs parse(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN, outResult, options) );
  }

  public static List<ILElementConfigs> parseArray(String data)
  {
    return data == null ? null : new JsonWrapperList<ILElementConfigs>( JsonParser.OBJECT.parseArray(data, FQN), ILElementConfigs::wrap);
  }

  public static List<ILElementConfigs> parseArray(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : new JsonWrapperList<ILElementConfigs>( JsonParser.OBJECT.parseArray(data, FQN, outResult, options), ILElementConfigs::wrap);
  }

  public java.util.List<ILElementConfig> getelementConfigurations() {
            // ILElementConfig::wrap is passed as the converter, so the list is read back as
            // ILElementConfig wrappers.
            return getWrappedList("elementConfigurations", ILElementConfig::wrap);
          }

  public void setelementConfigurations(java.util.List<ILElementConfig> val) {
            // Replaces the whole list under the same key that the getter and
            // addToElementConfigurations use.
            putWrappedList("elementConfigurations", val);
          }

            public void addToElementConfigurations(ILElementConfig val) {
              // Appends a single element under the key the getter reads, so no whole list has to
              // be built first.
              addToListHelper("elementConfigurations", val);
            }    
}
