/*
 * Gives typed access to the WorkqueueConfig definition. The static parse and parseArray methods
 * bind JSON text to this definition through FQN and adapt each parsed object with wrap. The
 * getters and setters then read and write four properties by literal key through the inherited
 * getTyped and put. The class adds no instance fields, and a null document or object yields null.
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

/**
 * Wraps WorkqueueConfig: batch size, instance count and two intervals.
 */
@SimplePropertyProcessing
public class WorkqueueConfig extends JsonWrapper
{
  /**
   * Schema reference whose fragment names this definition; every parse overload passes it so
   * parsing targets WorkqueueConfig.
   */
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/WorkqueueConfig";

  public WorkqueueConfig() {}
  
  private WorkqueueConfig( JsonObject jsonObject )
  {
    super( jsonObject );
  }

  public static WorkqueueConfig wrap( JsonObject jsonObject )
  {
    return jsonObject == null ? null : new WorkqueueConfig( jsonObject );
  }
  
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  
  public static WorkqueueConfig parse( String jsonDocument )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN ) );
  }

  public static WorkqueueConfig parse( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    // isSchemaValid and desOpts go to the parser unchanged.
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN, isSchemaValid, desOpts ) );
  }
  
  public static List<WorkqueueConfig> parseArray( String jsonDocument )
  {
    // A null document returns null, not an empty list, so callers must check before iterating.
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN ), WorkqueueConfig::wrap );
  }

  public static List<WorkqueueConfig> parseArray( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN, isSchemaValid, desOpts ), WorkqueueConfig::wrap );
  }
  
  
  /**
   * No range check is made here, so zero, negative or null reach put unchanged.
   */
  public Integer getbatchSize()
  {
    return (Integer) getTyped( "batchSize" );
  }
  
  public void setbatchSize( Integer batchSize )
  {
    put( "batchSize", batchSize );
  }
  
  public Integer getinstances()
  {
    // Uses the same Integer cast as batchSize, so a Long stored under "instances" throws
    // ClassCastException.
    return (Integer) getTyped( "instances" );
  }
  
  public void setinstances( Integer instances )
  {
    put( "instances", instances );
  }
  
  /**
   * The intervals are Long while the counts are Integer. The casts need exactly these boxed types,
   * so an Integer under maxPollInterval throws ClassCastException.
   */
  public Long getmaxPollInterval()
  {
    return (Long) getTyped( "maxPollInterval" );
  }
  
  public void setmaxPollInterval( Long maxPollInterval )
  {
    put( "maxPollInterval", maxPollInterval );
  }
  
  public Long getthrottleInterval()
  {
    // Cast to Long like maxPollInterval; nothing here fixes a unit or range for the interval.
    return (Long) getTyped( "throttleInterval" );
  }
  
  public void setthrottleInterval( Long throttleInterval )
  {
    put( "throttleInterval", throttleInterval );
  }
  
  
  
}
