/*
 * Wraps a JSON object whose one property, snapshots, is a list of AWRSnapshotInfo entries. The
 * getter converts each stored element with AWRSnapshotInfo::wrap, the setter replaces the whole
 * list, and addToSnapshots appends one entry. All three use the key snapshots, and the static
 * factories return null for null input.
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
public class AWRSnapshotInfos extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/AWRSnapshotInfos";

  public AWRSnapshotInfos ()
  {
  }

  private AWRSnapshotInfos (JsonObject object)
  {
    super( object );
  }

  public static AWRSnapshotInfos wrap ( JsonObject object )
  {
    if( object == null )
      return null;
    return new AWRSnapshotInfos( object );
  }

  public static String getFullyQualifiedName ()
  {
    return FQN;
  }

  public static AWRSnapshotInfos parse ( String json )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN) );
  }

  public static AWRSnapshotInfos parse ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN, result, options) );
  }

  public static List<AWRSnapshotInfos> parseArray ( String json )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<AWRSnapshotInfos>( JsonParser.OBJECT.parseArray( json, FQN ), AWRSnapshotInfos::wrap );
  }

  public static List<AWRSnapshotInfos> parseArray ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<AWRSnapshotInfos>( JsonParser.OBJECT.parseArray( json, FQN, result, options ), AWRSnapshotInfos::wrap );
  }

  /**
   * Reads through getWrappedList with wrap as the converter, so elements come back typed as
   * AWRSnapshotInfo rather than as raw JsonObject values.
   */
  public List<AWRSnapshotInfo> getsnapshots(){return getWrappedList("snapshots", AWRSnapshotInfo::wrap);}

  /**
   * Stores the whole list through putWrappedList rather than put, the counterpart to the wrapped
   * read in getsnapshots.
   */
  public void setsnapshots(List<AWRSnapshotInfo> value){putWrappedList("snapshots", value);}

  /**
   * Appends to the same snapshots key that the getter reads. The capital S in the method name does
   * not change the key.
   */
  public void addToSnapshots(AWRSnapshotInfo value){addToListHelper("snapshots", value);}

}
