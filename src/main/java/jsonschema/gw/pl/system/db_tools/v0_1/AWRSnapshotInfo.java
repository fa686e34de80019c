/*
 * Represents one AWR snapshot entry as a JSON object holding an id, a description, interval,
 * snapshot and startup timestamps, and two Boolean markers. AWRSnapshotInfos uses wrap from here
 * as the element converter for its snapshots list, so each entry read there is one of these
 * wrappers. The static factories parse a single object or an array against the schema name in FQN,
 * and they return null for null text.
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
public class AWRSnapshotInfo extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/AWRSnapshotInfo";

  public AWRSnapshotInfo ()
  {
  }

  private AWRSnapshotInfo (JsonObject object)
  {
    super( object );
  }

  /**
   * Used as a method reference by parseArray here and by AWRSnapshotInfos.getsnapshots. Its
   * null-for-null rule therefore decides what a missing element looks like in both lists.
   */
  public static AWRSnapshotInfo wrap ( JsonObject object )
  {
    if( object == null )
      return null;
    return new AWRSnapshotInfo( object );
  }

  public static String getFullyQualifiedName ()
  {
    return FQN;
  }

  public static AWRSnapshotInfo parse ( String json )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN) );
  }

  public static AWRSnapshotInfo parse ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN, result, options) );
  }

  public static List<AWRSnapshotInfo> parseArray ( String json )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<AWRSnapshotInfo>( JsonParser.OBJECT.parseArray( json, FQN ), AWRSnapshotInfo::wrap );
  }

  public static List<AWRSnapshotInfo> parseArray ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<AWRSnapshotInfo>( JsonParser.OBJECT.parseArray( json, FQN, result, options ), AWRSnapshotInfo::wrap );
  }

  /**
   * The value is cast to Date on read, so a value of any other type under beginIntervalTime fails
   * with ClassCastException only when this getter runs.
   */
  public java.util.Date getbeginIntervalTime(){return (java.util.Date)getTyped("beginIntervalTime");}

  public void setbeginIntervalTime(java.util.Date value){put("beginIntervalTime", value);}

  public java.lang.String getdescription(){return (java.lang.String)getTyped("description");}

  public void setdescription(java.lang.String value){put("description", value);}

  /**
   * id is read as a Long. A stored Integer would fail this cast with ClassCastException, so the
   * numeric type put under this key matters.
   */
  public java.lang.Long getid(){return (java.lang.Long)getTyped("id");}

  public void setid(java.lang.Long value){put("id", value);}

  public java.lang.Boolean getpersisted(){return (java.lang.Boolean)getTyped("persisted");}

  public void setpersisted(java.lang.Boolean value){put("persisted", value);}

  public java.util.Date getsnapTime(){return (java.util.Date)getTyped("snapTime");}

  public void setsnapTime(java.util.Date value){put("snapTime", value);}

  /**
   * persisted and snapshotChosen are plain stored flags. Nothing in this wrapper derives either
   * one from the other or from the timestamps.
   */
  public java.lang.Boolean getsnapshotChosen(){return (java.lang.Boolean)getTyped("snapshotChosen");}

  public void setsnapshotChosen(java.lang.Boolean value){put("snapshotChosen", value);}

  /**
   * startupTime is kept separate from snapTime and beginIntervalTime. No getter here compares or
   * orders the three dates.
   */
  public java.util.Date getstartupTime(){return (java.util.Date)getTyped("startupTime");}

  public void setstartupTime(java.util.Date value){put("startupTime", value);}

}
