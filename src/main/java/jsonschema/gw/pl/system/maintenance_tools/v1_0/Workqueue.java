/*
 * Wraps a JSON object that describes one work queue: its process type, counts of active executors
 * and active work items, and a list of executor details. The plain list fields in ProcessNames and
 * the other types here hold raw values, but executors hold wrapped objects. getexecutors builds
 * its elements through WorkqueueExecutorDetail::wrap, and setexecutors stores the list through
 * putWrappedList. The parse methods pass the document and this definition's identifier to the
 * shared parser and wrap the result, giving null for a null document.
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
public class Workqueue extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/Workqueue";

  public Workqueue() {}
  
  private Workqueue( JsonObject jsonObject )
  {
    super( jsonObject );
  }

  public static Workqueue wrap( JsonObject jsonObject )
  {
    return jsonObject == null ? null : new Workqueue( jsonObject );
  }
  
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  
  public static Workqueue parse( String jsonDocument )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN ) );
  }

  public static Workqueue parse( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN, isSchemaValid, desOpts ) );
  }
  
  public static List<Workqueue> parseArray( String jsonDocument )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN ), Workqueue::wrap );
  }

  public static List<Workqueue> parseArray( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN, isSchemaValid, desOpts ), Workqueue::wrap );
  }
  
  
  /**
   * Unlike the cast getters, this method asks the base class helper to build the list with
   * WorkqueueExecutorDetail::wrap as the element factory. Elements therefore come back as typed
   * wrappers, not raw JSON objects.
   */
  public List<WorkqueueExecutorDetail> getexecutors()
  {
    return getWrappedList( "executors", WorkqueueExecutorDetail::wrap );
  }
  
  public void setexecutors( List<WorkqueueExecutorDetail> executors )
  {
    putWrappedList( "executors", executors );
  }

  /**
   * Passes the wrapper object itself to the list helper. setexecutors, by contrast, goes through
   * putWrappedList.
   */
  public void addToExecutors( WorkqueueExecutorDetail executors )
  {
    addToListHelper( "executors", executors );
  }
  
  /**
   * numActiveExecutors is a separate boxed Integer. Nothing here ties it to the size of the
   * executors list, so the two can disagree.
   */
  public Integer getnumActiveExecutors()
  {
    return (Integer) getTyped( "numActiveExecutors" );
  }
  
  public void setnumActiveExecutors( Integer numActiveExecutors )
  {
    put( "numActiveExecutors", numActiveExecutors );
  }
  
  public Integer getnumOfActiveWorkItems()
  {
    return (Integer) getTyped( "numOfActiveWorkItems" );
  }
  
  public void setnumOfActiveWorkItems( Integer numOfActiveWorkItems )
  {
    put( "numOfActiveWorkItems", numOfActiveWorkItems );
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
