/*
 * Wraps a JSON object that reports on one process run: three dates for its timing, text fields for
 * status and outcome, and integer counts of operations. Each getter reads its key and casts it to
 * the declared type, and each setter puts the value under the same key. A renamed key in only one
 * of the pair therefore breaks the round trip. The parse methods pass the document and this
 * definition's identifier to the shared parser and wrap the result, returning null for a null
 * document.
 */
package jsonschema.gw.pl.system.maintenance_tools.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.Date;
import java.util.List;

@SimplePropertyProcessing
public class ProcessStatus extends JsonWrapper
{
  private static final String FQN = "gw.pl.system.maintenance_tools-1.0#/definitions/ProcessStatus";

  public ProcessStatus() {}
  
  private ProcessStatus( JsonObject jsonObject )
  {
    super( jsonObject );
  }

  public static ProcessStatus wrap( JsonObject jsonObject )
  {
    return jsonObject == null ? null : new ProcessStatus( jsonObject );
  }
  
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  
  public static ProcessStatus parse( String jsonDocument )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN ) );
  }

  public static ProcessStatus parse( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : wrap( JsonParser.OBJECT.parse( jsonDocument, FQN, isSchemaValid, desOpts ) );
  }
  
  public static List<ProcessStatus> parseArray( String jsonDocument )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN ), ProcessStatus::wrap );
  }

  public static List<ProcessStatus> parseArray( String jsonDocument, JsonValidationResult isSchemaValid, JsonDeserializationOptions desOpts )
  {
    return jsonDocument == null ? null : new JsonWrapperList<>( JsonParser.OBJECT.parseArray( jsonDocument, FQN, isSchemaValid, desOpts ), ProcessStatus::wrap );
  }
  
  
  /**
   * Dates come back as java.util.Date. If the stored value is not a Date, the cast throws
   * ClassCastException rather than converting it.
   */
  public Date getdateCompleted()
  {
    return (Date) getTyped( "dateCompleted" );
  }
  
  public void setdateCompleted( Date dateCompleted )
  {
    put( "dateCompleted", dateCompleted );
  }
  
  public Date getdateCreated()
  {
    return (Date) getTyped( "dateCreated" );
  }
  
  public void setdateCreated( Date dateCreated )
  {
    put( "dateCreated", dateCreated );
  }
  
  public String getdetailedStatus()
  {
    return (String) getTyped( "detailedStatus" );
  }
  
  public void setdetailedStatus( String detailedStatus )
  {
    put( "detailedStatus", detailedStatus );
  }
  
  /**
   * Counts are boxed Integers, so a null result passes the cast. Auto-unboxing that null into an
   * int then throws NullPointerException.
   */
  public Integer getfailedOps()
  {
    return (Integer) getTyped( "failedOps" );
  }
  
  public void setfailedOps( Integer failedOps )
  {
    put( "failedOps", failedOps );
  }
  
  public String getfailureReason()
  {
    return (String) getTyped( "failureReason" );
  }
  
  public void setfailureReason( String failureReason )
  {
    put( "failureReason", failureReason );
  }
  
  /**
   * Nothing in these setters relates opsCompleted, opsExpected and failedOps to each other.
   * Callers cannot rely on completed plus failed staying within expected.
   */
  public Integer getopsCompleted()
  {
    return (Integer) getTyped( "opsCompleted" );
  }
  
  public void setopsCompleted( Integer opsCompleted )
  {
    put( "opsCompleted", opsCompleted );
  }
  
  public Integer getopsExpected()
  {
    return (Integer) getTyped( "opsExpected" );
  }
  
  public void setopsExpected( Integer opsExpected )
  {
    put( "opsExpected", opsExpected );
  }
  
  public String getprocessType()
  {
    return (String) getTyped( "processType" );
  }
  
  public void setprocessType( String processType )
  {
    put( "processType", processType );
  }
  
  /**
   * Progress is a free string, not a number. A ratio must be derived from the integer counts if
   * needed: for example, opsCompleted 3 with opsExpected 12 gives 3 / 12 = 25 percent.
   */
  public String getprogress()
  {
    return (String) getTyped( "progress" );
  }
  
  public void setprogress( String progress )
  {
    put( "progress", progress );
  }
  
  public String getreturnValue()
  {
    return (String) getTyped( "returnValue" );
  }
  
  public void setreturnValue( String returnValue )
  {
    put( "returnValue", returnValue );
  }
  
  public String getserverId()
  {
    return (String) getTyped( "serverId" );
  }
  
  public void setserverId( String serverId )
  {
    put( "serverId", serverId );
  }
  
  public Date getstartDate()
  {
    return (Date) getTyped( "startDate" );
  }
  
  public void setstartDate( Date startDate )
  {
    put( "startDate", startDate );
  }
  
  
  
}
