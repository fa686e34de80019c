/*
 * Wraps a JSON object that describes how to start a process: a processType string and a list of
 * string args. The parse methods pass the document and this definition's identifier to the shared
 * parser and wrap the object, giving null for a null document. parseArray wraps each element
 * through wrap. Args can be set as a whole list or added one at a time with addToArgs, and both
 * use the key args that getargs reads.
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
public class ProcessStartParams extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/ProcessStartParams";

  public ProcessStartParams() {}
  
  private ProcessStartParams( JsonObject jsonObject )
  {
    super( jsonObject );
  }

  public static ProcessStartParams wrap( JsonObject jsonObject )
  {
    return jsonObject == null ? null : new ProcessStartParams( jsonObject );
  }
  
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  
  public static ProcessStartParams parse( String jsonDocument )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN ) );
  }

  public static ProcessStartParams parse( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN, isSchemaValid, desOpts ) );
  }
  
  public static List<ProcessStartParams> parseArray( String jsonDocument )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN ), ProcessStartParams::wrap );
  }

  public static List<ProcessStartParams> parseArray( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN, isSchemaValid, desOpts ), ProcessStartParams::wrap );
  }
  
  
  /**
   * The cast is unchecked, so element types are not verified here. A non-string element surfaces
   * only when it is read as a String.
   */
  public List<String> getargs()
  {
    return (List<String>) getTyped( "args" );
  }
  
  public void setargs( List<String> args )
  {
    put( "args", args );
  }

  /**
   * Takes a single argument string, not a list, despite the plural parameter name. It hands that
   * string to the base class helper for the args key.
   */
  public void addToArgs( String args )
  {
     addToListHelper( "args", args );
  }
  
  public String getprocessType()
  {
    return (String) getTyped( "processType" );
  }
  
  public void setprocessType( String processType )
  {
    put( "processType", processType );
  }
  
  
  
}
