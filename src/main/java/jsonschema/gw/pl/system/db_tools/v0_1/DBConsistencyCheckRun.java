/*
 * Records one consistency check run as a JSON object with a String id, a description, and start
 * and end timestamps. Values are read with getTyped and cast to the declared type, and written
 * with put under the same key. The static parse, parseArray and wrap methods build instances from
 * JSON text or an existing JsonObject, and they return null for null input.
 */
package jsonschema.gw.pl.system.db_tools.v0_1;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing()
public class DBConsistencyCheckRun extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/DBConsistencyCheckRun";

  public DBConsistencyCheckRun ()
  {
  }

  private DBConsistencyCheckRun (JsonObject object)
  {
    super( object );
  }

  /**
   * Called by both parse overloads and passed as the converter to both parseArray overloads, so
   * every instance built from parsed data goes through this null check.
   */
  public static DBConsistencyCheckRun wrap ( JsonObject object )
  {
    if( object == null )
      return null;
    return new DBConsistencyCheckRun( object );
  }

  public static String getFullyQualifiedName ()
  {
    return FQN;
  }

  public static DBConsistencyCheckRun parse ( String json )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN) );
  }

  public static DBConsistencyCheckRun parse ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN, result, options) );
  }

  public static List<DBConsistencyCheckRun> parseArray ( String json )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<DBConsistencyCheckRun>( JsonParser.OBJECT.parseArray( json, FQN ), DBConsistencyCheckRun::wrap );
  }

  public static List<DBConsistencyCheckRun> parseArray ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<DBConsistencyCheckRun>( JsonParser.OBJECT.parseArray( json, FQN, result, options ), DBConsistencyCheckRun::wrap );
  }

  public java.lang.String getdescription(){return (java.lang.String)getTyped("description");}

  public void setdescription(java.lang.String value){put("description", value);}

  /**
   * endTime and startTime are stored independently. No check keeps endTime at or after startTime,
   * so a run with a start of 10:05 and an end of 10:00 is kept as given.
   */
  public java.util.Date getendTime(){return (java.util.Date)getTyped("endTime");}

  public void setendTime(java.util.Date value){put("endTime", value);}

  /**
   * Unlike AWRSnapshotInfo, whose id is a Long, this id is a String, so the stored value must be
   * text for the cast to succeed.
   */
  public java.lang.String getid(){return (java.lang.String)getTyped("id");}

  public void setid(java.lang.String value){put("id", value);}

  public java.util.Date getstartTime(){return (java.util.Date)getTyped("startTime");}

  public void setstartTime(java.util.Date value){put("startTime", value);}

}
