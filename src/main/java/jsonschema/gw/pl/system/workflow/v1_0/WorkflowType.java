/*
 * Wraps a JSON object for the workflow type definition named in FQN, which holds a workflowType
 * string and a list of integer versions. Parsing follows a two-step route: JsonParser.OBJECT reads
 * the text with FQN, and wrap turns each object into a WorkflowType, returning null for null
 * input. The accessors then read and write the two entries by key.
 */
package jsonschema.gw.pl.system.workflow.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class WorkflowType extends JsonWrapper {

  private static final String FQN = "gw.pl.system.workflow-1.0#/definitions/WorkflowType";

  public WorkflowType() {
  }

  /**
   * Private, so the only way to wrap an existing object is wrap, with its null check.
   */
  private WorkflowType( JsonObject data ) {
    super( data );
  }

  public static WorkflowType wrap( JsonObject data ) {
    if( data == null ) {
      return null;
    }
    return new WorkflowType( data );
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }
  
  public static WorkflowType parse( String data ) {
    if( data == null ) {
      return null;
    }
    return wrap( JsonParser.OBJECT.parse( data, FQN ) );
  }

  public static WorkflowType parse( String data, JsonValidationResult validation, JsonDeserializationOptions opts ) {
    if( data == null ) {
      return null;
    }
    return wrap( JsonParser.OBJECT.parse( data, FQN, validation, opts ) );
  }
  
  public static List<WorkflowType> parseArray( String data ) {
    if( data == null ) {
      return null;
    }
    return new JsonWrapperList<WorkflowType>( JsonParser.OBJECT.parseArray( data, FQN ), WorkflowType::wrap );
  }

  /**
   * Passes validation and options to the parser, then wraps each element of the array with
   * WorkflowType::wrap.
   */
  public static List<WorkflowType> parseArray( String data, JsonValidationResult validation, JsonDeserializationOptions opts ) {
    if( data == null ) {
      return null;
    }
    return new JsonWrapperList<WorkflowType>( JsonParser.OBJECT.parseArray( data, FQN, validation, opts ), WorkflowType::wrap );
  }

  /**
   * The versions of this workflow.
   */
  public List<Integer> getversions() {
    // Whatever list getTyped returns for versions is cast to List<Integer>; its elements are not
    // wrapped, unlike the page items.
    return (List<Integer>) getTyped( "versions" );
  }

  public void setversions( List<Integer> val ) {
    put( "versions", val );
  }

  public void addToVersions( Integer val ) {
    // Adds one version number to the versions entry through addToListHelper.
    addToListHelper( "versions", val );
  }

  public String getworkflowType() {
    return (String) getTyped( "workflowType" );
  }

  public void setworkflowType( String val ) {
    put( "workflowType", val );
  }


}
