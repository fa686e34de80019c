/*
 * Wraps a JSON object for a plugin record that holds a string name and a Boolean started flag, and
 * gives typed getters and setters over those keys. Each static parse method passes the document
 * and this type's schema definition identifier to the shared object parser, then hands the result
 * to wrap, so a null document yields null rather than an empty wrapper. The parseArray methods
 * return a list that turns each parsed element into a Plugin through wrap.
 */
package jsonschema.gw.pl.system.maintenance_tools.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class Plugin extends JsonWrapper
{
  /**
   * Schema definition identifier sent with every parse call, so parsed data is read against this
   * definition.
   */
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/Plugin";

  public Plugin() {}
  
  private Plugin( JsonObject jsonObject )
  {
    super( jsonObject );
  }

  public static Plugin wrap( JsonObject jsonObject )
  {
    return jsonObject == null ? null : new Plugin( jsonObject );
  }
  
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  
  public static Plugin parse( String jsonDocument )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN ) );
  }

  public static Plugin parse( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN, isSchemaValid, desOpts ) );
  }
  
  public static List<Plugin> parseArray( String jsonDocument )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN ), Plugin::wrap );
  }

  public static List<Plugin> parseArray( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN, isSchemaValid, desOpts ), Plugin::wrap );
  }
  
  
  public String getname()
  {
    return (String) getTyped( "name" );
  }
  
  public void setname( String name )
  {
    put( "name", name );
  }
  
  /**
   * The boxed Boolean lets a null result pass the cast, and auto-unboxing that null into a boolean
   * throws NullPointerException. A stored value of another type throws ClassCastException here.
   */
  public Boolean getstarted()
  {
    return (Boolean) getTyped( "started" );
  }
  
  public void setstarted( Boolean started )
  {
    put( "started", started );
  }
  
  
  
}
