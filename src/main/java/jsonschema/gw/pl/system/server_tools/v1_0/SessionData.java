/*
 * Gives typed access to a JSON object whose "data" field is a list of SessionInfo objects. Text
 * becomes a wrapper through parse or parseArray, which return null for null text and otherwise
 * parse against FQN and then apply wrap. The list can be read as SessionInfo wrappers, replaced as
 * a whole, or extended one item at a time; all three use the "data" key.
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
public class SessionData extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.server_tools-1.0#/definitions/SessionData";

  public SessionData()
  {
    super();
  }

  private SessionData(JsonObject jsonObj)
  {
    super(jsonObj);
  }

  public static SessionData wrap(JsonObject jsonObj)
  {
    return jsonObj == null ? null : new SessionData(jsonObj);
  }

  public static String getFullyQualifiedName()
  {
    return FQN;
  }

  public static SessionData parse(String data)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN) );
  }

  public static SessionData parse(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : wrap( JsonParser.OBJECT.parse(data, FQN, outResult, options) );
  }

  public static List<SessionData> parseArray(String data)
  {
    return data == null ? null : new JsonWrapperList<SessionData>( JsonParser.OBJECT.parseArray(data, FQN), SessionData::wrap);
  }

  public static List<SessionData> parseArray(String data, JsonValidationResult outResult, JsonDeserializationOptions options)
  {
    return data == null ? null : new JsonWrapperList<SessionData>( JsonParser.OBJECT.parseArray(data, FQN, outResult, options), SessionData::wrap);
  }

  public java.util.List<SessionInfo> getdata() {
            // SessionInfo::wrap is passed as the converter, so the entries are read as SessionInfo
            // wrappers.
            return getWrappedList("data", SessionInfo::wrap);
          }

  public void setdata(java.util.List<SessionInfo> val) {
            // Replaces the whole list under "data"; addToData appends one element instead.
            putWrappedList("data", val);
          }

            public void addToData(SessionInfo val) {
              // Adds a single SessionInfo under the same key that getdata reads.
              addToListHelper("data", val);
            }    
}
