package jsonschema.gw.pl.system.workflow.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.Date;
import java.util.List;

/**
 * Wraps one WorkflowExecutionStatistics object from the workflow-1.0 schema. Each property is
 * stored in the underlying JSON object under the key used in its accessor, so changing a key
 * string changes the wire format.
 */
@SimplePropertyProcessing
public class WorkflowExecutionStatistics extends JsonWrapper {

  /**
   * Schema reference passed to every parse call so input is read against this definition. It must
   * match the definition name in the schema.
   */
  private static final String FQN = "gw.pl.system.workflow-1.0#/definitions/WorkflowExecutionStatistics";

  public WorkflowExecutionStatistics() {
  }

  /**
   * Private, so callers go through wrap, which returns null for a null object instead of building
   * an empty wrapper.
   */
  private WorkflowExecutionStatistics( JsonObject data ) {
    super( data );
  }

  public static WorkflowExecutionStatistics wrap( JsonObject data ) {
    // A null object gives a null wrapper, so an absent nested value stays null instead of failing.
    if( data == null ) {
      return null;
    }
    return new WorkflowExecutionStatistics( data );
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }
  
  public static WorkflowExecutionStatistics parse( String data ) {
    // Null input returns null before the parser runs. An empty string is not caught here and goes
    // to the parser.
    if( data == null ) {
      return null;
    }
    return wrap( JsonParser.OBJECT.parse( data, FQN ) );
  }

  public static WorkflowExecutionStatistics parse( String data, JsonValidationResult validation, JsonDeserializationOptions opts ) {
    if( data == null ) {
      return null;
    }
    return wrap( JsonParser.OBJECT.parse( data, FQN, validation, opts ) );
  }
  
  public static List<WorkflowExecutionStatistics> parseArray( String data ) {
    if( data == null ) {
      return null;
    }
    // Each array element is wrapped with wrap, so a null element stays null in the returned list.
    return new JsonWrapperList<WorkflowExecutionStatistics>( JsonParser.OBJECT.parseArray( data, FQN ), WorkflowExecutionStatistics::wrap );
  }

  public static List<WorkflowExecutionStatistics> parseArray( String data, JsonValidationResult validation, JsonDeserializationOptions opts ) {
    if( data == null ) {
      return null;
    }
    return new JsonWrapperList<WorkflowExecutionStatistics>( JsonParser.OBJECT.parseArray( data, FQN, validation, opts ), WorkflowExecutionStatistics::wrap );
  }

  /**
   * The date this Workflow Execution ended
   */
  public Date getendTime() {
    // The cast throws ClassCastException if the value stored under this key is not a Date.
    return (Date) getTyped( "endTime" );
  }

  public void setendTime( Date val ) {
    put( "endTime", val );
  }

  /**
   * The total number of execution for the specified grouping
   */
  public Integer getexecutionsCount() {
    // Integer, not int, so an absent count reads as null. Unboxing it without a check throws
    // NullPointerException.
    return (Integer) getTyped( "executionsCount" );
  }

  public void setexecutionsCount( Integer val ) {
    put( "executionsCount", val );
  }

  /**
   * The maximum amount of time from when a Workflow is created to when it is completed for the specified grouping
   */
  public String getmaximumElapsedTime() {
    // Times are held as strings as the schema gives them. No parsing or unit conversion happens
    // here, so callers must interpret the format.
    return (String) getTyped( "maximumElapsedTime" );
  }

  public void setmaximumElapsedTime( String val ) {
    put( "maximumElapsedTime", val );
  }

  /**
   * The maximum amount of time executed for the specified grouping
   */
  public String getmaximumExecutionTime() {
    return (String) getTyped( "maximumExecutionTime" );
  }

  public void setmaximumExecutionTime( String val ) {
    put( "maximumExecutionTime", val );
  }

  /**
   * The mean amount of time from when a Workflow is created to when it is completed for the specified grouping
   */
  public String getmeanElapsedTime() {
    return (String) getTyped( "meanElapsedTime" );
  }

  public void setmeanElapsedTime( String val ) {
    put( "meanElapsedTime", val );
  }

  /**
   * The mean amount of time executed for the specified grouping.
   */
  public String getmeanExecutionTime() {
    return (String) getTyped( "meanExecutionTime" );
  }

  public void setmeanExecutionTime( String val ) {
    put( "meanExecutionTime", val );
  }

  /**
   * The minimum amount of time from when a Workflow is created to when it is completed for the specified grouping
   */
  public String getminimumElapsedTime() {
    return (String) getTyped( "minimumElapsedTime" );
  }

  public void setminimumElapsedTime( String val ) {
    put( "minimumElapsedTime", val );
  }

  /**
   * The minimum amount of time executed for the specified grouping
   */
  public String getminimumExecutionTime() {
    return (String) getTyped( "minimumExecutionTime" );
  }

  public void setminimumExecutionTime( String val ) {
    put( "minimumExecutionTime", val );
  }

  /**
   * The standard deviation of the time from when a Workflow is created to when it is completed for the specified grouping
   */
  public String getstandardDeviationElapsedTime() {
    return (String) getTyped( "standardDeviationElapsedTime" );
  }

  public void setstandardDeviationElapsedTime( String val ) {
    put( "standardDeviationElapsedTime", val );
  }

  /**
   * The standard deviation of the time executed for the specified grouping
   */
  public String getstandardDeviationExecutionTime() {
    return (String) getTyped( "standardDeviationExecutionTime" );
  }

  public void setstandardDeviationExecutionTime( String val ) {
    put( "standardDeviationExecutionTime", val );
  }

  /**
   * The date this Workflow Execution started
   */
  public Date getstartTime() {
    return (Date) getTyped( "startTime" );
  }

  public void setstartTime( Date val ) {
    put( "startTime", val );
  }

  /**
   * The current step of this Workflow Execution
   */
  public String getstep() {
    return (String) getTyped( "step" );
  }

  public void setstep( String val ) {
    put( "step", val );
  }

  /**
   * The Workflow Type of this Workflow Execution
   */
  public String getworkflowType() {
    return (String) getTyped( "workflowType" );
  }

  public void setworkflowType( String val ) {
    put( "workflowType", val );
  }


}
