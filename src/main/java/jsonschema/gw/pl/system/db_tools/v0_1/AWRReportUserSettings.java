/*
 * Carries settings for an AWR report as a JSON object: a begin and an end snapshot id, plus many
 * independent Boolean switches. Instances come from the public constructor or from the parse,
 * parseArray and wrap factories, which share the schema name in FQN and return null for null
 * input. Every property is a getter and a setter over the same literal key. Renaming the key in
 * one and not the other splits it into two unrelated entries.
 */
package jsonschema.gw.pl.system.db_tools.v0_1;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing()
public class AWRReportUserSettings extends JsonWrapper
{
  /**
   * Single source of the schema definition name used by both parse overloads and both parseArray
   * overloads.
   */
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/AWRReportUserSettings";

  public AWRReportUserSettings ()
  {
  }

  private AWRReportUserSettings (JsonObject object)
  {
    super( object );
  }

  public static AWRReportUserSettings wrap ( JsonObject object )
  {
    if( object == null )
      return null;
    return new AWRReportUserSettings( object );
  }

  public static String getFullyQualifiedName ()
  {
    return FQN;
  }

  public static AWRReportUserSettings parse ( String json )
  {
    if( json == null )
      return null;
    // This overload passes only the text and FQN to the parser, so no JsonValidationResult or
    // JsonDeserializationOptions are involved. The next overload hands the caller-supplied ones
    // through unchanged.
    return wrap( JsonParser.OBJECT.parse( json, FQN) );
  }

