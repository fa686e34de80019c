/*
 * Wraps a JSON object that holds a list of Long ids under the key ids. The parse methods pass the
 * document and this definition's identifier to the shared parser and wrap the parsed object,
 * returning null for a null document. parseArray wraps each array element through wrap. The list
 * can be replaced with setids or extended one id at a time with addToIds, and both write the key
 * that getids reads.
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
public class ValidateArchiveLinksProcessIds extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/ValidateArchiveLinksProcessIds";

  public ValidateArchiveLinksProcessIds() {}
  
  private ValidateArchiveLinksProcessIds( JsonObject jsonObject )
  {
    super( jsonObject );
  }

  public static ValidateArchiveLinksProcessIds wrap( JsonObject jsonObject )
  {
    return jsonObject == null ? null : new ValidateArchiveLinksProcessIds( jsonObject );
  }
  
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  
  public static ValidateArchiveLinksProcessIds parse( String jsonDocument )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN ) );
  }

  public static ValidateArchiveLinksProcessIds parse( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN, isSchemaValid, desOpts ) );
  }
  
  public static List<ValidateArchiveLinksProcessIds> parseArray( String jsonDocument )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN ), ValidateArchiveLinksProcessIds::wrap );
  }

  public static List<ValidateArchiveLinksProcessIds> parseArray( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN, isSchemaValid, desOpts ), ValidateArchiveLinksProcessIds::wrap );
  }
  
  
  /**
   * The cast to List<Long> is unchecked. If the numbers were stored as another numeric type such
   * as Integer, the ClassCastException appears only when an element is read as a Long, not at this
   * line.
   */
  public List<Long> getids()
  {
    return (List<Long>) getTyped( "ids" );
  }
  
  public void setids( List<Long> ids )
  {
    put( "ids", ids );
  }

  /**
   * Takes one id despite the plural parameter name. It passes that id to the base class list
   * helper under the key ids.
   */
  public void addToIds( Long ids )
  {
     addToListHelper( "ids", ids );
  }
  
}
