/*
 * Gives typed access to a page of workflow log entries held in a JSON object for the schema
 * definition in FQN. Text enters through parse or parseArray, which call JsonParser.OBJECT with
 * FQN and hand each result to wrap. Null input at either step returns null. The accessors then
 * read and write the _links, count, items and totalCount entries of that one object, and items are
 * exposed as LogEntry wrappers.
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
public class WorkflowLogsPage extends JsonWrapper {

  /**
   * Schema reference sent to the parser by all four parse methods and returned by
   * getFullyQualifiedName.
   */
  private static final String FQN = "gw.pl.system.workflow-1.0#/definitions/WorkflowLogsPage";

  public WorkflowLogsPage() {
  }

  /**
   * Reachable only through wrap, which returns null for a null object instead of building an empty
   * wrapper.
   */
  private WorkflowLogsPage( JsonObject data ) {
    super( data );
  }

  public static WorkflowLogsPage wrap( JsonObject data ) {
    if( data == null ) {
      return null;
    }
    return new WorkflowLogsPage( data );
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }
  
  public static WorkflowLogsPage parse( String data ) {
    if( data == null ) {
      return null;
    }
    return wrap( JsonParser.OBJECT.parse( data, FQN ) );
  }

  /**
   * Passes the caller's validation result and options through to the parser; a null string still
   * returns null before they are used.
   */
  public static WorkflowLogsPage parse( String data, JsonValidationResult validation, JsonDeserializationOptions opts ) {
    if( data == null ) {
      return null;
    }
    return wrap( JsonParser.OBJECT.parse( data, FQN, validation, opts ) );
  }
  
  public static List<WorkflowLogsPage> parseArray( String data ) {
    if( data == null ) {
      return null;
    }
    // Each parsed array element is converted by WorkflowLogsPage::wrap inside JsonWrapperList.
    return new JsonWrapperList<WorkflowLogsPage>( JsonParser.OBJECT.parseArray( data, FQN ), WorkflowLogsPage::wrap );
  }

  public static List<WorkflowLogsPage> parseArray( String data, JsonValidationResult validation, JsonDeserializationOptions opts ) {
    if( data == null ) {
      return null;
    }
    return new JsonWrapperList<WorkflowLogsPage>( JsonParser.OBJECT.parseArray( data, FQN, validation, opts ), WorkflowLogsPage::wrap );
  }

  /**
   * Object representing navigation links
   */
  @Autocreate
  public Links get_links() {
    return Links.wrap( (JsonObject) getTyped( "_links" ) );
  }

  public void set_links( Links val ) {
    // The unwrapped JsonObject is stored so that get_links can cast the entry back to JsonObject
    // and rewrap it.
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
  public List<LogEntry> getitems() {
    // Items are LogEntry objects here, unlike the statistics page, so LogEntry::wrap is the
    // converter.
    return getWrappedList( "items", LogEntry::wrap );
  }

  public void setitems( List<LogEntry> val ) {
    putWrappedList( "items", val );
  }

  public void addToItems( LogEntry val ) {
    addToListHelper( "items", val );
  }
  /**
   * The total number of items which matched the search criteria. Only set when using _searchCriteria.
   */
  public Integer gettotalCount() {
    // Stays null unless the source JSON had a totalCount entry or settotalCount was called.
    return (Integer) getTyped( "totalCount" );
  }

  public void settotalCount( Integer val ) {
    put( "totalCount", val );
  }


}