  public static AWRReportUserSettings parse ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return wrap( JsonParser.OBJECT.parse( json, FQN, result, options) );
  }

  public static List<AWRReportUserSettings> parseArray ( String json )
  {
    if( json == null )
      return null;
    // Each element of the parsed array is converted with wrap, so the list holds
    // AWRReportUserSettings wrappers rather than raw JsonObject values.
    return new JsonWrapperList<AWRReportUserSettings>( JsonParser.OBJECT.parseArray( json, FQN ), AWRReportUserSettings::wrap );
  }

  public static List<AWRReportUserSettings> parseArray ( String json, JsonValidationResult result, JsonDeserializationOptions options )
  {
    if( json == null )
      return null;
    return new JsonWrapperList<AWRReportUserSettings>( JsonParser.OBJECT.parseArray( json, FQN, result, options ), AWRReportUserSettings::wrap );
  }

  /**
   * The snapshot ids are Integer. If getTyped returns null for this key the result is null, so
   * check it before comparing it with endSnapId or unboxing it.
   */
  public java.lang.Integer getbeginSnapId(){return (java.lang.Integer)getTyped("beginSnapId");}

  public void setbeginSnapId(java.lang.Integer value){put("beginSnapId", value);}

  /**
   * capturePeakedBindVariables and capturePeakedBindVariablesFromAWR are separate keys. Setting
   * one leaves the other untouched, and nothing here makes them agree.
   */
  public java.lang.Boolean getcapturePeakedBindVariables(){return (java.lang.Boolean)getTyped("capturePeakedBindVariables");}

  public void setcapturePeakedBindVariables(java.lang.Boolean value){put("capturePeakedBindVariables", value);}

  public java.lang.Boolean getcapturePeakedBindVariablesFromAWR(){return (java.lang.Boolean)getTyped("capturePeakedBindVariablesFromAWR");}

  public void setcapturePeakedBindVariablesFromAWR(java.lang.Boolean value){put("capturePeakedBindVariablesFromAWR", value);}

  public java.lang.Boolean getconcurrentBatchProcessAndWorkerAnalysis(){return (java.lang.Boolean)getTyped("concurrentBatchProcessAndWorkerAnalysis");}

  public void setconcurrentBatchProcessAndWorkerAnalysis(java.lang.Boolean value){put("concurrentBatchProcessAndWorkerAnalysis", value);}

  public java.lang.Boolean getconcurrentHistoryAnalysis(){return (java.lang.Boolean)getTyped("concurrentHistoryAnalysis");}

  public void setconcurrentHistoryAnalysis(java.lang.Boolean value){put("concurrentHistoryAnalysis", value);}

  public java.lang.Boolean getconcurrentMessagingAnalysis(){return (java.lang.Boolean)getTyped("concurrentMessagingAnalysis");}

  public void setconcurrentMessagingAnalysis(java.lang.Boolean value){put("concurrentMessagingAnalysis", value);}

  /**
   * Nothing here ties endSnapId to beginSnapId. With begin 100 and end 90, both setters store
   * their values unchanged, so any ordering rule has to be enforced by the caller.
   */
  public java.lang.Integer getendSnapId(){return (java.lang.Integer)getTyped("endSnapId");}

  public void setendSnapId(java.lang.Integer value){put("endSnapId", value);}

  public java.lang.Boolean getgenerateCallsToASHScripts(){return (java.lang.Boolean)getTyped("generateCallsToASHScripts");}

  public void setgenerateCallsToASHScripts(java.lang.Boolean value){put("generateCallsToASHScripts", value);}

  /**
   * The in-memory and on-disk include-all-executions switches are stored under different keys and
   * are read and written independently of each other.
   */
  public java.lang.Boolean getinMemorySQLMonitorIncludeAllExecutions(){return (java.lang.Boolean)getTyped("inMemorySQLMonitorIncludeAllExecutions");}

  public void setinMemorySQLMonitorIncludeAllExecutions(java.lang.Boolean value){put("inMemorySQLMonitorIncludeAllExecutions", value);}

  public java.lang.Boolean getincludeDatabaseStatistics(){return (java.lang.Boolean)getTyped("includeDatabaseStatistics");}

  public void setincludeDatabaseStatistics(java.lang.Boolean value){put("includeDatabaseStatistics", value);}

  public java.lang.Boolean getincludeMetadataForInstrumentationTables(){return (java.lang.Boolean)getTyped("includeMetadataForInstrumentationTables");}

  public void setincludeMetadataForInstrumentationTables(java.lang.Boolean value){put("includeMetadataForInstrumentationTables", value);}

  public java.lang.Boolean getincludeNativeOracleAWRReport(){return (java.lang.Boolean)getTyped("includeNativeOracleAWRReport");}

  public void setincludeNativeOracleAWRReport(java.lang.Boolean value){put("includeNativeOracleAWRReport", value);}

  public java.lang.Boolean getonDiskSQLMonitorIncludeAllExecutions(){return (java.lang.Boolean)getTyped("onDiskSQLMonitorIncludeAllExecutions");}

  public void setonDiskSQLMonitorIncludeAllExecutions(java.lang.Boolean value){put("onDiskSQLMonitorIncludeAllExecutions", value);}

  /**
   * probeInMemorySQLMonitor is a key of its own. Turning it off does not change
   * inMemorySQLMonitorIncludeAllExecutions, which keeps whatever value was last put.
   */
  public java.lang.Boolean getprobeInMemorySQLMonitor(){return (java.lang.Boolean)getTyped("probeInMemorySQLMonitor");}

  public void setprobeInMemorySQLMonitor(java.lang.Boolean value){put("probeInMemorySQLMonitor", value);}

  public java.lang.Boolean getprobeVDollarTables(){return (java.lang.Boolean)getTyped("probeVDollarTables");}

  public void setprobeVDollarTables(java.lang.Boolean value){put("probeVDollarTables", value);}

  /**
   * The first-snapshot and last-snapshot search flags are independent keys, so both may be true at
   * once. The wrapper stores whatever combination it is given.
   */
  public java.lang.Boolean getsearchForQueriesOnlyInFirstSnapshot(){return (java.lang.Boolean)getTyped("searchForQueriesOnlyInFirstSnapshot");}

  public void setsearchForQueriesOnlyInFirstSnapshot(java.lang.Boolean value){put("searchForQueriesOnlyInFirstSnapshot", value);}

  public java.lang.Boolean getsearchForQueriesOnlyInLastSnapshot(){return (java.lang.Boolean)getTyped("searchForQueriesOnlyInLastSnapshot");}

  public void setsearchForQueriesOnlyInLastSnapshot(java.lang.Boolean value){put("searchForQueriesOnlyInLastSnapshot", value);}

  /**
   * The property name is written as a literal in both methods. A typo in either makes the getter
   * read a key that the setter never writes.
   */
  public java.lang.Boolean getsearchForQueriesWithMultiplePlans(){return (java.lang.Boolean)getTyped("searchForQueriesWithMultiplePlans");}

  public void setsearchForQueriesWithMultiplePlans(java.lang.Boolean value){put("searchForQueriesWithMultiplePlans", value);}

}
