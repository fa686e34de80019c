package jsonschema.gw.pl.system.db_tools.v0_1;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * LIST of Captured time intervals
 * 
 * See JsonWrapper for more information about wrapped JSON objects.
 */
@SimplePropertyProcessing
public class QueryStoreRuntimeStatsIntervals extends JsonWrapper {

  /**
   * Passed to every parse and parseArray call, so the input is read against this list definition
   * rather than the single-interval one.
   */
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/QueryStoreRuntimeStatsIntervals";

  /**
   * Creates a new, empty QueryStoreRuntimeStatsIntervals. 
   */
  public QueryStoreRuntimeStatsIntervals() {}

  private QueryStoreRuntimeStatsIntervals(JsonObject o) {
    super(o);
  }

  public static QueryStoreRuntimeStatsIntervals wrap(JsonObject o) {
    return o == null ? null : new QueryStoreRuntimeStatsIntervals(o);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Creates a QueryStoreRuntimeStatsIntervals from its serialized representation.
   */
  public static QueryStoreRuntimeStatsIntervals parse(String str) {
    // A null string returns null instead of reaching the parser.
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN));
  }

  /**
   * Creates a QueryStoreRuntimeStatsIntervals from its serialized representation
   * using the given ValidationResult.
   */
  public static QueryStoreRuntimeStatsIntervals parse(String str, JsonValidationResult val,
    JsonDeserializationOptions opts) {
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN, val, opts));
  }

  /**
   * Creates a list of QueryStoreRuntimeStatsIntervalss from its serialized representation.
   */
  public static List<QueryStoreRuntimeStatsIntervals> parseArray(String str) {
    // Each element is one object with its own "intervals" array, so the result is a list of
    // interval lists.
    return str == null ? null : new JsonWrapperList<QueryStoreRuntimeStatsIntervals>(JsonParser.OBJECT.parseArray(str, FQN), QueryStoreRuntimeStatsIntervals::wrap);
  }

  /**
   * Creates a list of QueryStoreRuntimeStatsIntervalss from its serialized representation
   * using the given ValidationResult.
   */
  public static List<QueryStoreRuntimeStatsIntervals> parseArray(String str,
    JsonValidationResult val, JsonDeserializationOptions opts) {
    return str == null ? null : new JsonWrapperList<QueryStoreRuntimeStatsIntervals>(JsonParser.OBJECT.parseArray(str, FQN, val, opts), QueryStoreRuntimeStatsIntervals::wrap);
  }

  public List<QueryStoreRuntimeStatsInterval> getintervals() {
    // Entries come back wrapped by QueryStoreRuntimeStatsInterval::wrap, typed rather than as raw
    // JsonObjects.
    return getWrappedList("intervals", QueryStoreRuntimeStatsInterval::wrap);
  }

  public void setintervals(List<QueryStoreRuntimeStatsInterval> value) {
    // Writes the whole list under "intervals"; addToIntervals appends a single entry instead.
    putWrappedList("intervals", value);
  }

  public void addToIntervals(QueryStoreRuntimeStatsInterval value) {
    addToListHelper("intervals", value);
  }

}
