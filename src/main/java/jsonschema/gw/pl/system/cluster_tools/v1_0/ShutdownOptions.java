/*
 * Wraps a JSON object holding cluster shutdown settings and exposes each of its keys through a
 * typed getter and setter. An instance is built empty with the public constructor and filled with
 * setters, or built by parse, parseArray or wrap. All of those build it through wrap, so null
 * input gives a null result rather than an empty wrapper. Each getter and setter pair reads and
 * writes the same string key, and that key text is the only link between them.
 */
package jsonschema.gw.pl.system.cluster_tools.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing()
public class ShutdownOptions extends JsonWrapper
{
  /**
   * Schema definition name passed to every parse and parseArray overload and returned by
   * getFullyQualifiedName, so one edit here changes all of them together.
   */
  private static final String FQN = "gw.pl.system.cluster_tools-1.0#/definitions/ShutdownOptions";

  public ShutdownOptions ()
  {
  }

  private ShutdownOptions (JsonObject object)
  {
    super( object );
  }

  public static ShutdownOptions wrap ( JsonObject object )
  {
    // Null in, null out: the private constructor is reachable only through wrap, so this check is
    // the single guard against wrapping a missing object.
    if( object == null )
      return null;
    return new ShutdownOptions( object );
  }

  public static String getFullyQualifiedName ()
  {
    return FQN;
  }

  public static ShutdownOptions parse ( String json )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN) );
  }

  public static ShutdownOptions parse ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN, result, options) );
  }

  public static List<ShutdownOptions> parseArray ( String json )
  {
    if( json == null )
      return null;
    // The parsed array is paired with wrap as its element converter, so any element that reaches
    // wrap as null comes back as a null entry, not an empty wrapper.
    return new JsonWrapperList<ShutdownOptions>( JsonParser.OBJECT.parseArray( json, FQN ), ShutdownOptions::wrap );
  }

  public static List<ShutdownOptions> parseArray ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<ShutdownOptions>( JsonParser.OBJECT.parseArray( json, FQN, result, options ), ShutdownOptions::wrap );
  }

  public java.lang.String getshutdownMessage(){return (java.lang.String)getTyped("shutdownMessage");}

  public void setshutdownMessage(java.lang.String value){put("shutdownMessage", value);}

  public java.lang.String getshutdownMessageDisplayKey(){return (java.lang.String)getTyped("shutdownMessageDisplayKey");}

  public void setshutdownMessageDisplayKey(java.lang.String value){put("shutdownMessageDisplayKey", value);}

  /**
   * The stored value is cast to Date, so a value of another type under this key throws
   * ClassCastException when it is read, not when it is stored.
   */
  public java.util.Date getshutdownTime(){return (java.util.Date)getTyped("shutdownTime");}

  public void setshutdownTime(java.util.Date value){put("shutdownTime", value);}

  /**
   * These are Boolean objects, not primitives: if getTyped returns null the cast passes it
   * through, so unboxing the result directly would throw NullPointerException.
   */
  public java.lang.Boolean getterminateBatchProcesses(){return (java.lang.Boolean)getTyped("terminateBatchProcesses");}

  public void setterminateBatchProcesses(java.lang.Boolean value){put("terminateBatchProcesses", value);}

  public java.lang.Boolean getwholeClusterStop(){return (java.lang.Boolean)getTyped("wholeClusterStop");}

  public void setwholeClusterStop(java.lang.Boolean value){put("wholeClusterStop", value);}

}
