/*
 * Describes a batch of consistency checks as a JSON object with two string lists: the check types
 * to run and the tables to check. Each list has a getter, a whole-list setter and an add method
 * that appends one string, all keyed by the same literal. The factories follow the other schema
 * wrappers: null text or a null object gives null, and otherwise the text is parsed against FQN
 * and wrapped.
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
public class DBCCBatch extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/DBCCBatch";

  public DBCCBatch ()
  {
  }

  private DBCCBatch (JsonObject object)
  {
    super( object );
  }

  public static DBCCBatch wrap ( JsonObject object )
  {
    if( object == null )
      return null;
    return new DBCCBatch( object );
  }

  public static String getFullyQualifiedName ()
  {
    return FQN;
  }

  public static DBCCBatch parse ( String json )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN) );
  }

  public static DBCCBatch parse ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN, result, options) );
  }

  public static List<DBCCBatch> parseArray ( String json )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<DBCCBatch>( JsonParser.OBJECT.parseArray( json, FQN ), DBCCBatch::wrap );
  }

  public static List<DBCCBatch> parseArray ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<DBCCBatch>( JsonParser.OBJECT.parseArray( json, FQN, result, options ), DBCCBatch::wrap );
  }

  /**
   * The cast to List<String> is unchecked because of erasure. A non-String element is caught only
   * when a caller reads it as a String, away from this line.
   */
  public java.util.List<java.lang.String> getconsistencyCheckTypesToCheck(){return (java.util.List<java.lang.String>)getTyped("consistencyCheckTypesToCheck");}

  public void setconsistencyCheckTypesToCheck(java.util.List<java.lang.String> value){put("consistencyCheckTypesToCheck", value);}

  /**
   * Adds a single entry under the same key the getter reads, instead of supplying a whole list as
   * setconsistencyCheckTypesToCheck does.
   */
  public void addToConsistencyCheckTypesToCheck(java.lang.String value){addToListHelper("consistencyCheckTypesToCheck", value);}

  /**
   * Same unchecked List<String> cast as consistencyCheckTypesToCheck, so element types in
   * tablesToCheck are not verified on this read.
   */
  public java.util.List<java.lang.String> gettablesToCheck(){return (java.util.List<java.lang.String>)getTyped("tablesToCheck");}

  public void settablesToCheck(java.util.List<java.lang.String> value){put("tablesToCheck", value);}

  /**
   * Appends one table name under tablesToCheck, working alongside settablesToCheck, which replaces
   * the list as a whole.
   */
  public void addToTablesToCheck(java.lang.String value){addToListHelper("tablesToCheck", value);}

}
