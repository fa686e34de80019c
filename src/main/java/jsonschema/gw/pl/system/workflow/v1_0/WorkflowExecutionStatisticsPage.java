/*
 * Turns a JSON object matching the schema definition in FQN into a page of workflow execution
 * statistics. The static parse and parseArray methods give text and FQN to JsonParser.OBJECT and
 * pass each resulting object through wrap, so a null string yields null rather than an empty page.
 * The accessors read and write the page's _links, count, items and totalCount entries by key on
 * the wrapped object.
 */
package jsonschema.gw.pl.system.workflow.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.Autocreate;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

import jsonschema.gw.pl.framework.linking.v1_0.Links;

@SimplePropertyProcessing
public class WorkflowExecutionStatisticsPage extends JsonWrapper {

  /**
   * Schema reference given to every parser call in this class and returned by
   * getFullyQualifiedName; changing it changes which definition the parser receives.
   */
  private static final String FQN = "gw.pl.system.workflow-1.0#/definitions/WorkflowExecutionStatisticsPage";

  public WorkflowExecutionStatisticsPage() {
  }

  /**
   * Private, so outside code builds wrappers from existing objects through wrap, which adds the
   * null check.
   */
  private WorkflowExecutionStatisticsPage( JsonObject data ) {
    super( data );
  }

  public static WorkflowExecutionStatisticsPage wrap( JsonObject data ) {
    if( data == null ) {
      return null;
    }
    return new WorkflowExecutionStatisticsPage( data );
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }
  
  public static WorkflowExecutionStatisticsPage parse( String data ) {
    if( data == null ) {
      return null;
    }
    return wrap( JsonParser.OBJECT.parse( data, FQN ) );
  }

  /**
   * Same as the one-argument parse, but also passes the caller's validation result and
   * deserialization options to the parser.
   */
  public static WorkflowExecutionStatisticsPage parse( String data, JsonValidationResult validation, JsonDeserializationOptions opts ) {
    if( data == null ) {
      return null;
    }
    return wrap( JsonParser.OBJECT.parse( data, FQN, validation, opts ) );
  }
  
  public static List<WorkflowExecutionStatisticsPage> parseArray( String data ) {
    if( data == null ) {
      return null;
    }
    // JsonWrapperList adapts the parsed array with wrap as the per-element converter, so the
    // elements come back as WorkflowExecutionStatistics.
    return new JsonWrapperList<WorkflowExecutionStatisticsPage>( JsonParser.OBJECT.parseArray( data, FQN ), WorkflowExecutionStatisticsPage::wrap );
  }

  public static List<WorkflowExecutionStatisticsPage> parseArray( String data, JsonValidationResult validation, JsonDeserializationOptions opts ) {
    if( data == null ) {
      return null;
    }
    return new JsonWrapperList<WorkflowExecutionStatisticsPage>( JsonParser.OBJECT.parseArray( data, FQN, validation, opts ), WorkflowExecutionStatisticsPage::wrap );
  }

  /**
   * Object representing navigation links
   */
  @Autocreate
  public Links get_links() {
    return Links.wrap( (JsonObject) getTyped( "_links" ) );
  }

  public void set_links( Links val ) {
    // Stores the raw JsonObject from unwrap, not the Links wrapper, which matches the JsonObject
    // cast in get_links; a null argument stores null.
    put( "_links", val == null ? null : val.unwrap() );
  }

  /**
   * The number of items within the page.
   */
  public Integer getcount() {
    return (Integer) getTyped( "count" );
  }

  public void setcount( Integer val ) {
    put( "count", val );
  }

  /**
   * array of elements of this type.
   */
  public List<WorkflowExecutionStatistics> getitems() {
    // Raw elements of the items entry are converted with WorkflowExecutionStatistics::wrap, the
    // same converter that parseArray uses.
    return getWrappedList( "items", WorkflowExecutionStatistics::wrap );
  }

  public void setitems( List<WorkflowExecutionStatistics> val ) {
    putWrappedList( "items", val );
  }

  public void addToItems( WorkflowExecutionStatistics val ) {
    addToListHelper( "items", val );
  }
  /**
   * The total number of items which matched the search criteria. Only set when using _searchCriteria.
   */
  public Integer gettotalCount() {
    return (Integer) getTyped( "totalCount" );
  }

  public void settotalCount( Integer val ) {
    put( "totalCount", val );
  }


}
