package jsonschema.gw.pl.system.db_tools.v0_1;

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
 * Captured time interval
 * 
 * See JsonWrapper for more information about wrapped JSON objects.
 */
@SimplePropertyProcessing
public class QueryStoreRuntimeStatsInterval extends JsonWrapper {

  /**
   * Every parse and parseArray call passes this name so the input is read against this definition.
   */
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/QueryStoreRuntimeStatsInterval";

  /**
   * Creates a new, empty QueryStoreRuntimeStatsInterval. 
   */
  public QueryStoreRuntimeStatsInterval() {}

  private QueryStoreRuntimeStatsInterval(JsonObject o) {
    super(o);
  }

  public static QueryStoreRuntimeStatsInterval wrap(JsonObject o) {
    // Null in gives null out, so a missing interval stays null rather than becoming an empty
    // wrapper.
    return o == null ? null : new QueryStoreRuntimeStatsInterval(o);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Creates a QueryStoreRuntimeStatsInterval from its serialized representation.
   */
  public static QueryStoreRuntimeStatsInterval parse(String str) {
    // A null string returns null instead of reaching the parser.
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN));
  }

  /**
   * Creates a QueryStoreRuntimeStatsInterval from its serialized representation
   * using the given ValidationResult.
   */
  public static QueryStoreRuntimeStatsInterval parse(String str, JsonValidationResult val,
    JsonDeserializationOptions opts) {
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN, val, opts));
  }

  /**
   * Creates a list of QueryStoreRuntimeStatsIntervals from its serialized representation.
   */
  public static List<QueryStoreRuntimeStatsInterval> parseArray(String str) {
    return str == null ? null : new JsonWrapperList<QueryStoreRuntimeStatsInterval>(JsonParser.OBJECT.parseArray(str, FQN), QueryStoreRuntimeStatsInterval::wrap);
  }

  /**
   * Creates a list of QueryStoreRuntimeStatsIntervals from its serialized representation
   * using the given ValidationResult.
   */
  public static List<QueryStoreRuntimeStatsInterval> parseArray(String str,
    JsonValidationResult val, JsonDeserializationOptions opts) {
    return str == null ? null : new JsonWrapperList<QueryStoreRuntimeStatsInterval>(JsonParser.OBJECT.parseArray(str, FQN, val, opts), QueryStoreRuntimeStatsInterval::wrap);
  }

  /**
   * datetime the runtime stats interval ended
   */
  public Date getendIntervalTime() {
    // Nothing here checks that this time follows startIntervalTime; each time is set on its own.
    return (Date) getTyped("endIntervalTime");
  }

  public void setendIntervalTime(Date value) {
    put("endIntervalTime", value);
  }

  /**
   * id of the runtime stats interval
   */
  public Long getid() {
    // Cast to Long, unlike the String ids of the report download classes; a value held as another
    // type throws ClassCastException.
    return (Long) getTyped("id");
  }

  public void setid(Long value) {
    put("id", value);
  }

  /**
   * datetime the runtime stats interval started
   */
  public Date getstartIntervalTime() {
    return (Date) getTyped("startIntervalTime");
  }

  public void setstartIntervalTime(Date value) {
    put("startIntervalTime", value);
  }

}
