/*
 * Wraps a JSON object that holds a list of process name strings under the key names. Parsing
 * passes the document and this type's schema definition identifier to the shared parser and wraps
 * the result, returning null for a null document. Array parsing returns a list whose elements are
 * wrapped by wrap. The list can be replaced as a whole with setnames or grown one entry at a time
 * with addToNames.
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
public class ProcessNames extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/ProcessNames";

  public ProcessNames() {}
  
  private ProcessNames( JsonObject jsonObject )
  {
    super( jsonObject );
  }

  public static ProcessNames wrap( JsonObject jsonObject )
  {
    return jsonObject == null ? null : new ProcessNames( jsonObject );
  }
  
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  
  public static ProcessNames parse( String jsonDocument )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN ) );
  }

  public static ProcessNames parse( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN, isSchemaValid, desOpts ) );
  }
  
  public static List<ProcessNames> parseArray( String jsonDocument )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN ), ProcessNames::wrap );
  }

  public static List<ProcessNames> parseArray( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN, isSchemaValid, desOpts ), ProcessNames::wrap );
  }
  
  
  /**
   * The unchecked cast fixes only the static type. A list with non-string items is not caught
   * here; it fails only when an element is used as a String.
   */
  public List<String> getnames()
  {
    return (List<String>) getTyped( "names" );
  }
  
  public void setnames( List<String> names )
  {
    put( "names", names );
  }

  /**
   * The parameter holds one name despite its plural name. It goes to the base class list helper
   * under the same key that getnames reads.
   */
  public void addToNames( String names )
  {
     addToListHelper( "names", names );
  }
  
}
